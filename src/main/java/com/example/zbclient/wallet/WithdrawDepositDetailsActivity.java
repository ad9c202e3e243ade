/*
 * Shows one withdrawal record, passed in by WithdrawDepositDetailActivity as the serializable
 * extra "WithdrawDepositDetail", in four text views. initData writes into the views that initView
 * looks up, so it depends on initView having run first.
 */
package com.example.zbclient.wallet;

import android.os.Bundle;
import android.widget.TextView;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.R;
import com.example.zbclient.data.WithdrawDepositDetail;

public class WithdrawDepositDetailsActivity extends BaseActivity {
	private TextView mTvPayName;
	private TextView mTvTime;
	private TextView mTvMoney;
	private TextView mTvNumber;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_withdraw_deposit_detail, this);
	}

	@Override
	public void initView() {
		mTvMoney = (TextView) findViewById(R.id.withdraw_deposit_detail_tv_money);
		mTvPayName = (TextView) findViewById(R.id.withdraw_deposit_detail_tv_payname);
		mTvTime = (TextView) findViewById(R.id.withdraw_deposit_detail_tv_time);
		mTvNumber = (TextView) findViewById(R.id.withdraw_deposit_detail_tv_number);
		setTitle("明细");
	}

	@Override
	public void initData() {
		// Requires the extra to be present: without it this is null and the first getter call
		// below throws.
		WithdrawDepositDetail withdrawDepositDetail = (WithdrawDepositDetail) getIntent()
				.getSerializableExtra("WithdrawDepositDetail");
		mTvMoney.setText(withdrawDepositDetail.getMoney());
		mTvPayName.setText(withdrawDepositDetail.getPayName());
		mTvTime.setText(withdrawDepositDetail.getTime());
		mTvNumber.setText(withdrawDepositDetail.getNumber());
	}

}
