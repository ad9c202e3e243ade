/*
 * Shows EditSmsInfo entries with phone, send count, time, template name, location, courier logo
 * and, for entries whose beVirtual is 0, a waybill number. The logo URL is built by putting
 * Constant.EXPRESS_URL in front of the entry's express_url before Universal Image Loader displays
 * it. An optional mark icon depends on showType and type. Taps on the edit area go to the
 * onRightItemClickListener with the row position.
 */
package com.example.zbclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.zbclient.R;
import com.example.zbclient.data.EditSmsInfo;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.Constant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FailAdapter extends BaseAdapter{

	private Context mContext;
	private List<EditSmsInfo> mData;
	/**
	 * Holds the holder of the most recently bound row. getView reassigns it on every call.
	 */
	private ViewHolder holder;
	private DisplayImageOptions options;
	private onRightItemClickListener mListener = null; // 右侧按钮点击事件监听
	public FailAdapter(Context context,List<EditSmsInfo> mFailInfo) {
		mContext = context;
		mData = mFailInfo;
		options = CommandTools.GetDisplayImageOptions();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mData.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_fail, null);
			holder = new ViewHolder();
			holder.waybill=(TextView)convertView.findViewById(R.id.item_fail_waybill);
			holder.phoneName=(TextView)convertView.findViewById(R.id.item_fail_phoneName);
			holder.time=(TextView)convertView.findViewById(R.id.item_fail_time);
			holder.location=(TextView)convertView.findViewById(R.id.item_fail_location);
			holder.sendSmsCount=(TextView)convertView.findViewById(R.id.send_fail_count_text);
		    holder.expressImg=(ImageView)convertView.findViewById(R.id.fail__expressage);
		    holder.markIcon=(ImageView)convertView.findViewById(R.id.item_fail__expressage);
		    holder.editLayout=(LinearLayout)convertView.findViewById(R.id.sums_item_compile);
		    holder.templateName=(TextView)convertView.findViewById(R.id.fail_template_name_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		EditSmsInfo failInfo = mData.get(position);
		holder.phoneName.setText(failInfo.phone);
		holder.sendSmsCount.setText("发送次数："+failInfo.getSmsCount());
		holder.time.setText(failInfo.getTime());
		holder.templateName.setText(failInfo.getTemplateName());
		// location must not be null. It is upper-cased and shown after the label.
		holder.location.setText("货位号："+failInfo.location.toUpperCase());
		ImageLoader.getInstance().displayImage(Constant.EXPRESS_URL+failInfo.getExpress_url(), holder.expressImg, options);
		// beVirtual 0 shows the waybill with its label. Any other value clears the text, so a
		// recycled row does not keep an old number.
		if(failInfo.getBeVirtual()==0){
			holder.waybill.setText("运单号:"+failInfo.billCode);
		}else{
			holder.waybill.setText("");	
		}
		// Set on every bind, so the reported position matches the row's current entry.
		holder.editLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener!=null) {
					mListener.onRightItemClick(v, position);
				}
				
			}
		});
		// showType 2 shows the mark icon and picks its image by type, with types 0 and 1 each
		// having one. For any other type, the icon keeps whatever image the recycled view had.
		// showType 1 hides the icon, and any other showType leaves its visibility as it was.
		if(failInfo.getShowType()==2){
			holder.markIcon.setVisibility(View.VISIBLE);
			if(failInfo.getType()==0){
				holder.markIcon.setImageResource(R.drawable.aperture);
			}else if(failInfo.getType()==1){
				holder.markIcon.setImageResource(R.drawable.statu);
			}
		}else if(failInfo.getShowType()==1){
			holder.markIcon.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	class ViewHolder {
		public LinearLayout leftLayout;
		public RelativeLayout deleteLayout;
		public LinearLayout editLayout;
		public TextView waybill;
		public TextView phoneName;
		public TextView type;
		public TextView time;
		public TextView location;
		public TextView fail_location;
		public TextView sendSmsCount;
		public TextView templateName;
		public ImageView expressImg;
		public ImageView markIcon;
	}
	
	
   public interface  onRightItemClickListener{
	     void onRightItemClick(View v,int position);
    }
    
  public void setOnRightItemClickListener(onRightItemClickListener listener){
	    mListener = listener;
    }
}
