/*
 * Runs the first step of staff verification: the user enters a name, phone and SMS code, then the
 * app looks up the store bound to that phone. getVerCode checks the phone and refuses the
 * logged-in account's own number. It then posts to the code-send endpoint and, on reply, starts a
 * TimeCount that locks the resend button. Text watchers on all three fields call checkStatus,
 * which styles the Next button from the field lengths. nextStep posts name, phone and code, packs
 * the returned store and college data into a RegisterInfo and passes it to
 * StaffSchoolSiteAddActivity.
 */
package com.example.zbclient.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.example.zbclient.MyApplication;
import com.example.zbclient.R;
import com.example.zbclient.data.RegisterInfo;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.RequestUtilNet;
import com.example.zbclient.util.SharedPreferencesUtils;
import com.example.zbclient.view.CustomProgress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffInputPhoneActivity extends Activity {
	private Context mContext;
	private EditText edtName, edtPhone, edtVerCode;
	private Button btnNumber, btnNext;
	/**
	 * Written by getVerCode; nextStep declares a local of the same name and does not read this
	 * field.
	 */
	private String strPhone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_site_staff);
		MyApplication.getInstance().addActivity(this);
		findViewById();
	}

	private void findViewById() {
		mContext = this;
		edtName = (EditText) findViewById(R.id.site_staff_edt_name);
		edtPhone = (EditText) findViewById(R.id.site_staff_edt_phone);
		edtVerCode = (EditText) findViewById(R.id.site_staff_edt_code);
		btnNumber = (Button) findViewById(R.id.site_staff_btn_code);
		btnNext = (Button) findViewById(R.id.site_staff_btn_next);

		setEditableListener(edtName);
		setEditableListener(edtPhone);
		setEditableListener(edtVerCode);
	}

	/**
	 * 获取验证码
	 * 
	 * @param v
	 */
	public void getVerCode(View v) {
		strPhone = edtPhone.getText().toString();
		if (TextUtils.isEmpty(strPhone)) {
			CommandTools.showToast(mContext, "请输入手机号");
		} else if (!CommandTools.isMobileNO(strPhone)) {
			CommandTools.showToast(mContext, "手机号不合法");
		} else {
			// The number saved as login_name identifies the current account holder, so entering
			// that same number blocks the request before any network call.
			String loginName = (String) SharedPreferencesUtils.getParam(MyApplication.getInstance(), "login_name", "");
			
			if(loginName.equals(strPhone)){
				CommandTools.showToast(mContext, "禁止以负责人身份认证员工");
			}else {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("phone", strPhone);
					jsonObject.put("codeType", "prefectinfo");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				String strUrl = "user/code/send.htm";
				RequestUtilNet.postData(mContext, strUrl, "验证码获取中", true, jsonObject, new RequestUtilNet.MyCallback() {
							@Override
							public void callback(JSONObject jsonObject) {
								// This callback dismisses the progress dialog itself before
								// starting the countdown.
								CustomProgress.dismissDialog();
								try {
									// Counts down about 90 seconds with one tick per second;
									// onTick keeps the button unclickable until onFinish
									// re-enables it.
									TimeCount tc = new TimeCount(90000, 1000);// 构造CountDownTimer对象
									tc.start();// 开始计时
									CommandTools.showToast(null, jsonObject.getString("message"));
									edtVerCode.requestFocus();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			}
			
		}
	}

	public void back(View v) {
		finish();
	}

	public void nextStep(View v) {
		final String strName = edtName.getText().toString();
		final String strPhone = edtPhone.getText().toString();
		final String strCode = edtVerCode.getText().toString();

		// The code field is not checked in this method; only checkStatus reacts to its length.
		if (TextUtils.isEmpty(strName) || TextUtils.isEmpty(strPhone)) {
			CommandTools.showToast(mContext, "请输入姓名或手机号");
		} else if (!CommandTools.isMobileNO(strPhone)) {
			CommandTools.showToast(mContext, "手机号不合法");
		} else {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("realName", strName);
				jsonObject.put("phone", strPhone);
				jsonObject.put("code", strCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String strUrl = "store/exp/getstorebyphone.htm";
			RequestUtilNet.postData(mContext, strUrl, "数据查询中", true, jsonObject, new RequestUtilNet.MyCallback() {
				@Override
				public void callback(JSONObject jsonObject) {
					try {
						JSONObject storeData = jsonObject.getJSONObject("data");
						
						RegisterInfo registerInfo = new RegisterInfo();
						registerInfo.setRealName(strName);
						registerInfo.setPhone(strPhone);
						// The SMS code is stored in the express-company-id slot;
						// StaffSchoolSiteAddActivity later sends that value as "code".
						registerInfo.setExpressCompanyId(strCode);
						registerInfo.setStoreId(storeData.getString("storeId"));
						registerInfo.setStoreCode(storeData.getString("storeCode"));
						registerInfo.setStoreName(storeData.getString("storeName"));
						registerInfo.setExpressName(storeData.getString("expressName"));

						JSONArray jsonArray = new JSONArray();
						jsonArray = storeData.getJSONArray("collegeList");
						String strData = "";
						
						// Names are joined with a trailing comma, and the substring below trims
						// it. For example, ["North", "South"] becomes "North,South," and then
						// "North,South". An empty array leaves collegeList unset.
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject college = jsonArray.getJSONObject(i);
							String collegeName = college.getString("collegeName");
							sb.append(collegeName).append(",");
						}
						strData = sb.toString();
						if (!TextUtils.isEmpty(strData)) {
							registerInfo.setCollegeList(strData.substring(0, sb.length()-1));
						}

						Bundle bundle = new Bundle();
						bundle.putSerializable("registerInfo", registerInfo);
						
						Intent intent = new Intent(StaffInputPhoneActivity.this, StaffSchoolSiteAddActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * 给控件添加监听器
	 * 
	 * @param edt
	 */
	private void setEditableListener(EditText edt) {
		// beforeTextChanged and afterTextChanged are empty; onTextChanged re-evaluates the button
		// on every keystroke in any of the three fields.
		edt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				checkStatus();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void checkStatus() {
		String strName = edtName.getText().toString();
		String strPhone = edtPhone.getText().toString();
		String strCode = edtVerCode.getText().toString();

		// The button turns gray and unclickable unless the phone has exactly 11 characters and the
		// code exactly 6. For example, 11 digits with a 5-digit code stays gray.
		if (strName.length() < 0 || strPhone.length() != 11
				|| strCode.length() != 6) {
			btnNext.setBackgroundResource(R.drawable.register_next_gray);
			btnNext.setClickable(false);
		} else {
			btnNext.setBackgroundResource(R.drawable.register_next);
			btnNext.setClickable(true);
		}
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnNumber.setText("重新验证");
			btnNumber.setTextColor(Color.WHITE);
			btnNumber.setBackgroundResource(R.drawable.register_valid);
			btnNumber.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnNumber.setClickable(false);
			// Integer division drops the fraction, so 45500 ms remaining shows "45s". Only the
			// number is colored red, and "后重发" is appended after it uncolored.
			String strSec = (millisUntilFinished / 1000) + "s";
			SpannableString spanStack = new SpannableString(strSec);
			spanStack.setSpan(new ForegroundColorSpan(Color.RED), 0, spanStack.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			btnNumber.setBackgroundResource(R.drawable.register_valid_gray);
			// Clearing the text first keeps the append calls from stacking each tick onto the
			// previous text.
			btnNumber.setText("");
			btnNumber.append(spanStack);
			btnNumber.append("后重发");
		}
	}
}
