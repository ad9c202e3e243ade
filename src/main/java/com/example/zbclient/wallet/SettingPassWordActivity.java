/*
 * Form for setting the transaction password. The user enters a phone number, an SMS code, an ID
 * number and the password twice. Tapping the get-code text requests an SMS through
 * PayMentService.getSmsCode and starts a 60-second countdown shown on that text. Commit checks the
 * fields in order, then sends the code, ID number, password and device id through
 * PayMentService.setPassWord; the phone number is checked for emptiness but is not part of that
 * request. Each pending request is kept in a field that its callback clears, and onDestroy cancels
 * whatever is still held, along with the countdown.
 */
package com.example.zbclient.wallet;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.R;
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextNetTask;
import com.example.zbclient.net.LoadTextResult;
import com.example.zbclient.net.NetTaskResult;
import com.example.zbclient.service.PayMentService;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.Util;
import com.example.zbclient.view.CustomProgress;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingPassWordActivity extends BaseActivity implements View.OnClickListener {
	private EditText mPhoneText;
	private EditText mInputYzmText;
	private EditText mInputSfzText;
	private Button mCommitBtn;
	private TextView mGetYzmText;
	private EditText mPassWordText1;
	private EditText mPassWordText2;
	
	private String mStrPhone;
	
	/**
	 * Not null only while the set-password request is pending; its callback clears it.
	 */
	private LoadTextNetTask  mTaskRequestSetPassWord = null;
	private MyCount mMyCount = null;
	/**
	 * 60,000 ms in total with a tick every 1,000 ms, so the label counts down about once per
	 * second.
	 */
	private static final int WAIT_TIME_SEND_CODE = 1000 * 60;
	private static final int TIME_INTERVAL = 1000;
	
	
	private LoadTextNetTask mTaskRequestCode = null;
	
	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_setting_password, SettingPassWordActivity.this);
	}
		

	@Override
	public void initView() {
		setTitleView();
		mCommitBtn = (Button) findViewById(R.id.commit_btn);
		mPhoneText = (EditText) findViewById(R.id.input_phone_text);
		mInputYzmText = (EditText) findViewById(R.id.yzm_input_text);
		mInputSfzText = (EditText) findViewById(R.id.input_sfz_text);
		mGetYzmText = (TextView) findViewById(R.id.get_yzm_text);
		mPassWordText1 = (EditText) findViewById(R.id.input_password_1);
		mPassWordText2 = (EditText) findViewById(R.id.input_password_2);
		mCommitBtn.setOnClickListener(this);
		mGetYzmText.setOnClickListener(this);
	}

	@Override
	public void initData() {
		
	}
	
	private void setTitleView() {
		setTitle("设置交易密码");
		hideUploadBtn();
	}
	
	/**
	 * Returns the started task so the caller can keep it and cancel it in onDestroy.
	 */
	private LoadTextNetTask requestSetPassWord(String veri_code, String id_number, String new_password, String mac_code){
		AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener(){

			@Override
			public void onPostExecute(AsyncNetTask t, NetTaskResult result, Object tag) {
				// The dialog is dismissed and the field cleared before the result is checked, so
				// both happen on every outcome.
				CustomProgress.dismissDialog();
				mTaskRequestSetPassWord = null;
				if(result.m_nResultCode == 0){//成功
					LoadTextResult mresult = (LoadTextResult) result;
					try {
						JSONObject jsonObj = new JSONObject(mresult.m_strContent);
						// A "res" of 0 means success. Any other value is shown together with the
						// server's "remark" text.
						int nRes = jsonObj.getInt("res");
						if(nRes==0){
							Toast.makeText(SettingPassWordActivity.this, "设置成功", Toast.LENGTH_LONG).show();
						}else{
							String strMsg = jsonObj.getString("remark");
							Util.showServerReturnErrorMessage(SettingPassWordActivity.this, nRes, strMsg);
						}
					} catch (JSONException e) {
						Util.showJsonParseErrorMessage(SettingPassWordActivity.this);
						e.printStackTrace();
					}
				}else{
					Util.showNetErrorMessage(SettingPassWordActivity.this, result.m_nResultCode);
				}
			}
			
		};
		
		CustomProgress.showDialog(this, "获取验证码中...", true, null);
		
		return PayMentService.setPassWord(veri_code, id_number, new_password, mac_code, listener, null);
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit_btn:
			String phone = mPhoneText.getText().toString();
			String yzm = mInputYzmText.getText().toString();
			String sfz = mInputSfzText.getText().toString();
			String pas1 = mPassWordText1.getText().toString();
			String pas2 = mPassWordText2.getText().toString();
			
			// The checks run in order, and only the first failing one shows a dialog. The two
			// passwords must match exactly, as compared by String.equals.
			if("".equals(phone)){
				Util.showConfirmDialog(SettingPassWordActivity.this, "", "手机号码不能为空!", null, false);
			}else if("".equals(yzm)){
				Util.showConfirmDialog(SettingPassWordActivity.this, "", "验证码为空!", null, false);
			}else if("".equals(sfz)){
				Util.showConfirmDialog(SettingPassWordActivity.this, "", "身份证为空!", null, false);
			}else if("".equals(pas1) || "".equals(pas2)){
				Util.showConfirmDialog(SettingPassWordActivity.this, "", "密码不能为空!", null, false);
			}else if(!pas1.equals(pas2)){
				Util.showConfirmDialog(SettingPassWordActivity.this, "", "两次输入的密码不一致!", null, false);
			}else{
				// The value from CommandTools.getDeviceId is sent as the mac_code parameter.
				String machineCode = CommandTools.getDeviceId(SettingPassWordActivity.this);
				mTaskRequestSetPassWord = requestSetPassWord(yzm, sfz, pas1, machineCode);
			}
			break;
		case R.id.get_yzm_text:
			mStrPhone = mPhoneText.getText().toString();
			// Only an empty field is rejected, so input made only of spaces still sends a request.
			if(mStrPhone.isEmpty()){
				Util.showConfirmDialog(SettingPassWordActivity.this, "", "请填写手机号！", null, false);
				return;
			}else{
				mTaskRequestCode = requestCode(mStrPhone);
				// timeCount replaces any running countdown, so tapping again restarts it at 60
				// seconds.
				timeCount();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Drives the resend label: each tick shows the whole seconds left, and finishing shows the
	 * resend prompt.
	 */
	public class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mGetYzmText.setText("重新发送");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction, so 59,400 ms left shows as 59.
			mGetYzmText.setText(millisUntilFinished / 1000 + "秒后可重发");
		}
	}
	
	/**
	 * The old timer is cancelled first so that only one countdown writes to the label.
	 */
	private void timeCount(){
		if(mMyCount !=null){
			mMyCount.cancel();
			mMyCount = null;
		}
		mMyCount = new MyCount(WAIT_TIME_SEND_CODE, TIME_INTERVAL);
		mMyCount.start();
	}
	
	
	/**
	 * 获得手机验证码
	 * */
	private LoadTextNetTask requestCode(String phone){
		AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener(){

			@Override
			public void onPostExecute(AsyncNetTask t, NetTaskResult result, Object tag) {
				CustomProgress.dismissDialog();
				// Clearing the field marks the request as finished, so onDestroy does not cancel
				// it.
				mTaskRequestCode = null;
				if(result.m_nResultCode == 0){//成功
					LoadTextResult mresult = (LoadTextResult) result;
					try {
						JSONObject jsonObj = new JSONObject(mresult.m_strContent);
						int nRes = jsonObj.getInt("res");
						if(nRes==0){
							Toast.makeText(SettingPassWordActivity.this, "获取成功", Toast.LENGTH_LONG).show();
						}else{
							String strMsg = jsonObj.getString("remark");
							Util.showServerReturnErrorMessage(SettingPassWordActivity.this, nRes, strMsg);
						}
					} catch (JSONException e) {
						Util.showJsonParseErrorMessage(SettingPassWordActivity.this);
						e.printStackTrace();
					}
				}else{
					Util.showNetErrorMessage(SettingPassWordActivity.this, result.m_nResultCode);
				}
			}
			
		};
		
		CustomProgress.showDialog(this, "获取验证码中...", true, null);
		
		// Passes the activity as context along with the phone number and returns the task for
		// mTaskRequestCode.
		return PayMentService.getSmsCode(SettingPassWordActivity.this, phone, listener, null);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels only the requests still pending when the screen is destroyed; the completion
		// callbacks have already set finished ones to null. The resend countdown stops too.
		if (mMyCount != null) {
			mMyCount.cancel();
			mMyCount = null;
		}
		if (mTaskRequestCode != null) {
			mTaskRequestCode.cancel(true);
			mTaskRequestCode = null;
		}
		if (mTaskRequestSetPassWord != null) {
			mTaskRequestSetPassWord.cancel(true);
			mTaskRequestSetPassWord = null;
		}
	}

}
