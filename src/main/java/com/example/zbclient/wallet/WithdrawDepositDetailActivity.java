package com.example.zbclient.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.R;
import com.example.zbclient.adapter.CommonAdapter;
import com.example.zbclient.adapter.ViewHolder;
import com.example.zbclient.data.WithdrawDepositDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 提现明细
 */
public class WithdrawDepositDetailActivity extends BaseActivity {

	private ListView purchase_records_lv;
	private List<WithdrawDepositDetail> records;
	private CommonAdapter<WithdrawDepositDetail> prAdapter;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_purchase_records, this);
	}

	@Override
	public void initView() {
		// Each row shows four text fields of a WithdrawDepositDetail; its number is shown only on
		// the details screen.
		prAdapter = new CommonAdapter<WithdrawDepositDetail>(this, records,
				R.layout.item_withdraw_deposit_detail) {
			@Override
			public void convert(ViewHolder helper, WithdrawDepositDetail item) {
				helper.setText(R.id.item_withdraw_deposit_detail_tv_payname,
						item.getPayName());
				helper.setText(R.id.item_withdraw_deposit_detail_tv_time,
						item.getTime());
				helper.setText(R.id.item_withdraw_deposit_detail_tv_money,
						item.getMoney());
				helper.setText(R.id.item_withdraw_deposit_detail_tv_state,
						item.getState());
			}
		};
		purchase_records_lv.setAdapter(prAdapter);
		purchase_records_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(WithdrawDepositDetailActivity.this,
						WithdrawDepositDetailsActivity.class);
				// The key must match the one WithdrawDepositDetailsActivity reads, and the cast
				// throws ClassCastException unless WithdrawDepositDetail implements Serializable.
				intent.putExtra("WithdrawDepositDetail", (Serializable) records.get(position));
				startActivity(intent);
			}
		});
		setTitle("提现明细");
	}

	@Override
	public void initData() {
		// This method calls prAdapter, so it relies on initView having run first.
		records = new ArrayList<WithdrawDepositDetail>();
		WithdrawDepositDetail pr1 = new WithdrawDepositDetail("支付宝",
				"2016-1-25 22:12", "50.00", "完成", "12442154521248");
		WithdrawDepositDetail pr2 = new WithdrawDepositDetail("微信",
				"2016-1-26 22:12", "100.00", "正在审核", "245415751542154");
		WithdrawDepositDetail pr3 = new WithdrawDepositDetail("银行卡",
				"2016-1-27 22:12", "200.00", "完成", "245454521554");
		records.add(pr1);
		records.add(pr2);
		records.add(pr3);
		prAdapter.notifyDataSetChanged();
	}
}
