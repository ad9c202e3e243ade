package com.example.zbclient.adapter;

import android.content.Context;
import android.graphics.Color;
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

/**
 * Lists messages that were sent. Each row shows its waybill, sign state, template, message count
 * and a marker icon chosen by showType and type.
 */
public class SuccessAdapter extends BaseAdapter {

	private Context mContext;
	private List<EditSmsInfo> mData;
	private ViewHolder holder;
	private DisplayImageOptions options;

	public SuccessAdapter(Context ctx, List<EditSmsInfo> mSumsList) {
		mContext = ctx;
		mData = mSumsList;
		options = CommandTools.GetDisplayImageOptions();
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

	/**
	 * Every state below is set on each bind because convertView may still show another position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_success, null);
			holder = new ViewHolder();
			holder.waybill = (TextView) convertView.findViewById(R.id.success_waybill);
			holder.phoneName = (TextView) convertView.findViewById(R.id.success_phoneName);
			holder.time = (TextView) convertView.findViewById(R.id.success_time);
			holder.location = (TextView) convertView.findViewById(R.id.success_location);
			holder.type = (TextView) convertView.findViewById(R.id.success_type);
			holder.successLocationText = (TextView) convertView.findViewById(R.id.success_location_text);
			holder.sendSmsCount = (TextView) convertView.findViewById(R.id.send_success_count_text);
			holder.itemTypetwo = (TextView) convertView.findViewById(R.id.item_typetwo);
			holder.signNmaeText = (TextView) convertView.findViewById(R.id.success_sign_name_text);
			holder.imager = (ImageView) convertView.findViewById(R.id.item_success_expressage);
			holder.ItemSuccessSign = (ImageView) convertView.findViewById(R.id.item_success_sign);
			holder.ItemSuccessOkItem = (ImageView) convertView.findViewById(R.id.item_success_ok_item);
			holder.type_layout = (LinearLayout) convertView.findViewById(R.id.type_layout);
			holder.templateName = (TextView) convertView.findViewById(R.id.success_template_name_text);
			holder.mSumsItemCompi = (LinearLayout) convertView.findViewById(R.id.sums_item_compi);
			holder.ItemCompileLayout = (LinearLayout) convertView.findViewById(R.id.item_compile_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		EditSmsInfo successInfo = mData.get(position);
		holder.phoneName.setText(successInfo.phone);
		holder.time.setText(successInfo.getTime());
		holder.signNmaeText.setText(successInfo.getSign_name());
		holder.sendSmsCount.setText(successInfo.getSmsCount());
		holder.templateName.setText(successInfo.getTemplateName());
		// location must not be null. The location label is hidden when location is empty.
		holder.location.setText((successInfo.location).toUpperCase());
		if ((successInfo.location).toUpperCase().equals("")) {
			holder.successLocationText.setVisibility(View.GONE);
		} else {
			holder.successLocationText.setVisibility(View.VISIBLE);
		}
		ImageLoader.getInstance().displayImage(Constant.EXPRESS_URL + successInfo.getExpress_url(),
				holder.imager, options);
		// beVirtual 0 shows the waybill, grey type text #a0a0a0, the sign icon and a type_layout
		// click that reports this position. Any other value clears the waybill, uses lighter grey
		// #e0e0e0 and the second icon, and removes the click listener so a recycled row does not
		// keep it.
		if (successInfo.getBeVirtual() == 0) {
			holder.waybill.setText("运单号:" + successInfo.billCode);
			holder.type.setTextColor(Color.parseColor("#a0a0a0"));
			holder.ItemSuccessOkItem.setImageResource(R.drawable.iconfont_qianshou);
			holder.type_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mListener.onRightItemClick(v, position);
				}
			});
		} else {
			holder.waybill.setText("");
			holder.type.setTextColor(Color.parseColor("#e0e0e0"));
			holder.ItemSuccessOkItem.setImageResource(R.drawable.iconfont_qianshou_two);
			holder.type_layout.setOnClickListener(null);
		}
		// mSumsItemCompi uses the same callback and position as type_layout, and the clicked view
		// v tells the two apart. These clicks are ignored while no listener is set.
		holder.mSumsItemCompi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
			}
		});
		// sign_state "1" hides the type text, mSumsItemCompi and the ok icon, shows itemTypetwo
		// and ItemCompileLayout, and disables type_layout. Any other non-null value reverses all
		// of these. A null sign_state leaves the recycled row's visibility unchanged.
		if (successInfo.getSign_state() != null) {
			if (successInfo.getSign_state().equals("1")) {
				holder.type.setVisibility(View.GONE);
				holder.mSumsItemCompi.setVisibility(View.GONE);

				holder.itemTypetwo.setVisibility(View.VISIBLE);
				holder.ItemCompileLayout.setVisibility(View.VISIBLE);
				holder.ItemSuccessOkItem.setVisibility(View.GONE);
				holder.type_layout.setEnabled(false);
			} else {
				holder.type.setVisibility(View.VISIBLE);
				holder.mSumsItemCompi.setVisibility(View.VISIBLE);

				holder.itemTypetwo.setVisibility(View.GONE);
				holder.ItemCompileLayout.setVisibility(View.GONE);
				holder.ItemSuccessOkItem.setVisibility(View.VISIBLE);
				holder.type_layout.setEnabled(true);
			}
		}
		// showType 2 shows the marker: type 0 uses aperture and type 1 uses statu, while other
		// types keep the previous image. showType 1 hides the marker. Other showType values leave
		// its visibility from the recycled view.
		if (successInfo.getShowType() == 2) {
			holder.ItemSuccessSign.setVisibility(View.VISIBLE);
			if (successInfo.getType() == 0) {
				holder.ItemSuccessSign.setImageResource(R.drawable.aperture);
			} else if (successInfo.getType() == 1) {
				holder.ItemSuccessSign.setImageResource(R.drawable.statu);
			}
		} else if (successInfo.getShowType() == 1) {
			holder.ItemSuccessSign.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		public LinearLayout leftLayout;
		public RelativeLayout deleteLayout;

		public TextView waybill;
		public TextView phoneName;
		public TextView time;
		public TextView location;
		public TextView sendSmsCount;
		public TextView type;
		public TextView successLocationText;
		public TextView itemTypetwo;
		public TextView signNmaeText;
		public TextView templateName;
		public ImageView imager;
		public ImageView ItemSuccessSign;
		public ImageView ItemSuccessOkItem;
		public LinearLayout type_layout;
		public LinearLayout mSumsItemCompi;
		public LinearLayout ItemCompileLayout;
	}

	private onRightItemClickListener mListener = null;

	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	/**
	 * This one listener receives clicks from both type_layout and mSumsItemCompi.
	 */
	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		this.mListener = listener;
	}
}
