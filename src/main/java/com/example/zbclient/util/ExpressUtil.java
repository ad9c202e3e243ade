/*
 * Does an incremental sync of express companies. It sends the newest modify time held locally,
 * then for each company returned it updates the row with the same id or inserts a new one. The
 * request goes without the login token, and all work happens in the network callback. A network
 * error or a non-zero success code leaves the table unchanged.
 */
package com.example.zbclient.util;

import android.content.Context;

import com.example.zbclient.dao.ExpressDao;
import com.example.zbclient.data.ExpressInfo;
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextResult;
import com.example.zbclient.net.NetTaskResult;
import com.example.zbclient.net.NetTaskUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 从服务器同步快递公司列表到本地 EXPRESS 表（只取本地最新修改时间之后的变化）
 */
public class ExpressUtil {

	public static void downloadAllExpressList(Context context) {
		final ExpressDao dao = new ExpressDao();
		JSONObject jo = new JSONObject();
		try {
			// The local maximum bounds the request, so the server returns only companies changed
			// after it.
			jo.put("modifyTime", dao.getMaxTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		NetTaskUtil.makeTextNetTask(Constant.FormalURL + "express/list.htm", jo.toString(), false,
				new AsyncNetTask.OnPostExecuteListener() {
					@Override
					public void onPostExecute(AsyncNetTask task, NetTaskResult result, Object tag) {
						if (result.m_nResultCode != 0)
							return;
						try {
							JSONObject res = new JSONObject(((LoadTextResult) result).m_strContent);
							if (res.getInt("success") != 0)
								return;
							JSONArray list = res.getJSONArray("data");
							// A missing field makes getString throw and ends the loop; items
							// handled before it stay saved.
							for (int i = 0; i < list.length(); i++) {
								JSONObject item = list.getJSONObject(i);
								ExpressInfo info = new ExpressInfo();
								info.setId(item.getString("id"));
								info.setName(item.getString("name"));
								info.setCode(item.getString("code"));
								info.setUrl(item.getString("url"));
								info.setGCode(item.getString("gcode"));
								info.setModifyTime(item.getString("modify_time"));
								if (dao.selectDataById(info.getId()) != null) {
									dao.updateData(info);
								} else {
									// use is set only on insert, so new companies start with "0".
									info.setUse("0");
									dao.addDataList("EXPRESS", info);
								}
							}
						} catch (Exception e) {
							Logs.e("ExpressUtil", e.toString());
						}
					}
				}, null);
	}
}
