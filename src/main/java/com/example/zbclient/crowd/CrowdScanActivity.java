package com.example.zbclient.crowd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.MyApplication;
import com.example.zbclient.R;
import com.example.zbclient.adapter.CommonAdapter;
import com.example.zbclient.adapter.ViewHolder;
import com.example.zbclient.camera.CaptureActivity;
import com.example.zbclient.data.OrderInfo;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.RequestUtilNet;
import com.example.zbclient.util.VoiceHint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sorting scan screen for one order-taker (extras winnerNickname, winnerPhone): a waybill typed,
 * scanned with the camera or from the PDA joins the list when it is one of that person's taken
 * orders. The right-hand title button, labelled upload data, sends the listed waybills.
 */
public class CrowdScanActivity extends BaseActivity implements View.OnClickListener{

	private EditText mEtNumber; //EditText
	private ImageView mIvScan; //ImageView
	private TextView mTvName,mTvReceiving,mTvFenJian; //TextView
	private ListView mLv;  //ListView
	private List<OrderInfo> mData = new ArrayList<OrderInfo>();
	private CommonAdapter<OrderInfo> mAdapter;
	private Context mContext;
	/** the scan handler of the screen that opened this one, given back when this one closes */
	private Handler mLastScanHandler = MyApplication.scanHandler;
	/** 分拣上传：列表中的订单转为派送中 */
	public static final String SORTING_PATH = "order/packet/sortingpacketorder.htm";
	/** 接单中的订单（此处只查此人的） */
	private static final String TAKING_PATH = "order/packet/querytakingpacketorder.htm";
	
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
		// The right button sends the listed waybills with their sorting times; the server moves
		// those orders to delivering with that pickup time, then the screen closes.
		JSONObject jo = new JSONObject();
		JSONArray list = new JSONArray();
		try {
			for (OrderInfo info : mData) {
				list.put(new JSONObject().put("waybillNo", info.getWaybillNo()).put("pickupTime", info.getPickupTime()));
			}
			jo.put("list", list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestUtilNet.postDataToken(mContext, SORTING_PATH, "上传中...", true, jo, new RequestUtilNet.MyCallback() {
			@Override
			public void callback(JSONObject jsonObject) {
				finish();
			}
		});
	}

	@Override
	public void initData() {
		
	}

	/**
	 * 运单是此人接单中的订单（向服务器查）时加入列表，记下分拣时间（上传时作为取件时间）；不是时提示
	 */
	private void addWaybill(final String number) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("winnerNickname", getIntent().getStringExtra("winnerNickname"));
			jo.put("winnerPhone", getIntent().getStringExtra("winnerPhone"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestUtilNet.postDataToken(mContext, TAKING_PATH, "查询中...", false, jo, new RequestUtilNet.MyCallback() {
			@Override
			public void callback(JSONObject jsonObject) {
				JSONArray list = jsonObject.optJSONObject("data").optJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					JSONObject o = list.optJSONObject(i);
					if (o.optString("waybillNo").equals(number)) {
						for (OrderInfo info : mData) {
							if (info.getWaybillNo().equals(number))
								return;
						}
						OrderInfo info = new OrderInfo();
						info.setWaybillNo(number);
						info.setExpressName(o.optString("expressName"));
						info.setGrabTime(o.optString("grabTime"));
						info.setPickupTime(CommandTools.getTime());
						mData.add(info);
						mAdapter.notifyDataSetChanged();
						return;
					}
				}
				CommandTools.showToast(mContext, "该运单不是此人接单中的订单");
			}
		});
	}

	
	private void initListener() {
		mIvScan.setOnClickListener(this);
		mLv.setAdapter(mAdapter = new CommonAdapter<OrderInfo>(mContext,mData,R.layout.item_crowd_scan) {
			
			@Override
			public void convert(ViewHolder helper, OrderInfo item) {
				// mData starts empty, so no rows appear until waybills are added.
				helper.setText(R.id.item_crowd_scan_tv_expressage, item.getExpressName());
				helper.setText(R.id.item_crowd_scan_tv_number, item.getWaybillNo());
				helper.setText(R.id.item_crowd_scan_tv_jietime, "接单：" + item.getGrabTime());
				helper.setText(R.id.item_crowd_scan_tv_fentime, "分拣：" + item.getPickupTime());
			}
		
			
		});
		mEtNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				addWaybill(mEtNumber.getText().toString().trim());
				return true;
			}
		});
		// 扫描枪扫到的运单号
		MyApplication.scanHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				String lValue = (String) msg.obj;
				if (msg.what == 0) {
					VoiceHint.playSounds();
					mEtNumber.setText(lValue);
					addWaybill(lValue);
				}
			}
		};
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.crowd_scan_iv_scan: //扫描
			Intent openCameraIntent = new Intent(this, CaptureActivity.class);
			startActivityForResult(openCameraIntent, 0);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == CaptureActivity.CAMERA_SCAN) {
			String scanResult = data.getExtras().getString("result");
			mEtNumber.setText(scanResult);
			addWaybill(scanResult);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.scanHandler = mLastScanHandler;
	}

}
