/*
 * Hosts the arrival-notification SMS screen: a TabHost inside an ActivityGroup embeds five child
 * activities (edit, total, sending, success, fail), and the five tab TextViews switch among them
 * and recolor the selected one. initView requests the day's per-status counts from SmsService and
 * writes them into the tab labels. Picking a day in the calendar popup stores it in
 * MyApplication.startTime and tells the child tabs' handlers to reload. The upload button reads
 * records waiting in SmsScanDao and uploads them in repeated batches until none remain, then
 * reloads the counts; a Handler registered on MyApplication lets other code refresh the
 * pending-upload badge or the tab counts.
 */
package com.example.zbclient;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zbclient.dao.SmsScanDao;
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
import com.example.zbclient.view.CalendarPopWindow;
import com.example.zbclient.view.CustomProgress;
import com.example.zbclient.view.KCalendar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发短信
 */
public class SenSmsMainActivity extends ActivityGroup implements View.OnClickListener{

	private ImageView mTitleBack;
	private TextView mTitleText;
	private TabHost mTabHost = null;
	/**
	 * Tab labels; each shows a status name with its count on a second line, and the selected one
	 * is drawn in common_bg_red while the others use common_bg_co.
	 */
	private TextView mSumTab,mEditTab,mSuccessTab,mFailTab,mSendingTab;
	
	/**
	 * Static so the static changeCalend and changeUpload can reach it; it holds the view from
	 * whichever instance last ran initView.
	 */
	private static FrameLayout mUploadLayout;//上传按钮
	private TextView mUploadNumberText;//上传按钮数量
//以下日期全局变量
	private static FrameLayout mCalendFl;
	/**
	 * Shows the day of month of the working day without a leading zero.
	 */
	private static TextView mCalendarTitleText;
	/**
	 * Anchor view handed to CalendarPopWindow when the calendar opens.
	 */
	private static ImageView mCalend;
	
	/**
	 * Handle to the running upload; cleared when its result arrives and cancelled in onDestroy if
	 * still set.
	 */
	private LoadTextNetTask mTaskRequestCode = null;//上传按钮
	/**
	 * Handle to the latest count request, cancelled in onDestroy if still set.
	 */
	private LoadTextNetTask mTaskRequestGetSums = null;//总数接口(请求)
	
