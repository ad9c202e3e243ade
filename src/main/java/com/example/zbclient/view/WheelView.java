package com.example.zbclient.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：三行可见，中间一行为选中项。列表上下各有 OFFSET 个空行，
 * 所以回调中的 selectedIndex 含上方空行：第一项为 1。
 */
public class WheelView extends ScrollView {

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private static final int OFFSET = 1;
	private static final int ITEM_HEIGHT_DP = 40;

	private LinearLayout mViews;
	private List<String> mItems = new ArrayList<String>();
	private int mSelectedIndex = OFFSET;
	private int mItemHeight;
	private OnWheelViewListener mListener;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setVerticalScrollBarEnabled(false);
		mItemHeight = (int) (ITEM_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		mViews = new LinearLayout(context);
		mViews.setOrientation(LinearLayout.VERTICAL);
		addView(mViews);
	}

	public void setItems(List<String> list) {
		mItems.clear();
		for (int i = 0; i < OFFSET; i++)
			mItems.add("");
		mItems.addAll(list);
		for (int i = 0; i < OFFSET; i++)
			mItems.add("");
		mViews.removeAllViews();
		for (int i = 0; i < mItems.size(); i++) {
			final int index = i;
			TextView tv = new TextView(getContext());
			tv.setText(mItems.get(i));
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(18);
			tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight));
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelection(index);
				}
			});
			mViews.addView(tv);
		}
		mSelectedIndex = OFFSET;
		refreshColors();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mItemHeight * (OFFSET * 2 + 1), MeasureSpec.EXACTLY));
	}

	/** 选中一项（下标含上方空行），空行不可选 */
	public void setSelection(int index) {
		if (index < OFFSET || index >= mItems.size() - OFFSET)
			return;
		mSelectedIndex = index;
		smoothScrollTo(0, (index - OFFSET) * mItemHeight);
		refreshColors();
		if (mListener != null)
			mListener.onSelected(mSelectedIndex, mItems.get(mSelectedIndex));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		// 手指离开后停在最近的一行
		if (ev.getAction() == MotionEvent.ACTION_UP && mItemHeight > 0)
			setSelection(OFFSET + Math.round((float) getScrollY() / mItemHeight));
		return handled;
	}

	private void refreshColors() {
		for (int i = 0; i < mViews.getChildCount(); i++)
			((TextView) mViews.getChildAt(i)).setTextColor(i == mSelectedIndex ? Color.parseColor("#0288ce") : Color.parseColor("#bbbbbb"));
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		mListener = listener;
	}
}
