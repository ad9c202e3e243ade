/*
 * Shows the store, express company and colleges found for a staff phone, and submits the staff
 * verification. onCreate builds the adapter over dataList, fills the header from the RegisterInfo
 * extra and splits its comma-joined college names into SchoolInfo rows. The school section is
 * shown once rows exist. submit posts name, phone and code with postDataToken and shows the
 * server's message in AuthTipsDialog. When the dialog reports back, the user is logged in again
 * with the stored credentials.
 */
package com.example.zbclient.register;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zbclient.MyApplication;
import com.example.zbclient.R;
import com.example.zbclient.adapter.CommonAdapter;
import com.example.zbclient.adapter.ViewHolder;
import com.example.zbclient.data.RegisterInfo;
import com.example.zbclient.data.SchoolInfo;
import com.example.zbclient.util.LoginUtil;
import com.example.zbclient.util.RequestUtilNet;
import com.example.zbclient.util.SharedPreferencesUtils;
import com.example.zbclient.view.AuthTipsDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StaffSchoolSiteAddActivity extends Activity {
	private Context mContext;
	private List<SchoolInfo> dataList = new ArrayList<SchoolInfo>();
	private ListView mListView;
	private LinearLayout layout;
	private TextView tvName, tvPhone, tvSiteCode, tvSiteName, tvExpressName;
	private CommonAdapter<SchoolInfo> commonAdapter;
	/**
	 * findViewById replaces this with the launch extra, and submit reads that object.
	 */
	private RegisterInfo registerInfo = new RegisterInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_staff_school_site_add);
		MyApplication.getInstance().addActivity(this);
		findViewById();
	}

	private void findViewById() {
		mContext = this;
		tvName = (TextView) findViewById(R.id.staff_site_tv_name);
		tvPhone = (TextView) findViewById(R.id.staff_site_tv_phone);
		tvSiteCode = (TextView) findViewById(R.id.staff_site_tv_site_code);
		tvSiteName = (TextView) findViewById(R.id.staff_site_tv_site_name);
		tvExpressName = (TextView) findViewById(R.id.staff_site_tv_express_name);

		layout = (LinearLayout) findViewById(R.id.layout_staff_school);
		layout.setVisibility(View.GONE);

		mListView = (ListView) findViewById(R.id.listView_school_staff_site_add);
		mListView.setDividerHeight(0);
		commonAdapter = new CommonAdapter<SchoolInfo>(mContext, dataList,
				R.layout.item_staff_add_school) {
			@Override
			public void convert(ViewHolder helper, SchoolInfo item) {
				helper.setEditText(R.id.edit_staff_school_1,
						item.getCOLLEGE_NAME());

				// Compares the adapter's current position with the last index, so only the final
				// row passes true to hideView; with three colleges, row 2 gets true.
				if (commonAdapter.getPosition() == dataList.size() - 1) {
					helper.hideView(R.id.item_staff_add_school, true);
				} else {
					helper.hideView(R.id.item_staff_add_school, false);
				}
			}
		};
		mListView.setAdapter(commonAdapter);

		registerInfo = (RegisterInfo) getIntent().getSerializableExtra("registerInfo");
		tvName.setText(registerInfo.getRealName());
		// The phone shown is the stored login_name, while submit sends registerInfo's phone as
		// headPhone.
		tvPhone.setText(SharedPreferencesUtils.getParam(mContext, "login_name", "").toString());
		tvSiteCode.setText(registerInfo.getStoreCode());
		tvSiteName.setText(registerInfo.getStoreName());
		tvExpressName.setText(registerInfo.getExpressName());

		// The list is cleared before refilling so rows are not duplicated. Splitting "A,B" yields
		// two rows, and a name without a comma yields one.
		dataList.clear();
		String []arrCollege = registerInfo.getCollegeList().split(",");
		for (int i = 0; i < arrCollege.length; i++) {
			SchoolInfo schoolInfo = new SchoolInfo();
			schoolInfo.setCOLLEGE_NAME(arrCollege[i]);
			dataList.add(schoolInfo);
		}
		if(dataList.size()>0){
			layout.setVisibility(View.VISIBLE);
		}
		commonAdapter.notifyDataSetChanged();
	}

	public void submit(View v) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("realName", registerInfo.getRealName());
			jsonObject.put("headPhone", registerInfo.getPhone());
			// This value is the SMS code that StaffInputPhoneActivity stored in the
			// express-company-id slot.
			jsonObject.put("code", registerInfo.getExpressCompanyId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String strUrl = "user/exp/empprefectinfo.htm";
		RequestUtilNet.postDataToken(mContext, strUrl, "资料提交中", true, jsonObject, new RequestUtilNet.MyCallback() {
					@Override
					public void callback(JSONObject jsonObject) {
						try {
							// The server's message becomes the dialog text; a missing "message"
							// key is only printed, and no dialog appears.
							String strRemark = jsonObject.getString("message");
							showAuthDialog(strRemark);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 自动登录显示认证中对话框
	 */
	private void showAuthDialog(String strMsg) {
		AuthTipsDialog.showMyDialog(mContext, strMsg, new AuthTipsDialog.ResultCallback() {
					@Override
					public void callback(boolean result) {
						// The dialog's boolean is not read, so both outcomes log in again with the
						// login_name and login_psd stored in preferences.
						String loginName = (String) SharedPreferencesUtils.getParam(MyApplication.getInstance(),"login_name", "");
						String loginPwd = (String) SharedPreferencesUtils.getParam(MyApplication.getInstance(),"login_psd", "");
						LoginUtil.login(StaffSchoolSiteAddActivity.this, loginName, loginPwd, false, null);
					}
				});
	}

	public void back(View v) {
		finish();
	}
}
