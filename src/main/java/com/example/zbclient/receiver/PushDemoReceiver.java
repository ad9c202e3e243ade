/*
 * Handles push broadcasts by switching on the integer action extra: action 10002 stores the client
 * id, and action 10001 decodes the payload bytes as text. Payloads that mention an update key go
 * to update, which compares the pushed version with the installed one and either hands a
 * PushUpgrade to MyApplication.pushHandler or posts a system notification. Other payloads are
 * parsed as JSON only while a token is set, and their bizCode either opens a re-login dialog or
 * sets the verifyStatus field on the shared user info.
 */
package com.example.zbclient.receiver;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.example.zbclient.LoginActivity;
import com.example.zbclient.MyApplication;
import com.example.zbclient.R;
import com.example.zbclient.SplashActivity;
import com.example.zbclient.data.PushUpgrade;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.LoginUtil;
import com.example.zbclient.util.NotificationHelper;
import com.example.zbclient.util.SharedPreferencesUtils;
import com.example.zbclient.view.CustomProgress;
import com.example.zbclient.view.SingleLoginDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName: PushDemoReceiver
 * @Description: 个推接收信息
 */
public class PushDemoReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Any action other than 10001 and 10002 is ignored.
		switch (bundle.getInt("action")) {
		case 10001:
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null)
			{
				// The bytes are decoded with the platform default charset.
				String data = new String(payload);
				// 版本升级 {remark,title,url,update,alert}
				if (data.contains("\"update\"")) {
					update(context, data);
					// Upgrade payloads stop here, so they are handled even when no user token is
					// set.
					break;
				}
				// Business messages are parsed only while a user token is present; an empty or
				// null token just logs.
				if (!"".equals(MyApplication.getInstance().m_userInfo.token) && null != MyApplication.getInstance().m_userInfo.token) 
				{
					try {
						// getString throws if any of the six keys is missing, so a payload that
						// lacks one posts no notification and changes no state.
						JSONObject jsonObject = new JSONObject(data);
						String msgId = jsonObject.getString("msgId");
						String showType = jsonObject.getString("showType");
						String title = jsonObject.getString("title");
						String content = jsonObject.getString("content");
						String bizCode = jsonObject.getString("bizCode");
						String bizId = jsonObject.getString("bizId");
						NotificationHelper.addNewOrderNotify(context,title,content);

						if (bizCode.equals("101"))
						{
							//单点登录
							CustomProgress.dismissDialog();
							SingleLoginDialog.showMyDialog(CommandTools.getGlobalActivity(), new SingleLoginDialog.ResultCallback()
							{
								@Override
								public void callback(boolean result)
								{
									// Clearing the token first means pushes that arrive while the
									// token stays empty are logged and skipped; the stored login
									// name and password are then reused for a fresh login.
									MyApplication.getInstance().m_userInfo.token = "";
									String username = (String)SharedPreferencesUtils.getParam(MyApplication.getInstance(),"login_name", "");
									String pwd = (String)SharedPreferencesUtils.getParam(MyApplication.getInstance(),"login_psd", "");
									LoginUtil.login(CommandTools.getGlobalActivity(), username,pwd,false,null);
								}
							});
						}
						else if (bizCode.equals("501"))
						{
							// verifyStatus 3 is the value ManagerAddSiteActivity checks when it is
							// created, to load the previous audit result.
							MyApplication.getInstance().m_userInfo.verifyStatus = 2;
						}
						else if (bizCode.equals("502"))
						{
							MyApplication.getInstance().m_userInfo.verifyStatus = 3;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else
				{
					Log.i("devlog===", "token为空，没有登录token为空，没有登录");
				}
			}
			break;

		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			// Overwrites any earlier client id held on the application instance.
			MyApplication.getInstance().m_strPushMessageClientId = cid;
			break;
		default:
			break;
		}
	}

	/**
	 * Parses an upgrade payload and acts only if its new_ver is above the installed version code.
	 * Every field starts empty or zero, so a parse failure keeps whatever was read before it. If
	 * update fails, new_ver stays 0 and nothing happens; if only alert fails, the notification
	 * gets empty text. Example: installed 5 and pushed new_ver 7 gives 5 < 7, so the upgrade is
	 * delivered.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressLint("NewApi")
	public void update(Context context, String message) {
		PushUpgrade upgrade = new PushUpgrade();
		if (!TextUtils.isEmpty(message)) {
			int versionCode = CommandTools.getVersion(context); //获取包的版本号
			String remark=""; //版本备注
			String title =""; //版本标题
			String url =""; //版本下载地址
			int new_ver = 0;//最新的版本
			String be_force = ""; //是否强制更新
			String alertTitle="";
			String alertText="";
			String alertTicker="" ;
			try {
				JSONObject jsonObject = new JSONObject(message);
				remark = jsonObject.getString("remark");
				title = jsonObject.getString("title");
				url = jsonObject.getString("url");

				JSONObject update = jsonObject.getJSONObject("update");
				new_ver = update.getInt("new_ver");
				be_force = update.getString("be_force");

				JSONObject alert = jsonObject.getJSONObject("alert");
				alertTitle = alert.getString("alertTitle");
				alertText = alert.getString("alertText");
				alertTicker = alert.getString("alertTicker");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (versionCode < new_ver) {
				Handler handler = MyApplication.pushHandler;
				upgrade.setLs_current_vername(versionCode+"");
				upgrade.setNew_ver(new_ver+"");
				upgrade.setBe_force(be_force);
				upgrade.setTitle(title);
				upgrade.setUrl(url);
				upgrade.setRemark(remark);

				try {
						// Reads the package of the top activity in the most recent task. If the
						// app is in front, the upgrade goes to pushHandler as message what 3 to be
						// handled inside the app; otherwise it becomes a notification.
						ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
						ActivityManager.RunningTaskInfo info = manager.getRunningTasks(1).get(0);  
						ComponentName cn = info.topActivity;  
						String packageName = cn.getPackageName();
						if (packageName.contains("com.example.zbclient") && packageName != null)
						{
							Message msg = new Message();
							msg.obj = upgrade;
							msg.what = 3;
							handler.sendMessage(msg);
						}
						else
						{
							// Tapping the notification opens LoginActivity when no password is
							// saved and SplashActivity otherwise, and the intent carries the
							// PushUpgrade under the pushUpgrade key.
							String pass = SharedPreferencesUtils.getParam(MyApplication.baseActivity, "login_psd", "").toString();
							NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
							Intent notificationIntent = null; 
							if (TextUtils.isEmpty(pass)) {
								notificationIntent = new Intent(context, LoginActivity.class);
							} else {
								notificationIntent = new Intent(context, SplashActivity.class);
							}
							Bundle bn = new Bundle();
							bn.putSerializable("pushUpgrade", upgrade);
							notificationIntent.putExtras(bn);
							// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request
							// code 0, so the extras delivered are always those of the newest
							// upgrade.
							PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,PendingIntent.FLAG_CANCEL_CURRENT);

							Notification notification =  new Notification.Builder(context).setContentTitle(alertTitle).setContentText(alertText).
									setTicker(alertTicker).setSmallIcon(R.drawable.app_logo)
									.setContentIntent(contentIntent).build();

							notification.sound=Uri.parse("android.resource://"+context.getPackageName()+"/"+R.raw.bdspeech_recognition_success);
							notification.flags |= Notification.FLAG_AUTO_CANCEL;

							// The notification id is the byte sum of the three alert strings, so a
							// repeat of the same alert replaces its earlier notification instead
							// of stacking.
							nm.notify(getCnASCII(alertTitle+alertText+alertTicker),notification);
						}
				} catch (Exception e) {
					// Any failure in the foreground check, such as an empty task list, falls back
					// to the same notification path as the background case.
					Object savedPwd = SharedPreferencesUtils.getParam(MyApplication.baseActivity, "login_psd", "");
					String pass = "";
					if (savedPwd != null) {
						pass = savedPwd.toString();
					}
					NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					Intent notificationIntent = null; 
					if (TextUtils.isEmpty(pass)) {
						notificationIntent = new Intent(context, LoginActivity.class);
					} else {
						notificationIntent = new Intent(context, SplashActivity.class);
					}
					Bundle bn = new Bundle();
					bn.putSerializable("pushUpgrade", upgrade);
					notificationIntent.putExtras(bn);
					PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,PendingIntent.FLAG_CANCEL_CURRENT);

					Notification notification =  new Notification.Builder(context).setContentTitle(alertTitle).setContentText(alertText).
							setTicker(alertTicker).setSmallIcon(R.drawable.app_logo)
							.setContentIntent(contentIntent).build();

					notification.sound=Uri.parse("android.resource://"+context.getPackageName()+"/"+R.raw.bdspeech_recognition_success);
					notification.flags |= Notification.FLAG_AUTO_CANCEL;

					nm.notify(getCnASCII(alertTitle+alertText+alertTicker),notification);
				}
			}
		}

	}
	/**
	 * @MethodName : getCnASCII
	 * @Description : 将中文转换成数字
	 * @param cnStr 中文
	 * @return int
	 */
	public int getCnASCII(String cnStr) {
		// Sums the unsigned values of the default-charset bytes; for example "AB" gives 65 + 66 =
		// 131. Different strings can share a sum, and the & 0xFF keeps bytes above 127 positive.
		byte[] bGBK = cnStr.getBytes();
		int add = 0;  
		for (int i = 0; i < bGBK.length; i++) {
			add += bGBK[i] & 0xFF;
		}
		return add;
	}
}
