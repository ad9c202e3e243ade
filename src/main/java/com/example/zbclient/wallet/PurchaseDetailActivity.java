/*
 * Shows the details of one deal record that the launching Intent carries as a serialized
 * DealRecord under the "purchaseRecord" extra. initView looks up the five text views, and initData
 * fills them from the record, so initData must run after initView.
 */
package com.example.zbclient.wallet;

import android.os.Bundle;
import android.widget.TextView;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.R;
import com.example.zbclient.data.DealRecord;

import java.text.SimpleDateFormat;

public class PurchaseDetailActivity extends BaseActivity{

	private TextView mTvPrice;
	private TextView mTvType;
	private TextView mTvTime;
	private TextView mTvNumber;
	private TextView mTvResidueMoney;
	
	private DealRecord dealRecord;
	
	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_purchase_detail, PurchaseDetailActivity.this);
	}

	@Override
	public void initView() {
		mTvPrice = (TextView) findViewById(R.id.purchase_detail_tv_total_price);
		mTvType = (TextView) findViewById(R.id.purchase_detail_tv_type);
		mTvTime = (TextView) findViewById(R.id.purchase_detail_tv_time);
		mTvNumber = (TextView) findViewById(R.id.purchase_detail_tv_number);
		mTvResidueMoney = (TextView) findViewById(R.id.purchase_detail_tv_residuemoney);
		setTitle("明细");
		hideUploadBtn();
	}

	@Override
	public void initData() {
		// The Intent must carry a DealRecord under "purchaseRecord", because each getter below is
		// called on it directly with no null check.
		dealRecord = (DealRecord) getIntent().getSerializableExtra("purchaseRecord");
		mTvPrice.setText(dealRecord.getPrice());
		mTvType.setText(dealRecord.getType());
		// The pattern gives a four-digit year, two-digit month and day marked with Chinese
		// characters, then a 24-hour clock time with seconds.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd号 HH:mm:ss");
		mTvTime.setText(formatter.format(dealRecord.getDate()));
		mTvNumber.setText(dealRecord.getNumber());
		mTvResidueMoney.setText(dealRecord.getResidueMoney());
	}

}
