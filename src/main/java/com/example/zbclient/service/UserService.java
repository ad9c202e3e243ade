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

}
