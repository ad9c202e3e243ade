/*
 * Binds SignBean records to rows that show a code, a date, a position, a sign-type label and an
 * optional signature picture loaded from a file path. Each row pairs a full-width left part with a
 * delete area of fixed width. Two listeners are set from outside: one takes clicks on the delete
 * area and one takes clicks on the picture, and both receive the row position. String fields
 * compared with equals must be non-null for a row to bind.
 */
package com.example.zbclient.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.zbclient.R;
import com.example.zbclient.data.SignBean;
import com.example.zbclient.util.CommandTools;

import java.util.List;

public class SignAdapter extends BaseAdapter {

	private Context mContext;
	private List<SignBean> dataList;
	/**
	 * Width applied to the delete area on every bind; the left layout matches the parent.
	 */
	private int mRightWidth = 0;

	public SignAdapter(Context ctx, List<SignBean> list, int rightWidth) {
		dataList = list;
		mContext = ctx;
		this.mRightWidth = rightWidth;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The holder is local here, so each bind works only on the holder of the view it returns.
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_sign, null);

			holder = new ViewHolder();

			holder.leftLayout = (LinearLayout) convertView.findViewById(R.id.item_left_layout_sign);
			holder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.item_delete_layout_sign);
			holder.code = (TextView) convertView.findViewById(R.id.code_item_sign);
			holder.position = (TextView) convertView.findViewById(R.id.positon_sign);
			holder.date = (TextView) convertView.findViewById(R.id.date_item_sign);
			holder.type = (TextView) convertView.findViewById(R.id.type_item_sign);
			holder.img = (ImageView) convertView.findViewById(R.id.img_item_sign);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Params are recreated on every bind so recycled rows follow the current mRightWidth.
		android.widget.LinearLayout.LayoutParams leftParams = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		holder.leftLayout.setLayoutParams(leftParams);
		android.widget.LinearLayout.LayoutParams deleteParams = new android.widget.LinearLayout.LayoutParams(
				mRightWidth, LayoutParams.MATCH_PARENT);
		holder.deleteLayout.setLayoutParams(deleteParams);

		SignBean info = dataList.get(position);
		holder.code.setText(info.getCode());
		holder.date.setText(info.getDate());
		holder.position.setText(info.getPosition());
		// The two flags choose the label. Signer "0" with picture "0" gives 他人代签, signer "1" with
		// picture "0" gives 本人签收, and picture "1" with signer "0" gives 图片签收 and shows the image.
		// Any other pair, such as "1" and "1", sets none of these, so the label and image
		// visibility stay as the recycled view left them.
		if (info.getSigner_be_recipients().equals("0")&&info.getBe_pic_sign().equals("0")) {
			holder.type.setText("他人代签");
			holder.img.setVisibility(View.INVISIBLE);
		} else if (info.getSigner_be_recipients().equals("1")&&info.getBe_pic_sign().equals("0")) {
			holder.type.setText("本人签收");
			holder.img.setVisibility(View.INVISIBLE);
		} else if (info.getBe_pic_sign().equals("1")&&info.getSigner_be_recipients().equals("0")) {
			holder.type.setText("图片签收");
			holder.img.setVisibility(View.VISIBLE);
		}
		// A bitmap is loaded only when file is non-empty. With no file, or if showBitmap returns
		// null, the image is cleared, so a recycled view shows no other record's picture.
		Bitmap bmp=null;
		if(!info.getFile().equals("")){
			bmp=CommandTools.showBitmap(info.getFile());
		}
		holder.img.setImageBitmap(bmp);
		// The image click is only wired for rows that have a file. It reports this row's position
		// to the picture listener; a row with no file drops a recycled view's listener.
		if(!info.getFile().equals("")){
		    holder.img.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				mPicListener.onPicListenerClick(v, position);				
			}
		});
		}else{
			holder.img.setOnClickListener(null);
		}
		// The delete area gets a fresh listener each bind for this position; clicks are ignored
		// until setOnRightItemClickListener has been called.
		holder.deleteLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		public LinearLayout leftLayout;
		public RelativeLayout deleteLayout;
		public TextView code;
		public TextView position;
		public TextView date;
		public TextView type;
		public ImageView img;
	}

	/**
	 * Receives clicks on the delete area; null until set.
	 */
	private onRightItemClickListener mListener = null;
	/**
	 * Receives picture clicks from rows that have a file; null until set.
	 */
	private onPicListenerClickListener mPicListener = null;

	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	public interface onPicListenerClickListener {
		void onPicListenerClick(View v, int position);
	}

	/**
	 * Replaces any earlier delete listener; later clicks on rows already shown use the new one,
	 * because the row listeners read this field when clicked.
	 */
	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		this.mListener = listener;
	}
	/**
	 * Replaces any earlier picture listener; it is read when the picture is clicked, not when the
	 * row is bound.
	 */
	public void setOnPicListenerClickListener(onPicListenerClickListener listener) {
		this.mPicListener = listener;
	}
	
	

}
