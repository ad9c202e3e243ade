/*
 * Uploads locally stored SMS records that are waiting to be sent, on a repeating timer. onStart
 * reads an interval in minutes from the "SetTime" preferences, where 0 falls back to 10, and
 * schedules a Timer with it. Each tick asks SmsScanDao for rows in the wait state and calls
 * requestUpLoad only when there are rows and no earlier upload is still pending. requestUpLoad
 * raises isUploading and hands the rows to SmsService.uploadData, and every branch of its listener
 * lowers the flag again. On success the listener marks exactly those rows as uploaded, stores the
 * server's SMS count and asks any registered screens to refresh.
 */
package com.example.zbclient.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Message;

import com.example.zbclient.EditSmsActivity;
import com.example.zbclient.LoginActivity;
import com.example.zbclient.MyApplication;
import com.example.zbclient.SenSmsMainActivity;
import com.example.zbclient.dao.SmsScanDao;
import com.example.zbclient.data.EditSmsInfo;
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextNetTask;
import com.example.zbclient.net.LoadTextResult;
import com.example.zbclient.net.NetTaskResult;
import com.example.zbclient.util.Logs;
import com.example.zbclient.util.Util;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [ 上传短信的Service]
 * 
 */
public class uploadServiceTime extends Service {

	/**
	 * Recreated on each onStart and shared by the timer task and the upload listener.
	 */
	private SmsScanDao mSmsDao;
	/**
	 * Replaced on every tick with the rows still in the wait state.
	 */
	public List<EditSmsInfo> mDataList;
	// 是否正在上传
	private boolean isUploading = false;
	private Timer timer;
	private int mSendSmsTime;
	private SharedPreferences sharedPreferences;

	public uploadServiceTime() {
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported: the service only runs when started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logs.i("devuser-----", "onCreate----------");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Logs.i("devuser-----", "onStart--------------------");
		mSmsDao = new SmsScanDao();
		sharedPreferences = getSharedPreferences("SetTime", Context.MODE_PRIVATE);
		mSendSmsTime = sharedPreferences.getInt("time", 0);
		// A stored 0, or no stored value, means the default of 10 minutes.
		if (mSendSmsTime == 0) {
			mSendSmsTime = 10;
		}
		Logs.i("devuser-----", new StringBuilder(String.valueOf(mSendSmsTime))
				.append("--------------------初始时间").toString());
		// Delay and period are both minutes × 60 × 1000 ms, e.g. 10 → 600000 ms. The period is
		// fixed here; later changes to "time" are not applied to this timer. A start while running
		// replaces the timer of the earlier start.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {

				// Refreshes the field only: the scheduled period does not change.
				mSendSmsTime = sharedPreferences.getInt("time", 0);
				if (mSendSmsTime == 0) {
					mSendSmsTime = 10;
				}
				mDataList = mSmsDao.selectDataByUploadState(SmsScanDao.UPLOAD_STATE_WAIT);
				if (mDataList.size() > 0) {
					Logs.i("devuser-----", new StringBuilder(String.valueOf(isUploading)).append("--------------------").append(mDataList.size()).toString());
					// While a reply is pending the tick does nothing, and the next tick queries
					// again.
					if (!isUploading) {
						requestUpLoad();
					}
					mSendSmsTime = sharedPreferences.getInt("time", 0);
					Logs.i("yym==", "上传数据");
				}
				Logs.i("devuser-----", "自动发送时间开始线程执行");
			}
		}, mSendSmsTime * 60 * 1000, mSendSmsTime * 60 * 1000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logs.i("devuser-----", "onDestroy--------------------");
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		System.gc();
	}

	/**
	 * [上传的请求方法]
	 */
	public LoadTextNetTask requestUpLoad() {
		// The rows sent now: a later tick reloads mDataList before the answer arrives.
		final List<EditSmsInfo> sentList = mDataList;
		AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener() {
			@Override
			public void onPostExecute(AsyncNetTask task, NetTaskResult result, Object param) {
				// Result code 0 means the request got a reply; any other code is shown as a
				// network error.
				if (result.m_nResultCode == 0) {
					LoadTextResult mresult = (LoadTextResult) result;
					try {
						JSONObject jsonObj = new JSONObject(mresult.m_strContent);
						Logs.i("devuser---", jsonObj + "--"); 
						// "success" 0 means the server accepted the rows; its "smsCount" replaces
						// the user's count.
						int success = jsonObj.getInt("success");
						if (success == 0) {
							JSONObject data = jsonObj.getJSONObject("data");
							int smsCount = data.getInt("smsCount");
							MyApplication.getInstance().m_userInfo.m_userSmsCount = smsCount;
							isUploading = false;
							// Uses sentList rather than mDataList, so rows read by a later tick
							// are not marked uploaded by mistake.
							mSmsDao.updateUploadStatus(sentList, SmsScanDao.UPLOAD_STATE_SUCCESS);// 更新本地数据

							// The handlers are null when their screens have not registered one, so
							// each message is sent only if present.
							if (MyApplication.getInstance().m_refreshUploadNumberHandler != null) {
								Message msgs = new Message();
								msgs.what = SenSmsMainActivity.REFRESH_UPLOAD_NUMBER;
								MyApplication.getInstance().m_refreshUploadNumberHandler.sendMessage(msgs);
							}

							if (MyApplication.getInstance().m_refreshWaitNumberHandler != null) {
								Message msg = new Message();
								msg.what = EditSmsActivity.REFRESH_WAIT_DATA;
								MyApplication.getInstance().m_refreshWaitNumberHandler.sendMessage(msg);
							}

						} else {
							isUploading = false;
							String strCode = jsonObj.getString("code");
							// Code "100" opens the login screen; other failure codes only clear
							// the flag.
							if (strCode.equals("100")) {
								Intent intent = new Intent(uploadServiceTime.this, LoginActivity.class);
								// 从Service启动Activity需要新的任务栈
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}

						}
					} catch (JSONException e) {
						isUploading = false;
						Util.showJsonParseErrorMessage(uploadServiceTime.this);
						e.printStackTrace();
					}
				} else {
					isUploading = false;
					Util.showNetErrorMessage(uploadServiceTime.this, result.m_nResultCode);
				}

			}
		};
		// Raised before the call so that a tick running during the request skips it.
		isUploading = true;
		return SmsService.uploadData(sentList, listener, null);
	}

}
