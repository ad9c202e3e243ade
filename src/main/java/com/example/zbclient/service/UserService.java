package com.example.zbclient.service;

import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextNetTask;
import com.example.zbclient.net.NetTaskUtil;
import com.example.zbclient.util.CommandTools;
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

	/**
	 * 按运单号或手机号查询待签收的包裹
	 */
	public static LoadTextNetTask getSignForData(String searchParame, AsyncNetTask.OnPostExecuteListener listener, Object object) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("searchParame", searchParame);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return post("waybill/query/getsignfordata.htm", jo, listener, object);
	}

	/**
	 * 签收：signType 1 拍照 2 本人 3 他人；file 为照片的 Base64（拍照签收时）
	 */
	public static LoadTextNetTask waybillSignForData(String waybillNumber, String expressCompanyId, String signer, int signType,
			long sourceId, String fileName, String file, AsyncNetTask.OnPostExecuteListener listener, Object object) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("waybillNumber", waybillNumber);
			jo.put("scanTime", CommandTools.getTime());
			jo.put("expressCompanyId", expressCompanyId);
			jo.put("signer", signer);
			jo.put("signTime", CommandTools.getTime());
			jo.put("signType", signType);
			jo.put("sourceId", sourceId);
			jo.put("fileName", fileName);
			jo.put("file", file);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return post("waybill/sign.htm", jo, listener, object);
	}

	// ---- queries ----

	// ---- wallet ----

}
