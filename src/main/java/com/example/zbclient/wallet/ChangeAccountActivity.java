package com.example.zbclient.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.MyApplication;
import com.example.zbclient.R;
import com.example.zbclient.adapter.CommonAdapter;
import com.example.zbclient.adapter.ViewHolder;

import java.util.Arrays;
import java.util.List;

/**
 * 更换提现账户：选中一种账户后去绑定（微信、支付宝授权绑定，银行卡进入银行卡列表）
 */
public class ChangeAccountActivity extends BaseActivity implements View.OnClickListener {

	private ListView mLvPay;
	private List<String> mTypes = Arrays.asList("微信", "支付宝", "银行卡");
	private String mSelected = "微信";
	private CommonAdapter<String> mAdapter;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_change_account, this);
	}

	@Override
	public void initView() {
		setTitle("更换账户");
		hideUploadBtn();
		mLvPay = (ListView) findViewById(R.id.change_account_lv_pay);
		findViewById(R.id.bt_change_ok).setOnClickListener(this);
	}

	@Override
	public void initData() {
		String phone = MyApplication.getInstance().m_userInfo.m_strUserPhone;
		final String tail = phone == null || phone.length() < 4 ? "" : phone.substring(phone.length() - 4);
		mLvPay.setAdapter(mAdapter = new CommonAdapter<String>(mContext, mTypes, R.layout.item_change_account) {
			@Override
			public void convert(ViewHolder helper, String item) {
				helper.setText(R.id.item_chang_account_tv_type, item);
				helper.setText(R.id.item_chang_account_tv_tail_number, "银行卡".equals(item) ? "" : "尾号" + tail);
				helper.hideView(R.id.item_chang_account_iv_is_pitchon, !item.equals(mSelected));
			}
		});
		mLvPay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelected = mTypes.get(position);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		if ("银行卡".equals(mSelected)) {
			intent = new Intent(this, BankCardActivity.class);
		} else {
			intent = new Intent(this, AccreditBindingActivity.class);
			intent.putExtra("name", mSelected);
		}
		startActivity(intent);
		finish();
	}
}
