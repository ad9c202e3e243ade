/*
 * Lists every arrival notice of the selected day, paged 10 at a time from SmsService.getSmsData,
 * with search by text or scan, pull to refresh and load more. Each page request clears list state
 * through getOneData or advances m_currentPage, and its callback parses the rows into
 * mSumsListData, which the adapter shares by reference, and posts header counts to another
 * screen's handler. An edit mode lets the user tap rows to pick them and resend them; single rows
 * can also be signed for or edited through a popup. The three running tasks are kept in fields so
 * onDestroy can cancel them, and each callback clears its own field.
 */
package com.example.zbclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zbclient.adapter.SumsAdapter;
import com.example.zbclient.camera.CaptureActivity;
import com.example.zbclient.data.EditSmsInfo;
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextNetTask;
import com.example.zbclient.net.LoadTextResult;
import com.example.zbclient.net.NetTaskResult;
import com.example.zbclient.service.SmsService;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.GlobalInstanceStateHelper;
import com.example.zbclient.util.Logs;
import com.example.zbclient.util.Util;
import com.example.zbclient.view.CustomProgress;
import com.example.zbclient.view.DropDownListView;
import com.example.zbclient.view.EditPopwindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 总数：当天全部到件通知（状态、签收、重发、编辑）
 */
public class SumsActivity extends Activity implements View.OnClickListener,
		TextView.OnEditorActionListener, SumsAdapter.onRightItemClickListener,
		AdapterView.OnItemClickListener, DropDownListView.IXListViewListener {
	/**
	 * Message code used both here and by other screens, through MyApplication.m_refreshSumHandler,
	 * to reload the list with the current day and search text.
	 */
	public static final int REFRESH_SUM_DATA = 1;
	/**
	 * Rows per request; a reply with fewer rows than this is taken as the last page.
	 */
	private static final int PAGE_SIZE = 10;

	/** 语音对话框音量图片（MyCustomDialog 设置） */
	public static Handler handler = new Handler();

	private DropDownListView mSumsListView;
	private EditText mSumsSearch;
	private ImageView mSumsScan;
	private Button mSumsCompile, mSumsSend;
	private List<EditSmsInfo> mSumsListData = new ArrayList<EditSmsInfo>();
	private SumsAdapter mSumsAdapter;
	/**
	 * Day bounds sent with every list request, rebuilt from MyApplication's startTime in initData
	 * and on each refresh message.
	 */
	private String startSubmitTime;
	private String endSubmitTime;
	/**
	 * 1-based page index; reset to 1 by getOneData and raised by onLoadMore.
	 */
	private int m_currentPage = 1;
	/**
	 * Running requests, null when idle; each callback nulls its own field so onDestroy only
	 * cancels work that is still pending.
	 */
	private LoadTextNetTask mTaskRequestGetSums, mTaskRequestUpload, mTaskRequestSign;
	private Handler mRefreshHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sums);
		if (savedInstanceState != null) {
			// Global state is restored before initData reads
			// MyApplication.getInstance().startTime.
			GlobalInstanceStateHelper.restoreInstanceState(this, savedInstanceState);
		}
		MyApplication.getInstance().addActivity(this);
		initView();
		initData();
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
		// PDA 扫描结果作为搜索内容
		MyApplication.scanHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0 && mSumsSearch.isEnabled()) {
					mSumsSearch.setText((String) msg.obj);
					getOneData(mSumsSearch.getText().toString());
				}
			}
		};
	}

	private void initView() {
		mSumsListView = (DropDownListView) findViewById(R.id.sums_lv);
		mSumsSearch = (EditText) findViewById(R.id.sums_search);
		mSumsScan = (ImageView) findViewById(R.id.location_scan);
		mSumsCompile = (Button) findViewById(R.id.item_sums_compile);
		mSumsSend = (Button) findViewById(R.id.item_sums_send);
		mSumsScan.setOnClickListener(this);
		mSumsCompile.setOnClickListener(this);
		mSumsSend.setOnClickListener(this);
		mSumsSearch.setOnEditorActionListener(this);
	}

	private void initData() {
		// A day value D becomes the range "D 00:00:00" to "D 23:59:59".
		startSubmitTime = MyApplication.getInstance().startTime + " 00:00:00";
		endSubmitTime = MyApplication.getInstance().startTime + " 23:59:59";
		mSumsListView.setPullLoadEnable(true);
		mSumsListView.setXListViewListener(this);
		mSumsAdapter = new SumsAdapter(this, mSumsListData);
		mSumsAdapter.setOnRightItemClickListener(this);
		mSumsListView.setAdapter(mSumsAdapter);
		// This first load runs before the text watcher is attached, so setting up the screen does
		// not load the list twice.
		getOneData("");
		mSumsSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 清空搜索内容时重新加载当天全部
				if (mSumsSearch.getText().toString().length() == 0) {
					mSumsListView.setLoadShow();
					getOneData("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.location_scan:
			startActivityForResult(new Intent(this, CaptureActivity.class), 0);
			break;
		case R.id.item_sums_compile:// 编辑：点选要重发的记录
			// Show type 2 puts every row in picking mode; the item click listener set below then
			// toggles each tapped row's type.
			for (EditSmsInfo info : mSumsListData) {
				info.setShowType(2);
			}
			mSumsCompile.setVisibility(View.GONE);
			mSumsSend.setVisibility(View.VISIBLE);
			mSumsListView.setOnItemClickListener(this);
			mSumsAdapter.notifyDataSetChanged();
			break;
		case R.id.item_sums_send:// 重发选中的记录
			List<EditSmsInfo> sendList = new ArrayList<EditSmsInfo>();
			for (EditSmsInfo info : mSumsListData) {
				// Rows whose type is 1 are the picked ones; every row returns to show type 1
				// whether or not it was picked.
				if (info.getType() == 1) {
					sendList.add(info);
				}
				info.setShowType(1);
			}
			// With nothing picked no request is made, but the screen still leaves edit mode below.
			if (sendList.size() > 0) {
				mTaskRequestUpload = requestUpLoad(sendList);
			} else {
				CommandTools.showToast(this, "没有需要上传的数据");
			}
			mSumsListView.setOnItemClickListener(null);
			mSumsSend.setVisibility(View.GONE);
			mSumsCompile.setVisibility(View.VISIBLE);
			mSumsAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the scanner's CAMERA_SCAN result is handled; its "result" extra becomes the search
		// text and the list reloads from page 1.
		if (resultCode == CaptureActivity.CAMERA_SCAN) {
			mSumsSearch.setText(data.getExtras().getString("result"));
			getOneData(mSumsSearch.getText().toString());
		}
	}

	private void createRefreshHandler() {
		mRefreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == REFRESH_SUM_DATA) {
					// 日期可能已改变
					startSubmitTime = MyApplication.getInstance().startTime + " 00:00:00";
					endSubmitTime = MyApplication.getInstance().startTime + " 23:59:59";
					mSumsListView.setLoadShow();
					getOneData(mSumsSearch.getText().toString());
				}
			}
		};
		// Publishes this handler so other screens can ask for a reload; onDestroy sets the field
		// back to null.
		MyApplication.getInstance().m_refreshSumHandler = mRefreshHandler;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (v.getId() == R.id.sums_search) {
			// Any editor action on the search box searches from page 1; returning true consumes
			// the action.
			getOneData(mSumsSearch.getText().toString());
			CommandTools.closeKeyboard(this);
		}
		return true;
	}

	@Override
	public void onRightItemClick(View v, int position) {
		// The adapter reports the data index, so no header offset is needed here, unlike
		// onItemClick.
		EditSmsInfo info = mSumsListData.get(position);
		switch (v.getId()) {
		case R.id.sign_item_layout:// 本人签收
			mTaskRequestSign = requestSign(info);
			break;
		case R.id.sums_item_compileFor:// 编辑后重发
			EditPopwindow.showPopwindow(v, info, EditPopwindow.UPLOAD, EditPopwindow.showSumPop, this);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 列表有一个下拉头，position 比数据下标大 1
		EditSmsInfo info = mSumsListData.get(position - 1);
		// Flips between 0 (not picked) and 1 (picked); the send button collects the rows with type
		// 1.
		info.setType(info.getType() == 0 ? 1 : 0);
		mSumsAdapter.notifyDataSetChanged();
	}

	/** 从第一页重新加载 */
	private void getOneData(String searchKey) {
		// Clears rows and resets the page before the request, so a new search never adds to old
		// results.
		mSumsListData.clear();
		m_currentPage = 1;
		mTaskRequestGetSums = requestGetSumsData(searchKey, m_currentPage);
	}

	@Override
	public void onRefresh() {
		getOneData(mSumsSearch.getText().toString());
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request, so the callback appends the next page after the
		// rows already shown.
		m_currentPage++;
		mTaskRequestGetSums = requestGetSumsData(mSumsSearch.getText().toString(), m_currentPage);
	}

	/** 当天全部状态（status 为空） */
	protected LoadTextNetTask requestGetSumsData(String searchKey, int currentPage) {
		AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener() {
			@Override
			public void onPostExecute(AsyncNetTask t, NetTaskResult result, Object tag) {
				mTaskRequestGetSums = null;
				CustomProgress.dismissDialog();
				mSumsListView.stopRefresh();
				mSumsListView.stopLoadMore();
				// A non-zero result code means the request itself failed; the list keeps what it
				// had and the refresh and load indicators are already stopped.
				if (result.m_nResultCode != 0) {
					Util.showNetErrorMessage(SumsActivity.this, result.m_nResultCode);
					return;
				}
				try {
					JSONObject jsonObj = new JSONObject(((LoadTextResult) result).m_strContent);
					Logs.i("sumslog---", jsonObj.toString());
					// The server signals success with 0; any other value goes to showFailure.
					if (jsonObj.getInt("success") != 0) {
						showFailure(jsonObj);
						return;
					}
					JSONObject data = jsonObj.getJSONObject("data");
					if (MyApplication.getInstance().m_refreshUploadNumberHandler != null) {
						// 头部数量：总数,发送中(等待+已发送),成功,失败
						Message msg = new Message();
						msg.what = SenSmsMainActivity.REFRESH_COUNT_NUMBER;
						// The four counts are joined with commas, with sending and sent added
						// together; allCount 10, sendingCount 2, sentCount 3, sucessCount 4 and
						// failCount 1 give "10,5,4,1".
						msg.obj = data.getInt("allCount") + ","
								+ (data.getInt("sendingCount") + data.getInt("sentCount")) + ","
								+ data.getInt("sucessCount") + "," + data.getInt("failCount");
						MyApplication.getInstance().m_refreshUploadNumberHandler.sendMessage(msg);
					}
					// Any of the fields read below may be missing, and getString or getInt then
					// throws JSONException, which ends in the parse-error toast with the rows
					// parsed so far left in the list.
					JSONArray jsonArray = data.getJSONArray("wayBillInfo");
					// 第一页替换列表：翻转屏幕后恢复的空搜索会与 onCreate 同时加载
					if (currentPage == 1) {
						mSumsListData.clear();
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jo = jsonArray.getJSONObject(i);
						EditSmsInfo info = new EditSmsInfo();
						info.setBillCode(jo.getString("waybillNo"));
						info.setExpress_code(jo.getString("expressCompanyId"));
						info.setPhone(jo.getString("phone"));
						info.setLocation(jo.getString("position"));
						info.setSign_state(jo.getString("beSigned"));
						info.setSign_name(jo.getString("signType"));
						info.setUpload_state(jo.getString("status"));
						info.setTemplateId(jo.getString("smsModelId"));
						info.setTemplateName(jo.getString("smsModelName"));
						info.setBeVirtual(jo.getInt("beVirtual"));
						info.setTime(jo.getString("scanTime"));
						info.setSmsCount(jo.getString("smsCount"));
						info.setExpress_url(jo.getString("expressCompanylogoUrl"));
						// New rows follow the current mode, so a page loaded while picking shows
						// its rows in picking mode too.
						info.setShowType(mSumsSend.getVisibility() == View.VISIBLE ? 2 : 1);
						mSumsListData.add(info);
					}
					mSumsAdapter.notifyDataSetChanged();
					mSumsListView.setRefreshTime("刚刚");
					// A short page hides load more; a page of exactly 10 keeps it visible, so the
					// next request may come back empty.
					if (jsonArray.length() < PAGE_SIZE) {
						mSumsListView.setLoadHide();
					} else {
						mSumsListView.setLoadShow();
					}
				} catch (JSONException e) {
					Util.showJsonParseErrorMessage(SumsActivity.this);
					e.printStackTrace();
				}
			}
		};
		CustomProgress.showDialog(this, "获取数据中...", false, null);
		// The empty status argument asks for every status, as noted above.
		return SmsService.getSmsData(startSubmitTime, endSubmitTime, searchKey, "", currentPage, PAGE_SIZE,
				listener, null);
	}

	/** 重发选中的记录 */
	public LoadTextNetTask requestUpLoad(List<EditSmsInfo> dataList) {
		AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener() {
			@Override
			public void onPostExecute(AsyncNetTask t, NetTaskResult result, Object tag) {
				mTaskRequestUpload = null;
				CustomProgress.dismissDialog();
				if (result.m_nResultCode != 0) {
					Util.showNetErrorMessage(SumsActivity.this, result.m_nResultCode);
					return;
				}
				try {
					JSONObject jsonObj = new JSONObject(((LoadTextResult) result).m_strContent);
					if (jsonObj.getInt("success") == 0) {
						// Stores the SMS count returned by the server in the shared user info.
						MyApplication.getInstance().m_userInfo.m_userSmsCount = jsonObj.getJSONObject("data")
								.getInt("smsCount");
						// Reloads through the handler rather than calling getOneData directly, so
						// the day bounds are rebuilt first.
						mRefreshHandler.sendEmptyMessage(REFRESH_SUM_DATA);
					} else {
						showFailure(jsonObj);
					}
				} catch (JSONException e) {
					Util.showJsonParseErrorMessage(SumsActivity.this);
					e.printStackTrace();
				}
			}
		};
		CustomProgress.showDialog(this, "", false, null);
		return SmsService.scanAgain(dataList, listener, null);
	}

	/** 本人签收 */
	protected LoadTextNetTask requestSign(final EditSmsInfo info) {
		AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener() {
			@Override
			public void onPostExecute(AsyncNetTask t, NetTaskResult result, Object tag) {
				mTaskRequestSign = null;
				CustomProgress.dismissDialog();
				if (result.m_nResultCode != 0) {
					Util.showNetErrorMessage(SumsActivity.this, result.m_nResultCode);
					return;
				}
				try {
					JSONObject jsonObj = new JSONObject(((LoadTextResult) result).m_strContent);
					if (jsonObj.getInt("success") == 0) {
						// Only this row is updated in place; the list is not reloaded.
						info.setSign_state("1");
						info.setSign_name("本人签收");
						mSumsAdapter.notifyDataSetChanged();
						Toast.makeText(SumsActivity.this, "签收成功!", Toast.LENGTH_LONG).show();
					} else {
						showFailure(jsonObj);
					}
				} catch (JSONException e) {
					Util.showJsonParseErrorMessage(SumsActivity.this);
					e.printStackTrace();
				}
			}
		};
		CustomProgress.showDialog(this, "上传数据...", false, null);
		return SmsService.sign(info.getBillCode(), info.getExpress_code(), listener, null);
	}

	/** 服务器返回失败：提示，未登录时去登录 */
	private void showFailure(JSONObject jsonObj) throws JSONException {
		Toast.makeText(this, jsonObj.getString("message"), Toast.LENGTH_LONG).show();
		// Code "100" opens the login screen after the toast; a reply without "message" or "code"
		// throws, and the calling callback turns that into the parse-error toast.
		if (jsonObj.getString("code").equals("100")) {
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels whichever requests are still pending, so no callback touches this activity's
		// views after it is gone.
		for (LoadTextNetTask task : new LoadTextNetTask[] { mTaskRequestGetSums, mTaskRequestUpload,
				mTaskRequestSign }) {
			if (task != null) {
				task.cancel(true);
			}
		}
		// Stops other screens from sending refresh messages to this destroyed activity.
		MyApplication.getInstance().m_refreshSumHandler = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved here and restored at the start of onCreate, before any shared state is read.
		GlobalInstanceStateHelper.saveInstanceState(outState);
	}
}
