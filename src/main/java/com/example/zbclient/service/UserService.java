package com.example.zbclient.service;

import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextNetTask;
import com.example.zbclient.net.NetTaskUtil;
import com.example.zbclient.util.Constant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户相关的服务器请求（资料、认证、签收、查询、短信价格）
 */
public class UserService {

	private static LoadTextNetTask post(String path, JSONObject jo, AsyncNetTask.OnPostExecuteListener listener, Object object) {
		return NetTaskUtil.makeTextNetTask(Constant.FormalURL + path, jo.toString(), true, listener, object);
	}

	// ---- profile and settings ----

	// ---- identity completion ----

	// ---- sign-for ----

	// ---- queries ----

	// ---- wallet ----

	/**
	 * 短信单价：price 元购买 100*smsCnt 条
	 */
	public static LoadTextNetTask inquireSmsPrice(AsyncNetTask.OnPostExecuteListener listener, Object object) {
		return post("sms/price.htm", new JSONObject(), listener, object);
	}

	/**
	 * 剩余短信条数
	 */
	public static LoadTextNetTask inquireSmsCount(AsyncNetTask.OnPostExecuteListener listener, Object object) {
		return post("sms/remain.htm", new JSONObject(), listener, object);
	}

}
