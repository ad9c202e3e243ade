/*
 * Shows a paged list of waybill SMS records in the sending-or-sent status for the one day held in
 * MyApplication's startTime, fetched through SmsService.getSmsData. Every load goes through
 * requestGetSendingData, whose listener parses the JSON reply, forwards four counters to the
 * upload-number handler, fills mSendingListData and notifies the adapter. getOneData restarts at
 * page one, while onLoadMore moves m_currentPage forward. A search string comes from the edit box,
 * the camera scan result or MyApplication.scanHandler. Other screens force a full reload by
 * sending REFRESH_SENDING_DATA to the handler this activity publishes in MyApplication, and
 * onDestroy withdraws that handler.
 */
package com.example.zbclient;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zbclient.adapter.SendingAdapter;
import com.example.zbclient.camera.CaptureActivity;
import com.example.zbclient.data.EditSmsInfo;
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextNetTask;
import com.example.zbclient.net.LoadTextResult;
import com.example.zbclient.net.NetTaskResult;
import com.example.zbclient.service.SmsService;
import com.example.zbclient.util.Logs;
import com.example.zbclient.util.Util;
import com.example.zbclient.view.CustomProgress;
import com.example.zbclient.view.DropDownListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendingActivity extends Activity implements View.OnClickListener,
		TextView.OnEditorActionListener, DropDownListView.IXListViewListener {
	/**
	 * Message code that mRefreshHandler answers by reloading page one of the current day with no
	 * search.
	 */
	public static final int REFRESH_SENDING_DATA = 1;

	private DropDownListView mSendingListView;
	private ImageView mSendingScan;
	private EditText mSendingSearch;
	/**
	 * Backing list shared with the adapter; it is changed in place and the adapter is then
	 * notified, so it must stay the same object.
	 */
	private List<EditSmsInfo> mSendingListData = new ArrayList<EditSmsInfo>();
	private SendingAdapter adapter;
	/**
	 * Day bounds are built from MyApplication's startTime: a startTime of X gives "X 00:00:00"
	 * here and "X 23:59:59" in endSubmitTime.
	 */
	private String startSubmitTime;
	private String endSubmitTime;
	/**
	 * Sent to the server as the page size, and compared against the returned row count to decide
	 * whether the load-more footer stays visible.
	 */
	private static final int PAGE_SIZE = 10;
	/**
	 * 1-based page index; getOneData resets it to 1 and onLoadMore increments it before
	 * requesting.
	 */
	private int m_currentPage = 1;
	/**
	 * Latest request, kept so onDestroy can cancel it; the response listener sets it back to null.
	 */
	private LoadTextNetTask mTaskRequestGetSendingData;
	private Handler mRefreshHandler;
	/**
	 * Pull-to-refresh guard: 0 means no refresh is in flight, onRefresh raises it to 1 and every
	 * response sets it back to 0.
	 */
	int refresh=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sending);
		MyApplication.getInstance().addActivity(this);
		initView();
		initData();
		// Publishes the reload handler in MyApplication so other screens can post
		// REFRESH_SENDING_DATA.
		createRefreshHandler();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.baseActivity = this;
		SenSmsMainActivity.changeCalend();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Replaces the application-wide scan handler each time this screen starts. A scan
		// delivered as message 0, with the code string in obj, fills the search box and searches
		// for it, but only while the box is enabled.
		MyApplication.scanHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				String lValue = (String) msg.obj;
				if (msg.what==0) {
					if (mSendingSearch.isEnabled()) {
						mSendingSearch.setText(lValue);
						getOneData(startSubmitTime, endSubmitTime, mSendingSearch.getText().toString());
					}
				}
			};
		};
	}

	private void initView() {
		mSendingListView = (DropDownListView) findViewById(R.id.sending_list);
		mSendingScan = (ImageView) findViewById(R.id.sending_scan);
		mSendingSearch = (EditText) findViewById(R.id.sending_search);
	}

	private void initData() {
		startSubmitTime = MyApplication.getInstance().startTime + " 00:00:00";
		endSubmitTime = MyApplication.getInstance().startTime + " 23:59:59";
		// The adapter is created below over this same list, so rows the response adds show once
		// the adapter is notified.
		getOneData(startSubmitTime, endSubmitTime, "");

		// Enables the load-more footer and routes pull and load-more gestures to onRefresh and
		// onLoadMore.
		mSendingListView.setPullLoadEnable(true);
		mSendingListView.setXListViewListener(this);
		adapter = new SendingAdapter(this, mSendingListData);
		mSendingListView.setAdapter(adapter);

		mSendingSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only an empty box reacts here, for example after the last character is deleted,
				// and it restores the unfiltered list; typed text is searched only through the
				// editor action.
				if ("".equals(mSendingSearch.getText().toString()) || mSendingSearch.getText().toString().length() == 0) {
					mSendingListData.clear();
					mSendingListView.setLoadShow();
					getOneData(startSubmitTime, endSubmitTime, "");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mSendingScan.setOnClickListener(this);
		mSendingSearch.setOnEditorActionListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sending_scan:
			Intent openCameraIntent = new Intent(SendingActivity.this, CaptureActivity.class);
			// Request code 0; onActivityResult tests only the result code.
			startActivityForResult(openCameraIntent,0);
			break;

		default:
			break;
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Only a CAMERA_SCAN result is handled. The scanned text is put in the box and searched;
	    // because it is non-empty, the text watcher does not start a second, unfiltered load.
	    if (resultCode==CaptureActivity.CAMERA_SCAN) {
	    	Bundle bundle = data.getExtras();
	    	String scanResult = bundle.getString("result");
	    	mSendingSearch.setText(scanResult);
	    	getOneData(startSubmitTime, endSubmitTime, mSendingSearch.getText().toString());
		}
	}
	/**
	 * Toggles the soft keyboard rather than hiding it, so it flips the keyboard's current state
	 * while the input method is active.
	 */
	public void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Service.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void createRefreshHandler() {
		mRefreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case REFRESH_SENDING_DATA:
					// The same reload that initData runs, but startTime is read again so that a
					// day chosen elsewhere takes effect.
					mSendingListData.clear();
					mSendingListView.setLoadShow();
					startSubmitTime = MyApplication.getInstance().startTime + " 00:00:00";
					endSubmitTime = MyApplication.getInstance().startTime + " 23:59:59";
					getOneData(startSubmitTime, endSubmitTime, "");
					break;
				default:
					break;
				}
			}
		};
		MyApplication.getInstance().m_refreshSendingHandler = mRefreshHandler;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The search box's editor action, such as the keyboard's enter or search key, searches
		// from page one with the current text; returning true consumes the action.
		switch (v.getId()) {
		case R.id.sending_search:
			getOneData(startSubmitTime, endSubmitTime, mSendingSearch.getText().toString());
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Shows a modal progress dialog, then starts the request. The listener below handles every
	 * reply, so both first pages and later pages go through the same parsing.
	 */
	protected LoadTextNetTask requestGetSendingData(String startSubmitTime, String endSubmitTime, String phoneOrWayBill, String status, int currentPage, int pageSize) {
		AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener() {
			@Override
			public void onPostExecute(AsyncNetTask netTask, NetTaskResult result, Object tag) {
				mTaskRequestGetSendingData = null;
				CustomProgress.dismissDialog();
				// Whatever the outcome, the pull ends and the next pull-to-refresh is let through.
				mSendingListView.stopRefresh();
				mSendingListView.stopLoadMore();
				refresh=0;
				// Result code 0 means the transport succeeded; the body's "success" field of 0
				// then means the server accepted the query.
				if (result.m_nResultCode == 0) {
					LoadTextResult mresult = (LoadTextResult) result;
					try {
						JSONObject jsonObj = new JSONObject(mresult.m_strContent) ;
						Logs.i("sendlog---", jsonObj.toString());
						int res = jsonObj.getInt("success") ;
						if (res == 0) {
							JSONObject jsonObject = jsonObj.getJSONObject("data");
							int allCount = jsonObject.getInt("allCount");
							int sucessCount = jsonObject.getInt("sucessCount");
							int failCount = jsonObject.getInt("failCount");
							int sendingCount = jsonObject.getInt("sendingCount");
							int sentCount = jsonObject.getInt("sentCount");
							// Sending and sent are merged into one figure, and obj is the string
							// "all,sending,success,fail". For example, all 12, sending 3, sent 2,
							// success 6 and fail 1 give "12,5,6,1".
							int sending = sendingCount+sentCount;
							if (MyApplication.getInstance().m_refreshUploadNumberHandler!=null) {
								Message msgs = new Message();
								msgs.what = SenSmsMainActivity.REFRESH_COUNT_NUMBER;
								msgs.obj = allCount+","+sending+","+sucessCount+","+failCount;
								MyApplication.getInstance().m_refreshUploadNumberHandler.sendMessage(msgs);
							}
							JSONArray jsonArray = jsonObject.getJSONArray("wayBillInfo");
							// A first page replaces the rows, so loads that overlap (a restored
							// empty search starts one beside onCreate's) do not show them twice.
							if (currentPage == 1) {
								mSendingListData.clear();
							}
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jo = jsonArray.getJSONObject(i);
								String waybillNo = jo.getString("waybillNo");
								String expressCompanyId = jo.getString("expressCompanyId");
								String phone = jo.getString("phone");
								String position = jo.getString("position");
								String beSigned = jo.getString("beSigned");
								String signType = jo.getString("signType");
								String smsModelId = jo.getString("smsModelId");
								String scanTime = jo.getString("scanTime");
								String smsCount = jo.getString("smsCount");
								String upload_state = jo.getString("status");
								String smsModelName = jo.getString("smsModelName");
								String expressCompanylogoUrl = jo.getString("expressCompanylogoUrl");
								int beVirtual = jo.getInt("beVirtual");
								EditSmsInfo info = new EditSmsInfo();
								info.setBillCode(waybillNo);
								info.setExpress_code(expressCompanyId);
								info.setPhone(phone);
								info.setLocation(position);
								info.setSign_state(beSigned);
								info.setSign_name(signType);
								info.setUpload_state(upload_state);
								info.setTemplateId(smsModelId);
								info.setTemplateName(smsModelName);
								info.setBeVirtual(beVirtual);
								info.setTime(scanTime);
								info.setSmsCount(smsCount);
								info.setTemplateName(smsModelName);
								info.setExpress_url(expressCompanylogoUrl);
								// Rows are appended, so load-more pages pile up. Besides a first
								// page, only getOneData and the refresh handler clear the list.
								mSendingListData.add(info);
							}
							adapter.notifyDataSetChanged();
							mSendingListView.setRefreshTime("刚刚");
							// A page shorter than PAGE_SIZE counts as the last one. Seven rows
							// hide the footer, while exactly ten keep it, so after a final full
							// page one more request returns zero rows.
							if (jsonArray.length()<PAGE_SIZE) {
								mSendingListView.setLoadHide();
							}else {
								mSendingListView.setLoadShow();
							}
						} else {
							String strMsg = jsonObj.getString("message") ;
							Toast.makeText(SendingActivity.this, strMsg, Toast.LENGTH_LONG).show();
							String code = jsonObj.getString("code");
							// Server code "100" opens the login screen on top of this one.
							if (code.equals("100")) {
								Intent intent = new Intent(SendingActivity.this,LoginActivity.class);
								startActivity(intent);
							}
						}
					} catch (JSONException e) {
						// 解析错误
						Util.showJsonParseErrorMessage(SendingActivity.this) ;
						e.printStackTrace() ;
					}
				} else {
					// 网络连接错误
					Util.showNetErrorMessage(SendingActivity.this, result.m_nResultCode) ;
				}
			}
		};
		CustomProgress.showDialog(this, "获取数据中...", false, null);
		return SmsService.getSmsData(startSubmitTime,endSubmitTime, phoneOrWayBill,status, currentPage,pageSize, listener, null);
	}


	/**
	 * Clears the rows and resets the page before requesting, so the response starts the list
	 * afresh.
	 */
	private void getOneData(String startTime,String endTime,String search) {
		mSendingListData.clear();
		m_currentPage = 1;
		mTaskRequestGetSendingData = requestGetSendingData(startTime,endTime,search, SmsService.SENDING_OR_SEND_STATUS, m_currentPage, PAGE_SIZE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels an unfinished request so its listener does not touch the views of a destroyed
		// activity.
		if (mTaskRequestGetSendingData != null) {
			mTaskRequestGetSendingData.cancel(true);
			mTaskRequestGetSendingData = null;
		}
		// Withdraws the published reload handler so other screens stop posting to this instance.
		MyApplication.getInstance().m_refreshSendingHandler = null;
	}

	@Override
	public void onRefresh() {
		// Only one refresh runs until its response resets the counter.
		if (refresh==0) {
			refresh++;
			getOneData(startSubmitTime, endSubmitTime, "");
		}
	}

	@Override
	public void onLoadMore() {
		// Further pages keep the search shown.
		m_currentPage++;
		mTaskRequestGetSendingData = requestGetSendingData(startSubmitTime, endSubmitTime, mSendingSearch.getText().toString(), SmsService.SENDING_OR_SEND_STATUS, m_currentPage, PAGE_SIZE);
	}
}
