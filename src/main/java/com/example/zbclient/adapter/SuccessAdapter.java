/*
 * Binds EditSmsInfo records to rows of sent messages. Each row shows the recipient phone, time,
 * signer name, SMS count, template, location, courier logo and waybill. The fields beVirtual,
 * sign_state, showType and type decide which sign widgets, colours, icons and click handlers a row
 * gets. Row views are reused through a ViewHolder tag, so every branch that changes a widget sets
 * it for both cases where it can. One listener receives clicks from both signLayout and
 * editLayout, along with the row position.
 */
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

public class SuccessAdapter extends BaseAdapter {

	private Context mContext;
	private List<EditSmsInfo> mData;
	/**
	 * Holds the holder for the row being bound in the current getView call only.
	 */
	private ViewHolder holder;
	private DisplayImageOptions options;

	public SuccessAdapter(Context ctx, List<EditSmsInfo> mSumsList) {
		mContext = ctx;
		mData = mSumsList;
		// Fetched once and reused for every courier-logo load.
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_success, null);
			holder = new ViewHolder();
			holder.waybill = (TextView) convertView.findViewById(R.id.success_waybill);
			holder.phoneName = (TextView) convertView.findViewById(R.id.success_phoneName);
			holder.time = (TextView) convertView.findViewById(R.id.success_time);
			holder.location = (TextView) convertView.findViewById(R.id.success_location);
			holder.signText = (TextView) convertView.findViewById(R.id.success_type);
			holder.successLocationText = (TextView) convertView.findViewById(R.id.success_location_text);
			holder.sendSmsCount = (TextView) convertView.findViewById(R.id.send_success_count_text);
			holder.pickedUpText = (TextView) convertView.findViewById(R.id.item_typetwo);
			holder.signNameText = (TextView) convertView.findViewById(R.id.success_sign_name_text);
			holder.expressImg = (ImageView) convertView.findViewById(R.id.item_success_expressage);
			holder.markIcon = (ImageView) convertView.findViewById(R.id.item_success_sign);
			holder.signIcon = (ImageView) convertView.findViewById(R.id.item_success_ok_item);
			holder.signLayout = (LinearLayout) convertView.findViewById(R.id.type_layout);
			holder.templateName = (TextView) convertView.findViewById(R.id.success_template_name_text);
			holder.editLayout = (LinearLayout) convertView.findViewById(R.id.sums_item_compi);
			holder.pickedUpLayout = (LinearLayout) convertView.findViewById(R.id.item_compile_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The record is read once and then used for all fields; phone and location are read
		// directly as fields rather than through getters.
		EditSmsInfo successInfo = mData.get(position);
		holder.phoneName.setText(successInfo.phone);
		holder.time.setText(successInfo.getTime());
		holder.signNameText.setText(successInfo.getSign_name());
		holder.sendSmsCount.setText(successInfo.getSmsCount());
		holder.templateName.setText(successInfo.getTemplateName());
		// location must be non-null; an empty location hides the "location" label below and a
		// non-empty one shows it again on recycled rows.
		holder.location.setText((successInfo.location).toUpperCase());
		if ((successInfo.location).toUpperCase().equals("")) {
			holder.successLocationText.setVisibility(View.GONE);
		} else {
			holder.successLocationText.setVisibility(View.VISIBLE);
		}
		// The logo URL is Constant.EXPRESS_URL with the record's express path appended, loaded
		// with the shared options.
		ImageLoader.getInstance().displayImage(Constant.EXPRESS_URL + successInfo.getExpress_url(),
				holder.expressImg, options);
		// beVirtual 0 shows the waybill, grey sign text #a0a0a0, the sign icon and a signLayout
		// click that reports this position. Any other value clears the waybill, uses lighter grey
		// #e0e0e0 and the second icon, and removes the click listener so a recycled row does not
		// keep it.
		if (successInfo.getBeVirtual() == 0) {
			holder.waybill.setText("运单号:" + successInfo.billCode);
			holder.signText.setTextColor(Color.parseColor("#a0a0a0"));
			holder.signIcon.setImageResource(R.drawable.iconfont_qianshou);
			holder.signLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mListener.onRightItemClick(v, position);
				}
			});
		} else {
			holder.waybill.setText("");
			holder.signText.setTextColor(Color.parseColor("#e0e0e0"));
			holder.signIcon.setImageResource(R.drawable.iconfont_qianshou_two);
			holder.signLayout.setOnClickListener(null);
		}
		// editLayout uses the same callback and position as signLayout, and the clicked view
		// v tells the two apart. These clicks are ignored while no listener is set.
		holder.editLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
			}
		});
		// sign_state "1" hides the sign text, editLayout and the sign icon, shows pickedUpText
		// and pickedUpLayout, and disables signLayout. Any other non-null value reverses all
		// of these. A null sign_state leaves the recycled row's visibility unchanged.
		if (successInfo.getSign_state() != null) {
			if (successInfo.getSign_state().equals("1")) {
				holder.signText.setVisibility(View.GONE);
				holder.editLayout.setVisibility(View.GONE);

				holder.pickedUpText.setVisibility(View.VISIBLE);
				holder.pickedUpLayout.setVisibility(View.VISIBLE);
				holder.signIcon.setVisibility(View.GONE);
				holder.signLayout.setEnabled(false);
			} else {
				holder.signText.setVisibility(View.VISIBLE);
				holder.editLayout.setVisibility(View.VISIBLE);

				holder.pickedUpText.setVisibility(View.GONE);
				holder.pickedUpLayout.setVisibility(View.GONE);
				holder.signIcon.setVisibility(View.VISIBLE);
				holder.signLayout.setEnabled(true);
			}
		}
		// showType 2 shows markIcon, using the aperture image for type 0 and statu for type 1. Any
		// other type keeps the recycled view's image. showType 1 hides the icon, and any other
		// showType leaves its visibility unchanged.
		if (successInfo.getShowType() == 2) {
			holder.markIcon.setVisibility(View.VISIBLE);
			if (successInfo.getType() == 0) {
				holder.markIcon.setImageResource(R.drawable.aperture);
			} else if (successInfo.getType() == 1) {
				holder.markIcon.setImageResource(R.drawable.statu);
			}
		} else if (successInfo.getShowType() == 1) {
			holder.markIcon.setVisibility(View.GONE);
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
		public TextView signText;
		public TextView successLocationText;
		public TextView pickedUpText;
		public TextView signNameText;
		public TextView templateName;
		public ImageView expressImg;
		public ImageView markIcon;
		public ImageView signIcon;
		public LinearLayout signLayout;
		public LinearLayout editLayout;
		public LinearLayout pickedUpLayout;
	}

	/**
	 * Shared by the signLayout and editLayout clicks; null until setOnRightItemClickListener is
	 * called.
	 */
	private onRightItemClickListener mListener = null;

	/**
	 * The clicked view passed as v tells the caller whether signLayout or editLayout was pressed;
	 * position is the adapter position of the row.
	 */
	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	/**
	 * This one listener receives clicks from both signLayout and editLayout.
	 */
	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		this.mListener = listener;
	}
}
