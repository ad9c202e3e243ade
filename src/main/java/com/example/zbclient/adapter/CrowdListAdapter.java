/*
 * Feeds a ListView from a list of CrowdListInfo rows, drawing type 1 rows as day headers with a
 * time text and a sum, and all other rows as order rows with name, courier and number, date and
 * order type. getView picks the layout by type and hands order rows to getOrderView, which uses
 * the count field across calls to decide whether to reuse convertView.
 */
package com.example.zbclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.zbclient.R;
import com.example.zbclient.data.CrowdListInfo;

import java.util.ArrayList;

/**
 * Binds CrowdListInfo rows: type 1 rows are day headers, the others orders.
 */
public class CrowdListAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<CrowdListInfo> mData;
	/**
	 * Order rows inflate when convertView is null or count is exactly 1, and a reuse sets count
	 * back to 0. Example from 0: a null convertView inflates (1), the next recycled view still
	 * inflates (2), and the one after is reused (0).
	 */
	private int count=0;
	 
	public CrowdListAdapter(Context context, ArrayList<CrowdListInfo> crowdListInfos) {
		mContext = context;
		mData = crowdListInfos;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CrowdListInfo crowdListInfo = mData.get(position);
		View view = convertView;
		// Header rows always inflate a new view and ignore convertView, so a recycled view is
		// never filled as a header.
		if (crowdListInfo.getType() == 1) {
			// a day header: time and the day's sum
			view = View.inflate(mContext, R.layout.item_crowd_list_teshu, null);
			((TextView) view.findViewById(R.id.item_crowd_list_teshu_tv_time)).setText(crowdListInfo.getDayHeader());
			((TextView) view.findViewById(R.id.item_crowd_list_teshu_tv_sum)).setText(crowdListInfo.getSum() + "");
		} else {
			view = getOrderView(crowdListInfo,convertView);
		}
		return view;
	}

	private View getOrderView(final CrowdListInfo crowdListInfo,View convertView) {
		View view = convertView;
		if(view==null||count==1){
			view = View.inflate(mContext, R.layout.item_crowd_list_putong, null);
			count++;
		}else{
			count=0;
		}
		
		TextView name = (TextView) view.findViewById(R.id.item_crowd_list_putong_tv_name);
		TextView expressage = (TextView) view.findViewById(R.id.item_crowd_list_putong_tv_expressage);
		TextView date = (TextView) view.findViewById(R.id.item_crowd_list_putong_tv_date);
		TextView orderformtype = (TextView) view.findViewById(R.id.item_crowd_list_putong_tv_orderformtype);
		// If binding throws, for instance because a TextView lookup on a recycled view returned
		// null, the row is built again with a null convertView, which forces a fresh inflate.
		try {
			name.setText(crowdListInfo.getName());
			expressage.setText(crowdListInfo.getExpressage()+" "+crowdListInfo.getNumber());
			date.setText(crowdListInfo.getDate());
			orderformtype.setText(crowdListInfo.getOrderFormType());
		} catch (Exception e) {
			view = getOrderView(crowdListInfo,null);
		}
		
		return view;
	}
}
