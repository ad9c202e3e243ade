/*
 * Lists SchoolSelInfo entries by name for SchoolAreaActivity and offers section indexing by the
 * first character of each entry's sort letters. The row whose position equals index shows the
 * statu image, and all others show status. Sections are character codes, and getSections returns
 * null.
 */
package com.example.zbclient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.example.zbclient.R;
import com.example.zbclient.data.SchoolSelInfo;
import com.example.zbclient.register.SchoolAreaActivity;

import java.util.List;

public class NewSchoolAdapter extends BaseAdapter implements SectionIndexer {

	private Context mContext;
	private ViewHolder holder;
	private List<SchoolSelInfo> sourceDateList;

	public NewSchoolAdapter(SchoolAreaActivity activity,
			List<SchoolSelInfo> mDatas) {
		mContext = activity;
		sourceDateList = mDatas;
	}

	@Override
	public int getCount() {
		return sourceDateList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return sourceDateList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Position of the marked row. The value -1 matches no row, so every row shows status. No
	 * method here changes it.
	 */
	int index = -1;

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_store, null);
			holder = new ViewHolder();
			holder.rb = (ImageView) convertView.findViewById(R.id.rb_item_store);
			holder.store = (TextView) convertView.findViewById(R.id.tv_item_store);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.store.setText(sourceDateList.get(position).getName());
		if (index == position) {
			holder.rb.setImageResource(R.drawable.statu);
		}else {
			holder.rb.setImageResource(R.drawable.status);
		}
	
		return convertView;
	}

	static class ViewHolder {
		public ImageView rb;
		public TextView store;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The section is the character code of the first sort letter, taken as is, so "B" gives
		// 66. This method does not upper-case, while getPositionForSection does.
		return sourceDateList.get(position).getSortLetters().charAt(0);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public int getPositionForSection(int section) {

		// Linear scan that returns the first entry whose upper-cased first sort letter equals
		// section, or -1 when none does. Example: section 66 finds the first entry starting with b
		// or B.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = sourceDateList.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}

		}

		return -1;
	}

	private String getAlpha(String str) {
		// Trims the string and upper-cases its first character, keeping it only if it is A-Z: "
		// abc" gives "A" and "1x" gives "#". An empty or blank string makes substring throw.
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}

	}

	@Override
	public Object[] getSections() {
		return null;
	}

	public void updateListView(List<SchoolSelInfo> lists) {
		this.sourceDateList = lists;
		notifyDataSetChanged();
	}
}
