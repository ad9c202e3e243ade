/*
 * Shows EditSmsInfo entries as rows with a bill code, phone, template name, time, location and a
 * courier logo loaded through Universal Image Loader. Each row has a left content area and a right
 * area whose width is the rightWidth passed to the constructor. The delete, upload and edit areas
 * all report clicks to one onRightItemClickListener with the row position, so the listener tells
 * them apart by the clicked view. Views are recycled through a ViewHolder kept in the view tag.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.zbclient.R;
import com.example.zbclient.data.EditSmsInfo;
import com.example.zbclient.util.CommandTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class EditSmsAdapter extends BaseAdapter{

	private List<EditSmsInfo> dataList;
	private onRightItemClickListener mListener = null; // 右侧按钮点击事件监听
	private Context mContext;
	/**
	 * Width in pixels given to the right delete area of every row, as LayoutParams widths are in
	 * pixels.
	 */
	private int mRightWidth = 0;	
	/**
	 * Display options from CommandTools, built once and reused for every logo load.
	 */
	private DisplayImageOptions options;
	public EditSmsAdapter(Context mContext,List<EditSmsInfo> sumsInfoList,int rightWidth)
	{
		dataList=sumsInfoList;
		this.mContext=mContext;
		this.mRightWidth=rightWidth;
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
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			
			convertView=View.inflate(mContext, R.layout.item_edit_sms_list, null);
			holder = new ViewHolder();
			holder.leftLayout = (LinearLayout) convertView.findViewById(R.id.item_left_layout_edit);
			holder.editLayout=(LinearLayout)convertView.findViewById(R.id.sums_item_compile_edit);
			holder.uploadLayout=(LinearLayout)convertView.findViewById(R.id.item_type_layout);
			holder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.item_delete_layout_edit);
			holder.billcode=(TextView)convertView.findViewById(R.id.bill_code);
			holder.phone=(TextView)convertView.findViewById(R.id.item_phone_edit);
			holder.time=(TextView)convertView.findViewById(R.id.time);
			holder.location=(TextView)convertView.findViewById(R.id.location);	
			holder.locationTxt=(TextView)convertView.findViewById(R.id.edit_location_text);
			holder.template=(TextView)convertView.findViewById(R.id.template_text);
			holder.sendItemEdit=(ImageView)convertView.findViewById(R.id.send_item_edit);
			holder.itemType=(TextView)convertView.findViewById(R.id.item_type_edit);
			holder.expressImg=(ImageView)convertView.findViewById(R.id.item_sums_expressage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
	
	
		// 重置控件的宽高
		LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Layout params are set on every bind, so a recycled row gets back the full-width left
		// area and the fixed-width right area whatever state it was left in.
		holder.leftLayout.setLayoutParams(lp1);
		LayoutParams lp2 = new LayoutParams(this.mRightWidth, LayoutParams.MATCH_PARENT);
		holder.deleteLayout.setLayoutParams(lp2);

		/*** 设置数据 */
		EditSmsInfo info=dataList.get(position);
		// An empty bill code clears the text instead of showing the label with nothing after it.
		if ("".equals(info.getBillCode())) {
			holder.billcode.setText("");
		} else {
			holder.billcode.setText("运单号："+info.getBillCode());
		}
		holder.phone.setText(info.getPhone());
		holder.template.setText(info.getTemplateName());
		holder.time.setText(info.getTime());
		// The location is shown upper-cased. An empty one also hides its label view, and a
		// non-empty one makes the label visible again on a recycled row. getLocation must not be
		// null, since toUpperCase is called on it.
		if("".equals(info.getLocation().toUpperCase())){
			holder.location.setText("");
			holder.locationTxt.setVisibility(View.GONE);
		}else{
			 holder.location.setText(info.getLocation().toUpperCase());
			 holder.locationTxt.setVisibility(View.VISIBLE);
		}
		ImageLoader.getInstance().displayImage( info.getExpress_url(),holder.expressImg, options);
		
		// 设置 删除按钮的点击事件
		holder.deleteLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
			}
		});
		// All three listeners are set again on each bind, so a recycled row reports its current
		// position rather than the one it was first built for. With no listener set, taps do
		// nothing.
		holder.uploadLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
			}
		});
		holder.editLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener!=null) {
					mListener.onRightItemClick(v, position);
				}
				
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		public LinearLayout leftLayout;
		public LinearLayout editLayout;
		public LinearLayout uploadLayout;
		public RelativeLayout deleteLayout;
		public TextView billcode;
		public TextView phone;
		public TextView time;
		public TextView location;
		public TextView locationTxt;
		public TextView template;
		public ImageView sendItemEdit;
		public TextView itemType;
		public ImageView expressImg;
	}
	 /** * 单击事件监听器 */
	 public interface  onRightItemClickListener{
		     void onRightItemClick(View v,int position);
	 }
	 
	 
	 public void setOnRightItemClickListener(onRightItemClickListener listener){
		    mListener = listener;
	 }

}
