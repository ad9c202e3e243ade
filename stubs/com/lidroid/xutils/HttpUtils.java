/*
 * Replacement for the xUtils HTTP client (com.lidroid.xutils, not served by any registry), with the
 * members the app calls: send() makes the request for real on a background thread (HttpURLConnection)
 * with the params' headers and body, and calls the callback back on the main thread with the body
 * text, or with the failure.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpUtils {

	private static final Handler s_mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Returns nothing, unlike xUtils, whose send hands back an HttpHandler that can cancel the
	 * request.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				String body = null;
				HttpException error = null;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod(method.name());
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					if (params != null) {
						for (Map.Entry<String, String> h : params.getHeaders().entrySet())
							conn.setRequestProperty(h.getKey(), h.getValue());
						if (params.getBodyEntity() != null) {
							conn.setDoOutput(true);
							OutputStream os = conn.getOutputStream();
							params.getBodyEntity().writeTo(os);
							os.close();
						}
					}
					int code = conn.getResponseCode();
					// Any status but 200 counts as a failure here, while xUtils takes every status
					// below 300 as a success.
					if (code != HttpURLConnection.HTTP_OK) {
						error = new HttpException(code + " " + conn.getResponseMessage());
					} else {
						InputStream is = conn.getInputStream();
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						int n;
						while ((n = is.read(buf)) != -1)
							bos.write(buf, 0, n);
						is.close();
						body = bos.toString("UTF-8");
					}
				} catch (Exception e) {
					error = new HttpException(String.valueOf(e));
				} finally {
					if (conn != null)
						conn.disconnect();
				}
				final String result = body;
				final HttpException failure = error;
				s_mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (failure != null)
							callBack.onFailure(failure, failure.getMessage());
						else
							callBack.onSuccess(new ResponseInfo<T>((T) result));
					}
				});
			}
		}).start();
	}
}
