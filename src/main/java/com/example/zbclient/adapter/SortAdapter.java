/*
 * Backs a list of courier companies in which each row shows an icon, a name and a checkbox, and
 * each checkbox writes its state straight back into the shared ExpressInfo objects. The adapter
 * keeps the list by reference, so filtering swaps in a new list through updateListView, which also
 * redraws the rows. A section is the upper-case initial letter of a row, taken from its sort
 * letters or else from the pinyin of its name, and anything outside A–Z falls into '#'. A section
 * maps to a position by a linear scan, and that position is the head of its letter group only when
 * the list is sorted by that letter.
 */
package com.example.zbclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.example.zbclient.R;
import com.example.zbclient.data.ExpressInfo;
import com.example.zbclient.net.NetImageUtil;
import com.example.zbclient.sort.CharacterParser;

import java.util.List;

/**
 * 可多选的快递公司列表（图标、名称、勾选框），按拼音首字母定位
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {

	private Context mContext;
	private List<ExpressInfo> list;

	public SortAdapter(Context context, List<ExpressInfo> list) {
		mContext = context;
		this.list = list;
	}

	/** 换成过滤后的列表 */
	public void updateListView(List<ExpressInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The list must not be null; an empty list gives zero rows, and getPositionForSection then
		// always returns -1.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids change whenever updateListView swaps in a filtered list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as its tag, so findViewById runs only once
		// for each inflated row.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item, null);
			holder = new ViewHolder();
			holder.box = (CheckBox) convertView.findViewById(R.id.sort_item_box);
			holder.pic = (ImageView) convertView.findViewById(R.id.sort_item_pic);
			holder.name = (TextView) convertView.findViewById(R.id.sort_item_expressage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ExpressInfo info = list.get(position);
		holder.name.setText(info.getName());
		NetImageUtil.setImageViewBitmap(holder.pic, info.url, R.drawable.ic_launcher, 40, 40);
		// A recycled row still has the listener of the item it showed before. Clearing the
		// listener first stops setChecked from writing this item's state into that other
		// ExpressInfo.
		holder.box.setOnCheckedChangeListener(null);
		holder.box.setChecked(info.isBox());
		holder.box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The listener captures the final info of this position, so a tap changes only the
				// object behind this row.
				info.setBox(isChecked);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		CheckBox box;
		ImageView pic;
		TextView name;
	}

	/** 首字母（大写）；没有排序字母时由名称的拼音得出 */
	private static char letterOf(ExpressInfo info) {
		String s = info.getSortLetters();
		// An empty or missing sort letter falls back to converting the name, so rows without a
		// sort letter still get a section.
		if (s == null || s.length() == 0) {
			s = CharacterParser.getInstance().getSelling(info.getName());
		}
		// For example, a sort letter "b" gives 'B'. An empty pinyin result gives '#', and a
		// leading '3' is outside A–Z, so it also gives '#'.
		char c = s.length() == 0 ? '#' : Character.toUpperCase(s.charAt(0));
		return c >= 'A' && c <= 'Z' ? c : '#';
	}

	@Override
	public int getSectionForPosition(int position) {
		// The char is returned as its int code, so sections are character codes ('A' is 65).
		// Callers of getPositionForSection must pass the same codes.
		return letterOf(list.get(position));
	}

	/** 第一个以该字母开头的行，没有时为 -1 */
	@Override
	public int getPositionForSection(int section) {
		// Every call recomputes letterOf for each row up to the match, which may run the pinyin
		// conversion each time.
		for (int i = 0; i < getCount(); i++) {
			if (letterOf(list.get(i)) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		// No section objects are supplied, so the sections are only the character codes used
		// above.
		return null;
	}
}
