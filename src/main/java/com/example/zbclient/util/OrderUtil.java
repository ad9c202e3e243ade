/*
 * Loads one day's orders for one tab of the crowd-sourced order screens. refreshData posts the
 * day's start and end times with the login token to the given path and fills tabList from the
 * reply. It can also copy that list into the list being shown. Then it stops the pull-to-refresh
 * and reports the outcome. A server code "100" ends the session and returns to login.
 */
package com.example.zbclient.util;

import android.content.Context;

import com.example.zbclient.MyApplication;
import com.example.zbclient.adapter.CommonAdapter;
import com.example.zbclient.data.OrderInfo;
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextResult;
import com.example.zbclient.net.NetTaskResult;
import com.example.zbclient.net.NetTaskUtil;
import com.example.zbclient.view.DropDownListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 众包订单：按状态（tab 0 发单，1 接单中，2 派送中，3 已完成）查询某一天的订单
 */
public class OrderUtil {

	public interface RefreshCallback {
		/** success：1 成功，0 失败 */
		void callback(int success);
	}

	/**
	 * Indexed by tab, so tab must be 0 to 3; each entry labels which time an order on that tab
	 * shows.
	 */
	private static final String[] TIME_NAMES = { "发单时间：", "接单时间：", "取件时间：", "签收时间：" };

	/**
	 * 查询 date（yyyy-MM-dd）当天的订单放入 tabList；shownList 不为空时显示 tabList 并刷新 adapter。
	 * 结束时停止下拉刷新，再回调 callback。
	 */
	public static void refreshData(final Context context, String url, final int tab, String date,
			final CommonAdapter<OrderInfo> adapter, final DropDownListView listView, final List<OrderInfo> tabList,
			final List<OrderInfo> shownList, final RefreshCallback callback) {
		JSONObject jo = new JSONObject();
		try {
			// The range covers the whole day, from midnight to its last second, in the date format
			// the caller passes in.
			jo.put("startSubmitTime", date + " 00:00:00");
			jo.put("endSubmitTime", date + " 23:59:59");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NetTaskUtil.makeTextNetTask(Constant.FormalURL + url, jo.toString(), true,
				new AsyncNetTask.OnPostExecuteListener() {
					@Override
					public void onPostExecute(AsyncNetTask task, NetTaskResult result, Object tag) {
						int success = 0;
						if (result.m_nResultCode != 0) {
							Util.showNetErrorMessage(context, result.m_nResultCode);
						} else {
							try {
								JSONObject res = new JSONObject(((LoadTextResult) result).m_strContent);
								if (res.getInt("success") == 0) {
									JSONArray list = res.getJSONObject("data").getJSONArray("list");
									// tabList is cleared only after a successful reply, so on any
									// failure it keeps its earlier orders.
									tabList.clear();
									for (int i = 0; i < list.length(); i++) {
										JSONObject o = list.getJSONObject(i);
										OrderInfo info = new OrderInfo();
										info.setWaybillNo(o.optString("waybillNo"));
										info.setExpressName(o.optString("expressName"));
										info.setWinnerNickname(o.optString("winnerNickname"));
										info.setCreateTime(o.optString("createTime"));
										info.setGrabTime(o.optString("grabTime"));
										info.setPickupTime(o.optString("pickupTime"));
										info.setSignedTime(o.optString("signedTime"));
										info.setTimeName(TIME_NAMES[tab]);
										tabList.add(info);
									}
									success = 1;
								} else {
									CommandTools.showToast(context, res.optString("message"));
									if ("100".equals(res.optString("code"))) {
										MyApplication.getInstance().finishToLogin();
									}
								}
							} catch (JSONException e) {
								Util.showJsonParseErrorMessage(context);
							}
						}
						// This copy runs on failure too, so the shown list then falls back to the
						// tab's earlier orders.
						if (shownList != null) {
							shownList.clear();
							shownList.addAll(tabList);
							adapter.notifyDataSetChanged();
						}
						// Both calls run on every outcome, so listView and callback must not be
						// null; success stays 0 unless the list was parsed.
						listView.stopRefresh();
						callback.callback(success);
					}
				}, null);
	}
}
