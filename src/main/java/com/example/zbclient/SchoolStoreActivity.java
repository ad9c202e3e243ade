/*
 * Shows a list of AxpsInfo records passed to the activity as a serializable "data" extra, one row
 * each for campus id, store id and name.
 */
package com.example.zbclient;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.example.zbclient.adapter.CommonAdapter;
import com.example.zbclient.adapter.ViewHolder;
import com.example.zbclient.data.AxpsInfo;

import java.util.ArrayList;

public class SchoolStoreActivity extends BaseActivity{
	private ArrayList<AxpsInfo> mDatas = new ArrayList<AxpsInfo>();
	private CommonAdapter<AxpsInfo> mAdapter; 
	@Override
	protected void onBaseCreate(Bundle savedInstanceState){
		this.setContentViewId(R.layout.activity_school_store, this);
		
	}
	@Override
	public void initView() {
		ListView listview=(ListView) findViewById(R.id.listview1_school_store);
		// Each row turns collegeId and stoAxpId into text by concatenation, so a null would appear
		// as "null".
		mAdapter=new CommonAdapter<AxpsInfo>(mContext,mDatas,R.layout.item_school_store) {
			@Override
			public void convert(ViewHolder helper, AxpsInfo item) {
				helper.setText(R.id.item_school_store_tv_number, item.collegeId+"");
				helper.setText(R.id.item_school_store_tv_school, item.stoAxpId+"");
				helper.setText(R.id.item_school_store_tv_schoolmendian, item.collegeName);
				
			}
		};
		listview.setAdapter(mAdapter);
		this.hideUploadBtn();
		this.setTitle("学校校区");
	}

	@Override
	public void initData() {
		Intent intent=getIntent();
		// Needs mAdapter from initView, so initView must run first; a missing "data" extra makes
		// addAll throw NullPointerException.
		mDatas.addAll((ArrayList<AxpsInfo>) intent.getSerializableExtra("data"));
		mAdapter.notifyDataSetChanged();
	}

	
}
