/*
 * Turns a Volley error into a prompt string by testing its type in order: timeout, no connection,
 * server error, and a generic network message for anything else.
 */
package com.exam.net;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * 把 Volley 错误转成提示文字
 */
public class VolleyErrorHelper {

	public static String getMessage(VolleyError error, Context context) {
		if (error instanceof TimeoutError)
			return "连接服务器超时，请稍后重试";
		if (error instanceof NoConnectionError)
			return "无法连接服务器，请检查网络设置";
		if (error instanceof ServerError) {
			NetworkResponse response = error.networkResponse;
			// The status code is appended only when the error carries a response, so a 500 reply
			// gives 服务器错误(500) and a missing response gives plain 服务器错误.
			return "服务器错误" + (response != null ? "(" + response.statusCode + ")" : "");
		}
		return "网络异常，请稍后重试";
	}
}
