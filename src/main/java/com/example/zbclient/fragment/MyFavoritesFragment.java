/*
 * Settings screen reached from the side menu. initView binds the widgets and reflects the saved
 * location_add and new_message switches and the user's packetModeSelf flag. initData reads the
 * notification count and the timer interval from two private preference files. onClick flips
 * switches and writes them back, and steps the count and timer by 5 between off and 50, restarting
 * uploadServiceTime whenever the timer changes. Logout posts to the server and clears local state
 * without waiting for the reply, while the calling-mode switch changes only after the server
 * confirms.
 */
package com.example.zbclient.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.FeedbackActivity;
import com.example.zbclient.MyApplication;
import com.example.zbclient.R;
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextResult;
import com.example.zbclient.net.NetTaskResult;
import com.example.zbclient.service.UserService;
import com.example.zbclient.service.uploadServiceTime;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.Logs;
import com.example.zbclient.util.RequestUtilNet;
import com.example.zbclient.util.SharedPreferencesUtils;
import com.example.zbclient.util.Util;
import com.example.zbclient.view.CustomProgress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 侧滑的设置页面
 * */
public class MyFavoritesFragment extends BaseActivity implements
		View.OnClickListener {
	// 标题栏返回按钮
	private ImageView mTitleBack;
	/**
	 * Hidden in initView so that only the title-bar back button shows.
	 */
	private ImageView mLeftCommonBack;

	// location_add开关
	private ImageView mIncrement;

	// 群发短信
	private ImageView mCrowd;

	// 用于右边的群发短信的提示
	private TextView tvTips;

	private MyApplication myApp;

	/**
	 * Bound in initData to the SetData preference file, which holds the notification count.
	 */
	private SharedPreferences sharedPreferences;

	// 推送消息
	private ImageView mPushMessage;

	// 关于
	private RelativeLayout mAboutLayout;

	// 反馈
	private RelativeLayout layoutFeedBack;

	// 通知栏的减
	private ImageView mSubtractSmsStrip;

	// 通知栏的加
	private ImageView mAddSmsStrip;

	// 定时器的减
	private ImageView mSubtractSmsTime;

	// 定时器的加
	private ImageView mAddSmsTime;

	// 通知栏的设置
	private TextView mSetSmsStrip;

	// 定时器的时间
	private TextView mSetSmsTime;

	// 退出登录按钮
	private TextView mQuit;

	// 这个根据状态改变开启关闭，那一块的显示
	private String strStackAdd;

	/**
	 * In-memory copy of the saved new_message flag; the push switch reads and flips this instead
	 * of re-reading preferences.
	 */
	private String strNewMsg;

	// 上下文环境
	private Context mContext;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.side_slip_set, MyFavoritesFragment.this);
		mContext = MyFavoritesFragment.this;
		myApp = MyApplication.getInstance();
		MyApplication.getInstance().addActivity(this);

		hideUploadBtn();
		setTitle("设置");
		initView();
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public void initView() {
		// 退出登录
		mQuit = (TextView) findViewById(R.id.quit);

		mTitleBack = (ImageView) findViewById(R.id.title_back);
		mLeftCommonBack = (ImageView) findViewById(R.id.left_common_back);

		// location_add开关
		mIncrement = (ImageView) findViewById(R.id.Increment);

		// 推送消息
		mPushMessage = (ImageView) findViewById(R.id.push_message);

		// 关于
		mAboutLayout = (RelativeLayout) findViewById(R.id.about_layout);

		// 通知栏
		mSubtractSmsStrip = (ImageView) findViewById(R.id.subtract_sms_strip);
		mAddSmsStrip = (ImageView) findViewById(R.id.add_sms_strip);

		// 定时器
		mSubtractSmsTime = (ImageView) findViewById(R.id.subtract_sms_time);
		mAddSmsTime = (ImageView) findViewById(R.id.add_sms_time);

		mCrowd = (ImageView) findViewById(R.id.crowd);
		mCrowd.setOnClickListener(this);
		//主叫显示
		tvTips = (TextView) findViewById(R.id.tv_crowed_tips);
		// 意见反馈
		layoutFeedBack = (RelativeLayout) findViewById(R.id.layoutFeedBack);
		
		// 通知栏的设置
		mSetSmsStrip = (TextView) findViewById(R.id.set_sms_strip);
		mSetSmsTime = (TextView) findViewById(R.id.set_sms_time);
		//主叫显示的字体显示颜色根据权限
		if(myApp.m_userInfo.packetModeMgr!=1){
			tvTips.setTextColor(getResources().getColor(R.color.gray));
		}
		
		// 设置版本号
		String version = CommandTools.getVersionName(this);
		TextView tv_version=(TextView)findViewById(R.id.side_setting_version);
		tv_version.setText(version);

		// 将标题栏不对应的进行隐藏
		mTitleBack.setVisibility(View.VISIBLE);
		mLeftCommonBack.setVisibility(View.GONE);

		
		// 根据保存的location_add设置开关
		strStackAdd = SharedPreferencesUtils.getParam(mContext, "location_add",
				"0").toString();
		// Only the exact string "0" shows the off image; any other saved value counts as on.
		if (strStackAdd.equals("0")) {
			// 关闭状态
			mIncrement.setImageResource(R.drawable.switch_one);
		} else {
			mIncrement.setImageResource(R.drawable.switch_two);
		}

		// 主叫开关
		if (myApp.m_userInfo.packetModeSelf == 0) {
			// 关闭状态
			mCrowd.setImageResource(R.drawable.switch_one);
		} else {
			mCrowd.setImageResource(R.drawable.switch_two);
		}

		// Defaults to "1", so push messages count as on until the user turns them off.
		strNewMsg = SharedPreferencesUtils.getParam(mContext, "new_message",
				"1").toString();

		// 推送消息 根据字段值进行显示相对应的开关
		if (strNewMsg.equals("0")) {
			// 关闭状态
			mPushMessage.setImageResource(R.drawable.switch_one);
		} else {
			mPushMessage.setImageResource(R.drawable.switch_two);
		}

		mIncrement.setOnClickListener(this);
		mTitleBack.setOnClickListener(this);
		mPushMessage.setOnClickListener(this);
		mQuit.setOnClickListener(this);
		mAboutLayout.setOnClickListener(this);
		mSubtractSmsStrip.setOnClickListener(this);
		mAddSmsStrip.setOnClickListener(this);
		mSubtractSmsTime.setOnClickListener(this);
		mAddSmsTime.setOnClickListener(this);
		layoutFeedBack.setOnClickListener(this);
	}

	/**
	 * A value of 0 in either file is shown as 关. The plus and minus handlers later parse this
	 * label back, so the displayed text is the working state for both settings.
	 */
	@Override
	public void initData() {
		sharedPreferences = getSharedPreferences("SetData", Context.MODE_PRIVATE);
		// 通知栏个数的读取
		int mSmsStrip = sharedPreferences.getInt(
				"data", 0);
		if (mSmsStrip == 0) {
			mSetSmsStrip.setText("关");
		} else {
			mSetSmsStrip.setText(mSmsStrip + "");
		}

		// 定时器个数的读取

		int mSmsTime = getSharedPreferences("SetTime", Context.MODE_PRIVATE)
				.getInt("time", 0);
		if (mSmsTime == 0) {
			mSetSmsTime.setText("关");
		} else {
			mSetSmsTime.setText(mSmsTime + "");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.quit:// 退出登录
			exitApp();
			break;

		case R.id.title_back:// 返回头部按钮
			finish();
			break;

		case R.id.push_message:// 消息推送
			// The field, the image and the saved value are updated together, so the next click
			// reads the state just written.
			if (strNewMsg.equals("0")) {
				strNewMsg = "1";
				// 设置开关为打开状态
				mPushMessage.setImageResource(R.drawable.switch_two);
				// 更新数据后保存去
				SharedPreferencesUtils.setParam(mContext, "new_message", "1");
			} else {
				strNewMsg = "0";
				// 设置开关为关闭状态
				mPushMessage.setImageResource(R.drawable.switch_one);
				// 更新数据后保存去
				SharedPreferencesUtils.setParam(mContext, "new_message", "0");
			}
			break;
		case R.id.Increment:// location_add开关

			// Same flip-and-save pattern as the push switch, stored under location_add.
			if (strStackAdd.equals("0")) {
				strStackAdd = "1";
				// 设置开关为打开状态
				mIncrement.setImageResource(R.drawable.switch_two);
				// 更新数据后保存去
				SharedPreferencesUtils.setParam(mContext, "location_add", "1");
			} else {
				strStackAdd = "0";
				// 设置开关为关闭状态
				mIncrement.setImageResource(R.drawable.switch_one);
				// 更新数据后保存去
				SharedPreferencesUtils.setParam(mContext, "location_add", "0");
			}
			break;

		case R.id.subtract_sms_strip: // 通知条数
		case R.id.add_sms_strip:
			// The current count is read from the label, not from preferences; 关 stands for 0.
			String SmsStrip = mSetSmsStrip.getText().toString();
			// 通过判断字段进行逻辑上的处理
			switch (v.getId()) {
			// 通知条数的减
			case R.id.subtract_sms_strip:
				if (SmsStrip.equals("关")) {
					// 通知条数减小
					mSetSmsStrip.setText("关");
					mSubtractSmsStrip.setImageResource(R.drawable.subtract);
					mAddSmsStrip.setImageResource(R.drawable.add_open);
					Util.saveData(this, 0);
				} else {
					// Integer.valueOf throws NumberFormatException if the label is neither 关 nor a
					// number.
					int intValue = Integer.valueOf(SmsStrip);
					// A step down from 5 lands on 0, which is shown as 关 and saved as 0. For
					// example, "10" becomes "5" and saves 5, while "5" becomes 关 and saves 0.
					if (intValue - 5 == 0) {
						mSetSmsStrip.setText("关");
						mSubtractSmsStrip
								.setImageResource(R.drawable.subtract);
						Util.saveData(this, 0);
					} else {
						mAddSmsStrip.setImageResource(R.drawable.add_open);
						// 设置值最小到为0，即关闭状态
						mSetSmsStrip.setText((intValue - 5) + "");
						// 保存数据 在去
						Util.saveData(this, intValue - 5);
					}
				}
				break;

			// 通知条数的加
			case R.id.add_sms_strip:
				if (SmsStrip.equals("关")) {
					// 通知条数增大
					mSetSmsStrip.setText("5");
					mAddSmsStrip.setImageResource(R.drawable.add_open);
					mSubtractSmsStrip.setImageResource(R.drawable.subtract_close);
					Util.saveData(this, 5);
				} else {
					mAddSmsStrip.setImageResource(R.drawable.add_open);
					int intValue = Integer.valueOf(SmsStrip);
					// 50 is the ceiling: adding at 50 re-saves 50 and switches the add icon to its
					// limit image. For example, "45" becomes "50", saves 50 and swaps the icon on
					// the line below.
					if (SmsStrip.equals("50")) {
						mSetSmsStrip.setText("50");
						mAddSmsStrip.setImageResource(R.drawable.add);
						Util.saveData(this, 50);
					} else {
						// 通知条数增大
						mSetSmsStrip.setText((intValue + 5) + "");
						Util.saveData(this, intValue + 5);
						if (intValue + 5 == 50) {
							mAddSmsStrip.setImageResource(R.drawable.add);
						}
					}
				}
				break;
			}
			break;

		case R.id.subtract_sms_time: // 定时器时间
		case R.id.add_sms_time:

			// 显示的TextView的值的只
			String mSmsTime = mSetSmsTime.getText().toString();

			// 启动定时器
			Intent intent = new Intent(getApplicationContext(),
					uploadServiceTime.class);

			// 通过判断字段进行逻辑上的处理
			switch (v.getId()) {
			// Uses the same 5-step scheme as the count, but each change also drives
			// uploadServiceTime. Stepping to off stops the service, and any other new value stops
			// it and starts it again after the new interval is saved.
			case R.id.subtract_sms_time: // 定时器的减

				if (mSmsTime.equals("关")) {
					mSetSmsTime.setText("关");
					mAddSmsTime.setImageResource(R.drawable.add_open);
					mSubtractSmsTime.setImageResource(R.drawable.subtract);
					// 保存关闭状态
					Util.saveTime(this, 0);
					// 停止服务
					stopService(intent);
				} else {
					mAddSmsTime.setImageResource(R.drawable.add_open);
					int mSmsTimeInt = Integer.valueOf(mSmsTime);
					if (mSmsTimeInt - 5 == 0) {
						mSetSmsTime.setText("关");
						mSubtractSmsTime.setImageResource(R.drawable.subtract);
						// 保存关闭状态
						Util.saveTime(this, 0);
						// 停止服务
						stopService(intent);
					} else {
						mSetSmsTime.setText((mSmsTimeInt - 5) + "");
						// 保存递减5后的值
						Util.saveTime(this, mSmsTimeInt - 5);
						// 重启服务
						stopService(intent);
						startService(intent);
					}
				}
				break;
			case R.id.add_sms_time:// 定时器的加

				if (mSmsTime.equals("关")) {
					mSetSmsTime.setText("5");
					mAddSmsTime.setImageResource(R.drawable.add_open);
					mSubtractSmsTime.setImageResource(R.drawable.subtract_close);
					Util.saveTime(this, 5);
					// 启动服务
					stopService(intent);
					startService(intent);
				} else {
					mAddSmsTime.setImageResource(R.drawable.add_open);
					if (mSmsTime.equals("50")) {
						mSetSmsTime.setText("50");
						mAddSmsTime.setImageResource(R.drawable.add);
						Util.saveTime(this, 50);
						// 停止服务
						stopService(intent);
						// 开启服务
						startService(intent);
					} else {
						int mSmsTimeInt = Integer.valueOf(mSmsTime);
						mSetSmsTime.setText((mSmsTimeInt + 5) + "");
						Util.saveTime(this, mSmsTimeInt + 5);
						if (mSmsTimeInt + 5 == 50) {
							mAddSmsTime.setImageResource(R.drawable.add);
						}
						// 停止服务
						stopService(intent);
						// 开启服务
						startService(intent);
					}

				}
				break;
			}
			break;
		// 主叫号码
		case R.id.crowd:
			//已经开通权限者   进行操作
			if(myApp.m_userInfo.packetModeMgr==1){
				if(myApp.m_userInfo.packetModeSelf==0){
					updatepacketmodeself(1);
				}else{
					updatepacketmodeself(0);
				}
			}
			
			break;
		// 反馈意见
		case R.id.layoutFeedBack:
			Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
			startActivity(feedbackIntent);
			break;
		// 关于
		case R.id.about_layout:
			Intent aboutIntent = new Intent(this, AboutActivity.class);
			startActivity(aboutIntent);
			break;
		}
	}

	/**
	 * The local reset and the return to login run right after the request is posted, not in its
	 * callback, so they happen whether or not the server replies. The callback only dismisses the
	 * progress dialog and toasts the server's message.
	 */
	private void exitApp() {
		// The logout request body is an empty JSON object.
		JSONObject jsonObject = new JSONObject();
		String strUrl = "/user/loginout.htm";
		RequestUtilNet.postDataToken(this, strUrl, "正在退出程序", false,
				jsonObject, new RequestUtilNet.MyCallback() {

					@Override
					public void callback(JSONObject jsonObject) {
						try {
							CustomProgress.dismissDialog();
							CommandTools.showToast(null,
									jsonObject.getString("message"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		// 释放数据
		resetData();
		// 结束所有页面并回到登录页面
		MyApplication.getInstance().finishToLogin();
		
	}

	/**
	 * 释放数据设置数据
	 * */
	private void resetData() {
		// 清空登陆密码
		SharedPreferencesUtils.setParam(this, "login_psd", "");
		// 清空登录凭证（已登录才显示推送通知）
		MyApplication.getInstance().m_userInfo.token = "";
		// 清空模板
		Util.saveTemplate(mContext, "", "");
		// 清空短信介绍
		Util.saveExpress(mContext, "", "", "", "", "");
		// 取消单号锁定
		Util.saveLockBillCode(mContext, false);
		// 取消位置锁定
		Util.saveLockLocation(mContext, false);
		// 设置快递模拟发送短信
		Util.saveExpressType(mContext, false);
		//重置时间
		Util.saveTime(mContext, 0);
		// Clearing the saved interval alone would leave a running timer service; stopping it keeps
		// the service in line with the reset value of 0.
		stopService(new Intent(mContext, uploadServiceTime.class));
		//重置条数
		Util.saveData(mContext, 0);
		
	}
	
	
	/**
	 * 主叫模式开关
	 * @param opt
	 * */
	private void updatepacketmodeself(final int opt) {

		// A result code of 0 means the request went through, and the body's success field, where 0
		// means accepted, decides whether the switch flips. Both outcomes toast the server's
		// message, and the progress dialog is dismissed after every path, including parse and
		// network errors.
		AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener() {
			@Override
			public void onPostExecute(AsyncNetTask t, NetTaskResult result,
					Object tag) {
				if (result.m_nResultCode == 0) {
					// A successful result is treated as a LoadTextResult holding the raw response
					// text.
					LoadTextResult mresult = (LoadTextResult) result;

					try {
						JSONObject jsonObj = new JSONObject(mresult.m_strContent);
						 Logs.i("zd", jsonObj.toString()+"---");
						
						int success = jsonObj.getInt("success");
						// 请求成功
						if(success==0){
							String message = jsonObj.getString("message");
							CommandTools.showToast(mContext, message);
							// 切换主叫开关状态
							if(myApp.m_userInfo.packetModeSelf==0){
								myApp.m_userInfo.packetModeSelf=1;
								mCrowd.setImageResource(R.drawable.switch_two);
							}else{
								myApp.m_userInfo.packetModeSelf=0;
								mCrowd.setImageResource(R.drawable.switch_one);
								
							}
							
							
						}else{
							String message = jsonObj.getString("message");
							CommandTools.showToast(mContext, message);
							
						}

						
						
					} catch (JSONException e) {
						e.printStackTrace();
						Util.showJsonParseErrorMessage(mContext);
					}
				} else {
					Util.showNetErrorMessage(mContext, result.m_nResultCode);
				}

				CustomProgress.dismissDialog();

			}

		};

		// The blocking dialog opens before the request and closes at the end of the listener.
		CustomProgress.showDialog(mContext, "", false, null);
		UserService.updatepacketmodeself(opt, listener, null);
	}

}
