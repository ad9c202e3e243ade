/*
 * Expandable list of messages grouped under date headers. The constructor walks every header and
 * collects the messages whose time string starts with that header's date, building a child list
 * for each header. Group and child lookups then read these lists by position. Each child row shows
 * the time with the header's date removed, followed by type and state, with the amount beside it.
 */
package com.example.zbclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.example.zbclient.R;
import com.example.zbclient.data.HeadInfo;
import com.example.zbclient.data.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 按日期分组的消息：每个表头（HeadInfo.date 为日期）下是时间以该日期开头的消息
 */
public class MessageAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private List<HeadInfo> headList;
	/**
	 * Parallel to headList by index and built only once in the constructor, so changes to either
	 * input list later are not shown until a new adapter is made.
	 */
	private List<List<MessageInfo>> childList = new ArrayList<List<MessageInfo>>();

	public MessageAdapter(Context mContext, List<HeadInfo> headList, List<MessageInfo> dataList) {
		this.mContext = mContext;
		this.headList = headList;
		for (HeadInfo head : headList) {
			List<MessageInfo> children = new ArrayList<MessageInfo>();
			for (MessageInfo info : dataList) {
				// A plain prefix match: a message matching no header is not shown, and one
				// matching several headers appears under each.
				if (info.getTime().startsWith(head.getDate()))
					children.add(info);
			}
			childList.add(children);
		}
	}

	@Override
	public int getGroupCount() {
		return headList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childList.get(groupPosition).size();
	}

	@Override
	public HeadInfo getGroup(int groupPosition) {
		return headList.get(groupPosition);
	}

	@Override
	public MessageInfo getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions within the group, so two groups can share the same child id.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they are not stable when items move.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled header view is reused and only its two texts are overwritten.
		if (convertView == null)
			convertView = View.inflate(mContext, R.layout.item_head, null);
		HeadInfo head = getGroup(groupPosition);
		((TextView) convertView.findViewById(R.id.data_item_head)).setText(head.getDate());
		((TextView) convertView.findViewById(R.id.money_item_head)).setText(head.getMoney());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null)
			convertView = View.inflate(mContext, R.layout.item_message, null);
		MessageInfo info = getChild(groupPosition, childPosition);
		// 表头已有日期，这里只显示时间
		String time = info.getTime().substring(getGroup(groupPosition).getDate().length()).trim();
		((TextView) convertView.findViewById(R.id.tv_item_message)).setText(time + "  " + info.getType() + "  "
				+ info.getState());
		((TextView) convertView.findViewById(R.id.tv_money_item_message)).setText(info.getMoney());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every message row can be selected and clicked.
		return true;
	}
}
