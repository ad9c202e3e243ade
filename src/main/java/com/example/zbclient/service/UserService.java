/*
 * Builds the JSON request bodies for the user-side server calls and passes each one, with the
 * caller's listener and tag object, to one private helper that creates a LoadTextNetTask through
 * NetTaskUtil. Every public method is static and keeps no state. Each one fills a fresh
 * JSONObject, prints and swallows any JSONException, and returns the task, so NetTaskUtil, the
 * task and the listener handle sending and reading the reply. Methods that take no parameters send
 * an empty object.
 */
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

	/**
	 * Every request goes through here, so the base URL and the fixed true flag are set in one
	 * place. The body is jo's JSON text at the time of the call, so later changes to jo are not
	 * sent.
	 */
	private static LoadTextNetTask post(String path, JSONObject jo, AsyncNetTask.OnPostExecuteListener listener, Object object) {
		return NetTaskUtil.makeTextNetTask(Constant.FormalURL + path, jo.toString(), true, listener, object);
	}

	// ---- profile and settings ----

	/**
	 * 个人信息（驿站、快递公司、迈点、认证状态）
	 */
	public static LoadTextNetTask getUserMessage(AsyncNetTask.OnPostExecuteListener listener, Object object) {
		return post("user/getuserinfo.htm", new JSONObject(), listener, object);
	}

	/**
	 * 主叫模式开关
	 * 
	 * @param opt 1 打开，0 关闭
	 */
	public static LoadTextNetTask updatepacketmodeself(int opt, AsyncNetTask.OnPostExecuteListener listener, Object object) {
		JSONObject jo = new JSONObject();
		try {
			// opt is sent as a plain number under packetModeSelf, and nothing here limits it to 1
			// or 0.
			jo.put("packetModeSelf", opt);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return post("user/updatepacketmodeself.htm", jo, listener, object);
	}

	// ---- identity completion ----

	/**
	 * 审核信息（资料被驳回后重新提交时回填）
	 */
	public static LoadTextNetTask getAuditInfo(AsyncNetTask.OnPostExecuteListener listener, Object object, String userId) {
		JSONObject jo = new JSONObject();
		try {
			// Unlike the other methods, userId comes after the listener and the tag object. A null
			// userId leaves the key out, because org.json's put removes a mapping when given null,
			// so the body becomes {}.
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
			// scanTime and signTime are read from the clock one after the other, so they match
			// unless the two reads fall on either side of a second boundary.
			jo.put("scanTime", CommandTools.getTime());
			jo.put("expressCompanyId", expressCompanyId);
			jo.put("signer", signer);
			jo.put("signTime", CommandTools.getTime());
			jo.put("signType", signType);
			jo.put("sourceId", sourceId);
			// Passing null for fileName or file leaves those keys out of the body instead of
			// sending a JSON null.
			jo.put("fileName", fileName);
			jo.put("file", file);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return post("waybill/sign.htm", jo, listener, object);
	}

	// ---- queries ----

	/**
	 * 快件查询：按运单号或手机号查询本站点的快件
	 */
	public static LoadTextNetTask getFastFreightSelect(String keyWord, AsyncNetTask.OnPostExecuteListener listener, Object object) {
		JSONObject jo = new JSONObject();
		try {
			// This query and smsRecord both send the search text under keyWord, while
			// getSignForData uses searchParame, so only the server path tells the two keyWord
			// queries apart.
			jo.put("keyWord", keyWord);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return post("waybill/query/getfastfreightselect.htm", jo, listener, object);
	}

	/**
	 * 短信记录查询：按手机号或运单号查询发出的短信
	 */
	public static LoadTextNetTask smsRecord(String keyWord, AsyncNetTask.OnPostExecuteListener listener, Object object) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("keyWord", keyWord);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return post("waybill/query/smsrecord.htm", jo, listener, object);
	}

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
