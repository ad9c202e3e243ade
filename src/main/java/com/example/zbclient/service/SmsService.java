/*
 * Turns scan lists, query filters, time ranges and a sign-off into JSON bodies, and returns the
 * LoadTextNetTask that NetTaskUtil.makeTextNetTask makes for Constant.FormalURL plus a fixed path.
 * The caller's listener and object pass through unchanged, and every method here passes true as
 * the third argument. An exception while building a body is printed and swallowed, so the request
 * still goes out with the body built so far.
 */
package com.example.zbclient.service;

import com.example.zbclient.data.EditSmsInfo;
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextNetTask;
import com.example.zbclient.net.NetTaskUtil;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.Constant;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsService {

	// 短信状态的转态值定义
	public static final String SEND_FAIL_STATUS = "-1";
	/**
	 * The codes are strings, the same type as the status argument of getSmsData.
	 */
	public static final String SEND_ING_STATUS = "0";
	public static final String SEND_STATUS = "1";
	public static final String SEND_SUCCESS_STATUS = "2";
	public static final String SENDING_OR_SEND_STATUS = "3";

	/**
	 * 上传扫描数据
	 * 
	 * @param listData
	 * @param listener
	 * @param object
	 * @return
	 */
	public static LoadTextNetTask uploadData(List<EditSmsInfo> listData, AsyncNetTask.OnPostExecuteListener listener, Object object) {

		String path = "/waybill/0510/scanin.htm";
		JSONObject jo = new JSONObject();

		String jsonString;
		try {
			JSONArray jsonArray = new JSONArray();
			// One JSON object per entry, in list order, goes into scanList; an empty list still
			// sends a body with an empty scanList, while a null list throws a NullPointerException
			// that the JSONException catch does not stop.
			for (int i = 0; i < listData.size(); i++) {
				EditSmsInfo info = listData.get(i);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("scanTime", info.getTime());
				jsonObject.put("phone", info.getPhone());
				jsonObject.put("expressCompanyId", info.getExpress_code());
				// The stored id from getToken is reused as cacheId here.
				jsonObject.put("cacheId", info.getToken());
				jsonObject.put("smsModelId", info.getTemplateId());
				jsonObject.put("waybillNumber", info.getBillCode());
				jsonObject.put("position", info.getLocation());
				jsonArray.put(jsonObject);
			}
			jo.put("scanList", jsonArray);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonString = jo.toString();

		return NetTaskUtil.makeTextNetTask(Constant.FormalURL + path, jsonString, true, listener, object);
	}

	/**
	 * 再次回传
	 * 
	 * @param listData
	 * @param listener
	 * @param object
	 * @return
	 */
	public static LoadTextNetTask scanAgain(List<EditSmsInfo> listData, AsyncNetTask.OnPostExecuteListener listener, Object object) {

		String path = "/waybill/0510/scanagain.htm";
		JSONObject jo = new JSONObject();

		String jsonString;
		try {
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < listData.size(); i++) {
				EditSmsInfo info = listData.get(i);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("scanTime", info.getTime());
				jsonObject.put("phone", info.getPhone());
				jsonObject.put("expressCompanyId", info.getExpress_code());
				// Unlike uploadData, each entry gets a new GUID as cacheId on every call, so
				// sending the same entry twice yields two different cacheIds; beVirtual is also
				// added only here.
				jsonObject.put("cacheId", CommandTools.GenerateGUID());
				jsonObject.put("smsModelId", info.getTemplateId());
				jsonObject.put("waybillNumber", info.getBillCode());
				jsonObject.put("position", info.getLocation());
				jsonObject.put("beVirtual", info.getBeVirtual());
				jsonArray.put(jsonObject);
			}
			jo.put("scanList", jsonArray);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonString = jo.toString();

		return NetTaskUtil.makeTextNetTask(Constant.FormalURL + path, jsonString, true, listener, object);
	}

	/**
	 * 我的短信
	 * 
	 * @param startSubmitTime
	 *            开始时间
	 * @param endSubmitTime
	 *            结束时间
	 * @param phoneOrWayBill
	 *            手机号/订单号
	 * @param status
	 *            短信状态
	 * @param currentPage
	 *            当前页
	 * @param pageSize
	 *            页面大小
	 * @return
	 */
	public static LoadTextNetTask getSmsData(String startSubmitTime, String endSubmitTime, String phoneOrWayBill,
			String status, int currentPage, int pageSize, AsyncNetTask.OnPostExecuteListener listener, Object object) {

		String path = "waybill/query/getwaybillInfobystore.htm";
		JSONObject jo = new JSONObject();

		try {
			jo.put("startSubmitTime", startSubmitTime);
			jo.put("endSubmitTime", endSubmitTime);

			// An empty string leaves keyWord or status out of the body; e.g. phoneOrWayBill ""
			// with status "2" gives startSubmitTime, endSubmitTime, status and pageInfo only.
			if (!"".equals(phoneOrWayBill)) {
				jo.put("keyWord", phoneOrWayBill);
			}
			if (!"".equals(status)) {
				jo.put("status", status);
			}

			// Paging is nested under pageInfo rather than put at the top level, and the values go
			// in unchecked, so zero or negative pages are sent as they are.
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("currentPage", currentPage);
			jsonObj.put("pageSize", pageSize);

			jo.put("pageInfo", jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonString = jo.toString();

		return NetTaskUtil.makeTextNetTask(Constant.FormalURL + path, jsonString, true, listener, object);
	}

	/**
	 * 获取运单数量统计
	 * 
	 * @param startSubmitTime
	 *            开始时间
	 * @param endSubmitTime
	 *            结束时间
	 * @param listener
	 * @param object
	 * @return
	 */
	public static LoadTextNetTask getWaybillCount(String startSubmitTime, String endSubmitTime, AsyncNetTask.OnPostExecuteListener listener,
			Object object) {

		String path = "Waybill/query/getwaybillsumbystore.htm";
		JSONObject jo = new JSONObject();

		try {
			// Only the two time bounds are sent; they are put as given, with no format check.
			jo.put("startSubmitTime", startSubmitTime);
			jo.put("endSubmitTime", endSubmitTime);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonString = jo.toString();

		return NetTaskUtil.makeTextNetTask(Constant.FormalURL + path, jsonString, true, listener, object);
	}
	
	/**
	 * 签收接口
	 * @param waybillNumber 运单号
	 * @param expressCompanyId 快递公司code
	 * @param listener
	 * @param object
	 * @return
	 */
	public static LoadTextNetTask sign(String waybillNumber, String expressCompanyId, AsyncNetTask.OnPostExecuteListener listener, Object object) {

		String urlString = "waybill/sign.htm";
		JSONObject object2 = new JSONObject();
		try {
			object2.put("waybillNumber", waybillNumber);
			// scanTime and signTime come from two separate getTime calls, so they can differ if
			// the clock moves between them.
			object2.put("scanTime", CommandTools.getTime());
			object2.put("expressCompanyId", expressCompanyId);
			// Apart from the two arguments and the times, every field is fixed: the signer text,
			// signType 2, sourceId 1 and empty fileName and file.
			object2.put("signer", "本人签收");
			object2.put("signTime", CommandTools.getTime());
			object2.put("signType", 2);
			object2.put("sourceId", 1);
			object2.put("fileName", "");
			object2.put("file", "");
		} catch (Exception e) {
			// Any exception, not just JSONException, is caught here and printed, and the task is
			// still created.
			e.printStackTrace();
		}
		return NetTaskUtil.makeTextNetTask(Constant.FormalURL + urlString, object2.toString(), true, listener, object);
	}
}
