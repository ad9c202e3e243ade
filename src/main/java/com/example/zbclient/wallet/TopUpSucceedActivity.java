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
		setRightTextSize(android.R.color.white);
	}

	/**
	 * Nothing to load; the fields found in initView keep their layout text.
	 */
	@Override
	public void initData() {
		
	}
	/**
	 * Opens the wallet screen on top; this activity is not finished, so it stays in the back
	 * stack.
	 */
	@Override
	protected void onClickRight() {
		Intent intent = new Intent(this, MyWalletActivity.class);
		startActivity(intent);
	}
}
