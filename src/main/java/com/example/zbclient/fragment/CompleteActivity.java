/*
 * Lets the user choose a role. The manager path shows a confirmation dialog and goes on to the
 * site-registration screen only when the dialog reports a positive result. The staff path goes
 * straight to phone entry. Analytics page start and end calls are paired in onResume and onPause,
 * and the activity registers itself with the application's activity list on creation.
 */
package com.example.zbclient.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.zbclient.MyApplication;
import com.example.zbclient.R;
import com.example.zbclient.register.ManagerAddSiteActivity;
import com.example.zbclient.register.StaffInputPhoneActivity;
import com.example.zbclient.view.RegisterSureDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 完善身份信息
 */
public class CompleteActivity extends Activity {

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete);
		MyApplication.getInstance().addActivity(this);
		findViewById();
	}

	private void findViewById() {
		// mContext must be set here, before onResume runs, because the analytics calls there pass
		// it.
		mContext = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Publishes this instance as the application's current activity each time it returns to
		// the foreground.
		MyApplication.baseActivity=this;
		MobclickAgent.onPageStart("CompleteActivity");
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CompleteActivity");
		MobclickAgent.onPause(mContext);
	}

	/**
	 * 跳到输入管理员信息界面
	 * */
	public void checkManager(View v) {
		MobclickAgent.onEvent(this, "head_manager");
		Intent intent = new Intent(this, ManagerAddSiteActivity.class);
		// The manager screen is not started here; it opens only from the dialog callback, after
		// the user confirms.
		showDialog(intent);
	}

	/**
	 * 跳到输入员工信息界面 
	 * */
	public void checkStaff(View v) {
		MobclickAgent.onEvent(this, "employees");
		Intent intent = new Intent(this, StaffInputPhoneActivity.class);
		startActivity(intent);
	}
	
	private void showDialog(final Intent intent) {
		//设置提示框
		RegisterSureDialog.showMyDialog(mContext, new RegisterSureDialog.ResultCallback() {
			
			@Override
			public void callback(boolean result) {
				// 确认身份后再跳转
				if(result){
					startActivity(intent);
				}
				
			}
		});
	}

	/**
	 * 返回
	 * */
	public void back(View v) {
		finish();
	}

}
