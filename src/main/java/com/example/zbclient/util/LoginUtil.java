/*
 * Runs the login request and sends the user on afterwards. login posts the name, the password, the
 * push client id and the device id without a token, and shows a progress dialog. The reply's user
 * data goes into the shared UserInfo. The optional callback then runs. On success MainActivity
 * opens and the caller finishes. Any failure outside LoginActivity leads to the login screen. On
 * LoginActivity a failure only shows a message, so the user can try again there.
 */
package com.example.zbclient.util;

import android.app.Activity;
import android.content.Intent;

import com.example.zbclient.LoginActivity;
import com.example.zbclient.MainActivity;
import com.example.zbclient.MyApplication;
import com.example.zbclient.data.UserInfo;
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextResult;
import com.example.zbclient.net.NetTaskResult;
import com.example.zbclient.net.NetTaskUtil;
import com.example.zbclient.view.CustomProgress;

import org.json.JSONObject;

/**
 * 登录：成功后保存用户信息，打开主界面并关闭调用者
 */
public class LoginUtil {

	/**
	 * @param autoLogin 启动时用保存的账号自动登录
	 * @param callback 可为 null，登录结束后回调（code "0" 为成功）
	 */
	public static void login(final Activity activity, String userName, String password, final boolean autoLogin,
			final RequestUtil.RequestCallback callback) {
		// 不在登录界面时（启动、注册后），没有账号或登录失败都转到登录界面
		if (!(activity instanceof LoginActivity) && (userName == null || userName.isEmpty() || password == null || password.isEmpty())) {
			toLogin(activity);
			return;
		}
		JSONObject jo = new JSONObject();
		try {
			jo.put("userName", userName);
			jo.put("accountPwd", password);
			jo.put("clientId", MyApplication.getInstance().m_strPushMessageClientId);
			jo.put("imei", CommandTools.getDeviceId(activity));
		} catch (Exception e) {
			e.printStackTrace();
		}
		CustomProgress.showDialog(activity, "正在登录", false, null);
		NetTaskUtil.makeTextNetTask(Constant.FormalURL + "user/login.htm", jo.toString(), false,
				new AsyncNetTask.OnPostExecuteListener() {
					@Override
					public void onPostExecute(AsyncNetTask task, NetTaskResult result, Object tag) {
						CustomProgress.dismissDialog();
						// On a network error code stays "-1" and message and res stay null, so the
						// callback still gets a result.
						String code = "-1";
						String message = null;
						JSONObject res = null;
						if (result.m_nResultCode != 0) {
							Util.showNetErrorMessage(activity, result.m_nResultCode);
						} else {
							try {
								res = new JSONObject(((LoadTextResult) result).m_strContent);
								// success is turned into a string, so 0 becomes "0", the value the
								// check after the callback compares against.
								code = res.getInt("success") + "";
								message = res.getString("message");
								// saveUser throws when token or phone is missing; the catch then
								// sets code back to "-1", so the callback sees a failure even
								// though res is set.
								if (res.getInt("success") == 0)
									saveUser(res.getJSONObject("data"));
								else
									CommandTools.showToast(activity, message);
							} catch (Exception e) {
								code = "-1";
								Util.showJsonParseErrorMessage(activity);
							}
						}
						// The callback runs before any navigation, while the activity is not yet
						// finished.
						if (callback != null)
							callback.callback(code, message, res);
						if (code.equals("0")) {
							activity.startActivity(new Intent(activity, MainActivity.class));
							activity.finish();
						} else if (!(activity instanceof LoginActivity)) {
							toLogin(activity);
						}
					}
				}, null);
	}

	/**
	 * Copies the login data into the shared UserInfo. token and phone are required; the other
	 * fields become empty text or 0 when absent.
	 */
	private static void saveUser(JSONObject data) throws Exception {
		UserInfo user = MyApplication.getInstance().m_userInfo;
		user.token = data.getString("token");
		user.m_strUserPhone = data.getString("phone");
		user.m_strUserName = data.optString("realName");
		user.m_strUserNo = data.optString("userNo");
		user.m_strUserId = data.optString("userId");
		user.beSupervisor = data.optInt("beSupervisor");
		user.packetModeSelf = data.optInt("packetModeSelf");
		user.packetModeMgr = data.optInt("packetModeMgr");
		user.firstLogin = data.optInt("firstLogin");
		user.m_userSmsCount = data.optInt("smsCount");
		// same states as the profile screen (PersonageMessage)
		switch (data.optInt("verifyStatus")) {
		case 0:
			user.verifyStatus = 0;
			user.verifyMsg = "资料未完善";
			break;
		case 1:
			user.verifyStatus = 1;
			user.verifyMsg = "审核中";
			break;
		case 2:
			user.verifyStatus = 2;
			user.verifyMsg = "审核通过";
			break;
		// Any status other than 0, 1 or 2 counts as failed, e.g. 5 maps to 3.
		default:
			user.verifyStatus = 3;
			user.verifyMsg = "审核失败";
			break;
		}
	}

	/**
	 * Finishing the caller keeps it from staying under the login screen.
	 */
	private static void toLogin(Activity activity) {
		activity.startActivity(new Intent(activity, LoginActivity.class));
		activity.finish();
	}
}
