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

	/**
	 * 审核信息（资料被驳回后重新提交时回填）
	 */
	public static LoadTextNetTask getAuditInfo(AsyncNetTask.OnPostExecuteListener listener, Object object, String userId) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return post("user/exp/getauditinfo.htm", jo, listener, object);
	}

	/**
	 * 学校（校区）列表
	 */
	public static LoadTextNetTask getSchool(AsyncNetTask.OnPostExecuteListener listener, Object object) {
		return post("college/list.htm", new JSONObject(), listener, object);
	}

	// ---- sign-for ----

	// ---- queries ----

	// ---- wallet ----

}
