/*
 * Collects a station's code, name and address plus an express company, and returns them to the
 * caller as RESULT_OK extras. The three text fields are prefilled once from the launch extras. The
 * chosen company is read from the "Express" shared preferences on every onResume, so a choice made
 * in SelectExpressActivity appears on return through preferences rather than through a returned
 * intent. ok checks the inputs in a fixed order and finishes only when every check passes.
 */
package com.example.zbclient.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.example.zbclient.MyApplication;
import com.example.zbclient.R;
import com.example.zbclient.util.CommandTools;

public class SiteAddActivity extends Activity {
	private TextView tvExpress;
	private EditText edtCode, edtName, edtAddress;
	private Context mContext;

	/**
	 * Request code passed to startActivityForResult when the express picker opens.
	 */
	private final int SELECT_EXPRESS = 17;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_station);
		MyApplication.getInstance().addActivity(this);
		findViewById();
	}

	private void findViewById() {
		mContext = this;
		tvExpress = (TextView) findViewById(R.id.tv_add_station_express);
		edtAddress = (EditText) findViewById(R.id.edt_station_address);
		edtName = (EditText) findViewById(R.id.edt_station_name);
		edtCode = (EditText) findViewById(R.id.edt_station_code);

		// The launching extras fill the three fields once, so edits survive the express picker.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			edtCode.setText(bundle.getString("site_code"));
			edtName.setText(bundle.getString("site_name"));
			edtAddress.setText(bundle.getString("location"));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 读取已选快递公司
		SharedPreferences sharedPreferences = getSharedPreferences("Express",
				Context.MODE_PRIVATE);
		// The placeholder prompt is the fallback when no name is stored, and an empty stored name
		// is mapped to the same prompt. After onResume, the label therefore always holds some
		// text.
		String strName = sharedPreferences.getString("express_name", "请选择快递公司");
		tvExpress.setText(strName.equals("") ? "请选择快递公司" : strName);
	}

	public void selectExpress(View v) {
		Intent intent = new Intent(SiteAddActivity.this,
				SelectExpressActivity.class);
		startActivityForResult(intent, SELECT_EXPRESS);
	}

	public void ok(View v) {
		String strCode = edtCode.getText().toString();
		String strName = edtName.getText().toString();
		String strExpressName = tvExpress.getText().toString();
		String strAddress = edtAddress.getText().toString();

		// 读取已选快递公司
		SharedPreferences sharedPreferences = getSharedPreferences("Express",
				Context.MODE_PRIVATE);
		// The id comes from preferences rather than from the label, so it is sent as "" when
		// nothing was stored.
		String strExpressCode = sharedPreferences.getString("express_id", "");

		// The first failing rule shows its toast and stops. Because the label is never empty after
		// onResume, a company that was never picked reaches the third branch through the
		// placeholder text rather than the first.
		if (TextUtils.isEmpty(strCode) || TextUtils.isEmpty(strName)
				|| TextUtils.isEmpty(strExpressName)
				|| TextUtils.isEmpty(strAddress)) {
			CommandTools.showToast(mContext, "请录入完整数据");
		} else if (edtCode.length() < 3 || edtCode.length() > 8) {
			CommandTools.showToast(mContext, "站点编码长度在3-8位之间");
		} else if (strExpressName.equals("请选择快递公司")
				|| strExpressName.equals("")) {
			CommandTools.showToast(mContext, "请选择快递公司");
		} else {
			// The caller reads these five keys; express_name is the label text and express_id
			// comes from preferences.
			Intent intent = new Intent();
			intent.putExtra("code", strCode);
			intent.putExtra("name", strName);
			intent.putExtra("express_name", strExpressName);
			intent.putExtra("express_id", strExpressCode);
			intent.putExtra("address", strAddress);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	public void back(View v) {
		finish();
	}
}