	/** 刷新上传数量信息 */
	private Handler mRefreshHandler;
	/**
	 * Static and created in initView; the handler, onClick and the upload listener all read it, so
	 * initView must run before any of them.
	 */
	private static SmsScanDao mSmsDao;
	/**
	 * Message codes for mRefreshHandler; REFRESH_UPLOAD_NUMBER is also the code sent to the child
	 * tabs' handlers to ask them to reload.
	 */
	public static final int REFRESH_UPLOAD_NUMBER = 1;
	/**
	 * With this code, msg.obj must be a comma-separated String of four counts.
	 */
	public static final int REFRESH_COUNT_NUMBER = 2;
	/**
	 * Last batch read from the DAO for upload in onClick.
	 */
	private List<EditSmsInfo> dataList;
	/**
	 * Picked calendar day, passed to CalendarPopWindow each time it opens; null until a day is
	 * picked.
	 */
	String date=null;//保存当前所选日期
	ArrayList<EditSmsInfo> arrayList = new ArrayList<EditSmsInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seng_phone);
		// On recreation, global state saved in onSaveInstanceState is restored before the views
		// are built.
		if (savedInstanceState != null) {
			GlobalInstanceStateHelper.restoreInstanceState(this, savedInstanceState);
		}
		MyApplication.getInstance().addActivity(this);
		initView();
		// Registers the handler that onResume then messages to fill the upload badge.
		createRefreshHandler();
	}
	
	public void initView() {
		// Each run of initView resets the working day to today, dropping any day picked earlier.
		MyApplication.getInstance().startTime = CommandTools.getToday();
		
		mTitleText = (TextView) findViewById(R.id.title_text);
		mTitleText.setText("到件通知");
		
		mSumTab = (TextView) findViewById(R.id.seng_sum);
		mSendingTab = (TextView) findViewById(R.id.seng_ing_text);
		mEditTab = (TextView) findViewById(R.id.seng_phone);
		mSuccessTab = (TextView) findViewById(R.id.seng_succeed);
		mFailTab = (TextView) findViewById(R.id.seng_defeated);
		mUploadNumberText = (TextView) findViewById(R.id.tv_upload_count);
		//以下日期的一些控件
		mCalendarTitleText = (TextView) findViewById(R.id.iv_mCamera_base_title_text);
		mCalendFl = (FrameLayout) findViewById(R.id.base_title_right_camera);
    	mUploadLayout = (FrameLayout) findViewById(R.id.title_btn_upload);
		mCalend = (ImageView) findViewById(R.id.iv_mCamera_base_title);
		mTitleBack = (ImageView) findViewById(R.id.title_back);
		
		//取当前日期中的日，去掉前导零后显示
		String timess=CommandTools.getToday();
		// Takes everything from index 8 on as the day: a day part of 05 shows as 5, while 15 shows
		// unchanged.
		String substring = timess.substring(8, timess.length());
		char[] charArray = substring.toCharArray();
		if(String.valueOf(charArray[0]).equals("0")){
			mCalendarTitleText.setText(String.valueOf(charArray[1]));
		}else{
			mCalendarTitleText.setText(substring);
		}
		
		// The count query covers the whole working day, from its first to its last second.
		String startSubmitTime = MyApplication.getInstance().startTime + " 00:00:00";
	 	String endSubmitTime = MyApplication.getInstance().startTime + " 23:59:59";
		/**获取总条数   头页tab为总条数**/
		mTaskRequestGetSums = requestGetCount(startSubmitTime, endSubmitTime, "", "", 1,10);
		mSmsDao = new SmsScanDao();
		
         /** 创建TabHost */
		mTabHost = (TabHost) findViewById(R.id.tabhost);
			/** 设置TabHost容器 */
			mTabHost.setup(getLocalActivityManager());
			/** 将EditSmsActivity的视图，通过Intent，作为第一个Tab页的内容 */
			@SuppressWarnings("deprecation")
			TabHost.TabSpec tsEdit = mTabHost.newTabSpec("edit").setIndicator("tab1").setContent(new Intent(this, EditSmsActivity.class));
			// Tab indices follow the order added: 0 edit, 1 sums, 2 sending, 3 success, 4 fail;
			// onClick relies on these indices.
			mTabHost.addTab(tsEdit);
			
			TabHost.TabSpec tsSums = mTabHost.newTabSpec("sums").setIndicator("tab2")
					.setContent(new Intent(this, SumsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			mTabHost.addTab(tsSums);
			
			TabHost.TabSpec tsSending = mTabHost.newTabSpec("sending").setIndicator("tab3")
					.setContent(new Intent(this, SendingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			mTabHost.addTab(tsSending);
			
			TabHost.TabSpec tsSuccess = mTabHost.newTabSpec("success").setIndicator("tab4")
					.setContent(new Intent(this, SuccessActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			mTabHost.addTab(tsSuccess);
			
			TabHost.TabSpec tsFail = mTabHost.newTabSpec("fail").setIndicator("tab5")
					.setContent(new Intent(this, FailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			mTabHost.addTab(tsFail);
			
		    // Starts on the edit tab, so only its label gets the red color here.
		    mTabHost.setCurrentTab(0); 
			mEditTab.setText("编 辑\n短 信");
			mEditTab.setTextColor(getResources().getColor(R.color.common_bg_red));
		
		mTitleBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SenSmsMainActivity.this.finish();
			}
		});
		
		 // onClick dispatches on view id for the upload button, the calendar and the five tabs;
		 // the back arrow has its own listener that only finishes the activity.
		 mUploadLayout.setOnClickListener(this);
		 mEditTab.setOnClickListener(this);
		 mCalendFl.setOnClickListener(this);
		 mSumTab.setOnClickListener(this);
		 mSendingTab.setOnClickListener(this);
		 mFailTab.setOnClickListener(this);
		 mSuccessTab.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Records this instance as the current activity on MyApplication.
		MyApplication.baseActivity = this;
		// Refreshes the pending-upload badge each time the screen comes back, through the handler
		// registered in createRefreshHandler.
		if (MyApplication.getInstance().m_refreshUploadNumberHandler != null) {
			/**这里设置上传按钮数量*/
			Message msgs = new Message();
			msgs.what = REFRESH_UPLOAD_NUMBER;
			MyApplication.getInstance().m_refreshUploadNumberHandler.sendMessage(msgs);
		}
		// Page tracking start, paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("SenSmsMainActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SenSmsMainActivity");
        MobclickAgent.onPause(this); 
    }
	
	@SuppressLint("HandlerLeak")
	private void createRefreshHandler() {
		
		mRefreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				switch (msg.what) {
				case REFRESH_UPLOAD_NUMBER:
					// Counts records still in UPLOAD_STATE_WAIT and shows that number on the
					// upload button.
					int count = mSmsDao.getNotUploadStateCount(SmsScanDao.UPLOAD_STATE_WAIT);
					Util.setUploadCount(mUploadNumberText, count);
					break;
					
				case REFRESH_COUNT_NUMBER:
					String counts = (String)msg.obj;
					// Field order is total, sending, success, fail: "10,2,7,1" gives total 10,
					// sending 2, success 7 and fail 1; fewer than four fields throws
					// ArrayIndexOutOfBoundsException.
					String[] split = counts.split(",");
					mSumTab.setText("总数\n(" + split[0] + ")");
					mSendingTab.setText("发送中\n(" + split[1] + ")");
					mSuccessTab.setText("成功数\n(" + split[2] + ")");
					mFailTab.setText("失败数\n(" +split[3] + ")");
					break;

				default:
					break;
				}
				
			}
			
		};
		
		// Registering globally lets onResume and the static refreshUploadNumber reach this
		// instance. A newer instance replaces the older one here.
		MyApplication.getInstance().m_refreshUploadNumberHandler = mRefreshHandler;
		
	}
	
	/**获取总条数（头）*/
	protected LoadTextNetTask requestGetCount(String startSubmitTime,String endSubmitTime,String phoneOrWayBill, String status, int currentPage, int pageSize) {
		// Success needs a zero result code and a JSON success of 0; the data object then supplies
		// the counts, which go straight into the tab labels.
		AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener() {
			@Override
			public void onPostExecute(AsyncNetTask t, NetTaskResult result, Object tag) {
				// The progress dialog shown below is dismissed whatever the outcome.
				CustomProgress.dismissDialog();
				if (result.m_nResultCode == 0) {
					LoadTextResult mresult = (LoadTextResult) result;
					try {
						JSONObject jsonObj = new JSONObject(mresult.m_strContent);
						Logs.i("smsmain---", jsonObj.toString());
						int success = jsonObj.getInt("success");
						if (success == 0) {
							JSONObject jsonObject = jsonObj.getJSONObject("data");
							int allCount = jsonObject.getInt("allCount");//总到件数
							int successCount = jsonObject.getInt("sucessCount");//成功数
							int failCount = jsonObject.getInt("failCount");//失败数
							int sendingCount = jsonObject.getInt("sendingCount");//等待发送数
							int sentCount = jsonObject.getInt("sentCount");//已发送数
							// The sending tab shows waiting plus sent: 3 waiting and 4 sent gives
							// 7.
							sendingCount = sendingCount + sentCount;//发送中 等待发送数+已发送数
							
							mSumTab.setText("总数\n(" + allCount + ")");
							mSuccessTab.setText("成功数\n(" + successCount + ")");
							mFailTab.setText("失败数\n("+ failCount + ")");
							mSendingTab.setText("发送中\n(" + sendingCount + ")");
						} else {
							String strMsg = jsonObj.getString("message");
							Toast.makeText(SenSmsMainActivity.this, strMsg, Toast.LENGTH_LONG).show();
							String code = jsonObj.getString("code");
							// Code 100 opens LoginActivity after the message toast; other codes
							// only show the toast.
							if (code.equals("100")) {
								Intent intent = new Intent(SenSmsMainActivity.this,LoginActivity.class);
								SenSmsMainActivity.this.startActivity(intent);
							}
						}
						
					} catch (JSONException e) {
						// A missing key or a malformed body lands here and shows a parse-error
						// message instead of updating the counts.
						Util.showJsonParseErrorMessage(SenSmsMainActivity.this);
						e.printStackTrace();
					}
				} else {
					// A nonzero result code is handed to Util.showNetErrorMessage.
					Util.showNetErrorMessage(SenSmsMainActivity.this, result.m_nResultCode);
				}
			}
		};
		// Shown before the request starts; the listener dismisses it when the result arrives.
		CustomProgress.showDialog(this, "获取数据中...", false,null);
		// Returns the task so the caller can hold it for cancellation in onDestroy.
		return SmsService.getSmsData(startSubmitTime,endSubmitTime,phoneOrWayBill,status,currentPage,pageSize, listener, null);
	}

	/** 刷新待上传数量*/
	public static void refreshUploadNumber() {
		// Static so callers without an instance can trigger it; a handler that isn't registered is
		// skipped.
		if (MyApplication.getInstance().m_refreshUploadNumberHandler != null) {
			Message msgs = new Message();
			msgs.what = REFRESH_UPLOAD_NUMBER;
			MyApplication.getInstance().m_refreshUploadNumberHandler.sendMessage(msgs);
		}
		// The wait-number handler gets the same REFRESH_UPLOAD_NUMBER code.
		if (MyApplication.getInstance().m_refreshWaitNumberHandler != null) {
			Message msg = new Message();
			msg.what = REFRESH_UPLOAD_NUMBER;
			MyApplication.getInstance().m_refreshWaitNumberHandler.sendMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_right_camera://日历按钮
			CommandTools.hideKeyboard(this, findViewById(R.id.base_title_right_camera));
			// The popup gets the last picked day; date is null on the first open.
			CalendarPopWindow popMenu = new CalendarPopWindow(this,mCalend,date);
			//设置回调接口 获得当前日期
			popMenu.setOnCalendarClickListener(new CalendarPopWindow.onCalendarClickListener() {
				@Override
				public void onCalendarClick(int row, int col, String dateFormat,KCalendar calendarView) {
					// Parses the month between the first and last hyphen, so a middle part of 03
					// becomes 3.
					int month = Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-")+1, dateFormat.lastIndexOf("-")));
					// A click on a day from a neighboring month only pages the calendar: with the
					// calendar on 1 and a click in month 12, 1 - 12 = -11 goes back, and with the
					// calendar on 12 and a click in month 1, 1 - 12 = -11 goes forward.
					if(calendarView.getCalendarMonth()-month==1//上一月  
		            		||calendarView.getCalendarMonth()-month==-11){//跨年跳转
		            	calendarView.lastMonth();
		            } else if(month-calendarView.getCalendarMonth()==1 //下一月
		            		||month-calendarView.getCalendarMonth()==-11){
		            	calendarView.nextMonth();
		            }else {
		            	// Only a day in the shown month is selected; the highlight moves to it and
		            	// it becomes the working day for every tab.
		            	calendarView.removeAllBgColor();
			            calendarView.setCalendarDayBgColor(dateFormat, R.drawable.calendar_date_focused);
			            date=dateFormat;
			            MyApplication.getInstance().startTime = date;
			            // Same leading-zero trim as in initView.
			            String substring = date.substring(8, date.length());
						char[] charArray = substring.toCharArray();
						if(String.valueOf(charArray[0]).equals("0")){
							mCalendarTitleText.setText(String.valueOf(charArray[1]));
						}else{
							mCalendarTitleText.setText(substring);
						}
						String startSubmitTime = date + " 00:00:00";
					 	String endSubmitTime = date + " 23:59:59";
			          
		                // Each child tab that has registered a handler is told to reload for the
		                // new day; the counts in this activity's tab labels are not requested
		                // again here.
		                if (MyApplication.getInstance().m_refreshSumHandler != null) {
		        			Message msg = new Message();
		        			msg.what = REFRESH_UPLOAD_NUMBER;
		        			MyApplication.getInstance().m_refreshSumHandler.sendMessage(msg);
		        		}
		                if (MyApplication.getInstance().m_refreshSuccessHandler != null) {
		        			Message msg = new Message();
		        			msg.what = REFRESH_UPLOAD_NUMBER;
		        			MyApplication.getInstance().m_refreshSuccessHandler.sendMessage(msg);
		        		}
		                if (MyApplication.getInstance().m_refreshFailHandler != null) {
		        			Message msg = new Message();
		        			msg.what = REFRESH_UPLOAD_NUMBER;
		        			MyApplication.getInstance().m_refreshFailHandler.sendMessage(msg);
		        		}
		                if (MyApplication.getInstance().m_refreshSendingHandler != null) {
		        			Message msg = new Message();
		        			msg.what = REFRESH_UPLOAD_NUMBER;
		        			MyApplication.getInstance().m_refreshSendingHandler.sendMessage(msg);
		        		}
		          }
			}
			});
			break;
		case R.id.seng_phone://编辑短信
			
			// Each tab case selects its TabHost index, colors only its own label red and logs an
			// analytics event named after the view.
			mTabHost.setCurrentTab(0);
			mEditTab.setTextColor(getResources().getColor(R.color.common_bg_red));
			mSumTab.setTextColor(getResources().getColor(R.color.common_bg_co));
			mSuccessTab.setTextColor(getResources().getColor(R.color.common_bg_co));
			mFailTab.setTextColor(getResources().getColor(R.color.common_bg_co));
			mSendingTab.setTextColor(getResources().getColor(R.color.common_bg_co));
			MobclickAgent.onEvent(this, "seng_phone");

			break;
		case R.id.seng_sum://短信总数
			mTabHost.setCurrentTab(1);
			mEditTab.setTextColor(getResources().getColor(R.color.common_bg_co));
			mSumTab.setTextColor(getResources().getColor(R.color.common_bg_red));
			mSuccessTab.setTextColor(getResources().getColor(R.color.common_bg_co));
			mFailTab.setTextColor(getResources().getColor(R.color.common_bg_co));
			mSendingTab.setTextColor(getResources().getColor(R.color.common_bg_co));
			MobclickAgent.onEvent(this, "seng_sum");
			
			break;
		case R.id.seng_ing_text://发送中
			mTabHost.setCurrentTab(2);
			mEditTab.setTextColor(getResources().getColor(R.color.common_bg_co));
			mSumTab.setTextColor(getResources().getColor(R.color.common_bg_co));
			mSuccessTab.setTextColor(getResources().getColor(R.color.common_bg_co));
			mFailTab.setTextColor(getResources().getColor(R.color.common_bg_co));
			mSendingTab.setTextColor(getResources().getColor(R.color.common_bg_red));
			MobclickAgent.onEvent(this, "seng_ing_text");

			break;
		case R.id.seng_succeed://成功数
			mTabHost.setCurrentTab(3);
			mEditTab.setTextColor(getResources().getColor(R.color.common_bg_co));
			mSumTab.setTextColor(getResources().getColor(R.color.common_bg_co));
			mSuccessTab.setTextColor(getResources().getColor(R.color.common_bg_red));
			mFailTab.setTextColor(getResources().getColor(R.color.common_bg_co));
			mSendingTab.setTextColor(getResources().getColor(R.color.common_bg_co));
			MobclickAgent.onEvent(this, "seng_succeed");

			break;
		case R.id.seng_defeated://失败数
			mTabHost.setCurrentTab(4);
			mEditTab.setTextColor(getResources().getColor(R.color.common_bg_co));
			mSumTab.setTextColor(getResources().getColor(R.color.common_bg_co));
			mSuccessTab.setTextColor(getResources().getColor(R.color.common_bg_co));
			mFailTab.setTextColor(getResources().getColor(R.color.common_bg_red));
			mSendingTab.setTextColor(getResources().getColor(R.color.common_bg_co));
			MobclickAgent.onEvent(this, "seng_defeated");

			break;
			
		case R.id.title_btn_upload:
			
			// Ignores a tap that comes too soon after the previous one, as judged by
			// Util.isFastDoubleClick.
			if(!Util.isFastDoubleClick()){
				
				// Only records in UPLOAD_STATE_WAIT are sent; an empty result shows a toast and
				// starts no request.
				dataList = mSmsDao.selectDataByUploadState(SmsScanDao.UPLOAD_STATE_WAIT);
				if (dataList.size() > 0) {
					mTaskRequestCode = requestUpLoad(dataList);
				} else {
					Toast.makeText(this, "没有需要上传的数据", Toast.LENGTH_LONG).show();
				}
				MobclickAgent.onEvent(this, "title_btn_upload");
			}
			
			break;
		default:
			break;
		}
	}
	
	/** 上传 */
	public LoadTextNetTask requestUpLoad(final List<EditSmsInfo> dataList) {
		// On success the listener marks the sent batch as uploaded, stores the new SMS balance and
		// refreshes the badge, then uploads the next waiting batch; the chain stops when no
		// waiting records remain or a request fails.
		AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener() {

			@Override
			public void onPostExecute(AsyncNetTask t, NetTaskResult result, Object tag) {
				// 取消加载中视图
				CustomProgress.dismissDialog();
				// Cleared at once so onDestroy doesn't cancel a task that has already finished.
				mTaskRequestCode = null;
				if (result.m_nResultCode == 0) {

					LoadTextResult mresult = (LoadTextResult) result;
					try {
						JSONObject jsonObj = new JSONObject(mresult.m_strContent);
						Logs.i("smsmain---", jsonObj + "--");
						int success = jsonObj.getInt("success");
						if (success == 0) {
							JSONObject data = jsonObj.getJSONObject("data");
							//返回短信数量   更新用户余额
							int smsCount = data.getInt("smsCount");
							// The balance returned by the server replaces the stored user SMS
							// count.
							MyApplication.getInstance().m_userInfo.m_userSmsCount = smsCount;
							
							// 修改状态为成功
							mSmsDao.updateUploadStatus(dataList, SmsScanDao.UPLOAD_STATE_SUCCESS);
							// 更新待上传数量
							refreshUploadNumber();
							/** 查询待上传的数据 */
							List<EditSmsInfo> list = mSmsDao.selectDataByUploadState(SmsScanDao.UPLOAD_STATE_WAIT);
							// 判断是否已经上传成功所有数据
							if (list.size() > 0) {
								// Each round reads the waiting records from the DAO again, so
								// records added during an upload are sent in a later round.
								mTaskRequestCode = requestUpLoad(list);
							} else {
								// With nothing left to send, the tab counts are reloaded for the
								// current working day.
								String startSubmitTime = MyApplication.getInstance().startTime + " 00:00:00";
							 	String endSubmitTime = MyApplication.getInstance().startTime + " 23:59:59";
								
								/**刷新各个发送状态的数量*/
								mTaskRequestGetSums = requestGetCount(startSubmitTime, endSubmitTime, "","", 1,10);
							}
						} else {
							String message = jsonObj.getString("message");
							String code = jsonObj.getString("code");
							// Code 100 leads to LoginActivity, 09001 shows a fixed message about
							// used-up free messages, and any other code shows the server message;
							// in all three cases the batch keeps its waiting state.
							if (code.equals("100")) {
								CommandTools.showToast(SenSmsMainActivity.this,message);
								Intent intent = new Intent(SenSmsMainActivity.this,LoginActivity.class);
								SenSmsMainActivity.this.startActivity(intent);
								
							} else if (code.equals("09001")) {
								CommandTools.showToast(SenSmsMainActivity.this,
										"免费短信已用完,请完善资料获取免费短信!");
							} else {
								CommandTools.showToast(SenSmsMainActivity.this,message);
							}
						}
					} catch (JSONException e) {
						Util.showJsonParseErrorMessage(SenSmsMainActivity.this);
						e.printStackTrace();
					}
				} else {
					Util.showNetErrorMessage(SenSmsMainActivity.this, result.m_nResultCode);
				}
			}

		};
		// 加载显示中视图
		CustomProgress.showDialog(this, "", false,null);
		// The dialog shown just before is dismissed first thing in the listener.
		return SmsService.uploadData(dataList, listener,null);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the upload and count tasks still held when the activity goes away.
		if (mTaskRequestCode != null) 
		{
			mTaskRequestCode.cancel(true);
			mTaskRequestCode = null;
		}
		if (mTaskRequestGetSums != null) 
		{
			mTaskRequestGetSums.cancel(true);
			mTaskRequestGetSums = null;
		}
	}

	/**
	 * Shows the calendar button in place of the upload button; needs initView to have run, since
	 * these static views are set there.
	 */
	public static void changeCalend(){
		mUploadLayout.setVisibility(View.GONE);
		mCalendFl.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Reverse of changeCalend: upload button visible, calendar hidden.
	 */
	public static void changeUpload(){
		mUploadLayout.setVisibility(View.VISIBLE);
		mCalendFl.setVisibility(View.GONE);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves global state so onCreate or onRestoreInstanceState can bring it back.
		GlobalInstanceStateHelper.saveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores global state and then runs initView again, which rebuilds the tabs, resets the
		// working day to today and starts a new count request.
		GlobalInstanceStateHelper.restoreInstanceState(this, savedInstanceState);
		initView();
	}
}
