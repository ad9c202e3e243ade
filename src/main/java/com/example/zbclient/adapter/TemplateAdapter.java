/*
 * Binds a list of TemplateInfo records to rows that pair a full-size content area with a
 * right-hand area of fixed width holding edit and delete actions. The row whose template id equals
 * the id given to the constructor is marked with an icon and a highlight color, and every other
 * row gets a white background. Edit and delete taps are passed on to two separate listeners
 * together with the row position, and each tap is ignored while its listener is null.
 */
package com.example.zbclient.adapter;

import android.annotation.SuppressLint;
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
import com.example.zbclient.data.TemplateInfo;

import java.util.List;

public class TemplateAdapter extends BaseAdapter {

	/**
	 * Width passed straight to the right-hand area's LayoutParams, so it is in pixels.
	 */
	private int mRightWidth = 0;
	private List<TemplateInfo> data;
	private Context mContext;
	private ViewHolder holder ;
	private onEditClickListener mEditListener = null;
	private onDelClickListener mDelListener = null;
	/**
	 * Must not be null, because getView calls equals on it for every row.
	 */
	private String templateId;
	
	public TemplateAdapter(Context context,List<TemplateInfo> info,int rightWidth , String tmpId) {
		data = info;
		mContext = context;
		mRightWidth = rightWidth;
		templateId = tmpId;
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
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_template_listview, null);
			holder = new ViewHolder();
			holder.leftLayout = (LinearLayout)convertView.findViewById(R.id.item_template_left_layout);
			holder.deleteLayout = (RelativeLayout)convertView.findViewById(R.id.item_delete_layout);
			holder.content = (TextView)convertView.findViewById(R.id.content_text);
			holder.selectedIcon = (ImageView)convertView.findViewById(R.id.item_type);
			holder.tvTemplateNameText = (TextView)convertView.findViewById(R.id.template_name_text);
			
			holder.tvEdit = (TextView) convertView.findViewById(R.id.item_right_edit);
			holder.tvDelete = (TextView) convertView.findViewById(R.id.item_right_del);
			convertView.setTag(holder);
			
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		TemplateInfo templateInfo = data.get(position);
		
		// Both layout params are rebuilt on each bind, so a recycled row always ends up with the
		// current right-hand width.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		holder.leftLayout.setLayoutParams(lp1);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mRightWidth,LinearLayout.LayoutParams.MATCH_PARENT);
		holder.deleteLayout.setLayoutParams(lp);
		
		// Appending an empty string turns null content into the text "null" instead of passing
		// null to setText.
		holder.content.setText(templateInfo.getModelContent()+"");
		holder.tvTemplateNameText.setText(templateInfo.getTemplateName());
		if (templateId.equals(templateInfo.getSmsModelId())) {
			holder.selectedIcon.setVisibility(View.VISIBLE);
			holder.leftLayout.setBackgroundColor(mContext.getResources().getColor(R.color.template_selected_color));
		}else{
			// INVISIBLE instead of GONE keeps the icon's space, so text in marked and unmarked
			// rows stays aligned.
			holder.selectedIcon.setVisibility(View.INVISIBLE);
			holder.leftLayout.setBackgroundColor(Color.WHITE);
		}	
		
		// Both handlers are rebound on each bind so the captured position matches the record now
		// shown in a recycled row.
		holder.tvEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mEditListener != null) {
					mEditListener.onRightItemClick(v, position);
				}
			}
		});
		holder.tvDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mDelListener != null) {
					mDelListener.onRightItemClick(v, position);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Each call replaces the previous listener, and null disables the callback.
	 */
	public void setOnEditClickListener(onEditClickListener listener){
		mEditListener = listener;
	}
	
	/**
	 * Replaces any earlier delete listener; null turns delete taps off.
	 */
	public void setOnDelClickListener(onDelClickListener listener){
		mDelListener = listener;
	}
	/**
	 * Same signature as onDelClickListener, but a separate type, so edit and delete callbacks are
	 * registered apart.
	 */
	public interface onEditClickListener{
		public void onRightItemClick(View v ,int position);
	}
	public interface onDelClickListener{
		public void onRightItemClick(View v ,int position);
	}
	
	
	/**
	 * Holds the views looked up once per inflated row and stored as the view's tag.
	 */
	class ViewHolder{
		public LinearLayout leftLayout;
		public RelativeLayout deleteLayout;
		public TextView content;
		public ImageView selectedIcon;
		public TextView tvTemplateNameText;
		public TextView tvEdit;
		public TextView tvDelete;
	 
	}
}
