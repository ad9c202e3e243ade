/*
 * Shows one day's failed SMS upload records from the server, ten rows a page, and lets the user
 * filter them by phone or waybill number, pick rows and upload them again. Every load goes through
 * requestGetFailData, and its callback fills mFailList, the same list object the FailAdapter
 * displays, so changes appear after notifyDataSetChanged. A search can come from the keyboard, a
 * scan result, the camera screen or the global scan handler. A successful re-upload posts
 * REFRESH_FAIL_DATA to the handler this activity registers in MyApplication, which reloads page
 * one. The optional voice input only checks the spoken text as a mobile number.
 */
package com.example.zbclient;

import android.annotation.SuppressLint;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zbclient.adapter.FailAdapter;
import com.example.zbclient.camera.CaptureActivity;
import com.example.zbclient.dao.SmsScanDao;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 失败界面
 */
@SuppressLint({ "ShowToast", "HandlerLeak" })
public class FailActivity extends Activity implements View.OnClickListener,
		TextView.OnEditorActionListener, AdapterView.OnItemClickListener,
		FailAdapter.onRightItemClickListener,
		DropDownListView.IXListViewListener {
	// Message code handled by mRefreshHandler. The upload callback also sends it through
	// MyApplication.m_refreshFailHandler.
	public static final int REFRESH_FAIL_DATA = 1;
	// The adapter is built on this exact list, so rows must be cleared or added in place, never
	// replaced by a new list.
	private List<EditSmsInfo> mFailList = new ArrayList<EditSmsInfo>();// 失败列表
	private List<EditSmsInfo> sendList; // 发送短信列表
	private TextView mFailSearch;
	private LinearLayout mSendLayout;// 短信发送布局
	// Shared static handler. onVolumeChanged posts microphone icon ids to it in the message data
	// under "id".
	public static Handler handler = new Handler();
	private DropDownListView mListView;// mslistview列表
	private FailAdapter mFailAdapter;// 适配器
	private ImageView mFailActivityCheck;// 全选框
	private SmsScanDao mSmsDao;
	private Button mFailCompile;
	// Select-all state, 0 for off and 1 for on. It is toggled by the check icon and its text,
	// reset to 0 after sending, and saved across recreation.
	private int type;// 全选标识
	private Handler mRefreshHandler;// 刷新界面的handler
	// Pull-to-refresh guard: 0 means no refresh is pending. onRefresh raises it and the fetch
	// callback sets it back to 0.
	int refresh = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fail);
		// Global state is restored before anything reads MyApplication fields such as startTime.
		if (savedInstanceState != null) {
			GlobalInstanceStateHelper
					.restoreInstanceState(this, savedInstanceState);
		}
		MyApplication.getInstance().addActivity(this);
		mFailList.clear();
		// initView must run before initData, because initData wires the adapter and listeners onto
		// the views found there.
		initView();
		initData();
		// Registers the reload handler globally. onDestroy unregisters it again.
		createRefreshHandler();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.baseActivity = this; 
		// Runs on every return to this screen, not only on first creation.
		SenSmsMainActivity.changeCalend();
	}
	private void initView() {
		// Created on each initView call. onDestroy releases it through mIat.destroy().
		mIat = SpeechRecognizer.createRecognizer(this, mInitListener); // 语音识别功能
		mSmsDao = new SmsScanDao();
		mListView = (DropDownListView) findViewById(R.id.fail_listview);
		mSendLayout = (LinearLayout) findViewById(R.id.item_fail_ll);
		mFailSearch = (TextView) findViewById(R.id.fail_search);// 搜索EditText
		mFailCompile = (Button) findViewById(R.id.item_fail_compile);// 编辑按钮
		mFailActivityCheck = (ImageView) findViewById(R.id.fail_activity_check);// 全选按钮
		ImageView itemScan = (ImageView) findViewById(R.id.item_scan);// 扫描图标按钮
		TextView failCheckAll = (TextView) findViewById(R.id.fail_check_all);// 全选文字
		Button failSend = (Button) findViewById(R.id.fail_send);// 编辑完成的发送短信按钮
		mFailCompile.setOnClickListener(this);
		itemScan.setOnClickListener(this);
		failCheckAll.setOnClickListener(this);
		mFailSearch.setOnEditorActionListener(this);
		failSend.setOnClickListener(this);
		mFailActivityCheck.setOnClickListener(this);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Replaced on every onStart, so scan results go to the activity that is currently visible.
		MyApplication.scanHandler = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {
				String lValue = (String) msg.obj;
				// While the search box is disabled, scans are ignored.
				if (!mFailSearch.isEnabled())
					return;
				switch (msg.what) {
				// what 0 carries the scanned code as a String in obj. It becomes the search text
				// and starts a fresh page-one query.
				case 0:// 扫描成功返回执行条件
					if (mFailSearch.isEnabled()) {
						mFailSearch.setText(lValue);
						getOneData(startSubmitTime, endSubmitTime,
								mFailSearch.getText().toString());

					}
					break;

				default:
					break;
				}

			};
		};
	}

	private String startSubmitTime;// 开始时间
	private String endSubmitTime;// 结束时间

	/**
	 * 加载数据初始化
	 */
	private void initData() {
		// 首次加载数据
		startSubmitTime = MyApplication.getInstance().startTime + " 00:00:00";
		// The window spans the whole day in startTime. For a day D it runs from "D 00:00:00" to "D
		// 23:59:59".
		endSubmitTime = MyApplication.getInstance().startTime + " 23:59:59";

		// The request starts before mFailAdapter exists. Its callback calls
		// mFailAdapter.notifyDataSetChanged(), so it relies on the response arriving after
		// initData has finished.
		getOneData(startSubmitTime, endSubmitTime, "");
		mFailAdapter = new FailAdapter(this, mFailList);
		mFailAdapter.setOnRightItemClickListener(this);
		mListView.setAdapter(mFailAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mFailSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only fires when an edit leaves the box empty. That reloads the unfiltered day
				// and shows the load-more footer again. Non-empty text does not search until the
				// keyboard action or a scan.
				if (mFailSearch.getText().toString().length() == 0) {
					mFailList.clear();
					mListView.setLoadShow();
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
	}

	/**
	 * 创建实现界面实时刷新的Handler
	 * 
	 */
	private void createRefreshHandler() {
		// Created in onCreate on the main thread, so messages are handled there. The window is
		// recomputed from startTime, so a day changed elsewhere takes effect on the next reload.
		mRefreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case REFRESH_FAIL_DATA:
					// 请求数据
					startSubmitTime = MyApplication.getInstance().startTime
							+ " 00:00:00";
					endSubmitTime = MyApplication.getInstance().startTime
							+ " 23:59:59";
					getOneData(startSubmitTime, endSubmitTime, "");
					break;
				default:
					break;
				}
			}

		};
		// Published so the upload callback, and any other code holding MyApplication, can trigger
		// a reload.
		MyApplication.getInstance().m_refreshFailHandler = mRefreshHandler;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_scan:
			Intent openCameraIntent = new Intent(this, CaptureActivity.class);
			startActivityForResult(openCameraIntent, 0);
			break;
		case R.id.item_fail_compile:// 点击编辑按钮
			// showType 2 switches every row to its edit look with a selection mark. The send
			// action sets it back to 1.
			for (int i = 0; i < mFailList.size(); i++) {
				EditSmsInfo editSmsInfo = mFailList.get(i);
				editSmsInfo.setShowType(2);

			}

			mFailCompile.setVisibility(View.GONE);// 隐藏编辑按钮
			mSendLayout.setVisibility(View.VISIBLE);// 显示发送布局
			mListView.setEnabled(true);// 使可点击
			// Replaces the activity's own item listener while editing. Positions from the list
			// view are one higher than indexes in mFailList, so the first row arrives as 1. Only
			// rows of type 0 or 1 are toggled.
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					EditSmsInfo editSmsInfo = mFailList.get(position - 1);

					if (editSmsInfo.getType() == 0) {// 没有选中，点击一下进行选中
						editSmsInfo.setType(1);// 编辑界面选中状态设置为1
					} else if (editSmsInfo.getType() == 1) {// 已经选中，点击取消选中
						editSmsInfo.setType(0);// 编辑界面未选中状态设置为0

					}
					mFailAdapter.notifyDataSetChanged();

				}
			});
			mFailAdapter.notifyDataSetChanged();// 刷新实现回显
			break;
		case R.id.fail_activity_check:// 全选图标
		case R.id.fail_check_all:// 全选文字
			// Toggles all rows together. From off, every row gets type 1 and the icon turns to
			// frame_red_two. From on, every row gets type 0 and the icon turns to frame_red.
			if (type == 0) { // 全选状态为没有选中
				for (int i = 0; i < mFailList.size(); i++) {
					EditSmsInfo editSmsInfo = mFailList.get(i);
					editSmsInfo.setType(1);// 编辑界面选中状态设置为1

				}
				mFailActivityCheck.setImageResource(R.drawable.frame_red_two);// 选中状态
				type = 1;// 选中标识
			} else if (type == 1) {// 全选状态为已经选中
				for (int i = 0; i < mFailList.size(); i++) {
					EditSmsInfo editSmsInfo = mFailList.get(i);
					editSmsInfo.setType(0);// 编辑界面未选中状态设置为0

				}
				mFailActivityCheck.setImageResource(R.drawable.frame_red);// 未选中状态
				type = 0;// 未选中标识

			}
			mFailAdapter.notifyDataSetChanged();
			break;
		case R.id.fail_send:// 发送布局的发送按钮
			// Collects rows marked with type 1. Their marks are not cleared here, only select-all
			// and the layout are reset.
			sendList = new ArrayList<EditSmsInfo>();
			for (int i = 0; i < mFailList.size(); i++) {
				EditSmsInfo editSmsInfo = mFailList.get(i);
				if (editSmsInfo.getType() == 1) {
					sendList.add(editSmsInfo);
				}
			}
			if (sendList.size() > 0) {
				// Starts asynchronously. The upload result arrives later in the callback, after
				// the UI below has already returned to list mode.
				mTaskRequestUpLoad = requestUpLoad(sendList);// 上传数据接口
			} else {
				CommandTools.showToast(this, "没有需要上传的数据");
			}

			// Leaving edit mode happens whether or not anything was sent.
			mFailActivityCheck.setImageResource(R.drawable.frame_red);// 未选中状态
			type = 0;// 未选中标识
			for (int i = 0; i < mFailList.size(); i++) {
				EditSmsInfo editSmsInfo = mFailList.get(i);
				editSmsInfo.setShowType(1);// 回到列表显示状态

			}
			mSendLayout.setVisibility(View.GONE);// 隐藏发送布局
			mFailCompile.setVisibility(View.VISIBLE);// 显示编辑按钮
			mFailAdapter.notifyDataSetChanged();// 刷新实现回显
			break;

		case R.id.item_speak:
			// Clears earlier pieces, so printResult joins only the text from this session. The
			// dialog's back callback stops listening.
			mIatResults.clear();
			setParam();
			dialog = new MyCustomDialog(this, "", new MyCustomDialog.OnCustomDialogListener() {

				@Override
				public void back(String name) {
					mIat.stopListening();
				}
			});
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			// Makes the voice dialog half transparent.
			lp.alpha = 0.5f;
			dialog.getWindow().setAttributes(lp);
			dialog.show();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the CaptureActivity.CAMERA_SCAN result code is handled. Its extras hold the code
		// under "result", which is searched at once within the current window.
		if (resultCode == CaptureActivity.CAMERA_SCAN) {
			String scanResult = data.getExtras().getString("result");
			mFailSearch.setText(scanResult);
			getOneData(startSubmitTime, endSubmitTime,
					mFailSearch.getText().toString());
		}

	}

	/**
	 * 软键盘收回
	 */
	public void closeKeyboard() {
		// 打开或者关闭软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 得到InputMethodManager的实例
		if (imm.isActive()) {
			// 如果开启
			imm.toggleSoftInput(
					InputMethodManager.SHOW_IMPLICIT,
					InputMethodManager.HIDE_NOT_ALWAYS);
			// 关闭软键盘，开启方法相同，这个方法是切换开启与关闭状态的
		}
	}

	/**
	 * 搜索编辑框点击手机完成按钮调用
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the search box is handled. Returning true consumes every editor action.
		switch (v.getId()) {
		case R.id.fail_search:
			// 按搜索内容加载数据
			getOneData(startSubmitTime, endSubmitTime, mFailSearch.getText()
					.toString());
			CommandTools.closeKeyboard(this);
			break;

		default:
			break;
		}
		return true;
	}

	// Pending re-upload task. It is cleared when the answer arrives and cancelled in onDestroy.
	private LoadTextNetTask mTaskRequestUpLoad = null;// 发送短信网络访问

	/**
	 * 请求上传的请求
	 * 
	 * @param dataList
	 *            需要重新上传的数据
	 * @return 上传任务
	 */
	public LoadTextNetTask requestUpLoad(final List<EditSmsInfo> dataList) {
		// Dismisses the progress dialog first. success 0 stores the new SMS balance, marks the
		// sent rows as uploaded in SmsScanDao, then reloads the list. Otherwise the server message
		// is shown, and code "100" opens the login screen.
		AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener() {

			@Override
			public void onPostExecute(AsyncNetTask t, NetTaskResult result,
					Object tag) {
				CustomProgress.dismissDialog();
				mTaskRequestUpLoad = null;
				if (result.m_nResultCode == 0) {
					LoadTextResult mresult = (LoadTextResult) result;
					try {
						JSONObject jsonObj = new JSONObject(mresult.m_strContent);
						Logs.i("debug---", jsonObj + "--");
						int success = jsonObj.getInt("success");
						if (success == 0) {
							JSONObject jsonObject = jsonObj
									.getJSONObject("data");
							int smsCount = jsonObject.getInt("smsCount");
							MyApplication.getInstance().m_userInfo.m_userSmsCount = smsCount;
							mSmsDao.updateUploadStatus(dataList, SmsScanDao.UPLOAD_STATE_SUCCESS);
							// Null once onDestroy has run, so a late answer does not try to reload
							// a destroyed screen.
							if (MyApplication.getInstance().m_refreshFailHandler != null) {
								Message msg = new Message();
								msg.what = REFRESH_FAIL_DATA;
								MyApplication.getInstance().m_refreshFailHandler
										.sendMessage(msg);
							}

						} else {
							String message = jsonObj.getString("message");
							Toast.makeText(FailActivity.this, message,
									Toast.LENGTH_LONG).show();
							if (jsonObj.getString("code").equals("100")) {
								Intent intent = new Intent(FailActivity.this,
										LoginActivity.class);
								startActivity(intent);
							}
						}

					} catch (JSONException e) {
						Util.showJsonParseErrorMessage(FailActivity.this);
						e.printStackTrace();
					}
				} else {
					Util.showNetErrorMessage(FailActivity.this,
							result.m_nResultCode);
				}
			}

		};
		// Shown before the request starts. The false argument appears to keep the user from
		// dismissing it until onPostExecute closes it.
		CustomProgress.showDialog(FailActivity.this, "", false, null);
		return SmsService.scanAgain(dataList, listener, null);
	}

	/**
	 * List列表的item的点击事件设置
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Default selection toggle outside edit mode. Any type other than 0 becomes 0.
		EditSmsInfo editSmsInfo = mFailList.get(position - 1);
		if (editSmsInfo.getType() == 0) {// 没有选中，点击一下进行选中
			editSmsInfo.setType(1);// 编辑界面选中状态设置为1
		} else {// 已经选中，点击取消选中
			editSmsInfo.setType(0);// 编辑界面未选中状态设置为0
		}
		mFailAdapter.notifyDataSetChanged();

	}

	/**
	 * listview的item的ImageView的点击事件
	 * 
	 * @param v
	 *            这个是ImageView
	 * @param position
	 *            Item的位置
	 */
	@Override
	public void onRightItemClick(View v, int position) {
		// This position is an adapter index, used directly in mFailList.
		EditPopwindow.showPopwindow(v, mFailList.get(position),
				EditPopwindow.UPLOAD, EditPopwindow.showFailPop, FailActivity.this);
	}

	// Page number of the last request. It is reset to 1 by getOneData and raised by onLoadMore.
	private int m_currentPage = 1;// 页码
	private int PAGE_SIZE = 10;// 每页条数
	// Pending list fetch. It is cleared in the callback and cancelled in onDestroy.
	private LoadTextNetTask mTaskRequestGetFailData = null;

	/**
	 * 获取失败数据的方法
	 * 
	 * @param startSubmitTime
	 *            开始时间
	 * @param endSubmitTime
	 *            结束时间
	 * @param phoneOrWayBill
	 *            手机号或单号
	 * @param status
	 *            状态
	 * @param currentPage
	 *            当前页数
	 * @param pageSize
	 *            每页条数
	 */
	protected LoadTextNetTask requestGetFailData(String startSubmitTime,
			String endSubmitTime, String phoneOrWayBill, String status,
			final int currentPage, int pageSize) {
		AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener() {
			@Override
			public void onPostExecute(AsyncNetTask t, NetTaskResult result,
					Object tag) {
				mTaskRequestGetFailData = null;
				CustomProgress.dismissDialog();
				// Whatever the outcome, the pull ends and pull-to-refresh, blocked while a load is
				// pending, is let through again.
				mListView.stopRefresh();
				mListView.stopLoadMore();
				refresh = 0;
				if (result.m_nResultCode == 0) {
					LoadTextResult mresult = (LoadTextResult) result;
					try {
						JSONObject jsonObj = new JSONObject(mresult.m_strContent);
						Logs.i("debug---", jsonObj.toString());
						int success = jsonObj.getInt("success");
						if (success == 0) {// 请求成功
							JSONObject jsonObject = jsonObj
									.getJSONObject("data");
							// The counters are passed to the main screen as one string
							// "all,sending,success,fail", where sending is sendingCount plus
							// sentCount. For example, 12 total, 2 sending, 1 sent, 7 succeeded and
							// 2 failed give "12,3,7,2".
							int allCount = jsonObject.getInt("allCount");
							int sucessCount = jsonObject.getInt("sucessCount");
							int failCount = jsonObject.getInt("failCount");
							int sendingCount = jsonObject.getInt("sendingCount");
							int sentCount = jsonObject.getInt("sentCount");
							int sending = sendingCount + sentCount;
							if (MyApplication.getInstance().m_refreshUploadNumberHandler != null) {
								Message msgs = new Message();
								msgs.what = SenSmsMainActivity.REFRESH_COUNT_NUMBER;
								msgs.obj = allCount + ","+sending+"," + sucessCount + "," + failCount;
								MyApplication.getInstance().m_refreshUploadNumberHandler
										.sendMessage(msgs);
								
							}
							// 创建order集合
							JSONArray jsonArray = jsonObject
									.getJSONArray("wayBillInfo");
							// A first page replaces the rows, so loads that overlap (a restored
							// empty search starts one beside onCreate's) do not show them twice.
							if (currentPage == 1) {
								mFailList.clear();
							}
							// Each object becomes one EditSmsInfo appended after the rows already
							// shown. A missing key throws JSONException and is reported by the
							// catch below.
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
								info.setTemplateId(smsModelId);
								info.setTemplateName(smsModelName);
								info.setBeVirtual(beVirtual);
								info.setTime(scanTime);
								info.setSmsCount(smsCount);
								info.setTemplateName(smsModelName);
								info.setExpress_url(expressCompanylogoUrl);
								mFailList.add(info);
							}
							mFailAdapter.notifyDataSetChanged();
							mListView.setRefreshTime("刚刚");
							// The threshold matches the page size of 10. A full page of 10 keeps
							// the load-more footer visible. A shorter page, such as 7, hides it
							// because nothing more is expected.
							if (jsonArray.length() < 10) {
								mListView.setLoadHide();
							} else {// 如果获取数据不少于十条，就显示上拉加载
								mListView.setLoadShow();
							}

						} else {
							String strMsg = jsonObj.getString("message");
							Toast.makeText(FailActivity.this, strMsg,
									Toast.LENGTH_LONG).show();
							String code = jsonObj.getString("code");
							if (code.equals("100")) {// 重新登录
								Intent intent = new Intent(FailActivity.this,
										LoginActivity.class);
								FailActivity.this.startActivity(intent);
							}
						}
					} catch (JSONException e) {
						Util.showJsonParseErrorMessage(FailActivity.this);
						e.printStackTrace();
					}
				} else {
					Util.showNetErrorMessage(FailActivity.this,
							result.m_nResultCode);
				}
			}
		};

		// Shown for every fetch, including pull-to-refresh and load-more.
		CustomProgress.showDialog(FailActivity.this, "获取数据中...", false, null);
		return SmsService.getSmsData(startSubmitTime,
				endSubmitTime, phoneOrWayBill, status, currentPage, pageSize,
				listener, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the recognizer and cancels pending tasks. The handler is unregistered so later
		// upload answers skip the reload.
		mIat.destroy();// 释放语音识别对象
		if (mTaskRequestUpLoad != null) {
			mTaskRequestUpLoad.cancel(true);
			mTaskRequestUpLoad = null;
		}
		if (mTaskRequestGetFailData != null) {
			mTaskRequestGetFailData.cancel(true);
			mTaskRequestGetFailData = null;
		}
		MyApplication.getInstance().m_refreshFailHandler = null;
	}

	// Passed to the recognizer as engine_type by setParam.
	private String mEngineType = "cloud";
	private SpeechRecognizer mIat;// 语音识别
	private MyCustomDialog dialog;
	// 用HashMap存储听写结果
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

	/**
	 * 参数设置
	 */
	public void setParam() {
		// 清空参数
		mIat.setParameter("params", null);
		// 设置听写引擎
		mIat.setParameter("engine_type", mEngineType);
		// 设置返回结果格式
		mIat.setParameter("result_type", "json");

		// Because lag is fixed to "mandarin", the else branch always runs, setting language zh_cn
		// with accent mandarin.
		String lag = "mandarin";
		if (lag.equals("en_us")) {
			// 设置语言
			mIat.setParameter("language", "en_us");
		} else {
			// 设置语言
			mIat.setParameter("language", "zh_cn");
			// 设置语言区域
			mIat.setParameter("accent", lag);
		}
		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter("vad_bos", "4000");

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
		// 自动停止录音
		mIat.setParameter("vad_eos", "1000");

		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter("asr_ptt", "0");

	}

	/**
	 * 初始化监听器。
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			Logs.d("test", "SpeechRecognizer init() code = " + code);
		}
	};

	private RecognizerListener mRecognizerListener = new RecognizerListener() {
		@Override
		public void onBeginOfSpeech() {
			// 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
		}

		@Override
		public void onError(SpeechError error) {
		}

		@Override
		public void onEndOfSpeech() {

		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// The dialog is dismissed on every result, not only when isLast is true.
			printResult(results);
			dialog.dismiss();
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			Message msg = new Message();
			// Volume above 5 posts the loud icon, 0 posts the quiet one, and 1 to 5 sends nothing.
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
	};

	/**
	 * 接收语音识别返回的文字
	 * 
	 * @param results
	 */
	private void printResult(RecognizerResult results) {
		String text = JsonParser.parseIatResult(results.getResultString());

		// Stays null if the JSON cannot be parsed. The LinkedHashMap accepts a null key, so that
		// piece is still stored.
		String sn = null;
		// 读取json结果中的sn字段
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A repeated sn overwrites the earlier piece instead of adding a second one.
		mIatResults.put(sn, text);

		StringBuffer resultBuffer = new StringBuffer();
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}
		// The pieces are joined in arrival order before the check. Only a wrong format is
		// reported.
		boolean mobileNO = CommandTools.isMobileNO(resultBuffer.toString());
		if (mobileNO) {
		} else {
			CommandTools.showToast(this, "手机号码格式不对");
		}

	}

	private void getOneData(String startTime, String endTime,
			String phoneOrWayBill) {
		// A fresh query always starts at page 1 with an empty list; the response callback appends
		// rows of later pages.
		mFailList.clear();
		// Always requests 10 rows with the fail status filter. That matches PAGE_SIZE and the
		// footer threshold.
		m_currentPage = 1;
		mTaskRequestGetFailData = requestGetFailData(startTime, endTime,
				phoneOrWayBill, SmsService.SEND_FAIL_STATUS, m_currentPage, 10);
	}

	/** 下拉刷新 */
	@Override
	public void onRefresh() {
		// This blocks a second pull-to-refresh while one is pending. The flag is reset when the
		// answer arrives.
		if (refresh == 0) {
			// Pull-to-refresh always reloads the unfiltered day, even if search text is present.
			refresh++;
			getOneData(startSubmitTime, endSubmitTime, "");
		}
	}

	/** 上拉加载 */
	@Override
	public void onLoadMore() {
		// The next page, of the same search, is appended to the rows already shown.
		m_currentPage++;

		// Unlike onRefresh, this keeps the current search text. The page number has already been
		// raised, and a failed request does not lower it.
		mTaskRequestGetFailData = requestGetFailData(startSubmitTime,
				endSubmitTime, mFailSearch.getText().toString(), SmsService.SEND_FAIL_STATUS, m_currentPage, PAGE_SIZE);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the window, select-all state and paging so onRestoreInstanceState can read them
		// back under the same keys.
		GlobalInstanceStateHelper.saveInstanceState(outState);
		outState.putString("startSubmitTime", startSubmitTime);
		outState.putString("endSubmitTime", endSubmitTime);
		outState.putInt("type", type);
		outState.putInt("m_currentPage", m_currentPage);
		outState.putInt("PAGE_SIZE", PAGE_SIZE);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		GlobalInstanceStateHelper.restoreInstanceState(this, savedInstanceState);
		// Views are looked up again before the saved time window is put back. Paging goes on from
		// the first page, which onCreate has reloaded, not from the saved one.
		initView();
		startSubmitTime = savedInstanceState.getString("startSubmitTime");
		endSubmitTime = savedInstanceState.getString("endSubmitTime");
		m_currentPage = 1;
		// PAGE_SIZE is used only by onLoadMore. getOneData always requests 10.
		PAGE_SIZE = savedInstanceState.getInt("PAGE_SIZE");
		type = savedInstanceState.getInt("type");

	}

}
