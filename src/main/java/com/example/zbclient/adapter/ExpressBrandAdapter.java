/*
 * Lists ExpressInfo brands, each row with a logo, a name and a right-side area of fixed width
 * holding a delete text. Logos are fetched by Volley's NetworkImageView using the ImageLoader from
 * RequestManager. Taps on the delete text go to the onDelClickListener, if one is set, together
 * with the row position. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.example.zbclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.example.zbclient.R;
import com.example.zbclient.data.ExpressInfo;
import com.example.zbclient.util.RequestManager;

import java.util.List;

public class ExpressBrandAdapter extends BaseAdapter {

	private Context mContext;
	private int mRightWidth = 0;
	private List<ExpressInfo> dataList;
	private onDelClickListener mDelListener = null; // 右侧按钮点击事件监听
	/**
	 * Taken from RequestManager once, when the adapter is created. Every row's NetworkImageView
	 * loads its logo through this loader.
	 */
	private ImageLoader mImageLoader = RequestManager.getImageLoader();
	private ViewHolder holder;

	public ExpressBrandAdapter(Context mContext,
			List<ExpressInfo> expressList, int rightWidth) {
		dataList = expressList;
		this.mContext = mContext;
		this.mRightWidth = rightWidth;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			convertView = View.inflate(mContext, R.layout.item_express_brand,
					null);
			holder = new ViewHolder();
			holder.leftLayout = (LinearLayout) convertView
					.findViewById(R.id.item_left_layout_brand);
			holder.deleteLayout = (RelativeLayout) convertView
					.findViewById(R.id.item_delete_layout_brand);
			holder.img = (NetworkImageView) convertView
					.findViewById(R.id.img_express_brand);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_1);
			holder.tvDelete = (TextView) convertView
					.findViewById(R.id.item_right_del_brand);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 重置控件的宽高
		LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// Widths are reset on each bind: the left area fills the row and the delete area gets
		// mRightWidth pixels. A reused row therefore starts from the same layout.
		holder.leftLayout.setLayoutParams(lp1);
		LayoutParams lp2 = new LayoutParams(this.mRightWidth,
				LayoutParams.MATCH_PARENT);
		holder.deleteLayout.setLayoutParams(lp2);

		// 设置数据
		holder.img.setImageUrl(dataList.get(position).getUrl(), mImageLoader);
		holder.tvName.setText(dataList.get(position).getName());

		// 设置 删除按钮的点击事件
		holder.tvDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the position captured when the row was last bound is reported. With no
				// listener set, the tap is ignored.
				if (mDelListener != null) {

					mDelListener.onRightItemClick(v, position);

				}
			}
		});

		return convertView;
	}

	class ViewHolder {
		public LinearLayout leftLayout;
		public RelativeLayout deleteLayout;
		public NetworkImageView img;
		public TextView tvName, tvDelete;
	}

	/** * 单击事件监听器 */
	public interface onDelClickListener {
		void onRightItemClick(View v, int position);
	}

	public void setOnDelClickListener(onDelClickListener listener) {
		mDelListener = listener;
	}

}
