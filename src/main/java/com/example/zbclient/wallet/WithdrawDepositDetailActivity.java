/*
 * Loads the user's withdrawal bill records from PayMentService, lists them, and opens
 * WithdrawDepositDetailsActivity for a tapped row. initView binds a CommonAdapter to the records
 * list, and initData's network callback refills that same list and calls notifyDataSetChanged, so
 * the adapter and the response share one list object. Each row is a WithdrawDepositDetail built
 * from one JSON bill entry, and tapping a row hands that object to the detail screen as a
 * serializable extra.
 */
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
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextResult;
import com.example.zbclient.net.NetTaskResult;
import com.example.zbclient.service.PayMentService;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.Util;
import com.example.zbclient.view.CustomProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现明细
 */
public class WithdrawDepositDetailActivity extends BaseActivity {

	private ListView purchase_records_lv;
	/**
	 * Handed to the adapter by reference, so it must be changed in place with clear and add, not
	 * reassigned, or the adapter keeps showing the old list.
	 */
	private List<WithdrawDepositDetail> records = new ArrayList<WithdrawDepositDetail>();
	private CommonAdapter<WithdrawDepositDetail> prAdapter;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_purchase_records, this);
	}

	@Override
	public void initView() {
		purchase_records_lv = (ListView) findViewById(R.id.purchase_records_Lv);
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(WithdrawDepositDetailActivity.this,
						WithdrawDepositDetailsActivity.class);
				// The key must match the one WithdrawDepositDetailsActivity reads.
				// The list's header row takes position 0.
				intent.putExtra("WithdrawDepositDetail", records.get(position - 1));
				startActivity(intent);
			}
		});
		setTitle("提现明细");
	}

	/**
	 * 全部提现记录（账单中类型 2）
	 */
	@Override
	public void initData() {
		AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener() {
			@Override
			public void onPostExecute(AsyncNetTask t, NetTaskResult result, Object tag) {
				// The dialog opened before the request is closed first, so it goes away on
				// success, on a server message and on a parse failure alike.
				CustomProgress.dismissDialog();
				if (result.m_nResultCode == 0) {
					try {
						JSONObject jsonObj = new JSONObject(((LoadTextResult) result).m_strContent);
						// A success value of 0 marks a usable response; any other value shows the
						// server's message and leaves the current list unchanged.
						if (jsonObj.getInt("success") == 0) {
							JSONArray billlist = jsonObj.getJSONObject("data").getJSONArray("billlist");
							// Clearing before refilling keeps a repeated load from duplicating
							// rows.
							records.clear();
							for (int i = 0; i < billlist.length(); i++) {
								JSONObject bill = billlist.getJSONObject(i);
								// A bill missing any of the five keys makes getString or getLong
								// throw, which ends the loop and skips notifyDataSetChanged even
								// though earlier bills were already added.
								records.add(new WithdrawDepositDetail(bill.getString("account"), bill.getString("createTime"),
										CommandTools.longToString(bill.getLong("optAmount")), bill.getString("state"), bill.getString("number")));
							}
							prAdapter.notifyDataSetChanged();
						} else {
							CommandTools.showToast(mContext, jsonObj.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Util.showJsonParseErrorMessage(mContext);
					}
				} else {
					Util.showNetErrorMessage(mContext, result.m_nResultCode);
				}
			}
		};
		CustomProgress.showDialog(mContext, "查询中", false, null);
		PayMentService.billRecord("", CommandTools.getToday(), 1, 100, 2, listener, null);
	}
}
