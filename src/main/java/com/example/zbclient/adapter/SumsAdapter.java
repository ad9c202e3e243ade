/*
 * Binds a list of EditSmsInfo records to item_sums rows showing phone, time, template, sign name,
 * location, waybill, carrier image and the row's send and sign status. getView inflates a row only
 * when no recycled view is given, caches its views in a ViewHolder stored as the view's tag, and
 * then fills every field from the record at that position. The upload_state branch runs first and
 * the sign_state branch second, so a signed record overrides whatever the upload branch chose.
 * Clicks on the sign area and the resend area both go to one listener with the row position, so
 * the listener tells them apart by the clicked view.
 */
package com.example.zbclient.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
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

public class SumsAdapter extends BaseAdapter {

	private List<EditSmsInfo> data;
	private Context mContext;
	/**
	 * Reassigned on every getView call, so it only refers to the current row while that call runs.
	 */
	private ViewHolder holder ;
	private DisplayImageOptions options;
	
	/**
	 * While null, taps on the sign and resend areas do nothing.
	 */
	private onRightItemClickListener mListener = null;
	
	public SumsAdapter(Context context,List<EditSmsInfo> sumsInfoList) {
		data = sumsInfoList;
		mContext = context;
		// Built once here and reused for every image load in getView.
		options = CommandTools.GetDisplayImageOptions();
	}
	@Override
	public int getCount() {
		
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so an item's id changes when the list is reordered or
		// items are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The ViewHolder is attached as the tag so a recycled view skips these findViewById
			// lookups.
			convertView = View.inflate(mContext, R.layout.item_sums, null);
			holder = new ViewHolder();
			holder.resendLayout = (LinearLayout)convertView.findViewById(R.id.sums_item_compileFor);
			
			holder.waybill = (TextView)convertView.findViewById(R.id.item_waybi);
			holder.phoneName = (TextView) convertView.findViewById(R.id.item_phoneName);
			holder.time = (TextView) convertView.findViewById(R.id.item_time);
			holder.mLocationText = (TextView)convertView.findViewById(R.id.item_sums_location_text);
			holder.location = (TextView)convertView.findViewById(R.id.item_location);
			holder.pickedUpText = (TextView)convertView.findViewById(R.id.item_succeed_sums);
			holder.templateNameText = (TextView)convertView.findViewById(R.id.sum_template_name_text);
			holder.signText = (TextView)convertView.findViewById(R.id.item_typetwoo_sums);
			holder.statusText = (TextView)convertView.findViewById(R.id.item_typese_sums);
			holder.sendSmsCount = (TextView)convertView.findViewById(R.id.send_sums_count_text);
			holder.signLayout = (LinearLayout)convertView.findViewById(R.id.sign_item_layout);
			holder.signNameText = (TextView)convertView.findViewById(R.id.sums_sign_name_text);
			
			holder.pickedUpLayout = (LinearLayout)convertView.findViewById(R.id.sums_item_text);
			
			holder.expressImg = (ImageView)convertView.findViewById(R.id.item_sums_expressagee);
			holder.markIcon = (ImageView)convertView.findViewById(R.id.item_sums_sign);
			holder.signIcon = (ImageView)convertView.findViewById(R.id.item_sums_imger_type);
			convertView.setTag(holder);
			
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		EditSmsInfo sumsInfo = data.get(position);
		
		String sign_state;
		String upload_state;	//"0默认,1上传中,2上传成功,-1上传失败"
		
		holder.phoneName.setText(sumsInfo.phone);
		holder.sendSmsCount.setText(sumsInfo.getSmsCount());//短信条数
		holder.time.setText(sumsInfo.getTime());
		holder.templateNameText.setText(sumsInfo.getTemplateName());
		holder.signNameText.setText(sumsInfo.getSign_name());
		// location must not be null, since toUpperCase is called on it twice.
		holder.location.setText(sumsInfo.location.toUpperCase());
		// An empty location also hides its label, so no label appears without a value.
		if (sumsInfo.location.toUpperCase().equals("")) {
			holder.mLocationText.setVisibility(View.GONE);
		}else {
			holder.mLocationText.setVisibility(View.VISIBLE);
		}
		
		// Only a record with beVirtual 0 shows a waybill and gets a sign click handler; any other
		// value clears the text and removes the handler, so a recycled row keeps no stale
		// callback.
		if (sumsInfo.getBeVirtual()==0) {
			holder.waybill.setText("运单号:"+sumsInfo.billCode);
			holder.signText.setTextColor(Color.parseColor("#a0a0a0"));
			holder.signIcon.setImageResource(R.drawable.iconfont_qianshou);//运单号头部 
			holder.signLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onRightItemClick(v, position);
					}
					
				}
			});
		}else {
			holder.waybill.setText("");
			holder.signText.setTextColor(Color.parseColor("#e0e0e0"));
			holder.signIcon.setImageResource(R.drawable.iconfont_qianshou_two);//无线单号头部
			holder.signLayout.setOnClickListener(null);
		}
		
	    //获取Express_url，加载图片
		ImageLoader.getInstance().displayImage(Constant.EXPRESS_URL+sumsInfo.getExpress_url(), holder.expressImg, options);
		
		//获取发送状态
		upload_state = sumsInfo.getUpload_state();
		//获取签收状态
		sign_state = sumsInfo.getSign_state();
		
		//发送条数显示逻辑
		if (upload_state!=null) {
			// Values other than 2, -1, 0 and 1, or a null state, change no visibility here, so the
			// row keeps what the recycled view last showed.
			if (upload_state.equals("2")) { //发送成功，显示发送条数
				holder.resendLayout.setVisibility(View.VISIBLE);
				holder.signText.setVisibility(View.VISIBLE);
				holder.signIcon.setVisibility(View.VISIBLE);
				holder.pickedUpText.setVisibility(View.GONE);	//已回复签收
				holder.statusText.setVisibility(View.GONE);
				holder.pickedUpLayout.setVisibility(View.GONE);
				// Only this state enables the sign area; the failed and in-progress states disable
				// it.
				holder.signLayout.setEnabled(true);
				
			}else if (upload_state.equals("-1")) {//发送失败
				
				holder.statusText.setText("发送失败");
				holder.statusText.setTextColor(mContext.getResources().getColor(R.color.send_fail_color));
				
				holder.resendLayout.setVisibility(View.VISIBLE);
				holder.statusText.setVisibility(View.VISIBLE);
				holder.pickedUpText.setVisibility(View.GONE);
				holder.signText.setVisibility(View.GONE);
				holder.pickedUpLayout.setVisibility(View.GONE);//修改运单
				holder.signIcon.setVisibility(View.GONE);
				holder.signLayout.setEnabled(false);
						
			}else if (upload_state.equals("0") || upload_state.equals("1")) {
				
				holder.statusText.setText("发送中");
				holder.statusText.setTextColor(mContext.getResources().getColor(R.color.sending_textcolor));
				
				holder.resendLayout.setVisibility(View.VISIBLE);
				holder.statusText.setVisibility(View.VISIBLE);
				holder.pickedUpText.setVisibility(View.GONE);
				holder.signText.setVisibility(View.GONE);
				holder.pickedUpLayout.setVisibility(View.GONE);//修改运单
				holder.signIcon.setVisibility(View.GONE);
				holder.signLayout.setEnabled(false);
				
			}
			
		}
		
		//签收显示逻辑
		if (sign_state!=null) {
			// Runs after the upload branch, so a signed record hides the resend and status views
			// and disables the sign area even when the upload state is 2.
			if (sign_state.equals("1")) {
				holder.pickedUpText.setVisibility(View.VISIBLE);
				holder.statusText.setVisibility(View.GONE);
				holder.signText.setVisibility(View.GONE);
				holder.signIcon.setVisibility(View.GONE);
				holder.pickedUpLayout.setVisibility(View.VISIBLE);//修改运单
				
				holder.resendLayout.setVisibility(View.GONE);
				holder.signLayout.setEnabled(false);
			}
		}
		
		//重新发送
		holder.resendLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
				
			}
		});
		
		// With showType 2 and a type other than 0 or 1, the icon is made visible but keeps the
		// drawable of the recycled row; a showType other than 1 or 2 leaves the icon untouched.
		if (sumsInfo.getShowType() == 2) {
			holder.markIcon.setVisibility(View.VISIBLE);
			if (sumsInfo.getType() == 0) {
				holder.markIcon.setImageResource(R.drawable.aperture);
			}else if (sumsInfo.getType() == 1) {
				holder.markIcon.setImageResource(R.drawable.statu);
			}
		}else if (sumsInfo.getShowType() == 1) {
			holder.markIcon.setVisibility(View.GONE);
		}
		return convertView;
	}

	//暴露给外部的接口
	public void setOnRightItemClickListener(onRightItemClickListener listener){
		mListener = listener;
	}
	/**
	 * Receives the tapped view, either the sign area or the resend area, and the row position.
	 */
	public interface onRightItemClickListener{
		void onRightItemClick(View v ,int position);
	}
	
	/**
	 * Holds the views looked up once per inflated row.
	 */
	class ViewHolder{
		public TextView statusText;
		public TextView mItemCompileSms;
		public RelativeLayout deleteLayout;
		public LinearLayout leftLayout,resendLayout,signLayout;
		public ImageView smsExpressage,signIcon,markIcon,expressImg;
		public TextView phoneName;
		public TextView time;
		public TextView mLocationText;
		public TextView location;
		public TextView waybill;
		public TextView pickedUpText,signNameText,signText,sendSmsCount,templateNameText;
		
		public LinearLayout pickedUpLayout;
	}
}
