/*
 * Base list adapter that serves count, items and ids from a list it was given, and builds each row
 * through ViewHolder.get using one item layout. getView stores the row's position and then calls
 * the subclass's convert, so convert can read getPosition to reach data kept outside the list, as
 * MainActivity does for its icons.
 */
package com.example.zbclient.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 通用列表适配器：子类只需实现 convert
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mDatas;
	private final int mItemLayoutId;
	private int mPosition;

	public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
		mContext = context;
		// The list is kept as given, not copied here, so callers add or clear items in it and then
		// call notifyDataSetChanged.
		mDatas = datas;
		mItemLayoutId = itemLayoutId;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId);
		// Must be set before convert runs; outside a getView call getPosition returns whichever
		// row was bound last.
		mPosition = position;
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	/** 正在绑定的行 */
	public int getPosition() {
		return mPosition;
	}

	public abstract void convert(ViewHolder helper, T item);
}
