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
import com.example.zbclient.view.DropDownListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the people who took orders. Pull refresh and load more are both switched on for the list.
 */
public class CrowdOrderReceivingActivity extends BaseActivity implements DropDownListView.IXListViewListener{

	private TextView mTvTime,mTvReceiving,mTvPeople;  //TextView
	private DropDownListView mLv; //DropDownListView
	private List<String> mData = new ArrayList<String>();
	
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
		
		// The three empty strings only set the row count. convert ignores the item, so every row
		// shows the same fixed name, phone and counts.
		mData.add("");
		mData.add("");
		mData.add("");
		
		initListener();
	}

	/**
	 * 监听
	 */
	private void initListener() {
		mLv.setPullLoadEnable(true);
		mLv.setPullRefreshEnable(true);
		// This activity receives the list's refresh and load-more callbacks.
		mLv.setXListViewListener(this);
		mLv.setAdapter(new CommonAdapter<String>(mContext,mData,R.layout.item_crowd_order_receiving) {
			
			@Override
			public void convert(ViewHolder helper, String item) {
				helper.setText(R.id.item_crowd_order_receiving_tv_name, "张三");
				helper.setText(R.id.item_crowd_order_receiving_tv_number, "13000000000");
				helper.setText(R.id.item_crowd_order_receiving_tv_receiving, "接单：10");
				helper.setText(R.id.item_crowd_order_receiving_tv_sign, "已签收：2");
			}
		
			
		});
		// Any row opens the sorting scan screen. Neither the position nor the row's data goes into
		// the intent.
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, CrowdScanActivity.class); //去分拣扫描界面
				startActivity(intent);
			}
		});
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void onRefresh() {
		mLv.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		mLv.stopLoadMore();
	}

	
	
}
