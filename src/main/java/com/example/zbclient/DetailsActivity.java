/*
 * Shows a list of detail rows. It installs its layout, finds the ListView, then posts to
 * MessageActivity.MESSAGE_PATH and turns each entry of the reply's data array into a DetailInfo
 * shown through DetailAdapter.
 */
package com.example.zbclient;

import android.os.Bundle;
import android.widget.ListView;

import com.example.zbclient.adapter.DetailAdapter;
import com.example.zbclient.data.DetailInfo;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.RequestUtilNet;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DetailsActivity extends BaseActivity {

	private ListView mListView;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_details, DetailsActivity.this);
	}

	@Override
	public void initView() {
		mListView = (ListView) findViewById(R.id.listview_door);
	}

	@Override
	public void initData() {
		setTitle("明细");
		hideUploadBtn();
		// 明细：登录用户的全部消息，按时间倒序
		RequestUtilNet.postDataToken(mContext, MessageActivity.MESSAGE_PATH, "加载中...", true, new JSONObject(),
				new RequestUtilNet.MyCallback() {
					@Override
					public void callback(JSONObject jsonObject) {
						List<DetailInfo> list = new ArrayList<DetailInfo>();
						JSONArray array = jsonObject.optJSONArray("data");
						// A missing data array gives an empty list, yet the adapter is still set.
						// Absent fields become empty strings through optString.
						for (int i = 0; array != null && i < array.length(); i++) {
							JSONObject jo = array.optJSONObject(i);
							DetailInfo info = new DetailInfo();
							info.setTime(jo.optString("time"));
							info.setType(jo.optString("type"));
							info.setMoney(jo.optString("money"));
							list.add(info);
						}
						// Each reply builds a fresh adapter, replacing whatever the list showed
						// before.
						mListView.setAdapter(new DetailAdapter(mContext, list));
					}
				});
	}

}
