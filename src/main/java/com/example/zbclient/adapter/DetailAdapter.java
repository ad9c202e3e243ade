/*
 * Lists DetailInfo entries, each row showing a time and a date split from one time string, the
 * type, and the money prefixed with a plus sign. getView inflates item_detail only when no
 * recycled view is given, and caches its four TextViews in a ViewHolder stored as the view's tag.
 */
package com.example.zbclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.zbclient.R;
import com.example.zbclient.data.DetailInfo;

import java.util.ArrayList;
import java.util.List;

public class DetailAdapter extends BaseAdapter {

	private Context mContext;
	private ViewHolder holder;
	private List<DetailInfo> dataList = new ArrayList<DetailInfo>();

	class ViewHolder {
		public TextView time, date;
		public TextView type, money;
	}

	public DetailAdapter(Context mContext, List<DetailInfo> detailInfos) {
		super();
		this.mContext = mContext;
		this.dataList = detailInfos;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_detail, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView
					.findViewById(R.id.tv_time_detail);
			holder.date = (TextView) convertView
					.findViewById(R.id.tv_date_detail);
			holder.type = (TextView) convertView
					.findViewById(R.id.tv_type_detail);
			holder.money = (TextView) convertView
					.findViewById(R.id.tv_money_detail);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// getTime must hold a space. The text before the first space becomes the date and the
		// second token becomes the time. With no space, parts has one element and parts[1] throws
		// ArrayIndexOutOfBoundsException.
		String[] parts = dataList.get(position).getTime().split(" ");
		holder.time.setText(parts[1]);
		holder.date.setText(parts[0]);
		holder.type.setText(dataList.get(position).getType());
		holder.money.setText("+" + dataList.get(position).getMoney());

		return convertView;
	}

}
