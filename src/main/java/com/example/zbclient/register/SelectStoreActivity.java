/*
 * Lets the user tick entries in a list of school records received in the "data" extra, then
 * returns only the ticked ones. onCreate reads the list, and findViewById binds it to a
 * CommonAdapter that draws a selected or unselected icon for each row. A row click flips that
 * entry's select flag and redraws the list. ok removes the unticked entries from the same list
 * object and returns it with RESULT_OK. back finishes without setting a result.
 */
package com.example.zbclient.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.zbclient.R;
import com.example.zbclient.adapter.CommonAdapter;
import com.example.zbclient.adapter.ViewHolder;
import com.example.zbclient.data.SchoolInfo;

import java.util.ArrayList;

public class SelectStoreActivity extends Activity {
	private Context mContext;
	/**
	 * Shared by the adapter, the click listener and ok. onCreate replaces it with the incoming
	 * extra before the adapter is built, so all three work on that same list.
	 */
	private ArrayList<SchoolInfo> storeList = new ArrayList<SchoolInfo>();
	private ListView listView;
	private CommonAdapter<SchoolInfo> commonAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_store);

		Intent intent = getIntent();
		if (intent != null) {
			storeList = (ArrayList<SchoolInfo>) intent
					.getSerializableExtra("data");
		}
		findViewById();
	}

	private void findViewById() {
		mContext = this;
		listView = (ListView) findViewById(R.id.listView_select_store);
		listView.setDividerHeight(0);
		commonAdapter = new CommonAdapter<SchoolInfo>(mContext, storeList,
				R.layout.item_store1) {
			@Override
			public void convert(ViewHolder helper, SchoolInfo item) {
				helper.setText(R.id.tv_item_school, item.getCOLLEGE_NAME());

				if (item.isSelect()) {
					helper.setImageView(R.id.img_item_store,
							R.drawable.msg_status_select);
				} else {
					helper.setImageView(R.id.img_item_store,
							R.drawable.msg_status);
				}
			}
		};
		listView.setAdapter(commonAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The flag is flipped in place on the shared list, which convert reads, so
				// notifyDataSetChanged is enough to swap the icon.
				SchoolInfo schoolInfo = storeList.get(position);
				
				if (schoolInfo.isSelect()) {
					storeList.get(position).setSelect(false);
				}else {
					storeList.get(position).setSelect(true);
				}
				
				commonAdapter.notifyDataSetChanged();
			}
		});
		commonAdapter.notifyDataSetChanged();
	}

	public void ok(View v) {
		// Pruning happens in place, so the returned list keeps the ticked entries in their
		// original order; with [A, B, C] and only C ticked, the result is [C].
		for (int i = 0; i < storeList.size(); i++) {
			if(!storeList.get(i).isSelect()){
				storeList.remove(i);
				i--;//如果删除了list内容排在后面的记录集自动上移原来的位置现在空了。
			}
	    }  

		Intent intent = new Intent();
		intent.putExtra("data", storeList);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void back(View v) {
		finish();
	}
}
