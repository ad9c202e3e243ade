/*
 * Shows the signed-in user's profile. initView binds the title, name, phone, store, count and
 * verification rows and their click handlers. initData fills the verification row from
 * MyApplication's cached user info and arms a one-shot profile request that fires on the first
 * layout pass. The response callback parses the JSON, writes userId, the supervisor flag and the
 * verification state back into the shared user info, keeps the store list and courier name for
 * later screens, and refreshes the views. Store and site navigation read that cached verification
 * status and stay closed while it is 0, and the pending-load flag survives recreation through the
 * saved-state bundle.
 */
package com.example.zbclient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.MyApplication;
import com.example.zbclient.R;
import com.example.zbclient.SchoolStoreActivity;
import com.example.zbclient.SiteActivity;
import com.example.zbclient.data.AxpsInfo;
import com.example.zbclient.data.Personage;
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextNetTask;
import com.example.zbclient.net.LoadTextResult;
import com.example.zbclient.net.NetTaskResult;
import com.example.zbclient.service.UserService;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.GlobalInstanceStateHelper;
import com.example.zbclient.util.Logs;
import com.example.zbclient.util.Util;
import com.example.zbclient.view.CustomProgress;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonageMessage extends BaseActivity implements View.OnClickListener {

	/**
	 * Handle to the profile request, kept so onDestroy can cancel it; it stays null until the
	 * first layout pass sends the request.
	 */
	private LoadTextNetTask mTaskRequestCode;
	private LinearLayout mFragFavortiesLayout;
	/**
	 * Set by initData and cleared by the layout listener right after it sends the request, so any
	 * number of layout passes issue one request; it is also saved and restored across recreation.
	 */
	private boolean m_bIsLoadingInitData;// 是否第一次请求数据

	private TextView mFragName, mFragPhone, mFragStoreName, mFragCollegeCount;
	private ImageView mTitleBack;
	private ImageView mLeftCommonBack;
	private RelativeLayout mUpdatePassWordBtn;

	private RelativeLayout mRlMenDian;
	// 实名认证字段
	private TextView tvStatus;
	private RelativeLayout layoutStatus;
	/**
	 * Store entries parsed from the last response's axps array; cleared at the start of each parse
	 * and handed to SchoolStoreActivity by mendian.
	 */
	private ArrayList<AxpsInfo> axpsInfos = new ArrayList<AxpsInfo>();
	/**
	 * Application instance captured at construction; its m_userInfo holds the verification state
	 * this screen reads and writes.
	 */
	private MyApplication myApp = MyApplication.getInstance();

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.frag_myfavorities, this);
		hideUploadBtn();
		setTitle("个人信息");
	}

	/**
	 * Courier company name from the response's ecs array, passed to SiteActivity; it stays empty
	 * until a response with at least one ecs entry arrives.
	 */
	private String expressCompanyName = "";
	public void initView() {
		mTitleBack = (ImageView) findViewById(R.id.title_back);
		mLeftCommonBack = (ImageView) findViewById(R.id.left_common_back);
		mFragName = (TextView) findViewById(R.id.frag_name);
		mFragPhone = (TextView) findViewById(R.id.frag_phone);
		mFragStoreName = (TextView) findViewById(R.id.frag_school);
		mFragCollegeCount = (TextView) findViewById(R.id.frag_store);
		mFragFavortiesLayout = (LinearLayout) findViewById(R.id.frag_myfavorties_ll);
		mRlMenDian = (RelativeLayout) findViewById(R.id.frag_myfavorities_ll_mendian);
		mUpdatePassWordBtn = (RelativeLayout) findViewById(R.id.update_password_layout);
		// 实名认证
		layoutStatus = (RelativeLayout) findViewById(R.id.layout_personal_verficy);
		tvStatus = (TextView) findViewById(R.id.personal_tv_status);
		// 为title标题的返回设定可见
		mTitleBack.setVisibility(View.VISIBLE);
		mLeftCommonBack.setVisibility(View.GONE);

		mUpdatePassWordBtn.setOnClickListener(this);
		mRlMenDian.setOnClickListener(this);
		mTitleBack.setOnClickListener(this);
	}

	public void initData() {
		m_bIsLoadingInitData = true;
		// 当view树的视图准备好时监听会被调用，此时再加载数据
		ViewTreeObserver vo = mFragFavortiesLayout.getViewTreeObserver();
		// A global layout listener fires on every layout pass, not once, and it stays registered;
		// the flag check inside lets only the first pass send the request.
		vo.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (m_bIsLoadingInitData) {
					mTaskRequestCode = requestUserInfo(MyApplication.getInstance().m_userInfo.m_strUserNo);
					m_bIsLoadingInitData = false;
				}
			}
		});

		// 实名认证
		tvStatus.setText(myApp.m_userInfo.verifyMsg);
		int status = myApp.m_userInfo.verifyStatus;
		// Statuses 1 (in review) and 2 (approved) lock the verification row; 0, 3 and any other
		// value leave it tappable.
		if(status == 1 || status == 2){
			layoutStatus.setClickable(false);
		}else{
			layoutStatus.setClickable(true);
		}
	}

	// 个人信息接口请求
	Personage personage = new Personage();

	/**
	 * Shows a non-cancelable progress dialog and starts the profile request, returning its task.
	 * The listener dismisses the dialog first, then checks the transport result code (0 is
	 * success) and the body's success field (0 is success). UserService.getUserMessage receives
	 * only the listener and a null tag, so userNo is not sent.
	 */
	private LoadTextNetTask requestUserInfo(String userNo) {

		AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener() {

			@Override
			public void onPostExecute(AsyncNetTask task, NetTaskResult result, Object tag) {
				CustomProgress.dismissDialog();
				if (result.m_nResultCode == 0) {
					LoadTextResult mresult = (LoadTextResult) result;
					try {
						axpsInfos.clear();
						JSONObject jsonObj = new JSONObject(mresult.m_strContent);
						// A missing success, message or code key throws JSONException, which shows
						// the parse-error message instead of updating any view.
						int res = jsonObj.getInt("success");
						String strRemark = jsonObj.getString("message");
						jsonObj.getString("code");
						Logs.v("zd", jsonObj.toString());
						// 个人信息数据处理
						if (res == 0) {
							MyApplication myapp = MyApplication.getInstance();
							JSONObject jsonObject = jsonObj.getJSONObject("data");
							// These getString calls discard their values but still throw when a
							// key is absent, so every listed key must be present for the views to
							// update.
							jsonObject.getString("userId");
							String userName = jsonObject.getString("realName");
							String phone = jsonObject.getString("phone");
							String icon = jsonObject.getString("icon");
							jsonObject.getString("beSupervisor");
							jsonObject.getString("userType");
							String location = jsonObject.getString("location");
							jsonObject.getString("storeId");
							String storeCode = jsonObject.getString("storeCode");
							String storeName = jsonObject.getString("storeName");
							jsonObject.getString("type");
							int verifyStatus = jsonObject.getInt("verifyStatus");
							jsonObject.getString("smsCount");
							// getInt also accepts a numeric string, so beSupervisor may arrive
							// either as a number or as digits in quotes.
							myapp.m_userInfo.beSupervisor = jsonObject.getInt("beSupervisor");
							
							//添加userId
							myapp.m_userInfo.m_strUserId = jsonObject.optString("userId");

							// 迈点信息处理
							axpsInfos.clear();
							// Each axps element becomes one AxpsInfo and needs all four keys; the
							// element count is shown in parentheses, e.g. three stores show "(3)".
							JSONArray axpss = jsonObject.getJSONArray("axps");
							for (int i = 0; i < axpss.length(); i++) {
								AxpsInfo a = new AxpsInfo();
								JSONObject axps = axpss.getJSONObject(i);
								a.stoAxpId = axps.getString("stoAxpId");
								a.stoAxpName = axps.getString("stoAxpName");
								a.collegeId = axps.getString("collegeId");
								a.collegeName = axps.getString("collegeName");

								axpsInfos.add(a);
							}
							
							JSONArray ecss = jsonObject.getJSONArray("ecs");
							// Each iteration overwrites expressCompanyName, so only the last ecs
							// entry's name is kept; an empty array leaves the previous value.
							for (int i = 0; i < ecss.length(); i++) {
								JSONObject ecs = ecss.getJSONObject(i);
								expressCompanyName = ecs.getString("expressCompanyName");
							}

							// The Personage fields supply the extras that intoSite sends to
							// SiteActivity.
							personage.userName = userName;
							personage.phone = phone;
							personage.icon = icon;
							personage.location = location;
							personage.storeCode = storeCode;
							personage.storeName = storeName;
							mFragName.setText(userName);
							mFragPhone.setText(phone);
							mFragStoreName.setText(storeName);
							mFragCollegeCount.setText("(" + axpss.length() + ")");

							// Each status branch returns, so exactly one state is stored and shown,
							// with the verification row tappable as in initData.
							if (verifyStatus == 0) {
								myapp.m_userInfo.verifyStatus = 0;
								myapp.m_userInfo.verifyMsg = "资料未完善";
								tvStatus.setText(myapp.m_userInfo.verifyMsg);
								layoutStatus.setClickable(true);
								// For status 0 the store count that was set just above is cleared
								// again.
								mFragCollegeCount.setText("");
								return;
							}
							if (verifyStatus == 1) {
								myapp.m_userInfo.verifyStatus = 1;
								myapp.m_userInfo.verifyMsg = "审核中";
								tvStatus.setText(myapp.m_userInfo.verifyMsg);
								layoutStatus.setClickable(false);
								return;
							}
							if (verifyStatus == 2) {
								myapp.m_userInfo.verifyStatus = 2;
								myapp.m_userInfo.verifyMsg = "审核通过";
								tvStatus.setText(myapp.m_userInfo.verifyMsg);
								layoutStatus.setClickable(false);
								return;
							}
							// Any status other than 0, 1 or 2 is stored as 3 (failed) and leaves
							// the row tappable.
							myapp.m_userInfo.verifyStatus = 3;
							myapp.m_userInfo.verifyMsg = "审核失败";
							tvStatus.setText(myapp.m_userInfo.verifyMsg);
							layoutStatus.setClickable(true);
						} else {
							// A server-side failure only shows its message; the views and the
							// cached user info stay as they were.
							CommandTools.showToast(mContext, strRemark);
						}
					} catch (JSONException e) {
						Util.showJsonParseErrorMessage(PersonageMessage.this);
						e.printStackTrace();
					}

				} else {
					// Transport failures report the numeric result code through the shared
					// network-error message.
					Util.showNetErrorMessage(PersonageMessage.this, result.m_nResultCode);
				}
			}
		};
		CustomProgress.showDialog(PersonageMessage.this, "个人信息获取中...", false, null);
		return UserService.getUserMessage(listener, null);

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Routes the back icon, the password row and the store row, the three views that initView
		// registers.
		switch (v.getId()) {

		case R.id.title_back:
			finish();
			break;

		case R.id.update_password_layout:
			intent = new Intent(PersonageMessage.this, UpdateUserPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.frag_myfavorities_ll_mendian:
			mendian(v);
			break;
		default:
			break;
		}
	}

	// 进入迈点(未认证没有权限)
	public void intoSite(View v) {
		// Status 0 (incomplete profile) blocks entry silently; every other status opens
		// SiteActivity with the store and courier data from the last successful response.
		if (myApp.m_userInfo.verifyStatus == 0) {
			// 不跳转
		} else {
			Intent intentSite = new Intent(this, SiteActivity.class);
			intentSite.putExtra("storeCode", personage.storeCode);
			intentSite.putExtra("storeName", personage.storeName);
			intentSite.putExtra("location", personage.location);
			intentSite.putExtra("expressCompanyName", expressCompanyName);
			startActivity(intentSite);
		}
	}

	// 进入学校完善信息
	public void compeleteMsg(View v) {
		// Finishes this screen after starting CompleteActivity, so going back from there does not
		// return here.
		Intent intentSchool = new Intent(this, CompleteActivity.class);
		startActivity(intentSchool);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the profile request if one was started and drops the reference; the field is
		// still null when no layout pass ever sent it.
		if (mTaskRequestCode != null) {
			mTaskRequestCode.cancel(true);
			mTaskRequestCode = null;
		}
	}

	// 进入店铺(未认证没有权限)
	public void mendian(View v) {
		MyApplication myApp = MyApplication.getInstance();
		// Same status-0 gate as intoSite, read from the same application user info.
		if (myApp.m_userInfo.verifyStatus == 0) {
			// 不跳转
		} else {
			Intent intentSchool = new Intent(this, SchoolStoreActivity.class);
			// The ArrayList goes in as a Serializable extra carrying the current store list.
			intentSchool.putExtra("data", axpsInfos);
			startActivity(intentSchool);
		}
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Global state is saved alongside the pending-load flag, and onRestoreInstanceState
		// restores both in the same order.
		GlobalInstanceStateHelper.saveInstanceState(outState);
		outState.putBoolean("m_bIsLoadingInitData", m_bIsLoadingInitData);
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		GlobalInstanceStateHelper.restoreInstanceState(this, savedInstanceState);
		// A recreated screen starts empty, so the load initData has just asked for stays pending.
		m_bIsLoadingInitData = m_bIsLoadingInitData || savedInstanceState.getBoolean("m_bIsLoadingInitData");
	}
}
