package com.example.zbclient.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zbclient.R;

/**
 * 单项选择框：标题加一行选项，点选后关闭并回调。item 为空时选项显示“确定”
 */
public class SingleItemDialog {

	public interface CallBack {
		void callback();
	}

	public static void show(Context context, String title, boolean cancelable, String item, final CallBack callBack) {
		final Dialog dialog = new Dialog(context, R.style.dialog);
		View view = dialog.getLayoutInflater().inflate(R.layout.dialog_item, null);
		((TextView) view.findViewById(R.id.tv_dialog_item)).setText(title);
		ListView listView = (ListView) view.findViewById(R.id.listView_dialog);
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.layout_single_item, R.id.tv_dialog_single_item,
				new String[] { TextUtils.isEmpty(item) ? "确定" : item }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				dialog.dismiss();
				if (callBack != null) {
					callBack.callback();
				}
			}
		});
		dialog.setContentView(view);
		dialog.setCancelable(cancelable);
		dialog.show();
	}
}
