/*
 * Payment management menu with two rows: one opens SettingPassWordActivity to set the payment
 * password, and the other opens UpdateWalletPassWordActivity to change it; initData loads nothing.
 */
package com.example.zbclient.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.R;

public class PaymentManagerActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout mSettingLayout;
	private RelativeLayout mUpdateLayout;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_payment_manager, this);
	}

	@Override
	public void initView() {
		// The title is set before the rows are looked up and wired to this activity's onClick.
		setTitleView();
		mSettingLayout = (RelativeLayout) findViewById(R.id.setting_password_layout);
		mUpdateLayout = (RelativeLayout) findViewById(R.id.update_password_layout);

		mSettingLayout.setOnClickListener(this);
		mUpdateLayout.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}
	
	private void setTitleView() {
		setTitle("支付管理");
		hideUploadBtn();
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view fall through to default and are ignored.
		switch (v.getId()) {
		case R.id.setting_password_layout:
		 // 设置支付密码
			Intent settingIntent = new Intent(this,
					SettingPassWordActivity.class);
			startActivity(settingIntent);
			break;
		case R.id.update_password_layout:
			// 修改支付密码
			Intent updateIntent = new Intent(this,
					UpdateWalletPassWordActivity.class);
			startActivity(updateIntent);
			break;

		default:
			break;
		}
	}

}
