/*
 * Looks up SMS records by a phone or waybill number and lists each message's content and submit
 * time. A typed number must have at least 7 characters before smsRecord runs, while a scanned code
 * is put in the field and queried at once. smsRecord sends the request through
 * UserService.smsRecord and fills the shared list in the callback. On every path, that callback
 * dismisses the progress dialog and refreshes the adapter.
 */
package com.example.zbclient.statistics;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.MyApplication;
import com.example.zbclient.R;
import com.example.zbclient.adapter.CommonAdapter;
import com.example.zbclient.adapter.ViewHolder;
import com.example.zbclient.data.ExpressageSelectInfo;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信记录查询
 */
public class SMSSelectActivity extends BaseActivity {

	private EditText mEtNumber;
	private Button mBtSelect;
	private ListView mLv;
	private List<ExpressageSelectInfo> mData = new ArrayList<ExpressageSelectInfo>();
	private CommonAdapter<ExpressageSelectInfo> mAdapter;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_sms_select, this);
	}

	@Override
	public void initView() {
		mEtNumber = (EditText) findViewById(R.id.sms_select_et_number2);
		mBtSelect = (Button) findViewById(R.id.sms_select_bt_select);
		mLv = (ListView) findViewById(R.id.sms_select_lv);
		initListener();
		setTitle("短信记录查询");
		hideUploadBtn();
	}

	private void initListener() {
		mBtSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String number = mEtNumber.getText().toString();
				// Fewer than 7 characters, for example "123456", shows a toast and sends nothing.
				if (number.length() < 7) {
					CommandTools.showToast(mContext, "请输入正确的手机号或运单号");
					return;
				}
				smsRecord();
			}
		});

		mLv.setAdapter(mAdapter = new CommonAdapter<ExpressageSelectInfo>(mContext, mData, R.layout.item_sms_select) {

			@Override
			public void convert(ViewHolder helper, ExpressageSelectInfo item) {
				helper.setText(R.id.item_sms_select_tv_time, item.scanTime);
				// The message content is stored in the wayBillNo field of ExpressageSelectInfo, so
				// that field holds the text shown here.
				helper.setText(R.id.item_sms_select_tv_content, item.wayBillNo);
			}
		});
		// This replaces the application-wide scan handler, so scans go to this screen while it is
		// active.
		MyApplication.scanHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String lValue = (String) msg.obj;
				if (msg.what == 0) {
					VoiceHint.playSounds();
					// 扫描发声
					mEtNumber.setText(lValue);
					// Scans skip the 7-character check and query straight away with the scanned
					// value.
					smsRecord();
				}
			}
		};
	}

	@Override
	public void initData() {
	}

	/**
	 * 短信记录
	 */
	private void smsRecord() {
		AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener() {

			@Override
			public void onPostExecute(AsyncNetTask t, NetTaskResult result, Object tag) {

				if (result.m_nResultCode == 0) {// 获取数据成功

					LoadTextResult mresult = (LoadTextResult) result;

					try {
						JSONObject jsonObj = new JSONObject(mresult.m_strContent);
						Logs.i("zd", jsonObj.toString()+"---");
						// Here a success value of 0 means data was returned. mData is cleared only
						// after this field is read, so a response without it keeps the old list.
						int res = jsonObj.getInt("success");
						mData.clear();
						if (res == 0) {
							JSONArray data = jsonObj.getJSONArray("data");
							for (int i = 0; i < data.length(); i++) {
								JSONObject item = data.getJSONObject(i);
								ExpressageSelectInfo expressageSelectInfo = new ExpressageSelectInfo();
								expressageSelectInfo.wayBillNo = item.getString("content");
								expressageSelectInfo.scanTime = item.getString("submitTime");
								mData.add(expressageSelectInfo);
							}
							// An empty data array still counts as success, but it shows a "no
							// records" toast.
							if (data.length() <= 0) {
								CommandTools.showToast(mContext, "没有短信记录");
							}

						} else {
							String strMsg = jsonObj.getString("message");
							// On failure the server message is shown, or the default text if that
							// message is empty; a code of "100" then forces a return to login.
							if (TextUtils.isEmpty(strMsg)) {
								CommandTools.showToast(mContext, "没有短信记录");
							} else {
								CommandTools.showToast(mContext, strMsg);
							}
							if (jsonObj.getString("code").equals("100")) {
								MyApplication.getInstance().finishToLogin();
							}
						}

					} catch (JSONException e) {
						Util.showJsonParseErrorMessage(mContext);
						e.printStackTrace();
					}
				} else {
					Util.showNetErrorMessage(mContext, result.m_nResultCode);
				}
				// This runs after the network, parse and server-error paths alike, so the dialog
				// is closed and the list reflects mData in every case.
				CustomProgress.dismissDialog();
				mAdapter.notifyDataSetChanged();
			}
		};

		// The dialog is shown before the request. The number is read from the field at this
		// moment, so a scan that just set it is the value sent.
		CustomProgress.showDialog(mContext, "查询中", false, null);
		UserService.smsRecord(mEtNumber.getText().toString(), listener, null);
	}
}
