/*
 * The user requests an SMS code, enters a password and must tick the agreement box before register
 * sends phone, code and password. initView routes every button to onClick. The agreement text
 * opens DealActivity for a result that can tick the box. The code request's callback starts a
 * 60-second TimeCount that locks the code button. The registration callback saves phone and
 * password under login_name and login_psd, then logs in through LoginUtil.
 */
package com.example.zbclient.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.R;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.LoginUtil;
import com.example.zbclient.util.RequestUtilNet;
import com.example.zbclient.util.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName : RegisterActivity
 * @Description : 注册：手机号、短信验证码、密码，同意用户协议后创建账号并登录
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for DealActivity. onActivityResult reacts only to this code.
	 */
	private static final int REQUEST_DEAL = 1;

	private EditText edtPhone, edtVerCode, edtPassword;
	private Button btnNumber, btnRegister;
	private ImageView imgPsd;
	private CheckBox cbDeal;
	private TextView tvDeal;
	private boolean isShow = false;
	/**
	 * Kept so onDestroy can cancel the countdown. It stays null until a code request calls back.
	 */
	private TimeCount mTimeCount;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_register, this);
		hideUploadBtn();
		setTitle("注册");
	}

	@Override
	public void initView() {
		edtPhone = (EditText) findViewById(R.id.edt_phone_register);
		edtVerCode = (EditText) findViewById(R.id.edt_number_register);
		edtPassword = (EditText) findViewById(R.id.edt_password_register);
		btnNumber = (Button) findViewById(R.id.btn_number_register);
		btnRegister = (Button) findViewById(R.id.btn_register);
		imgPsd = (ImageView) findViewById(R.id.imb_password_register);
		cbDeal = (CheckBox) findViewById(R.id.checkBox1);
		tvDeal = (TextView) findViewById(R.id.textView1);
		btnNumber.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		imgPsd.setOnClickListener(this);
		tvDeal.setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_number_register:
			getVerCode();
			break;
		case R.id.btn_register:
			register();
			break;
		case R.id.imb_password_register:
			showPwd();
			break;
		case R.id.textView1:
			startActivityForResult(new Intent(this, DealActivity.class), REQUEST_DEAL);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// DealActivity 返回 flag "1" 表示已同意协议
		if (requestCode == REQUEST_DEAL && resultCode == RESULT_OK && data != null
				&& "1".equals(data.getStringExtra("flag"))) {
			// The box is only ticked here, never cleared, so returning without agreement keeps the
			// user's current choice.
			cbDeal.setChecked(true);
		}
	}

	/**
	 * 获取验证码，成功后按钮倒计时 60 秒
	 */
	private void getVerCode() {
		String strPhone = edtPhone.getText().toString().trim();
		if (TextUtils.isEmpty(strPhone)) {
			CommandTools.showToast(mContext, "请输入手机号");
			return;
		}
		// An empty number gets its own message before the format check; isMobileNO decides what
		// counts as valid.
		if (!CommandTools.isMobileNO(strPhone)) {
			CommandTools.showToast(mContext, "手机号不合法");
			return;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("phone", strPhone);
			jsonObject.put("codeType", "register");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestUtilNet.postData(mContext, "user/code/send.htm", "验证码获取中", true, jsonObject,
				new RequestUtilNet.MyCallback() {
					@Override
					public void callback(JSONObject jsonObj) {
						CommandTools.showToast(mContext, jsonObj.optString("message"));
						// Each callback creates a new 60000 ms timer with 1000 ms ticks. The label
						// counts down in whole seconds until onFinish re-enables the button.
						mTimeCount = new TimeCount(60000, 1000);
						mTimeCount.start();
						edtVerCode.requestFocus();
					}
				});
	}

	/**
	 * 注册：成功后保存账号密码并登录
	 */
	private void register() {
		final String strPhone = edtPhone.getText().toString().trim();
		String strCode = edtVerCode.getText().toString().trim();
		// The password is not trimmed, so leading or trailing spaces count toward the 6-character
		// minimum and are sent as typed.
		final String strPwd = edtPassword.getText().toString();
		// The checks run in a fixed order and stop at the first failure: phone format, non-empty
		// code, at least 6 password characters, then the agreement box.
		if (!CommandTools.isMobileNO(strPhone)) {
			CommandTools.showToast(mContext, "手机号不合法");
			return;
		}
		if (TextUtils.isEmpty(strCode)) {
			CommandTools.showToast(mContext, "请输入验证码");
			return;
		}
		if (strPwd.length() < 6) {
			CommandTools.showToast(mContext, "密码不能小于6位");
			return;
		}
		if (!cbDeal.isChecked()) {
			CommandTools.showToast(mContext, "请阅读并同意用户协议");
			return;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("phone", strPhone);
			jsonObject.put("code", strCode);
			jsonObject.put("accountPwd", strPwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestUtilNet.postData(mContext, "user/register.htm", "正在注册", true, jsonObject,
				new RequestUtilNet.MyCallback() {
					@Override
					public void callback(JSONObject jsonObj) {
						CommandTools.showToast(mContext, jsonObj.optString("message"));
						SharedPreferencesUtils.setParam(mContext, "login_name", strPhone);
						SharedPreferencesUtils.setParam(mContext, "login_psd", strPwd);
						// The login uses the same phone and password that were just stored, so a
						// later automatic login matches this account.
						LoginUtil.login(RegisterActivity.this, strPhone, strPwd, false, null);
					}
				});
	}

	private void showPwd() {
		isShow = !isShow;
		edtPassword.setTransformationMethod(isShow ? HideReturnsTransformationMethod.getInstance()
				: PasswordTransformationMethod.getInstance());
		imgPsd.setImageResource(isShow ? R.drawable.img_psd_open : R.drawable.img_psd_close);
		// Keeps the cursor at the end of the text after the mask changes.
		edtPassword.setSelection(edtPassword.getText().length());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer so onTick and onFinish no longer touch the button after the activity is
		// gone.
		if (mTimeCount != null) {
			mTimeCount.cancel();
		}
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			btnNumber.setText("重新获取");
			btnNumber.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Disabling the button on every tick keeps it locked for the whole countdown. The text
			// shows whole seconds left; for example, 42300 ms shows 42s.
			btnNumber.setEnabled(false);
			btnNumber.setText(millisUntilFinished / 1000 + "s");
		}
	}
}
