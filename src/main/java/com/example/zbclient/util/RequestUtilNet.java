/*
 * Shared POST helper for screens that want only successful replies. post checks connectivity, may
 * show a progress dialog, and sends the JSON body. In the callback it checks the reply in order:
 * network error, unparsable text, expired token, then server refusal. Only a reply that passes all
 * four checks reaches the caller's callback.
 */
package com.example.zbclient.util;

import android.content.Context;

import com.example.zbclient.MyApplication;
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextResult;
import com.example.zbclient.net.NetTaskResult;
import com.example.zbclient.net.NetTaskUtil;
import com.example.zbclient.view.CustomProgress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs a JSON body to Constant.FormalURL + path and hands the parsed reply to a callback.
 * postData sends no login token (registration screens), postDataToken sends it.
 */
public class RequestUtilNet {

	public interface MyCallback {
		void callback(JSONObject jsonObject);
	}

	public static void postData(Context context, String path, String title, boolean showDialog,
			JSONObject jsonObject, MyCallback callback) {
		post(context, path, title, showDialog, jsonObject, false, callback);
	}

	public static void postDataToken(Context context, String path, String title, boolean showDialog,
			JSONObject jsonObject, MyCallback callback) {
		post(context, path, title, showDialog, jsonObject, true, callback);
	}

	private static void post(final Context context, String path, String title, final boolean showDialog,
			JSONObject jsonObject, boolean sendToken, final MyCallback callback) {
		// When offline no request is made and no callback runs; any open dialog is closed first.
		if (!MyApplication.getInstance().isNetConnected) {
			CustomProgress.dismissDialog();
			CommandTools.showToast(MyApplication.getInstance(), "网络异常，请检查网络设置");
			return;
		}
		if (showDialog) {
			CustomProgress.showDialog(context, title, false, null);
		}
		Logs.i("upload", Constant.FormalURL + path);
		AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener() {
			@Override
			public void onPostExecute(AsyncNetTask task, NetTaskResult result, Object tag) {
				// The dialog closes before any message, so it never stays open after a failure.
				if (showDialog) {
					CustomProgress.dismissDialog();
				}
				if (result.m_nResultCode != 0) {
					Util.showNetErrorMessage(context, result.m_nResultCode);
					return;
				}
				JSONObject reply;
				try {
					reply = new JSONObject(((LoadTextResult) result).m_strContent);
				} catch (JSONException e) {
					Util.showJsonParseErrorMessage(context);
					return;
				}
				// code "100": the token is no longer valid, so the user logs in again
				if ("100".equals(reply.optString("code"))) {
					CommandTools.showToast(null, reply.optString("message"));
					MyApplication.getInstance().finishToLogin();
					return;
				}
				// the callers' callbacks handle a success; a refusal shows the server's message
				if (reply.optInt("success", -1) != 0) {
					CommandTools.showToast(context, reply.optString("message"));
					return;
				}
				if (callback != null) {
					callback.callback(reply);
				}
			}
		};
		// jsonObject must not be null, because its text is the request body.
		NetTaskUtil.makeTextNetTask(Constant.FormalURL + path, jsonObject.toString(), sendToken,
				listener, null);
	}
}
