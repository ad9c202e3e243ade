/*
 * Handles the manager's phone-verification step on the customer-side registration path. The
 * manager enters a phone number, requests an SMS code, and submits both along with the store and
 * campus details carried in the RegisterInfo intent extra. A content observer on the SMS provider
 * reads the newest message whenever it changes and copies its first six-digit run into the code
 * field. That edit fires the text watchers, which enable the next button once the phone has 11
 * characters and the code has 6. A successful code request starts a 90-second countdown that locks
 * the request button, and the submit callback shows the server message and logs in again with the
 * stored credentials.
 */
package com.example.zbclient.register;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.zbclient.MyApplication;
import com.example.zbclient.R;
import com.example.zbclient.data.RegisterInfo;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.LoginUtil;
import com.example.zbclient.util.RequestUtilNet;
import com.example.zbclient.util.SharedPreferencesUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ManagerCustomerActivity
 * @Description: 管理员顾客端注册
 */
public class ManagerCustomerActivity extends Activity implements View.OnClickListener {

	/**
	 * Hold the last values read by getVerCode and nextStep; checkStatus reads the fields into
	 * locals of its own instead.
	 */
	private String strPhone, strVerCode;

	private Button btnNumber, btnNext;
	private EditText edtVerCode, edtPhone;

	private Context mContext;
	private SmsObserver smsObserver;
	/**
	 * Queried for the newest message and observed with descendants, so changes anywhere under this
	 * URI fire the observer.
	 */
	private Uri SMS_INBOX = Uri.parse("content://sms/");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_customer);
		MyApplication.getInstance().addActivity(this);
		findViewById();// 初始化
		// smsHandler is created on the main thread, so the observer's onChange is delivered there
		// and getSmsFromPhone can touch views directly; onDestroy removes this registration.
		smsObserver = new SmsObserver(this, smsHandler);
		this.getContentResolver().registerContentObserver(SMS_INBOX, true,
				smsObserver);
	}

	public void findViewById() {
		// mContext is assigned before any listener is attached, since the toasts in getVerCode and
		// nextStep use it.
		mContext =this;
		edtPhone = (EditText) this.findViewById(R.id.edt_phone_manager_customer);
		edtVerCode = (EditText) this.findViewById(R.id.edt_number_manager_customer);
		btnNumber = (Button) this.findViewById(R.id.btn_number_manager_customer);
		btnNext = (Button) this.findViewById(R.id.btn_next_manager_customer);
		
		setEditableListener(edtPhone);
		setEditableListener(edtVerCode);
		btnNumber.setOnClickListener(this);
	}
	
	/**
	 * Every edit in either field reruns checkStatus, so the next button's look and clickability
	 * always follow the current text.
	 */
	private void setEditableListener(EditText edt) {
		edt.addTextChangedListener(new  TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				checkStatus();
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
	}

	private void checkStatus() {
		String strPhone = edtPhone.getText().toString();
		String strCode = edtVerCode.getText().toString();
		// Only lengths are checked here; format is checked in nextStep. For example, an
		// 11-character phone with a 5-digit code leaves the button gray and unclickable.
		if (strPhone.length()==11 && strCode.length() == 6) {
			btnNext.setBackgroundResource(R.drawable.register_valid);
			btnNext.setClickable(true);
		}else{
			btnNext.setBackgroundResource(R.drawable.register_valid_gray);
			btnNext.setClickable(false);
		}
	}
	
	
	public void getVerCode() {
		strPhone = edtPhone.getText().toString();
		// The empty check comes before the format check so the user gets the more specific
		// message.
		if (TextUtils.isEmpty(strPhone)) {
			CommandTools.showToast(mContext, "请输入手机号");
		} else if (!CommandTools.isMobileNO(strPhone)) {
			CommandTools.showToast(mContext, "手机号不合法");
		} else {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("phone", strPhone);
				jsonObject.put("codeType", "manageraudit");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// 用户请求验证码
			String strUrl = "user/code/send.htm";
			RequestUtilNet.postData(mContext, strUrl, "验证码获取中", true,
					jsonObject, new RequestUtilNet.MyCallback() {

						@Override
						public void callback(JSONObject jsonObj) {
							try {
								// The countdown runs 90000 ms in 1000 ms steps and is started only
								// inside the callback, so the request button stays usable until a
								// reply arrives.
								TimeCount tc = new TimeCount(90000, 1000);
								tc.start();
								CommandTools.showToast(null,
										jsonObj.getString("message"));
								edtVerCode.requestFocus();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	
	public void nextStep(View v) {
		// The previous screen passes RegisterInfo with collegeList as a comma-separated string;
		// for example, "12,34" becomes the JSON array ["12","34"] of strings.
		RegisterInfo registerInfo = (RegisterInfo) this.getIntent()
				.getSerializableExtra("RegisterInfo");
		String[] strArr = registerInfo.getCollegeList().split(",");
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < strArr.length; i++) {
			jsonArray.put(strArr[i]);
		}
		strPhone = edtPhone.getText().toString();
		strVerCode = edtVerCode.getText().toString();

		// Checks run in order (both fields filled, valid phone format, then a code of exactly 6
		// characters), and only the first failure is shown.
		if (TextUtils.isEmpty(strPhone) || TextUtils.isEmpty(strVerCode)) {
			CommandTools.showToast(mContext, "请录入完整数据");
		} else if (!CommandTools.isMobileNO(strPhone)) {
			CommandTools.showToast(mContext, "手机号不合法");
		} else if (strVerCode.length() != 6) {
			CommandTools.showToast(mContext, "请输入6位验证码");
		} else {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("managerPhone", strPhone);
				jsonObject.put("managerCode", strVerCode);
				jsonObject.put("storeCode", registerInfo.getStoreCode());
				jsonObject.put("storeName", registerInfo.getStoreName());
				jsonObject.put("expressCompanyId", registerInfo.getExpressCompanyId());
				jsonObject.put("collegeList", jsonArray);
				jsonObject.put("location", registerInfo.getLocation());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// 提交管理员认证信息
			String strUrl = "user/exp/headprefectinfo.htm";
			// Uses the token variant of the post helper, unlike the code request above, and sends
			// the store and campus details with the manager's phone and code.
			RequestUtilNet.postDataToken(mContext, strUrl, "认证中", true,
					jsonObject, new RequestUtilNet.MyCallback() {

						@Override
						public void callback(JSONObject jsonObj) {
							try {
								String strRemark = jsonObj.getString("message");
								Toast.makeText(mContext, strRemark + "",
										Toast.LENGTH_LONG).show();
								// Stored credentials are read under "login_name" and "login_psd",
								// with an empty string as the default when a key is absent.
								String loginName =SharedPreferencesUtils.getParam(mContext, "login_name", "").toString();
								String loginPwd =SharedPreferencesUtils.getParam(mContext, "login_psd", "").toString();
								LoginUtil.login(ManagerCustomerActivity.this, loginName, loginPwd, false, null);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}
	
	
	public Handler smsHandler = new Handler() {

	};

	/**
	 *@Description 获取验证码内容
	 */
	public void getSmsFromPhone() {
		ContentResolver cr = getContentResolver();
		String[] projection = new String[] { "body" };
		// Sorting by date descending puts the newest message in the first row, and only its body
		// column is fetched.
		Cursor cur = cr.query(SMS_INBOX, projection, null, null, "date desc");
		if (null == cur)
			return;
		if (cur.moveToFirst()) {
			String body = cur.getString(cur.getColumnIndex("body"));
			// 取最新一条短信中的6位数字作为验证码
			Pattern pattern = Pattern.compile("[0-9]{6}");
			Matcher matcher = pattern.matcher(body);
			if (matcher.find()) {
				String res = matcher.group();
				edtVerCode.requestFocus();
				// setText fires the text watcher, so checkStatus may enable the next button
				// straight away.
				edtVerCode.setText(res);
			}
		}
		// Reached only when the cursor is not null, whether or not a row was found.
		cur.close();
	};

	class SmsObserver extends ContentObserver {
		public SmsObserver(Context context, Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Any change under the observed URI rereads the newest message, so an unrelated
			// message containing six digits also fills the field.
			getSmsFromPhone();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		getContentResolver().unregisterContentObserver(smsObserver);
	}

	/**
	 *@Description  倒计时
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			// Once the 90 seconds run out, the request button is re-enabled with a retry label.
			btnNumber.setText("重新验证");
			btnNumber.setTextColor(Color.WHITE);
			btnNumber.setBackgroundResource(R.drawable.register_valid);
			btnNumber.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btnNumber.setClickable(false);
			// Whole seconds are truncated, so 45300 ms shows as "45s". The figure is colored red
			// and followed by the resend suffix.
			String strSec = (millisUntilFinished / 1000)+"s";
			SpannableString spanStack = new SpannableString(strSec);
			spanStack.setSpan(new ForegroundColorSpan(Color.RED), 0,
					spanStack.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			btnNumber.setBackgroundResource(R.drawable.register_valid_gray);
			btnNumber.setText("");
			btnNumber.append(spanStack);
			btnNumber.append("后重发");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the request button is routed through this listener.
		case R.id.btn_number_manager_customer:
			getVerCode();
			break;

		default:
			break;
		}
	}
	
	public void back(View view) {
		finish();
	}
}
