/*
 * Shows the order-takers returned by WINNER_PATH in a drop-down list. initData calls onRefresh,
 * whose callback refills mData from the server's data.list, notifies the adapter and ends the
 * refresh state. mData is shared by three parts: the request callback, the row binder and the
 * click handler. Tapping a row passes that person's nickname and phone to CrowdScanActivity.
 */
package com.example.zbclient.crowd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.R;
import com.example.zbclient.adapter.CommonAdapter;
import com.example.zbclient.adapter.ViewHolder;
import com.example.zbclient.util.RequestUtilNet;
import com.example.zbclient.view.DropDownListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the people who took the account's orders, from the server. Pull refresh reloads them; they
 * come in one answer, so load more is off.
 */
public class CrowdOrderReceivingActivity extends BaseActivity implements DropDownListView.IXListViewListener{

	private TextView mTvTime,mTvReceiving,mTvPeople;  //TextView
	private DropDownListView mLv; //DropDownListView
	/**
	 * Holds the rows as raw JSON. The adapter and the click handler both index into this same
	 * list, so it is cleared and refilled in place, never replaced.
	 */
	private List<JSONObject> mData = new ArrayList<JSONObject>();
	private CommonAdapter<JSONObject> mAdapter;
	/** 接单人员：姓名、手机号、接单数、签收数 */
	public static final String WINNER_PATH = "order/packet/querypacketorderwinner.htm";
	
	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_crowd_order_receiving, this);
		
	}

	@Override
	public void initView() {
		hideUploadBtn();
		
		setTitle("接单人员");
		
		mTvTime = (TextView) findViewById(R.id.crowd_order_receiving_tv_time);
		mTvReceiving = (TextView) findViewById(R.id.crowd_order_receiving_tv_receiving);
		mTvPeople = (TextView) findViewById(R.id.crowd_order_receiving_tv_people);
		mLv = (DropDownListView) findViewById(R.id.lv_public_dropdown);
		
		initListener();
	}

	/**
	 * 监听
	 */
	private void initListener() {
		mLv.setPullLoadEnable(false);
		mLv.setPullRefreshEnable(true);
		mLv.setXListViewListener(this);
		// The adapter is kept in mAdapter so the refresh callback can notify it.
		mLv.setAdapter(mAdapter = new CommonAdapter<JSONObject>(mContext,mData,R.layout.item_crowd_order_receiving) {
			
			@Override
			public void convert(ViewHolder helper, JSONObject item) {
				// optString and optInt give "" and 0 for missing keys, so a row without takeCount
				// shows "接单：0".
				helper.setText(R.id.item_crowd_order_receiving_tv_name, item.optString("winnerNickname"));
				helper.setText(R.id.item_crowd_order_receiving_tv_number, item.optString("winnerPhone"));
				helper.setText(R.id.item_crowd_order_receiving_tv_receiving, "接单：" + item.optInt("takeCount"));
				helper.setText(R.id.item_crowd_order_receiving_tv_sign, "已签收：" + item.optInt("signCount"));
			}
		
			
		});
		// A row opens the sorting scan screen for that person (position 0 is the list's header).
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, CrowdScanActivity.class); //去分拣扫描界面
				// Subtracting one maps a list position to mData, so position 1 reads mData.get(0).
				intent.putExtra("winnerNickname", mData.get(position - 1).optString("winnerNickname"));
				intent.putExtra("winnerPhone", mData.get(position - 1).optString("winnerPhone"));
				startActivity(intent);
			}
		});
	}

	@Override
	public void initData() {
		// The first load goes through the same path as a pull refresh.
		onRefresh();
	}

	@Override
	public void onRefresh() {
		// Sends an empty JSON body; the callback receives the parsed response object.
		RequestUtilNet.postDataToken(mContext, WINNER_PATH, "加载中...", false, new JSONObject(),
				new RequestUtilNet.MyCallback() {
					@Override
					public void callback(JSONObject jsonObject) {
						// Expects a data object holding a list array of order-taker objects.
						JSONArray list = jsonObject.optJSONObject("data").optJSONArray("list");
						// Clearing first replaces the old rows instead of appending to them.
						mData.clear();
						for (int i = 0; i < list.length(); i++) {
							mData.add(list.optJSONObject(i));
						}
						mAdapter.notifyDataSetChanged();
						// Ends the pull-refresh state only after the new rows are set.
						mLv.stopRefresh();
					}
				});
	}

	@Override
	public void onLoadMore() {
		// Closes any load-more state at once, without sending a request.
		mLv.stopLoadMore();
	}

	
	
}
