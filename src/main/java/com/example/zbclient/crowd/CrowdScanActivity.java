package com.example.zbclient.crowd;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.R;
import com.example.zbclient.adapter.CommonAdapter;
import com.example.zbclient.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Sorting scan screen. The right-hand title button is labelled upload data.
 */
public class CrowdScanActivity extends BaseActivity implements View.OnClickListener{

	private EditText mEtNumber; //EditText
	private ImageView mIvScan; //ImageView
	private TextView mTvName,mTvReceiving,mTvFenJian; //TextView
	private ListView mLv;  //ListView
	private List<String> mData = new ArrayList<String>();
	private Context mContext;
	
	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_crowd_scan, this);
		// Must be set before initListener, because the adapter is built with this context.
		mContext = this;
		setTitle("分拣扫描");
		setRightText("上传数据");
		
	}

	

	@Override
	public void initView() {
		mEtNumber = (EditText) findViewById(R.id.crowd_scan_et_number1);
		mIvScan = (ImageView) findViewById(R.id.crowd_scan_iv_scan);
		mTvName = (TextView) findViewById(R.id.crowd_scan_tv_name);
		mTvReceiving = (TextView) findViewById(R.id.crowd_scan_tv_receiving);
		mTvFenJian = (TextView) findViewById(R.id.crowd_scan_tv_fenjian);
		mLv =(ListView) findViewById(R.id.crowd_scan_lv);
		// the right-hand "上传数据" replaces the base title's upload button
		hideUploadBtn();
		showRLRight();
		showTextRight();
		// initListener uses mIvScan and mLv, so it runs once both views are found.
		initListener();
		
	}
	
	/**
	 * 点击右侧按钮
	 */
	@Override
	protected void onClickRight() {
		super.onClickRight();
		// The right button runs the base handling and then closes the screen.
		finish();
	}

	@Override
	public void initData() {
		
	}

	
	private void initListener() {
		mIvScan.setOnClickListener(this);
		mLv.setAdapter(new CommonAdapter<String>(mContext,mData,R.layout.item_crowd_scan) {
			
			@Override
			public void convert(ViewHolder helper, String item) {
				// Every row shows fixed text whatever the item is. mData starts empty, so no rows
				// appear until entries are added.
				helper.setText(R.id.item_crowd_scan_tv_expressage, "圆通");
				helper.setText(R.id.item_crowd_scan_tv_number, "ADD1564315");
				helper.setText(R.id.item_crowd_scan_tv_jietime, "接单：2015-05-23 12:00");
				helper.setText(R.id.item_crowd_scan_tv_fentime, "分拣：2015-05-23 13:00");
			}
		
			
		});
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.crowd_scan_iv_scan: //扫描
			
			break;
		}
	}

}
