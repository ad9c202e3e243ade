/*
 * Builds one JSON body with the AES-encrypted user name and password, the client id and the device
 * id, and hands it to NetTaskUtil.makeTextNetTask for a fixed path under Constant.FormalURL.
 */
package com.example.zbclient.service;

import com.example.zbclient.MyApplication;
import com.example.zbclient.encryption.AES;
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.NetTaskUtil;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.Constant;

import org.json.JSONObject;

public class CrowdService {
	/**
	 * 查询包裹订单数量
	 */
	public static void getCrowdCount(String userName, String accountPwd, String clientId, AsyncNetTask.OnPostExecuteListener listener, Object object) {
		String urlString = "order/packet/querypacketordercount.htm";
		
		
		String startSubmitTime = MyApplication.getInstance().startTime + " 00:00:00";
		String endSubmitTime = MyApplication.getInstance().startTime + " 23:59:59";

		JSONObject jo = new JSONObject();
		try {

			// Only the credentials go through AES.encrypt; clientId and imei are put as given.
			jo.put("userName",AES.encrypt(userName));
			jo.put("accountPwd",AES.encrypt(accountPwd));
			jo.put("clientId",clientId);
			jo.put("imei",CommandTools.getDeviceId(MyApplication.getInstance()));

		} catch (Exception e) {
			// A failure is only printed: the request is still sent with whatever fields were put
			// before it.
			e.printStackTrace();
		}

		NetTaskUtil.makeTextNetTask(Constant.FormalURL + urlString, jo.toString(), false, listener, object);
	}
}
