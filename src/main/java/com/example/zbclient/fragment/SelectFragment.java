/*
 * Searches parcels by phone or waybill number and lets the user start signing one. Input comes
 * from typing plus the search icon, from the camera scanner via onActivityResult, or from a
 * hardware scan delivered to a Handler this fragment installs in MyApplication.scanHandler. Each
 * path requires at least seven characters before getSignForData queries the server and refills
 * mData behind the list adapter. Each row's sign button opens SignForToActivity with request 12,
 * and a result naming a listed waybill moves that entry, with its signing details, into the
 * hosting SignforAndSelectActivity's list.
 */
package com.example.zbclient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.zbclient.MyApplication;
import com.example.zbclient.R;
import com.example.zbclient.SignForToActivity;
import com.example.zbclient.SignforAndSelectActivity;
import com.example.zbclient.adapter.CommonAdapter;
import com.example.zbclient.adapter.ViewHolder;
import com.example.zbclient.camera.CaptureActivity;
import com.example.zbclient.data.SignForSelectInfo;
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextResult;
import com.example.zbclient.net.NetTaskResult;
import com.example.zbclient.service.UserService;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.Logs;
import com.example.zbclient.util.Util;
import com.example.zbclient.util.VoiceHint;
import com.example.zbclient.view.CustomProgress;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectFragment extends Fragment implements View.OnClickListener {
	private View view;

	private EditText EtSearch;
	private ImageView ivScan;
	private ImageView btSearch;
	private ListView lvListView;
	/**
	 * Backing list of mAdapter; every change must be followed by notifyDataSetChanged for the
	 * ListView to show it.
	 */
	private ArrayList<SignForSelectInfo> mData = new ArrayList<SignForSelectInfo>();
	private CommonAdapter<SignForSelectInfo> mAdapter;
	/** the scan handler set before this view's, given back when the view goes */
	private Handler mLastScanHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_select, container, false);
		EtSearch = (EditText) view.findViewById(R.id.fragment_select_et_search);
		ivScan = (ImageView) view.findViewById(R.id.fragment_select_iv_scan);
		btSearch = (ImageView) view.findViewById(R.id.fragment_select_bt_select);
		lvListView = (ListView) view.findViewById(R.id.fragment_select_lv_ListView);
		initListener();
		return view;
	}

	private void initListener() {
		ivScan.setOnClickListener(this);
		btSearch.setOnClickListener(this);
		lvListView.setAdapter(mAdapter = new CommonAdapter<SignForSelectInfo>(getActivity(), mData,
				R.layout.item_select) {
			@Override
			public void convert(ViewHolder helper, final SignForSelectInfo item) {
				// Rows show searchParame as the waybill number, followed by the phone, the
				// position and the courier's full name.
				helper.setText(R.id.item_select_tv_airwaybillno, "运单号：" + item.searchParame);
				helper.setText(R.id.item_select_tv_phone, item.phone);
				helper.setText(R.id.item_select_tv_artno, item.position);
				// 快递公司名称
				helper.setText(R.id.item_select_tv_expressage, item.fullName);
				Button signfor = (Button) helper.getView(R.id.item_select_bt_signfor);
				signfor.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, SignForToActivity.class);
						// 单号
						intent.putExtra("number", item.searchParame);
						// 快递公司ID
						intent.putExtra("express_id", item.expressCompanyId);
						// 快递公司全称
						intent.putExtra("fullName", item.fullName);

						// Started from the fragment rather than the activity, so the result
						// returns to this fragment's onActivityResult with request code 12.
						SelectFragment.this.startActivityForResult(intent, 12);
					}
				});

			}
		});

		// Static handler, replaced each time the view is created and given back when it goes. Scan
		// results arrive with what 0 and a String in obj, and they drive this fragment's views.
		mLastScanHandler = MyApplication.scanHandler;
		// A Handler built with no Looper argument binds to the creating thread's Looper, the UI
		// thread here, so handleMessage may update views.
		MyApplication.scanHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The cast runs before the switch, so a message whose obj is not a String throws
				// even when what is not 0.
				String lValue = (String) msg.obj;
				switch (msg.what) {
				case 0:// 扫描结果
					VoiceHint.playSounds();
					EtSearch.setText(lValue);
					String s = EtSearch.getText().toString();
					// Same seven-character minimum as the search button: a six-character value
					// only shows the toast, while "1234567" goes to the server.
					if (s.length() < 7) {
						CommandTools.showToast(getActivity(), "请输入正确的手机号或运单号");
					} else {
						getSignForData();
					}
					break;
				}
			}
		};
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Puts back the handler that was active before this view, so scans stop reaching views
		// that no longer exist; a handler installed after this one is overwritten.
		MyApplication.scanHandler = mLastScanHandler;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_select_iv_scan:
			Intent openCameraIntent = new Intent(getActivity(), CaptureActivity.class);
			// Request code 0; the scan result is recognised by its result code, not by this
			// request code.
			startActivityForResult(openCameraIntent, 0);
			break;
		case R.id.fragment_select_bt_select:
			String s = EtSearch.getText().toString();
			if (s.length() < 7) {
				CommandTools.showToast(getActivity(), "请输入正确的手机号或运单号");
			} else {
				getSignForData();
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The result code is checked first, so a CAMERA_SCAN result is treated as a scan whatever
		// its request code; only other result codes reach the request-12 branch.
		if (resultCode == CaptureActivity.CAMERA_SCAN) {
			String scanResult = data.getExtras().getString("result");
			EtSearch.setText(scanResult);
			String s = EtSearch.getText().toString();
			if (s.length() < 7) {
				CommandTools.showToast(getActivity(), "请输入正确的手机号或运单号");
			} else {
				getSignForData();
			}
		} else if (requestCode == 12) {
			// Leaving the signing screen without setting a result gives null data, and nothing
			// changes.
			if (data == null) {
				return;
			}
			//运单号
			String waybillNo = data.getStringExtra("data");
			//签收类型
			String type = data.getStringExtra("type");
			//文件地址
			String filePath = data.getStringExtra("filePath");
			//时间
			String time = data.getStringExtra("time");
			

			// An empty waybill leaves both lists unchanged.
			if (TextUtils.isEmpty(waybillNo)) {

			} else {
				// Only the first entry whose searchParame matches is moved; break ends the loop
				// right after the removal, so the shifted indexes are never read and any
				// duplicates stay listed.
				for (int j = 0; j < mData.size(); j++) {
					SignForSelectInfo signForSelectInfo = mData.get(j);
					if (TextUtils.equals(waybillNo, signForSelectInfo.searchParame)) {
						// 添加到签收中
						mData.remove(signForSelectInfo);
						mAdapter.notifyDataSetChanged();
						signForSelectInfo.waybillNo = waybillNo;
						signForSelectInfo.type = type;
						signForSelectInfo.time = time;
						// Type codes map to labels: "1" photo, "2" recipient in person, "3"
						// someone else; any other value leaves typex as it was.
						if ("1".equals(type)) {
							signForSelectInfo.typex = "图片签收";
						} else if ("2".equals(type)) {
							signForSelectInfo.typex = "本人签收";
						} else if ("3".equals(type)) {
							signForSelectInfo.typex = "他人签收";
						}
						//添加路径
						signForSelectInfo.filePath = filePath;

						((SignforAndSelectActivity) getActivity()).mData.add(signForSelectInfo);
						break;
					}
				}

			}
		}
	}

	/**
	 * Queries with the text field's current value, so callers set EtSearch first. After every
	 * outcome, including network and parse errors, the progress dialog is dismissed and the
	 * adapter refreshed.
	 */
	private void getSignForData() {
		AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener() {
			@Override
			public void onPostExecute(AsyncNetTask task, NetTaskResult result, Object tag) {
				if (result.m_nResultCode == 0) {
					LoadTextResult mresult = (LoadTextResult) result;
					try {
						JSONObject jsonObj = new JSONObject(mresult.m_strContent);
						Logs.i("zd", jsonObj.toString() + "---");
						int res = jsonObj.getInt("success");
						// The list is cleared only after success is read, so a body without that
						// key throws first and keeps the old results; a server failure leaves the
						// list empty.
						mData.clear();
						if (res == 0) {
							JSONArray data = jsonObj.getJSONArray("data");
							for (int i = 0; i < data.length(); i++) {
								JSONObject s = data.getJSONObject(i);
								SignForSelectInfo signForSelectInfo = new SignForSelectInfo();
								// searchParame is filled from the waybillNo key and waybillNo from
								// the searchParame key; the row text and the match in
								// onActivityResult both use searchParame.
								signForSelectInfo.searchParame = s.getString("waybillNo");
								signForSelectInfo.position = s.getString("position");
								signForSelectInfo.phone = s.getString("phone");
								signForSelectInfo.scanTime = s.getString("scanTime");
								signForSelectInfo.beSigned = s.getString("beSigned");
								// 快递公司ID
								signForSelectInfo.expressCompanyId = s.getString("expresCompanyId");
								// 快递公司全称
								signForSelectInfo.fullName = s.getString("fullName");
								// 运单号
								signForSelectInfo.waybillNo = s.getString("searchParame");
								mData.add(signForSelectInfo);
							}
							// An empty result shows a toast, and a non-empty server message may
							// follow it.
							if (data.length() == 0) {

								CommandTools.showToast(getActivity(), "此数据不存在");
							}
							String strMsg = jsonObj.getString("message");
							if (!TextUtils.isEmpty(strMsg))
								CommandTools.showToast(getActivity(), strMsg);
						} else {
							String strMsg = jsonObj.getString("message");
							CommandTools.showToast(getActivity(), strMsg);
							// Only this exact message text sends the app back to login; other
							// failure texts are just shown.
							if ("用户未登录，请重新登陆".equals(strMsg)) {
								MyApplication.getInstance().finishToLogin(); // 用户未登录的情况
							}
						}
					} catch (JSONException e) {
						Util.showJsonParseErrorMessage(getActivity());
						e.printStackTrace();
					}
				} else {
					Util.showNetErrorMessage(getActivity(), result.m_nResultCode);
				}
				CustomProgress.dismissDialog();
				mAdapter.notifyDataSetChanged();
			}
		};
		String number = EtSearch.getText().toString();
		CustomProgress.showDialog(getActivity(), "查询中", false, null);
		UserService.getSignForData(number, listener, null);
	}

}
