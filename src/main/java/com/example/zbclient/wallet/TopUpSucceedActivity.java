/*
 * Shows the result of a top-up from three intent extras and sets up the title bar with a white
 * "完成" text on the right; tapping that text opens MyWalletActivity.
 */
package com.example.zbclient.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.R;

/**
 * 类功能说明：充值完成界面
 */
public class TopUpSucceedActivity extends BaseActivity{
	private TextView mTvNumber;
	private TextView mTvOnlinePay;
	private TextView mTvTime;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_top_up_succeed, this);
	}

	@Override
	public void initView() {
		mTvNumber = (TextView) findViewById(R.id.top_up_succeed_tv_number);
		mTvOnlinePay = (TextView) findViewById(R.id.top_up_succeed_tv_online_pay);
		mTvTime = (TextView) findViewById(R.id.top_up_succeed_tv_time);
		
		hideUploadBtn();
		showRLRight();
		showTextRight();
		setTitle("充值完成");
		setRightText("完成");
		setRightTextColor(getResources().getColor(android.R.color.white));
	}

	/**
	 * 充值二维码页面传来的订单号、支付方式与支付时间
	 */
	@Override
	public void initData() {
		Intent intent = getIntent();
		// A missing extra makes getStringExtra return null, and setText then shows an empty field.
		mTvNumber.setText(intent.getStringExtra("number"));
		mTvOnlinePay.setText(intent.getStringExtra("payway"));
		mTvTime.setText(intent.getStringExtra("time"));
	}
	@Override
	protected void onClickRight() {
		// The wallet screen is opened with a plain intent, and this screen is not finished here.
		Intent intent = new Intent(this, MyWalletActivity.class);
		startActivity(intent);
	}
}
