/*
 * Wraps four template calls, for listing, updating, adding and deleting, as LoadTextNetTask
 * requests to fixed paths under Constant.FormalURL, each made by NetTaskUtil.makeTextNetTask with
 * true and the caller's listener and object. The three methods that fill fields catch and print
 * any exception while building their JSON body and still return a task.
 */
package com.example.zbclient.service;

import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextNetTask;
import com.example.zbclient.net.NetTaskUtil;
import com.example.zbclient.util.Constant;

import org.json.JSONObject;

/**
 * 短信模板
 */
public class TemplateService {

	/**
	 * 获取所有模板短信
	 */
	public static LoadTextNetTask getAllModel(AsyncNetTask.OnPostExecuteListener listener, Object object) {

		String path = "user/smsmodel/userall.htm";
		JSONObject jo = new JSONObject();

		String jsonString;

		// No fields are put, so the body is always the empty object {}.
		jsonString = jo.toString();

		return NetTaskUtil.makeTextNetTask(Constant.FormalURL + path, jsonString, true, listener, object);
	}

	/**
	 * 修改模板
	 */
	public static LoadTextNetTask updateModel(String smsModelId, String userId, String templateName, String modelContent,
			AsyncNetTask.OnPostExecuteListener listener, Object object) {
		String urlString = "user/smsmodel/update.htm";
		JSONObject object2 = new JSONObject();
		try {
			// All four values are put as given, with no check for empty strings.
			object2.put("smsModelId", smsModelId);
			object2.put("userId", userId);
			object2.put("templateName", templateName);
			object2.put("modelContent", modelContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return NetTaskUtil.makeTextNetTask(Constant.FormalURL + urlString, object2.toString(), true, listener, object);
	}

	/**
	 * 新增
	 */
	public static LoadTextNetTask addModel(String templateName, String modelContent, AsyncNetTask.OnPostExecuteListener listener,
			Object object) {
		String urlString = "user/smsmodel/add.htm";
		JSONObject object2 = new JSONObject();
		try {
			// Only name and content are sent; no smsModelId or userId, unlike updateModel.
			object2.put("templateName", templateName);
			object2.put("modelContent", modelContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return NetTaskUtil.makeTextNetTask(Constant.FormalURL + urlString, object2.toString(), true, listener, object);
	}

	/**
	 * 删除
	 */
	public static LoadTextNetTask delModel(String smsModelId, AsyncNetTask.OnPostExecuteListener listener, Object object) {
		String urlString = "user/smsmodel/del.htm";
		JSONObject object2 = new JSONObject();
		try {
			// smsModelId is the only field sent, put as given with no check.
			object2.put("smsModelId", smsModelId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return NetTaskUtil.makeTextNetTask(Constant.FormalURL + urlString, object2.toString(), true, listener, object);
	}

}
