/*
 * Password recovery screen on BaseActivity's hooks. The user enters a phone number and asks for an
 * SMS code, which starts a 60-second countdown on the code label. Submitting sends phone, code and
 * new password to the server, which closes the screen on its reply. A toggle switches the new
 * password between hidden and plain text. The countdown timer is created only in the send-code
 * callback and cancelled in onDestroy.
 */
package com.example.zbclient;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.RequestUtilNet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName : ResetPasswordActivity
 * @Description : 忘记密码：手机号、短信验证码、新密码
 */
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

	private EditText etPhone, etVerCode, etNewPsw;
	private TextView tvTime;
	private ImageView imgPsd;
	/**
	 * Starts false, matching a password field that begins hidden.
	 */
	private boolean isShow = false;
	private TimeCount mTimeCount;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_password, this);
		hideUploadBtn();
		setTitle("找回密码");
	}

	@Override
	public void initView() {
		etPhone = (EditText) findViewById(R.id.et_pho_num);
		etVerCode = (EditText) findViewById(R.id.et_et_yanzheng);
		etNewPsw = (EditText) findViewById(R.id.et_new_psw);
		tvTime = (TextView) findViewById(R.id.time_password);
		imgPsd = (ImageView) findViewById(R.id.imb_password_reset);
		Button btnSubmit = (Button) findViewById(R.id.bt_submit);
		tvTime.setOnClickListener(this);
		imgPsd.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.time_password:
			getVerCode();
			break;
		case R.id.imb_password_reset:
			isShow = !isShow;
			// HideReturnsTransformationMethod shows the text as typed;
			// PasswordTransformationMethod masks it with dots.
			etNewPsw.setTransformationMethod(isShow ? HideReturnsTransformationMethod.getInstance()
					: PasswordTransformationMethod.getInstance());
			imgPsd.setImageResource(isShow ? R.drawable.img_psd_open : R.drawable.img_psd_close);
			// Puts the cursor back at the end after the transformation method is swapped, so
			// typing continues where it left off.
			etNewPsw.setSelection(etNewPsw.getText().length());
			break;
		case R.id.bt_submit:
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码，成功后倒计时 60 秒
	 */
	private void getVerCode() {
		String strPhone = etPhone.getText().toString().trim();
		// The empty check comes first so a blank field gets 请输入手机号 rather than the format error.
		if (TextUtils.isEmpty(strPhone)) {
			CommandTools.showToast(mContext, "请输入手机号");
			return;
		}
		if (!CommandTools.isMobileNO(strPhone)) {
			CommandTools.showToast(mContext, "手机号不合法");
			return;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("phone", strPhone);
			// The "resetpwd" code type is sent with the phone number in the request body.
			jsonObject.put("codeType", "resetpwd");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestUtilNet.postData(mContext, "user/code/send.htm", "验证码获取中", true, jsonObject,
				new RequestUtilNet.MyCallback() {
					@Override
					public void callback(JSONObject jsonObj) {
						CommandTools.showToast(mContext, jsonObj.optString("message"));
						// A fresh 60000 ms timer with 1000 ms ticks is made on each successful
						// send; it disables the label while counting, so no second request can
						// start until it finishes.
						mTimeCount = new TimeCount(60000, 1000);
						mTimeCount.start();
						etVerCode.requestFocus();
					}
				});
	}

	/**
	 * 重置密码，成功后回到登录界面
	 */
	private void submit() {
		String strPhone = etPhone.getText().toString().trim();
		String strCode = etVerCode.getText().toString().trim();
		// The password is not trimmed, unlike phone and code, so spaces count toward the minimum
		// length.
		String strPwd = etNewPsw.getText().toString();
		if (!CommandTools.isMobileNO(strPhone)) {
			CommandTools.showToast(mContext, "手机号不合法");
			return;
		}
		if (TextUtils.isEmpty(strCode)) {
			CommandTools.showToast(mContext, "请输入验证码");
			return;
		}
		// Anything shorter than 6 characters stops here, e.g. a 5-character password shows
		// 密码不能小于6位.
		if (strPwd.length() < 6) {
			CommandTools.showToast(mContext, "密码不能小于6位");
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
		RequestUtilNet.postData(mContext, "user/resetpwd.htm", "正在提交", true, jsonObject,
				new RequestUtilNet.MyCallback() {
					@Override
					public void callback(JSONObject jsonObj) {
						CommandTools.showToast(mContext, jsonObj.optString("message"));
						finish();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further ticks once the screen is gone, since they write to tvTime; the field is
		// still null if no code was ever requested.
		if (mTimeCount != null) {
			mTimeCount.cancel();
		}
	}

	/**
	 * Non-static inner class so its callbacks can reach tvTime; onTick disables the label and
	 * onFinish enables it again with 重新获取.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			tvTime.setText("重新获取");
			tvTime.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			tvTime.setEnabled(false);
			// Integer division drops the remainder, so 45800 ms left shows 45s.
			tvTime.setText(millisUntilFinished / 1000 + "s");
		}
	}
}
