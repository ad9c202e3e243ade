/*
 * Changes the wallet transaction password in two steps on one activity. Each step uses seven
 * EditTexts: the seventh receives typed digits, and its TextWatcher copies each newly typed digit
 * into boxes one to six while a counter records how many were copied. The Next button requires six
 * digits, then a handler message swaps in the second layout for the new password and sets
 * isNewPassWord. The delete key clears a whole group and resets its counter. The commit button
 * sends the old and new passwords from the two seventh fields plus the device id to
 * PayMentService.updatePassWord, and a progress dialog covers the request. "Forget password" opens
 * SettingPassWordActivity.
 */
package com.example.zbclient.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.R;
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextNetTask;
import com.example.zbclient.net.LoadTextResult;
import com.example.zbclient.net.NetTaskResult;
import com.example.zbclient.service.PayMentService;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.Logs;
import com.example.zbclient.util.Util;
import com.example.zbclient.view.CustomProgress;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateWalletPassWordActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener {

	/**
	 * Message code that mHandler turns into the switch to the new-password layout.
	 */
	private static final int MSG_INIT_NEW_VIEWS = 1;
	
	private Button mNextBtn1;
	private RelativeLayout mForgetPassword;
	private EditText mEt1; //第几个输入框对应编辑框（共7组）
	private EditText mEt2;
	private EditText mEt3;
	private EditText mEt4;
	private EditText mEt5;
	private EditText mEt6;
	private EditText mEt7;
	/**
	 * Number of old-password digits copied into the boxes; it never exceeds 6, and the Next button
	 * compares it with 6.
	 */
	private int length = 0;
	
	private EditText mNewEt1; //第几个输入框对应编辑框（共7组）
	private EditText mNewEt2;
	private EditText mNewEt3;
	private EditText mNewEt4;
	private EditText mNewEt5;
	private EditText mNewEt6;
	private EditText mNewEt7;
	/**
	 * False during step one and true after initNewPas; it decides which group onKey clears.
	 */
	private boolean isNewPassWord = false;
	private Button mCommitBtn;
	/**
	 * Same counter as length, for the new-password group.
	 */
	private int newLength = 0;
	
	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_update_wallet_password, this);
	}

	@Override
	public void initView() {
		setTitleView();
		mNextBtn1 = (Button) findViewById(R.id.next_btn_1);
		mForgetPassword = (RelativeLayout) findViewById(R.id.forget_password);
		mEt1 = (EditText) findViewById(R.id.dialog_input_password_1);
		mEt2 = (EditText) findViewById(R.id.dialog_input_password_2);
		mEt3 = (EditText) findViewById(R.id.dialog_input_password_3);
		mEt4 = (EditText) findViewById(R.id.dialog_input_password_4);
		mEt5 = (EditText) findViewById(R.id.dialog_input_password_5);
		mEt6 = (EditText) findViewById(R.id.dialog_input_password_6);
		mEt7 = (EditText) findViewById(R.id.dialog_input_password_7);
		// Routes the delete key to onKey, which clears the whole old-password group.
		mEt7.setOnKeyListener(this);
			mEt7.addTextChangedListener(new TextWatcher() {
			
			/*
			 * 监听内容改变
			 */
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = s.toString();
				// An unchanged length means no new digit, for example when the box is cleared
				// while the counter is already 0.
				if (str.length() == length) {
					return;
				}
				//根据输入的字符控制可编辑框的个数
				switch (str.length()) {
				case 1:
					mEt1.setText(str.subSequence(str.length()-1, str.length()));
					length = str.length();
					break;
				case 2:
					mEt2.setText(str.subSequence(str.length()-1, str.length()));
					length = str.length();
					break;
				case 3:
					mEt3.setText(str.subSequence(str.length()-1, str.length()));
					length = str.length();
					break;
				case 4:
					mEt4.setText(str.subSequence(str.length()-1, str.length()));
					length = str.length();
					break;
				case 5:
					mEt5.setText(str.subSequence(str.length()-1, str.length()));
					length = str.length();
					break;
				case 6:
					mEt6.setText(str.subSequence(str.length()-1, str.length()));
					length = str.length();
					break;
				// Length 0 and anything beyond six leave the boxes and counter alone, so a seventh
				// digit keeps length at 6.
				default:
					break;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Both views are handled by this activity's onClick.
		mNextBtn1.setOnClickListener(this);
		mForgetPassword.setOnClickListener(this);
	}

	@Override
	public void initData() {
		
	}
	
	private void setTitleView() {
		setTitle("修改交易密码");
		hideUploadBtn();
	}
	
	/**
	 * Runs the layout swap through a message instead of directly inside the click handler.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_INIT_NEW_VIEWS:
				initNewPas();
				break;

			default:
				break;
			}
		}
	};

	private void initNewPas() {
		// Replaces the whole content view. The old-password fields still point at the removed
		// views, and onClick later reads mEt7 from them for the old password.
		setContentViewId(R.layout.activity_update_wallet_password2, this);
		// From here on, the delete key clears the new-password group instead of the old one.
		isNewPassWord = true;
		mNewEt1 = (EditText) findViewById(R.id.new_input_password_1);
		mNewEt2 = (EditText) findViewById(R.id.new_input_password_2);
		mNewEt3 = (EditText) findViewById(R.id.new_input_password_3);
		mNewEt4 = (EditText) findViewById(R.id.new_input_password_4);
		mNewEt5 = (EditText) findViewById(R.id.new_input_password_5);
		mNewEt6 = (EditText) findViewById(R.id.new_input_password_6);
		mNewEt7 = (EditText) findViewById(R.id.new_input_password_7);
		mCommitBtn = (Button) findViewById(R.id.next_btn_2);
		mCommitBtn.setOnClickListener(this);
		mNewEt7.setOnKeyListener(this);
			mNewEt7.addTextChangedListener(new TextWatcher() {
			
			/*
			 * 监听内容改变
			 */
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = s.toString();
				// Same mirroring logic as step one, driven by newLength.
				if (str.length() == newLength) {
					return;
				}
				//根据输入的字符控制可编辑框的个数
				switch (str.length()) {
				case 1:
					mNewEt1.setText(str.subSequence(str.length()-1, str.length()));
					newLength = str.length();
					break;
				case 2:
					mNewEt2.setText(str.subSequence(str.length()-1, str.length()));
					newLength = str.length();
					break;
				case 3:
					mNewEt3.setText(str.subSequence(str.length()-1, str.length()));
					newLength = str.length();
					break;
				case 4:
					mNewEt4.setText(str.subSequence(str.length()-1, str.length()));
					newLength = str.length();
					break;
				case 5:
					mNewEt5.setText(str.subSequence(str.length()-1, str.length()));
					newLength = str.length();
					break;
				case 6:
					mNewEt6.setText(str.subSequence(str.length()-1, str.length()));
					newLength = str.length();
					break;
				default:
					break;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		//keyCode == 67为删除键
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			// Delete clears the whole group rather than one digit and resets the counter, so the
			// next digit goes back into box one.
			if (!isNewPassWord) {
				//输入原密码时，点击删除清空所有原密码输入框
				mEt1.setText("");
				mEt2.setText("");
				mEt3.setText("");
				mEt4.setText("");
				mEt5.setText("");
				mEt6.setText("");
				mEt7.setText("");
				length = 0;
			} else {
				//输入新密码时，点击删除清空所有新密码输入框
				mNewEt1.setText("");
				mNewEt2.setText("");
				mNewEt3.setText("");
				mNewEt4.setText("");
				mNewEt5.setText("");
				mNewEt6.setText("");
				mNewEt7.setText("");
				newLength = 0;
			}
			
		}
		// Returning false lets the EditText still handle the key after the boxes are cleared.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_btn_1:
			Logs.i("devlog", length+"--");
			// Because length stops at 6, this check passes exactly when six digits have been
			// copied into the boxes.
			if (length < 6) {
				Toast.makeText(UpdateWalletPassWordActivity.this, "密码最少为6位数字", Toast.LENGTH_LONG).show();
				return;
			}
			mHandler.sendEmptyMessage(MSG_INIT_NEW_VIEWS);
			break;
		case R.id.next_btn_2:
			//检验输入框是否合法
			if (newLength < 6) {
				Toast.makeText(UpdateWalletPassWordActivity.this, "密码最少为6位数字", Toast.LENGTH_LONG).show();
				return;
			}
			String veri_code = "";
			String id_number = "";
			// The full text of each seventh box is sent, so any digits typed beyond six are
			// included.
			String old_password = mEt7.getText().toString();
			String new_password = mNewEt7.getText().toString();
			// The device id is sent as mac_code alongside the passwords.
			String mac_code = CommandTools.getDeviceId(UpdateWalletPassWordActivity.this);
			// Keeps the in-flight task; the response listener clears it.
			mTaskRequestSetPassWord = requestUpdatePassWord(veri_code,id_number,old_password,new_password,mac_code);	// 修改密码
			break;
		case R.id.forget_password:
			// 忘记密码：凭短信验证码与身份证号重新设置
			Intent intent = new Intent(UpdateWalletPassWordActivity.this, SettingPassWordActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	private LoadTextNetTask	mTaskRequestSetPassWord = null;
	/**
	 * 请求修改交易密码
	 */
	private LoadTextNetTask requestUpdatePassWord(String veri_code,String id_number,String old_password,String new_password,String mac_code) 
	{
		AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener() 
		{
			@Override
			public void onPostExecute(AsyncNetTask task,	NetTaskResult result, Object tag) 
			{
				// Dismissed first, so the progress dialog closes on success, server error and
				// network error alike.
				CustomProgress.dismissDialog() ;
				mTaskRequestSetPassWord = null;
				if (result.m_nResultCode == 0) 
				{
					LoadTextResult mresult = ((LoadTextResult) result);
					try 
					{
						JSONObject jsonObj = new JSONObject(mresult.m_strContent);
						int nRes = jsonObj.getInt("res");
						//0表示修改成功
						if (0 == nRes) {
							Toast.makeText(UpdateWalletPassWordActivity.this, "修改成功", Toast.LENGTH_LONG).show();
						} else {
							// 获取服务器返回消息
							String strMsg = jsonObj.getString("remark");
							Util.showServerReturnErrorMessage(UpdateWalletPassWordActivity.this, nRes, strMsg);
						}
					} catch (JSONException e) {
						Util.showJsonParseErrorMessage(UpdateWalletPassWordActivity.this);
						e.printStackTrace();
					}
				} else {
					Util.showNetErrorMessage(UpdateWalletPassWordActivity.this,result.m_nResultCode);
				}
			}
		};
		// Shown before the request starts and dismissed only in the listener above.
		CustomProgress.showDialog(this, "修改中...", true, null);
		return PayMentService.updatePassWord(veri_code,id_number,old_password,new_password,mac_code,listener, null);
	}
	
	
	
}
