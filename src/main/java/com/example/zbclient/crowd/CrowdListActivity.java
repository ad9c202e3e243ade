package com.example.zbclient.crowd;

import android.os.Bundle;
import android.widget.TextView;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.R;
import com.example.zbclient.adapter.CrowdListAdapter;
import com.example.zbclient.data.CrowdListInfo;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.view.CalendarWindows;
import com.example.zbclient.view.DropDownListView;

import java.util.ArrayList;

/**
 * Shows fixed sample rows built in initView. Pull-up adds a row at the top.
 */
public class CrowdListActivity extends BaseActivity implements DropDownListView.IXListViewListener {
	private DropDownListView mLv; 
	private CrowdListAdapter mAdapter;
	private TextView mTvTime,mTvSum;
	private ArrayList<CrowdListInfo> data=new ArrayList<CrowdListInfo>();
	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_crowd_list,this);
	}

	@Override
	public void initView() {
		hideUploadBtn();
		setTitle("列表");
		showRLRight();
		showImageRight();
		mTvTime=(TextView)findViewById(R.id.item_crowd_list_teshu_tv_time);
		mTvSum=(TextView)findViewById(R.id.item_crowd_list_teshu_tv_sum);
		mLv=(DropDownListView)findViewById(R.id.lv_public_dropdown);
		// Pull-up loading is enabled so that onLoadMore is reached.
		mLv.setPullLoadEnable(true);
		mLv.setPullRefreshEnable(true);//释放刷新
		mLv.setXListViewListener(this);
		
		// Sample rows fall into four groups of 4, 4, 3 and 1 that share a header string and a
		// time.
		CrowdListInfo Info2=new CrowdListInfo(0, "2016年5月23", 30, "张三", "圆通", "DADDDSS15645","2016-5+23 12:30:30", "已接单");
		CrowdListInfo Info3=new CrowdListInfo(0, "2016年5月23", 30, "张三", "圆通", "DADDDSS15645","2016-5+23 12:30:30", "已接单");
		CrowdListInfo Info4=new CrowdListInfo(0, "2016年5月23", 30, "张三", "圆通", "DADDDSS15645","2016-5+23 12:30:30", "已接单");
		CrowdListInfo Info5=new CrowdListInfo(0, "2016年5月23", 30, "张三", "圆通", "DADDDSS15645","2016-5+23 12:30:30", "已接单");
		
		CrowdListInfo Info7=new CrowdListInfo(0, "2016年5月22", 30, "张三", "圆通", "DADDDSS15645","2016-5+22 12:30:30", "已接单");
		CrowdListInfo Info8=new CrowdListInfo(0, "2016年5月22", 30, "张三", "圆通", "DADDDSS15645","2016-5+22 12:30:30", "已接单");
		CrowdListInfo Info9=new CrowdListInfo(0, "2016年5月22", 30, "张三", "圆通", "DADDDSS15645","2016-5+22 12:30:30", "已接单");
		CrowdListInfo Info10=new CrowdListInfo(0, "2016年5月22", 30, "张三", "圆通", "DADDDSS15645","2016-5+22 12:30:30", "已接单");
		
		CrowdListInfo Info12=new CrowdListInfo(0, "2016年5月21", 30, "张三", "圆通", "DADDDSS15645","2016-5+21 12:30:30", "已接单");
		CrowdListInfo Info13=new CrowdListInfo(0, "2016年5月21", 30, "张三", "圆通", "DADDDSS15645","2016-5+21 12:30:30", "已接单");
		CrowdListInfo Info14=new CrowdListInfo(0, "2016年5月21", 30, "张三", "圆通", "DADDDSS15645","2016-5+21 12:30:30", "已接单");
		
		CrowdListInfo Info16=new CrowdListInfo(0, "2016年5月20", 30, "张三", "圆通", "DADDDSS15645","2016-5+20 12:30:30", "已接单");
		
		data.add(Info2);
		data.add(Info3);
		data.add(Info4);
		data.add(Info5);
		
		data.add(Info7);
		data.add(Info8);
		data.add(Info9);
		data.add(Info10);
		
		data.add(Info12);
		data.add(Info13);
		data.add(Info14);
		data.add(Info16);
		// The adapter holds this same list, so changes to data show once notifyDataSetChanged is
		// called.
		mAdapter=new CrowdListAdapter(mContext, data);		
		mLv.setAdapter(mAdapter);
	}

	@Override
	public void initData() {	
	}
	
	@Override
	protected void onClickRight() {
		CalendarWindows.showWindows(mContext, getRLRight(), new CalendarWindows.CalendarClickListener() {
			
			@Override
			public void pitchOnDate(String date) {
				
			}
		});
	}

	private void refreshDta(){
		mLv.stopRefresh();
	}

	@Override
	public void onRefresh() {
		refreshDta();		
	}

	@Override
	public void onLoadMore() {
		CrowdListInfo Info1=new CrowdListInfo(0, CommandTools.getTime(), 30, "张三", "圆通", "DADDDSS15645",CommandTools.getTime(), "已接单");
		// Inserting at index 0 puts the new row first. stopLoadMore then ends the footer's loading
		// state.
		data.add(0,Info1);
		mAdapter.notifyDataSetChanged();
		mLv.stopLoadMore();
	}
}
