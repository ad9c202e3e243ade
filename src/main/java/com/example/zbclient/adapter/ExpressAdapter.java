/*
 * Lists ExpressInfo couriers with a logo, a name and a right-side button that toggles the courier
 * between common and not common. Logos load through NetImageUtil with the launcher icon as
 * fallback. Both the button text and the flag sent to the listener depend on whether getUse() is
 * "1". updateListView swaps the whole list and refreshes the view.
 */
package com.example.zbclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.example.zbclient.R;
import com.example.zbclient.data.ExpressInfo;
import com.example.zbclient.net.NetImageUtil;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.Logs;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class ExpressAdapter extends BaseAdapter {

	private Context mContext;
	private int mRightWidth = 0;
	private List<ExpressInfo> dataList;
	private onDelClickListener mDelListener = null; // 右侧按钮点击事件监听
	private DisplayImageOptions options;
	/**
	 * Holds the holder of the row bound most recently. getView reassigns it on every call, so it
	 * does not stay tied to one row.
	 */
	private ViewHolder holder;

	public ExpressAdapter(Context mContext, List<ExpressInfo> expressList,
			int rightWidth) {
		dataList = expressList;
		this.mContext = mContext;
		this.mRightWidth = rightWidth;
		options = CommandTools.GetDisplayImageOptions();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int arg0) {

		return dataList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {

		return arg0;
	}

	/**
	 * Replaces the list reference with the given one, then notifyDataSetChanged makes the ListView
	 * call getView again for the visible rows.
	 */
	public void updateListView(List<ExpressInfo> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			convertView = View.inflate(mContext,
					R.layout.item_express_listview, null);
			holder = new ViewHolder();
			holder.leftLayout = (LinearLayout) convertView
					.findViewById(R.id.item_express_left_layout);
			holder.deleteLayout = (LinearLayout) convertView
					.findViewById(R.id.item_express_delete_layout);
			holder.imgLogo = (ImageView) convertView
					.findViewById(R.id.item_express_img);
			holder.name = (TextView) convertView
					.findViewById(R.id.express_name_text);
			holder.tvEdit = (TextView) convertView
					.findViewById(R.id.item_express_right_del);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 重置控件的宽高
		LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		holder.leftLayout.setLayoutParams(lp1);
		LayoutParams lp2 = new LayoutParams(this.mRightWidth,
				LayoutParams.MATCH_PARENT);
		holder.deleteLayout.setLayoutParams(lp2);

		/*** 设置数据 */
		ExpressInfo dataInfo = dataList.get(position);

		NetImageUtil.setImageViewBitmap(holder.imgLogo, dataInfo.url,
				R.drawable.ic_launcher, 50, 50);
		holder.name.setText(dataInfo.getName());

		// A use value of "1" makes the button show "取消常用", and any other value shows "设为常用".
		// getUse must not be null.
		if (dataInfo.getUse().equals("1")) {
			holder.tvEdit.setText("取消常用");
		} else {
			holder.tvEdit.setText("设为常用");

		}

		// 设置 删除按钮的点击事件
		holder.tvEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDelListener != null) {
					Logs.v("zd", holder.tvEdit.getText().toString());
					// The flag is taken from the list entry at click time, not from the button
					// text: use "1" sends flag 0, and anything else sends flag 1. Example: tapping
					// a row whose use is "1" calls onRightItemClick(v, position, 0).
					if (dataList.get(position).getUse().equals("1")) {
						mDelListener.onRightItemClick(v, position, 0);
						Logs.v("zd", "取消常用");
					} else {
						Logs.v("zd", "设为常用");
						mDelListener.onRightItemClick(v, position, 1);
					}

				}
			}
		});

		return convertView;
	}

	class ViewHolder {
		public LinearLayout leftLayout;
		public LinearLayout deleteLayout;
		public ImageView imgLogo;
		public TextView name, tvEdit;
	}

	/** * 单击事件监听器 */
	public interface onDelClickListener {
		void onRightItemClick(View v, int position, int flag);
	}

	public void setOnDelClickListener(onDelClickListener listener) {
		mDelListener = listener;
	}

}
