/*
 * Creates a LoadTextNetTask and starts it at once. Cancelling the returned task suppresses the
 * listener callback.
 */
package com.example.zbclient.net;

/**
 * 网络任务工具：创建并启动任务
 */
public class NetTaskUtil {

	/**
	 * @param sendToken 是否在请求头中带上登录口令
	 */
	public static LoadTextNetTask makeTextNetTask(String url, String jsonBody, boolean sendToken,
			AsyncNetTask.OnPostExecuteListener listener, Object tag) {
		LoadTextNetTask task = new LoadTextNetTask(url, jsonBody, sendToken, listener, tag);
		task.execute();
		return task;
	}
}
