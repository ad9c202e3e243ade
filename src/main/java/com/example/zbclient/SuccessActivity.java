/*
 * Lists one day's waybill records with status SmsService.SEND_SUCCESS_STATUS, page by page, and
 * lets the user search them by typed or scanned text, re-upload a chosen set, and mark a row as
 * signed. Every load goes through getOneData or onLoadMore into requestGetSuccessData. Its
 * callback parses the JSON reply into mSuccessListData, which the SuccessAdapter shows, and
 * forwards the totals to the scan screen's handler. The compile button puts rows into a selectable
 * mode, and the send button uploads the selected rows. A successful upload posts
 * REFRESH_SUCCESS_DATA to the handler this activity registered in MyApplication, which reloads
 * page one. Speech-recognizer listeners check recognized text against a mobile-number format.
 */
package com.example.zbclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zbclient.adapter.SuccessAdapter;
import com.example.zbclient.camera.CaptureActivity;
import com.example.zbclient.data.EditSmsInfo;
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextNetTask;
import com.example.zbclient.net.LoadTextResult;
import com.example.zbclient.net.NetTaskResult;
import com.example.zbclient.service.SmsService;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.GlobalInstanceStateHelper;
import com.example.zbclient.util.JsonParser;
import com.example.zbclient.util.Logs;
import com.example.zbclient.util.Util;
import com.example.zbclient.view.CustomProgress;
import com.example.zbclient.view.DropDownListView;
import com.example.zbclient.view.EditPopwindow;
import com.example.zbclient.view.MyCustomDialog;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：上传成功
 * 
 */
