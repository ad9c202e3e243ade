/*
 * Builds the JSON bodies for wallet and payment requests and sends each one through post. post
 * prefixes Constant.FormalURL, always attaches the login token and starts the task immediately.
 * Every method returns the running LoadTextNetTask, and the listener receives the raw text result
 * with the caller's tag. A JSONException while building a body is only printed, so the request
 * still goes out with the fields put before the failure.
 */
package com.example.zbclient.service;

import android.content.Context;

import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextNetTask;
import com.example.zbclient.net.NetTaskUtil;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.Constant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钱包与支付相关的服务器请求（金额单位均为分）
 */
public class PayMentService {

	/**
	 * The body is serialised with toString at call time, so later changes to jo do not affect the
	 * request.
	 */
	private static LoadTextNetTask post(String path, JSONObject jo, AsyncNetTask.OnPostExecuteListener listener, Object object) {
		return NetTaskUtil.makeTextNetTask(Constant.FormalURL + path, jo.toString(), true, listener, object);
	}

	/**
	 * 查询钱包信息：激活状态、余额、认证状态
	 */
	public static LoadTextNetTask getUserInfo(AsyncNetTask.OnPostExecuteListener listener, Object object) {
		// Sends {} as the body, so only the path and the token header distinguish this request.
		return post("wallet/userinfo.htm", new JSONObject(), listener, object);
	}

	/**
	 * 查询钱包是否已激活
	 */
	public static LoadTextNetTask queryActiveState(AsyncNetTask.OnPostExecuteListener listener, Object object) {
		return post("wallet/isactive.htm", new JSONObject(), listener, object);
	}

	/**
	 * 获取设置交易密码的短信验证码
	 */
	public static LoadTextNetTask getSmsCode(Context context, String phone, AsyncNetTask.OnPostExecuteListener listener, Object object) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("phone", phone);
			// imei is filled from CommandTools.getDeviceId, which is the only reason this method
			// needs a Context.
			jo.put("imei", CommandTools.getDeviceId(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return post("wallet/code/send.htm", jo, listener, object);
	}

	/**
	 * 设置交易密码（同时激活钱包）
	 */
	public static LoadTextNetTask setPassWord(String code, String idNo, String newPwd, String macCode,
			AsyncNetTask.OnPostExecuteListener listener, Object object) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("code", code);
			jo.put("idNo", idNo);
			// The new password is sent under the key payPwd, unlike updatePassWord, which uses the
			// keys oldPwd and newPwd.
			jo.put("payPwd", newPwd);
			jo.put("macCode", macCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return post("wallet/setpwd.htm", jo, listener, object);
	}

	/**
	 * 修改交易密码
	 */
	public static LoadTextNetTask updatePassWord(String code, String idNo, String oldPwd, String newPwd, String macCode,
			AsyncNetTask.OnPostExecuteListener listener, Object object) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("code", code);
			jo.put("idNo", idNo);
			jo.put("oldPwd", oldPwd);
			jo.put("newPwd", newPwd);
			jo.put("macCode", macCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return post("wallet/updatepwd.htm", jo, listener, object);
	}

	/**
	 * 提现到用户账户
	 */
	public static LoadTextNetTask withdrawDeposit(String name, String phone, int money,
			AsyncNetTask.OnPostExecuteListener listener, Object object) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("userName", name);
			jo.put("phone", phone);
			// amount is an int count of fen, so 12.50 yuan is sent as 1250.
			jo.put("amount", money);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return post("pay/withdraw.htm", jo, listener, object);
	}

	/**
	 * 账单记录
	 * 
	 * @param payType
	 *            0 全部，1 充值，2 提现，3 收款
	 */
	public static LoadTextNetTask billRecord(String from, String to, int currentPage, int pageSize, int payType,
			AsyncNetTask.OnPostExecuteListener listener, Object object) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("from", from);
			jo.put("to", to);
			jo.put("currentPage", currentPage);
			jo.put("pageSize", pageSize);
			// payType follows the codes listed above; for example, 2 returns only withdrawals.
			// from and to are passed through as the caller formats them.
			jo.put("payType", payType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return post("wallet/billrecord.htm", jo, listener, object);
	}

	/**
	 * 一条账单的详情
	 */
	public static LoadTextNetTask billDetail(long detailId, AsyncNetTask.OnPostExecuteListener listener, Object object) {
		JSONObject jo = new JSONObject();
		try {
			// detailId is a long, so large record ids are sent without truncation.
			jo.put("detailId", detailId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return post("wallet/billdetail.htm", jo, listener, object);
	}

	/**
	 * 收款二维码：下单并取得 code_url
	 */
	public static LoadTextNetTask ScanMyCollectMoney(int money, String name, String phone,
			AsyncNetTask.OnPostExecuteListener listener, Object object) {
		return nativeOrder("collect", money, name, phone, listener, object);
	}

	/**
	 * 充值二维码：下单并取得 code_url
	 */
	public static LoadTextNetTask ScanMyTopUpMoney(int money, String name, String phone,
			AsyncNetTask.OnPostExecuteListener listener, Object object) {
		return nativeOrder("topup", money, name, phone, listener, object);
	}

	/**
	 * Shared by the collect and top-up QR methods, which differ only in tradeType. total_fee is in
	 * fen, for example 100 for one yuan.
	 */
	private static LoadTextNetTask nativeOrder(String tradeType, int money, String name, String phone,
			AsyncNetTask.OnPostExecuteListener listener, Object object) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("tradeType", tradeType);
			jo.put("total_fee", money);
			jo.put("userName", name);
			jo.put("phone", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return post("pay/nativeorder.htm", jo, listener, object);
	}

	/**
	 * 扫付款方的付款码收款
	 */
	public static LoadTextNetTask ScanCollectMoney(int money, String authCode, String name, String phone,
			AsyncNetTask.OnPostExecuteListener listener, Object object) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("total_fee", money);
			// auth_code is the payer's scanned payment code, passed through unchanged. total_fee
			// is in fen like the other amounts.
			jo.put("auth_code", authCode);
			jo.put("userName", name);
			jo.put("phone", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return post("pay/micropay.htm", jo, listener, object);
	}

	/**
	 * 查询订单的金额与支付方式
	 */
	public static LoadTextNetTask queryOrder(String outTradeNo, AsyncNetTask.OnPostExecuteListener listener, Object object) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("out_trade_no", outTradeNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return post("pay/orderquery.htm", jo, listener, object);
	}
}
