/*
 * Binds EditSmsInfo records to rows of messages being sent. Each row shows the phone, time, SMS
 * count, template name and upper-cased location. It also shows a courier logo loaded by
 * ImageLoader from Constant.EXPRESS_URL joined with the record's path, plus the waybill code when
 * the number is real. Row views are reused through a ViewHolder kept in the view's tag, and the
 * adapter sets no click handling.
 */
package com.example.zbclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.zbclient.R;
import com.example.zbclient.data.EditSmsInfo;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.Constant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SendingAdapter extends BaseAdapter{

	private Context mContext;
	private List<EditSmsInfo> mSendingData;
	/**
	 * Holds the current row's holder during one getView call; it is rebuilt or read from the tag
	 * each time.
	 */
	private ViewHolder holder;
	private DisplayImageOptions options;
	public SendingAdapter(Context ctx, List<EditSmsInfo> sendingList){
		mContext=ctx;
		mSendingData=sendingList;
		// Display options are fetched once here and reused for every logo load in getView.
		options=CommandTools.GetDisplayImageOptions();
	}
	@Override
	public int getCount() {
		return mSendingData.size();
	}

	@Override
	public Object getItem(int position) {
		return mSendingData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		if(convertView==null){
			convertView=View.inflate(mContext,R.layout.item_sending,null);
			holder=new ViewHolder();
			holder.waybill=(TextView)convertView.findViewById(R.id.sending_waybill);
			holder.phoneName=(TextView)convertView.findViewById(R.id.sending_phoneName);
			holder.time=(TextView)convertView.findViewById(R.id.sending_time);
			holder.location=(TextView)convertView.findViewById(R.id.sending_location);
			holder.sendingLocationText=(TextView)convertView.findViewById(R.id.sending_location_text);
			holder.sendSmsCount=(TextView)convertView.findViewById(R.id.send_sending_count_text);
			holder.expressImg=(ImageView)convertView.findViewById(R.id.item_sending_expressage);
			holder.templateName=(TextView)convertView.findViewById(R.id.sending_template_name_text);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		EditSmsInfo sendingInfo=mSendingData.get(position);
		
		holder.phoneName.setText(sendingInfo.phone);
		holder.time.setText(sendingInfo.getTime());
		holder.sendSmsCount.setText(sendingInfo.getSmsCount());		
		holder.templateName.setText(sendingInfo.getTemplateName());
		// location must be non-null; an empty location stays empty after toUpperCase, which the
		// next check uses.
		holder.location.setText((sendingInfo.location).toUpperCase());
		// The "location" label is hidden only when the location is empty, and it is shown again on
		// recycled rows when it is not.
		if ((sendingInfo.location).toUpperCase().equals("")) {
			holder.sendingLocationText.setVisibility(View.GONE);
		} else {
			holder.sendingLocationText.setVisibility(View.VISIBLE);
		}
		// The URL is Constant.EXPRESS_URL followed by the record's express path, loaded into the
		// reused ImageView with the shared options.
		ImageLoader.getInstance().displayImage(Constant.EXPRESS_URL+sendingInfo.getExpress_url(), holder.expressImg,options);
		//判断运单号是否为虚拟号	
		if (sendingInfo.getBeVirtual()==0) {
			// Only beVirtual 0 shows "运单号:" followed by billCode; any other value clears the text
			// so a recycled row drops the previous row's code.
			holder.waybill.setText("运单号:" + sendingInfo.billCode);
		} else {
			holder.waybill.setText("");
		}
		
		return convertView;
	}
	
	class ViewHolder{
		public TextView waybill;
		public TextView phoneName;
		public TextView time;
		public TextView location;
		public TextView sendingLocationText;
		public TextView sendSmsCount;
		public ImageView expressImg;
		public TextView templateName;
		
	   }
	

}
