/*
 * Binds a list of SchoolInfo records to list rows. Each row shows a 1-based row number, the county
 * name and the college name, next to a delete area whose width is fixed when the adapter is built.
 * Row views are inflated once and then reused through a ViewHolder stored as the view's tag. A
 * click on the delete text is passed to the listener set with setOnDelClickListener, along with
 * the row's position.
 */
package com.example.zbclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.zbclient.R;
import com.example.zbclient.data.SchoolInfo;

import java.util.List;

public class SchoolSiteAdapter extends BaseAdapter {

	private Context mContext;
	private List<SchoolInfo> dataList;
	/**
	 * Width given to deleteLayout on every bind, in the units LinearLayout.LayoutParams uses for a
	 * width (pixels); the left layout takes the rest.
	 */
	private int mRightWidth = 0;
	/**
	 * Shared between calls but only meaningful inside one getView call, where it is either newly
	 * built or read back from the recycled view's tag.
	 */
	private ViewHolder holder;

	public SchoolSiteAdapter(Context ctx, List<SchoolInfo> schoolList,int rightWidth) {
		dataList = schoolList;
		mContext = ctx;
		this.mRightWidth = rightWidth;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever records are inserted or removed ahead
		// of a row.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_school_site, null);
			holder = new ViewHolder();
			
			holder.leftLayout = (LinearLayout) convertView.findViewById(R.id.item_left_layout_school);
			holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.item_delete_layout_school);
			
			holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_1);
			holder.tvCounty = (TextView) convertView.findViewById(R.id.tv_2);
			holder.tvSchool = (TextView) convertView.findViewById(R.id.tv_3);
			holder.tvDelete = (TextView) convertView.findViewById(R.id.item_right_del_school);
			holder.divider = convertView.findViewById(R.id.item_school_site);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Layout params are rebuilt on each bind, so recycled rows also pick up mRightWidth; the
		// left part matches the parent.
		android.widget.LinearLayout.LayoutParams lp1 = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		holder.leftLayout.setLayoutParams(lp1);
		android.widget.LinearLayout.LayoutParams lp2 = new android.widget.LinearLayout.LayoutParams(
				mRightWidth, LayoutParams.MATCH_PARENT);
		holder.deleteLayout.setLayoutParams(lp2);

		// Positions are 0-based, so position 0 shows "1" and position 4 shows "5".
		holder.tvNumber.setText((position + 1) + "");
		holder.tvCounty.setText(dataList.get(position).getCOUNTYNAME());
		holder.tvSchool.setText(dataList.get(position).getCOLLEGE_NAME());
		// Only the last row hides its divider; the else branch restores it on a recycled view that
		// was last used for the final row.
		if (position == (dataList.size() - 1)) {
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}
	
		// A new listener is set on each bind so that it captures this row's position and replaces
		// the one left by the view's previous row.
		holder.tvDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDelListener != null) {
					mDelListener.onRightItemClick(v, position);
				}
			}
		});
	
		return convertView;
	}


	class ViewHolder {
		public LinearLayout leftLayout;
		public LinearLayout deleteLayout;
		public TextView tvNumber;
		public TextView tvCounty;
		public TextView tvSchool;
		public TextView tvDelete;
		public View divider;
	}
	/**
	 * Stays null until setOnDelClickListener is called; delete clicks before that do nothing.
	 */
	private onDelClickListener mDelListener = null;
	

	/**
	 * 删除菜单Item点击接口,给Item中的删除位置的布局设置点击事件用的
	 */
	public interface onDelClickListener {
		void onRightItemClick(View v, int position);
	}

	public void setOnDelClickListener(onDelClickListener listener) {
		this.mDelListener = listener;
	}

}
