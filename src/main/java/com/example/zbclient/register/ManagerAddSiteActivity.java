/*
 * Collects the site details for registration: express company, site code, site name, address and a
 * partner flag. The express choice is read from the Express shared preferences on every resume,
 * and each text edit or checkbox change reruns checkStatus to enable or grey out the next button.
 * When verifyStatus is 3, the screen first loads the previous submission from UserService and
 * marks rejected fields with an error icon. nextStep validates the input and passes a RegisterInfo
 * to ManagerSchoolSiteAddActivity.
 */
package com.example.zbclient.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.example.zbclient.MyApplication;
import com.example.zbclient.R;
import com.example.zbclient.data.RegisterInfo;
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextNetTask;
import com.example.zbclient.net.LoadTextResult;
import com.example.zbclient.net.NetTaskResult;
import com.example.zbclient.service.UserService;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.Logs;
import com.example.zbclient.util.Util;
import com.example.zbclient.view.CustomProgress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName : ManagerAddSiteActivity
 * @Description :  添加站点信息界面
 * 
 */
public class ManagerAddSiteActivity extends Activity {
	private static final String TAG = "devtag";
	private TextView tvExpressName;//快递公司
	/**
	 * Holds the company id that nextStep reads; it is filled from preferences or the audit data,
	 * never typed by the user.
	 */
	private TextView tvExpressId;//快递公司编号
	private EditText edtSiteCode,edtSiteName,edtAddress;
	private Button btnNext;
	private CheckBox mCheckBox;
	private Context mContext;
	private MyApplication myApp = MyApplication.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_site_manager);
		// GetAuditInfo starts before findViewById assigns the views, so its listener relies on
		// being called after onCreate has returned.
		if (myApp.m_userInfo.verifyStatus == 3) {//表示 审核被驳回 信息重新提交
			GetAuditInfo();// 获取个人审核信息
		}
		MyApplication.getInstance().addActivity(this);
		
		this.findViewById();
	}
	
	
	//获取个人审核信息
	private LoadTextNetTask GetAuditInfo() {
		AsyncNetTask.OnPostExecuteListener listenter = new AsyncNetTask.OnPostExecuteListener() {
			@Override
			public void onPostExecute(AsyncNetTask task, NetTaskResult result, Object nTag) {
				CustomProgress.dismissDialog();
				if (result.m_nResultCode == 0) 
				{
					LoadTextResult mresult = (LoadTextResult)result;
					try {
						JSONObject jsonObj = new JSONObject(mresult.m_strContent);
						// A success value of 0 means the data was returned; any other value shows
						// the server message as a toast.
						int res = jsonObj.getInt("success");
						String strRemark = jsonObj.getString("message");
						Logs.i(TAG, jsonObj.toString());
						if (res == 0) { //获取成功
							JSONObject person_data = jsonObj.getJSONObject("data"); //data字标签
							tvExpressName.setText(person_data.optString("expressCompanyName"));// 快递公司
							tvExpressId.setText(person_data.optString("expressCompanyId"));
							edtAddress.setText(person_data.optString("location"));
							edtSiteCode.setText(person_data.optString("storeCode"));
							edtSiteName.setText(person_data.optString("storeName"));
							
							// auditResultInfo is itself a JSON string. optString returns an empty
							// string when it is absent, and parsing that throws, which leads to
							// the JSON error message.
							JSONObject resultinfo = new JSONObject(person_data.optString("auditResultInfo"));
							if (resultinfo != null && resultinfo.toString() != "") {
								// In the audit map the value -1 marks a rejected field: f3 the
								// express company, f4 the site code, f5 the site name, f6 the
								// address.
								if (resultinfo.optString("f3").equals("-1")) {// 快递公司
									Drawable errorIcon=getResources().getDrawable(R.drawable.error_icon); 
									errorIcon.setBounds(0, 0, errorIcon.getMinimumWidth(), errorIcon.getMinimumHeight()); 
									tvExpressName.setCompoundDrawables(errorIcon, null, null, null);  
								}
								
								
								String code_f4 = resultinfo.optString("f4");//站点编码
								setAuditError(code_f4,edtSiteCode); 
								String name_f5 = resultinfo.optString("f5");	
								setAuditError(name_f5,edtSiteName);
								String adress_f6 = resultinfo.optString("f6");	
								setAuditError(adress_f6,edtAddress); 
							}
							
						}else{
							CommandTools.showToast(mContext, strRemark);
						}
					} catch (JSONException e) {
						Util.showJsonParseErrorMessage(ManagerAddSiteActivity.this);
						e.printStackTrace();
					}

				} else {
					Util.showNetErrorMessage(ManagerAddSiteActivity.this,result.m_nResultCode);
				}
			}
		};
		// The dialog is shown before the request starts and is dismissed first thing in the
		// listener, on both success and failure.
		CustomProgress.showDialog(this, "个人审核信息获取中...", false, null);
		
		return UserService.getAuditInfo(listenter, null, myApp.m_userInfo.m_strUserId);
	}
	
	//审核未通过时显示错误图标
	public void setAuditError(String info ,EditText textview){
		// Only the exact string -1 adds the icon; any other value leaves the field unchanged,
		// including an icon that is already set.
		if (info.equals("-1")) {
			Drawable errorIcon=getResources().getDrawable(R.drawable.error_icon); 
			// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
			// to its minimum size.
			errorIcon.setBounds(0, 0, errorIcon.getMinimumWidth(), errorIcon.getMinimumHeight()); 
			textview.setCompoundDrawables(errorIcon, null, null, null);  
		}
	}
	

	/**
	 * @MethodName  : findViewById
	 * @Description : 初始化控件
	 * @return : void
	 */
	private void findViewById()
	{
		mContext = this;
		tvExpressName = (TextView) findViewById(R.id.tv_site_manager_express_name);
		tvExpressId = (TextView) findViewById(R.id.tv_site_manager_express_id);
		edtSiteCode = (EditText) findViewById(R.id.edt_site_manager_code);
		edtSiteName = (EditText) findViewById(R.id.edt_site_manager_name);
		edtAddress = (EditText) findViewById(R.id.edt_site_manager_address);
		btnNext = (Button) findViewById(R.id.site_manager_btn_next);
		mCheckBox = (CheckBox) findViewById(R.id.checkBox_site_manager);
		// Listeners are attached only after all the views are found, because checkStatus reads
		// every one of them.
		setEditableListener(edtAddress);
		setEditableListener(edtSiteName);
		setEditableListener(edtSiteCode);
		
	}
	
	/**
	 * @MethodName  : onResume
	 * @Description : 刷新已选择的快递公司
	 */
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences mExpressSP = this.getSharedPreferences("Express", Context.MODE_PRIVATE);
		// An empty stored name is treated like a missing one and shows the placeholder, which
		// checkStatus and nextStep both treat as no choice.
		String strName = mExpressSP.getString("express_name", "请选择快递公司");
		String strId = mExpressSP.getString("express_id", "");
		if(strName.equals(""))
		{
			tvExpressName.setText("请选择快递公司");
		}
		else
		{
			tvExpressName.setText(strName);
		}
		// Because onResume runs after onCreate, these values replace what is shown; audit data
		// stays visible only if its response arrives afterwards.
		tvExpressId.setText(strId);
		checkStatus();
	}
	
	/**
	 * @MethodName  : selectExpress
	 * @Description : 选择快递公司
	 * @param v
	 */
	public void selectExpress(View v)
	{
		Intent intent = new Intent(this,SelectExpressActivity.class);
		startActivity(intent);
	}
	
	/**
	 * @MethodName  : checkManager
	 * @Description : 是否合作网点
	 * @param v
	 */
	public void checkManager(View v)
	{
		// Flips the check state itself, then rechecks the button.
		if(mCheckBox.isChecked())
		{
			mCheckBox.setChecked(false);
		}
		else
		{
			mCheckBox.setChecked(true);
		}
		checkStatus();
	}
	
	/**
	 * @MethodName  : nextStep
	 * @Description : 添加学校信息界面
	 * @param v
	 */
	public void nextStep(View v)
	{
		String strExpressName = tvExpressName.getText().toString();
		String strExpressId = tvExpressId.getText().toString();
		String strSiteCode = edtSiteCode.getText().toString();
		String strSiteName = edtSiteName.getText().toString();
		String strLocation = edtAddress.getText().toString();
		// The checks run in order and only the first failure is reported: empty fields, then code
		// length, then the placeholder company. Example: a code of AB with every other field
		// filled shows the 3-10 length message.
		if(TextUtils.isEmpty(strSiteCode) ||TextUtils.isEmpty(strSiteName)||TextUtils.isEmpty(strLocation)
				||TextUtils.isEmpty(strExpressName))
		{
			CommandTools.showToast(mContext, "请录入完整数据");
		}
		else
		{
			if(strSiteCode.length() < 3 || strSiteCode.length() > 10)
			{
				CommandTools.showToast(mContext, "站点编码长度在3-10位之间");
			}
			else
			{
				if(strExpressName.equals("请选择快递公司"))
				{
					CommandTools.showToast(mContext, "请选择快递公司");
				}
				else
				{	
					RegisterInfo registerInfo = new RegisterInfo();
					registerInfo.setStoreName(strSiteName);
					registerInfo.setStoreCode(strSiteCode);
					registerInfo.setLocation(strLocation);
					registerInfo.setExpressCompanyId(strExpressId);
					// isCustomer is "0" unless the partner checkbox is ticked, in which case it is
					// "1".
					registerInfo.setIsCustomer("0");
					if(mCheckBox.isChecked())
					{
						registerInfo.setIsCustomer("1");
					}
					Intent intent = new Intent(this,ManagerSchoolSiteAddActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("RegisterInfo", registerInfo);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		}
		
	}
	
	private void setEditableListener(EditText edt)
	{
		edt.addTextChangedListener( new TextWatcher()
		{
			
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Runs on every character change, so the button state always matches the
					// current text.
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
	
	private void checkStatus()
	{
		String strExpressName = tvExpressName.getText().toString();
		String strSiteCode = edtSiteCode.getText().toString();
		String strSiteName = edtSiteName.getText().toString();
		String strLocation = edtAddress.getText().toString();
		
		// Only a minimum length of 3 is required here; a code longer than 10 still enables the
		// button but is rejected by nextStep.
		if(strSiteCode.length() >= 3 && !TextUtils.isEmpty(strSiteName) && !TextUtils.isEmpty(strLocation) 
				&& !TextUtils.isEmpty(strExpressName)
				&& !strExpressName.equals("请选择快递公司") && !strExpressName.equals(""))
		{
			btnNext.setBackgroundResource(R.drawable.register_next);
			// The background and setClickable together block nextStep until the form passes these
			// checks.
			btnNext.setClickable(true);
		}
		else
		{
			btnNext.setBackgroundResource(R.drawable.register_next_gray);
			btnNext.setClickable(false);
		}
	}
	
	/**
	 * @MethodName  : back
	 * @Description : 返回
	 * @param v
	 */
	public void back(View v)
	{
		finish();
	}
}