public class SuccessActivity extends Activity implements View.OnClickListener,
		TextView.OnEditorActionListener, SuccessAdapter.onRightItemClickListener,
		AdapterView.OnItemClickListener, DropDownListView.IXListViewListener {
	private DropDownListView mSuccessListView;
	private TextView mSuccessSearch;
	private ImageView mSuccessScan;

	/**
	 * Backing list shared with mSuccessAdapter, which receives this same reference in initData; it
	 * is changed in place and followed by notifyDataSetChanged, never replaced.
	 */
	private List<EditSmsInfo> mSuccessListData = new ArrayList<EditSmsInfo>();
	private SuccessAdapter mSuccessAdapter;

	private MyCustomDialog dialog;
	private Button mSuccessCompile;
	private Button mSuccessSend;

	// 语音识别部分
	private SpeechRecognizer mIat;// 语音识别器

	/**
	 * Rows whose type is 1 at the moment send is pressed; it is the argument handed to
	 * requestUpLoad.
	 */
	private List<EditSmsInfo> mSelectedList = new ArrayList<EditSmsInfo>();
	/**
	 * Each task field holds the request still in flight, so onDestroy can cancel it; each callback
	 * sets its own field back to null.
	 */
	private LoadTextNetTask mTaskRequestUpload;
	private LoadTextNetTask mTaskRequestGetSuccessData;
	private LoadTextNetTask mTaskRequestSign;

	/**
	 * Recognition text keyed by the result's "sn" value; the LinkedHashMap keeps insertion order,
	 * so joining the values follows arrival order and a repeated sn overwrites its earlier text.
	 */
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
	private String mEngineType = "cloud";

	private Handler mRefreshHandler;

	private String startSubmitTime;
	private String endSubmitTime;

	/**
	 * One-based page number sent with each load; getOneData resets it to 1 and onLoadMore advances
	 * it.
	 */
	private int m_currentPage = 1;
	private int PAGE_SIZE = 10;
	/**
	 * Message code understood by mRefreshHandler; requestUpLoad sends it after a successful
	 * re-upload.
	 */
	public static final int REFRESH_SUCCESS_DATA = 1;

	public static Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_success);
		if (savedInstanceState != null) {
			GlobalInstanceStateHelper.restoreInstanceState(this,
					savedInstanceState);
		}
		// initView must run before initData, because initData binds listeners and the adapter to
		// the views that initView looks up.
		MyApplication.getInstance().addActivity(this);
		initView();
		initData();
		// The refresh handler is registered last, after the list and adapter exist, since its
		// message clears and reloads that list.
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
		// Replaced on every onStart, so scan results posted to the app-wide handler reach
		// whichever activity started most recently. A message with what 0 carries the scanned text
		// as a String and runs a search, but only while the search field is enabled.
		MyApplication.scanHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String lValue = (String) msg.obj;
				switch (msg.what) {
				case 0:
					if (mSuccessSearch.isEnabled()) {
						mSuccessSearch.setText(lValue);
						getOneData(startSubmitTime, endSubmitTime,
								mSuccessSearch.getText().toString());
					}
					break;
				}
			}
		};
	}

	private void initView() {
		// The recognizer is created with mInitListener, which only logs the init code.
		mIat = SpeechRecognizer.createRecognizer(this, mInitListener);

		mSuccessListView = (DropDownListView) findViewById(R.id.success_list);
		mSuccessScan = (ImageView) findViewById(R.id.success_scan);
		mSuccessSearch = (TextView) findViewById(R.id.success_search);
		mSuccessCompile = (Button) findViewById(R.id.iten_success_compile);
		mSuccessSend = (Button) findViewById(R.id.item_success_send);
	}

	private void initData() {

		// Both bounds come from the same day string, MyApplication's startTime, with " 00:00:00"
		// and " 23:59:59" appended, so a query covers that whole day.
		startSubmitTime = MyApplication.getInstance().startTime + " 00:00:00";
		endSubmitTime = MyApplication.getInstance().startTime + " 23:59:59";

		// The first request is started before the adapter is attached; the callback adds rows only
		// after the reply arrives, by which time mSuccessAdapter is set.
		getOneData(startSubmitTime, endSubmitTime, "");

		mSuccessListView.setPullLoadEnable(true);
		mSuccessListView.setXListViewListener(this);
		mSuccessAdapter = new SuccessAdapter(this, mSuccessListData);
		mSuccessAdapter.setOnRightItemClickListener(this);
		mSuccessListView.setAdapter(mSuccessAdapter);
		mSuccessSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only an emptied field triggers a reload, of the unfiltered day list. Non-empty
				// text is searched only through the keyboard action, a scan, or a scan message.
				if (mSuccessSearch.getText().toString().length() == 0) {
					mSuccessListData.clear();
					mSuccessListView.setLoadShow();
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
		mSuccessScan.setOnClickListener(this);
		mSuccessSearch.setOnEditorActionListener(this);
		mSuccessCompile.setOnClickListener(this);
		mSuccessSend.setOnClickListener(this);
	}

	// 点击事件
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.success_scan:// 扫描点击事件
			Intent openCameraIntent = new Intent(this, CaptureActivity.class);
			startActivityForResult(openCameraIntent, 0);
			break;
		case R.id.iten_success_compile:// 编辑按钮点击事件
			// Entering edit mode sets show type 2 on every row and routes list taps to
			// onItemClick, where a tap toggles selection.
			for (int i = 0; i < mSuccessListData.size(); i++) {
				EditSmsInfo editSmsInfo = mSuccessListData.get(i);
				editSmsInfo.setShowType(2);
			}
			mSuccessCompile.setVisibility(View.GONE);
			mSuccessSend.setVisibility(View.VISIBLE);
			mSuccessListView.setEnabled(true);
			mSuccessListView.setOnItemClickListener(this);
			mSuccessAdapter.notifyDataSetChanged();
			break;
		case R.id.item_success_send:// 重新上传按钮点击事件
			// mSelectedList is rebuilt on every send so that earlier selections are not sent again.
			// Only items with type 1 go into it.
			mSelectedList.clear();
			for (int i = 0; i < mSuccessListData.size(); i++) {
				EditSmsInfo editSmsInfo = mSuccessListData.get(i);
				if (editSmsInfo.getType() == 1) {
					mSelectedList.add(editSmsInfo);
				}
			}
			// With nothing selected no request is sent, but the rows still leave edit mode below.
			if (mSelectedList.size() > 0) {
				mTaskRequestUpload = requestUpLoad(mSelectedList);
			}
			// Show type 1 is restored on every row right after the upload starts, without waiting
			// for its reply.
			for (int i = 0; i < mSuccessListData.size(); i++) {
				EditSmsInfo editSmsInfo = mSuccessListData.get(i);
				editSmsInfo.setShowType(1);
			}
			mSuccessSend.setVisibility(View.GONE);
			mSuccessCompile.setVisibility(View.VISIBLE);
			mSuccessAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	// 扫描结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code CaptureActivity.CAMERA_SCAN is handled; the scanned text under
		// "result" becomes the search text and starts a fresh page-one search.
		if (resultCode == CaptureActivity.CAMERA_SCAN) {
			String scanResult = data.getExtras().getString("result");
			mSuccessSearch.setText(scanResult);
			getOneData(startSubmitTime, endSubmitTime,
					mSuccessSearch.getText().toString());
		}
	}

	// 关闭键盘
	public void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's state, hiding it when shown.
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void createRefreshHandler() {
		mRefreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case REFRESH_SUCCESS_DATA: // 获取最新数据
					mSuccessListData.clear();
					mSuccessListView.setLoadShow();
					// The day window is recomputed from MyApplication's startTime, so a date
					// changed elsewhere takes effect on the next refresh.
					startSubmitTime = MyApplication.getInstance().startTime
							+ " 00:00:00";
					endSubmitTime = MyApplication.getInstance().startTime
							+ " 23:59:59";
					getOneData(startSubmitTime, endSubmitTime, "");
					break;
				}
			}
		};
		// Registering the handler globally lets requestUpLoad, or other code holding
		// MyApplication, ask this screen to reload; onDestroy clears it again.
		MyApplication.getInstance().m_refreshSuccessHandler = mRefreshHandler;
	}

	// 软键盘右下角搜索点击事件
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (v.getId()) {
		case R.id.success_search:// 搜索
			getOneData(startSubmitTime, endSubmitTime,
					mSuccessSearch.getText().toString());
			break;

		default:
			break;
		}
		// Returning true consumes every editor action on the field, whatever actionId is.
		return true;
	}

	// 请求成功数据
	protected LoadTextNetTask requestGetSuccessData(String startTime,
			String endTime, String searchContent, String status,
			int currentPage, int pageSize) {
		AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener() {
			public void onPostExecute(AsyncNetTask asyncTask,
					NetTaskResult taskResult, Object result) {
				mTaskRequestGetSuccessData = null;
				// The progress dialog shown before the request is dismissed first, on every
				// outcome; so does the pull, and the next pull-to-refresh is let through.
				CustomProgress.dismissDialog();
				mSuccessListView.stopRefresh();
				mSuccessListView.stopLoadMore();
				refresh = 0;
				// Result code 0 means the request completed, and its LoadTextResult content is
				// then parsed as JSON; any other code goes to Util.showNetErrorMessage with that
				// code.
				if (taskResult.m_nResultCode == 0) {
					LoadTextResult mresult = (LoadTextResult) taskResult;
					try {
						JSONObject jsonObj = new JSONObject(
								mresult.m_strContent);
						Logs.i("devlog---", jsonObj.toString());
						int res = jsonObj.getInt("success");
						// A "success" value of 0 means the server accepted the query. Otherwise
						// its "message" is shown, and a "code" of "100" opens LoginActivity.
						if (res == 0) {
							JSONObject jsonObject = jsonObj
									.getJSONObject("data");

							int allCount = jsonObject.getInt("allCount");
							int sucessCount = jsonObject.getInt("sucessCount");
							int failCount = jsonObject.getInt("failCount");
							int sendingCount = jsonObject
									.getInt("sendingCount");
							int sentCount = jsonObject.getInt("sentCount");
							// Sending and sent are merged into one figure for the scan screen. For
							// example, sendingCount 3 and sentCount 2 with allCount 12,
							// sucessCount 6 and failCount 1 send the string "12,5,6,1".
							int sending = sendingCount + sentCount;
							// 刷新扫描界面上传数量
							if (MyApplication.getInstance().m_refreshUploadNumberHandler != null) {
								Message msgs = new Message();
								msgs.what = SenSmsMainActivity.REFRESH_COUNT_NUMBER;
								msgs.obj = allCount + "," + sending + ","
										+ sucessCount + "," + failCount;
								MyApplication.getInstance().m_refreshUploadNumberHandler
										.sendMessage(msgs);
							}
							JSONArray jsonArray = jsonObject
									.getJSONArray("wayBillInfo");
							// A first page replaces the rows, so loads that overlap (a restored
							// empty search starts one beside onCreate's) do not show them twice.
							if (currentPage == 1) {
								mSuccessListData.clear();
							}
							// Each wayBillInfo entry becomes one EditSmsInfo appended after the
							// existing rows, so later pages extend the list. A missing key throws
							// JSONException, and that ends the whole parse.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jo = jsonArray.getJSONObject(i);
								String waybillNo = jo.getString("waybillNo");
								String expressCompanyId = jo
										.getString("expressCompanyId");
								String phone = jo.getString("phone");
								String position = jo.getString("position");
								String beSigned = jo.getString("beSigned");
								String signType = jo.getString("signType");
								String smsModelId = jo.getString("smsModelId");
								String scanTime = jo.getString("scanTime");
								String smsCount = jo.getString("smsCount");
								String upload_state = jo.getString("status");
								String smsModelName = jo
										.getString("smsModelName");
								String expressCompanylogoUrl = jo
										.getString("expressCompanylogoUrl");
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
								mSuccessListData.add(info);
							}
							mSuccessAdapter.notifyDataSetChanged();
							mSuccessListView.setRefreshTime("刚刚");

							// A page shorter than 10 rows is taken as the last one and hides the
							// load-more footer. For example, 7 rows hide it and 10 rows keep it
							// shown.
							if (jsonArray.length() < 10) {
								mSuccessListView.setLoadHide();
							} else {
								mSuccessListView.setLoadShow();
							}

						} else {
							String strMsg = jsonObj
									.getString("message");
							Toast.makeText(SuccessActivity.this, strMsg,
									Toast.LENGTH_LONG).show();
							String code = jsonObj
									.getString("code");
							if (code.equals("100")) {
								Intent intent = new Intent(
										SuccessActivity.this,
										LoginActivity.class);
								startActivity(intent);
							}

						}
					} catch (JSONException e) {
						Util.showJsonParseErrorMessage(SuccessActivity.this);
						e.printStackTrace();
					}
				} else {
					Util.showNetErrorMessage(SuccessActivity.this,
							taskResult.m_nResultCode);
				}
			}
		};
		// The dialog opened here is closed by the callback on every outcome.
		CustomProgress.showDialog(this, "获取数据中...", false, null);
		return SmsService.getSmsData(startTime, endTime,
				searchContent, status, currentPage, pageSize, listener, null);
	}

	// 重新上传
	public LoadTextNetTask requestUpLoad(List<EditSmsInfo> dataList) {
		AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener() {
			public void onPostExecute(AsyncNetTask asyncTask,
					NetTaskResult taskResult, Object result) {
				CustomProgress.dismissDialog();
				mTaskRequestUpload = null;
				if (taskResult.m_nResultCode == 0) {
					LoadTextResult mresult = (LoadTextResult) taskResult;
					try {
						JSONObject jsonObj = new JSONObject(
								mresult.m_strContent);
						Logs.i("devlog---", jsonObj + "--");
						// On success the server's smsCount replaces the user's stored SMS count
						// before the list is refreshed.
						int success = jsonObj.getInt("success");
						if (success == 0) {
							JSONObject data = jsonObj.getJSONObject("data");
							int smsCount = data.getInt("smsCount");
							MyApplication.getInstance().m_userInfo.m_userSmsCount = smsCount;
							// The refresh goes through the registered handler rather than a direct
							// call, so nothing is sent once onDestroy has cleared it.
							if (MyApplication.getInstance().m_refreshSuccessHandler != null) {
								Message msg = new Message();
								msg.what = REFRESH_SUCCESS_DATA;
								MyApplication.getInstance().m_refreshSuccessHandler
										.sendMessage(msg);
							}
						} else {
							String message = jsonObj
									.getString("message");
							Toast.makeText(SuccessActivity.this, message,
									Toast.LENGTH_LONG).show();
							String code = jsonObj
									.getString("code");
							if (code.equals("100")) {
								Intent intent = new Intent(
										SuccessActivity.this,
										LoginActivity.class);
								startActivity(intent);
							}
						}
					} catch (JSONException e) {
						Util.showJsonParseErrorMessage(SuccessActivity.this);
						e.printStackTrace();
					}
				} else {
					Util.showNetErrorMessage(SuccessActivity.this,
							taskResult.m_nResultCode);
				}
			}
		};
		CustomProgress.showDialog(this, "", false, null);
		return SmsService.scanAgain(dataList, listener, null);
	}

	// 新的item点击事件
	public void onRightItemClick(View v, int position) {
		switch (v.getId()) {
		// The edit control opens a popup for the tapped row, passing the row object itself, along
		// with the UPLOAD and showSuccessPop flags.
		case R.id.sums_item_compi:// 编辑按钮点击事件
			EditPopwindow.showPopwindow(v, mSuccessListData.get(position),
					EditPopwindow.UPLOAD, EditPopwindow.showSuccessPop, this);
			break;

		case R.id.type_layout:
			EditSmsInfo editSmsInfo = mSuccessListData.get(position);
			// Signing is requested only for a row with a non-empty bill code; the position is kept
			// so the callback can update that row.
			if (!editSmsInfo.billCode.equals("") && !editSmsInfo.billCode.isEmpty()) {
				mTaskRequestSign = requestSign(editSmsInfo.getBillCode(),
						editSmsInfo.getExpress_code(), position);
			}
			break;
		}
	}

	// 上传签收
	protected LoadTextNetTask requestSign(String waybillNumber,
			String expressCompanyId, final int position) {
		AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener() {
			public void onPostExecute(AsyncNetTask asyncTask,
					NetTaskResult taskResult, Object result) {
				CustomProgress.dismissDialog();
				mTaskRequestSign = null;
				if (taskResult.m_nResultCode == 0) {
					LoadTextResult mresult = (LoadTextResult) taskResult;
					try {
						JSONObject jsonObj = new JSONObject(
								mresult.m_strContent);
						Logs.i("devlog---", jsonObj.toString());
						int res = jsonObj.getInt("success");
						if (res == 0) {
							// The row at the captured position is updated in place with a signed
							// state of "1" and a local sign name, without reloading from the
							// server.
							EditSmsInfo editSmsInfo = mSuccessListData
									.get(position);
							editSmsInfo.setSign_state("1");
							editSmsInfo.setSign_name("本人签收");
							mSuccessAdapter.notifyDataSetChanged();
							Toast.makeText(SuccessActivity.this, "签收成功!",
									Toast.LENGTH_LONG).show();
						} else {
							String strMsg = jsonObj
									.getString("message");
							Toast.makeText(SuccessActivity.this, strMsg,
									Toast.LENGTH_LONG).show();
							String code = jsonObj
									.getString("code");
							if (code.equals("100")) {
								Intent intent = new Intent(
										SuccessActivity.this,
										LoginActivity.class);
								startActivity(intent);
							}
						}
					} catch (JSONException e) {
						Util.showJsonParseErrorMessage(SuccessActivity.this);
						e.printStackTrace();
					}
				} else {
					Util.showNetErrorMessage(SuccessActivity.this,
							taskResult.m_nResultCode);
				}
			}
		};
		CustomProgress.showDialog(this, "上传数据...", false, null);
		return SmsService.sign(waybillNumber,
				expressCompanyId, listener, null);
	}

	// 可编辑状态下的item点击事件
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked position is shifted down by one before indexing the data, so position 1
		// reads item 0.
		EditSmsInfo editSmsInfo = mSuccessListData.get(position - 1);
		// Type toggles between 0 and 1; any other type value is left unchanged.
		if (editSmsInfo.getType() == 0) {
			editSmsInfo.setType(1);
		} else if (editSmsInfo.getType() == 1) {
			editSmsInfo.setType(0);
		}
		mSuccessAdapter.notifyDataSetChanged();
	}

	// 语音识别
	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			Logs.d("test", "SpeechRecognizer init() code = " + code);
		}
	};

	@SuppressWarnings("unused")
	private RecognizerDialogListener recognizerListener = new RecognizerDialogListener() {

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			try {
				// Only the first candidate word of the first segment ("ws"[0], "cw"[0], "w") is
				// checked as a mobile number, and a toast appears when it fails.
				JSONObject jsonObject = new JSONObject(results.getResultString());
				JSONArray ws = jsonObject.getJSONArray("ws");
				JSONObject wsw = ws.getJSONObject(0);
				JSONArray cw = wsw.getJSONArray("cw");
				JSONObject cwc = cw.getJSONObject(0);
				String value = cwc.getString("w");
				boolean mobileNO = CommandTools.isMobileNO(value);
				if (!mobileNO) {
					Toast.makeText(SuccessActivity.this, "手机号码格式不对",
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(SpeechError arg0) {

		}
	};

	private RecognizerListener mRecognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// The result is passed to printResult before the dialog is dismissed.
			printResult(results);
			dialog.dismiss();
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			Message msg = new Message();
			// Volume above 5 sends one drawable id and volume 0 sends another, both under the key
			// "id" on the static handler. Volumes from 1 to 5 send nothing.
			if (volume > 5) {
				msg.getData().putInt("id", R.drawable.three);
				handler.sendMessage(msg);

			} else if (volume == 0) {
				msg.getData().putInt("id", R.drawable.one);
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}

		@Override
		public void onError(SpeechError arg0) {
		}
	};

	// 配置语音识别
	public void setParam() {
		mIat.setParameter("params", null);
		mIat.setParameter("engine_type", mEngineType);
		mIat.setParameter("result_type", "json");
		// With lag fixed at "mandarin", the else branch runs, setting language zh_cn and accent
		// mandarin.
		String lag = "mandarin";
		if (lag.equals("en_us")) {
			// 设置语言
			mIat.setParameter("language", "en_us");
		} else {
			mIat.setParameter("language", "zh_cn");
			// 设置语言区域
			mIat.setParameter("accent", lag);
		}
		// 设置语音前端点静音检测时间，单位ms
		mIat.setParameter("vad_bos", "4000");
		// 设置语音后端点静音检测时间，单位ms
		mIat.setParameter("vad_eos", "1000");
		// 设置返回结果不带标点
		mIat.setParameter("asr_ptt", "0");
	}

	private void printResult(RecognizerResult results) {
		// The text is parsed by JsonParser while the segment number is read separately. If parsing
		// fails, sn stays null and the text is stored under a null key.
		String text = JsonParser.parseIatResult(results.getResultString());
		String sn = null;
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mIatResults.put(sn, text);
		StringBuffer resultBuffer = new StringBuffer();
		// The whole number is rebuilt from every stored segment in arrival order, so the format
		// check sees all recognized text so far, not just this result.
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}
		boolean mobileNO = CommandTools.isMobileNO(resultBuffer.toString());
		if (!mobileNO) {
			CommandTools.showToast(this, "手机号码格式不对");
		}

	}

	protected void onDestroy() {
		super.onDestroy();
		// The recognizer is released and each pending request is cancelled, so no callback touches
		// this activity's views after it is gone.
		mIat.destroy();// 释放语音识别对象
		if (mTaskRequestUpload != null) {
			mTaskRequestUpload.cancel(true);
			mTaskRequestUpload = null;
		}
		if (mTaskRequestSign != null) {
			mTaskRequestSign.cancel(true);
			mTaskRequestSign = null;
		}
		if (mTaskRequestGetSuccessData != null) {
			mTaskRequestGetSuccessData.cancel(true);
			mTaskRequestGetSuccessData = null;
		}

		// Unregistering stops a later upload result from posting a refresh to this destroyed
		// activity.
		MyApplication.getInstance().m_refreshSuccessHandler = null;
	}

	/**
	 * 获取一屏数据
	 */
	private void getOneData(String startTime, String endTime, String searchKey) {
		// Clearing here and resetting to page 1 makes every call a fresh first-page load that
		// replaces the list. The search key is sent as is, so an empty key loads the whole day.
		mSuccessListData.clear();
		m_currentPage = 1;
		mTaskRequestGetSuccessData = requestGetSuccessData(startTime, endTime,
				searchKey, SmsService.SEND_SUCCESS_STATUS, m_currentPage, PAGE_SIZE);
	}

	/**
	 * Guard for pull-to-refresh: 1 while a load it started is pending, set back to 0 by every
	 * reply of requestGetSuccessData.
	 */
	int refresh = 0;

	@Override
	public void onRefresh() {
		// refresh is reset to 0 when the answer arrives, so further pulls are ignored until then.
		if (refresh == 0) {
			refresh++;
			getOneData(startSubmitTime, endSubmitTime, "");
		}

	}

	@Override
	public void onLoadMore() {
		// The page advances before the request, with no rollback if it fails. For example, after
		// page 1 a pull-up asks for page 2, and a failure leaves the next pull-up asking for page
		// 3.
		m_currentPage++; // 页码累加
		// Further pages keep the search shown.
		mTaskRequestGetSuccessData = requestGetSuccessData(startSubmitTime,
				endSubmitTime, mSuccessSearch.getText().toString(), SmsService.SEND_SUCCESS_STATUS, m_currentPage, PAGE_SIZE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		GlobalInstanceStateHelper.saveInstanceState(outState);
		// Page number and size are saved so onRestoreInstanceState can resume paging from where it
		// stopped.
		outState.putInt("m_currentPage", m_currentPage);
		outState.putInt("PAGE_SIZE", PAGE_SIZE);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		GlobalInstanceStateHelper.restoreInstanceState(this,
				savedInstanceState);
		initView();
		// This runs after onCreate, so the saved page replaces the 1 that initData's load set. The
		// next onLoadMore then asks for the page after it.
		m_currentPage = savedInstanceState.getInt("m_currentPage");
		PAGE_SIZE = savedInstanceState.getInt("PAGE_SIZE");
	}

}
