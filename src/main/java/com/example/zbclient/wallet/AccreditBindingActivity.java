/*
 * Lets the user confirm binding an account whose name arrives in the launching Intent. initData
 * shows that name in a prompt. Tapping bind opens AccreditBindingSucceedActivity with the same
 * name and closes this page. The password and code fields and the get-code button are looked up in
 * initView, but onClick handles only the bind button.
 */
package com.example.zbclient.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.R;

/**
 * 账号绑定页面
 * 
 */
public class AccreditBindingActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText mEtPassWord;
	private EditText mEtAuthCode;
	private Button mBtGetAuthCode;
	private Button mBtBind;
	private TextView mTvSetNumber;
	private TextView mTvName;
	private TextView mTvNumber;
	/**
	 * Starts empty but becomes null when the Intent has no "name" extra, and is forwarded as is.
	 */
	private String name = "";

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_accredit_binding, this);
	}

	@Override
	public void initView() {
		mTvName = (TextView) findViewById(R.id.accredit_bind_tv_name);
		mTvNumber = (TextView) findViewById(R.id.accredit_bind_tv_number);
		mEtPassWord = (EditText) findViewById(R.id.accredit_bind_et_password);
		mEtAuthCode = (EditText) findViewById(R.id.accredit_bind_et_authcode);
		mBtGetAuthCode = (Button) findViewById(R.id.accredit_bind_bt_getauthcode);
		mTvSetNumber = (TextView) findViewById(R.id.accredit_bind_tv_setnumber);
		mBtBind = (Button) findViewById(R.id.accredit_bind_bt_bind);
		initListener();
		setTitle("绑定");
		hideUploadBtn();
	}

	private void initListener() {
		mBtGetAuthCode.setOnClickListener(this);
		mBtBind.setOnClickListener(this);
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			name = intent.getStringExtra("name");
			if (!TextUtils.isEmpty(name)) {
				// For example, name "abc" shows "请确定您要绑定的abc账号"; an empty or null name leaves the
				// layout's own text.
				mTvName.setText("请确定您要绑定的" + name + "账号");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.accredit_bind_bt_bind:
			Intent intent = new Intent(this,AccreditBindingSucceedActivity.class);
			intent.putExtra("name", name);
			startActivity(intent);
			// finish() takes this page off the back stack, so going back from the success page
			// skips it.
			finish();
			break;
		}
	}

}
