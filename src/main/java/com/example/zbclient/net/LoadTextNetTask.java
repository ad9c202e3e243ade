/*
 * POSTs a JSON body and reads the whole response as UTF-8 text, on the background thread that
 * AsyncNetTask starts. The outcome is encoded in LoadTextResult: code 0 with the content on HTTP
 * 200, the HTTP status for any other response, and -1 for any exception.
 */
package com.example.zbclient.net;

import com.example.zbclient.MyApplication;
import com.example.zbclient.util.Logs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 以 POST 方式发送 JSON 文本并读取文本响应
 */
public class LoadTextNetTask extends AsyncNetTask {

	private final String m_strUrl;
	private final String m_strBody;
	/** the login token when the request is made (null: none is sent) */
	private final String m_strToken;

	public LoadTextNetTask(String url, String body, boolean sendToken, OnPostExecuteListener listener, Object tag) {
		super(listener, tag);
		m_strUrl = url;
		m_strBody = body;
		// The token is read when the task is built, on the caller's thread, so a later change to
		// the user info does not affect this request.
		m_strToken = sendToken ? MyApplication.getInstance().m_userInfo.token : null;
	}

	@Override
	protected NetTaskResult doInBackground() {
		LoadTextResult result = new LoadTextResult();
		HttpURLConnection conn = null;
		try {
			Logs.i("upload", m_strUrl + " " + m_strBody);
			conn = HttpClientManager.openConnection(new URL(m_strUrl));
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(NetSettings.CONNECT_TIMEOUT);
			conn.setReadTimeout(NetSettings.READ_TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
			// The token header is added only when sendToken was true.
			if (m_strToken != null)
				conn.setRequestProperty("token", m_strToken);
			OutputStream os = conn.getOutputStream();
			// A null body sends an empty request body instead of failing.
			os.write(m_strBody == null ? new byte[0] : m_strBody.getBytes("UTF-8"));
			os.close();
			int code = conn.getResponseCode();
			// A non-200 response keeps the empty default content and reports its status, for
			// example 404, as the result code.
			if (code != HttpURLConnection.HTTP_OK) {
				result.m_nResultCode = code;
				return result;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1)
				bos.write(buffer, 0, len);
			is.close();
			result.m_strContent = bos.toString("UTF-8");
			// 0 marks success and overrides the -1 default; any exception before this line leaves
			// the content empty.
			result.m_nResultCode = 0;
			Logs.i("upload", result.m_strContent);
		} catch (Exception e) {
			Logs.e("upload", m_strUrl + ": " + e);
			// The connection is always released in finally, whether the request succeeded, got a
			// non-200 status or threw.
			result.m_nResultCode = -1;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return result;
	}
}
