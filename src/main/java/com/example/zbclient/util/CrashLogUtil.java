/*
 * Packs a crash title and body into a JSON object and POSTs it as UTF-8 to the server's crash-log
 * endpoint, then logs the HTTP status. Every failure is caught and logged, never thrown, and the
 * connection is released in every case.
 */
package com.example.zbclient.util;

import com.example.zbclient.net.HttpClientManager;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把崩溃日志发送到服务器（在调用者的线程中同步发送）
 */
public class CrashLogUtil {

	public static void send_log(String title, String body) {
		HttpURLConnection conn = null;
		try {
			JSONObject jo = new JSONObject();
			jo.put("title", title);
			jo.put("content", body);
			conn = HttpClientManager.openConnection(new URL(Constant.FormalURL + "app/crashlog.htm"));
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
			OutputStream os = conn.getOutputStream();
			os.write(jo.toString().getBytes("UTF-8"));
			os.close();
			// Reading the status code sends the request and waits for the reply.
			Logs.i("crash", "send_log: " + conn.getResponseCode());
		} catch (Exception e) {
			Logs.e("crash", "send_log: " + e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
