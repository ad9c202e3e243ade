package com.example.zbclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zbclient.R;

/**
 * 下拉刷新、上拉加载更多的列表。
 * The list always has one header row (the pull-down area), so item positions are one ahead of
 * the data; the footer ("查看更多") is shown while loading more is enabled and can also be tapped.
 */
public class DropDownListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	/** Pull distance is damped so the header follows the finger at about half speed. */
	private static final float OFFSET_RATIO = 1.8f;

	private IXListViewListener mListener;
	private float mLastY = -1;

	private View mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private View mHeaderArrow;
	private View mHeaderProgress;
	private int mHeaderHeight;
	private int mHeaderState = STATE_NORMAL;
	private boolean mEnablePullRefresh = true;

	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private View mFooterProgress;
	private int mFooterState = STATE_NORMAL;
	private boolean mEnablePullLoad = false;
	private boolean mFooterAdded = false;

	public DropDownListView(Context context) {
		this(context, null);
	}

	public DropDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.refresh_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.refresh_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.refresh_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.refresh_header_time);
		mHeaderArrow = mHeaderView.findViewById(R.id.refresh_header_arrow);
		mHeaderProgress = mHeaderView.findViewById(R.id.refresh_header_progressbar);
		mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView);

		mFooterView = inflater.inflate(R.layout.refresh_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.refresh_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.refresh_footer_hint_textview);
		mFooterProgress = mFooterView.findViewById(R.id.refresh_footer_progressbar);
		mFooterContent.setVisibility(View.GONE);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// the footer goes in once, after the header, before the adapter is set
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			setFooterState(STATE_NORMAL);
			mFooterContent.setVisibility(View.VISIBLE);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	/** Shows the "load more" footer (there may be a further page). */
	public void setLoadShow() {
		setPullLoadEnable(true);
	}

	/** Hides the "load more" footer (the last page is shown). */
	public void setLoadHide() {
		setPullLoadEnable(false);
	}

	public void stopRefresh() {
		if (mHeaderState == STATE_LOADING) {
			setHeaderState(STATE_NORMAL);
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mFooterState == STATE_LOADING) {
			setFooterState(STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && mHeaderState != STATE_LOADING && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RATIO));
				setHeaderState(getHeaderHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
				setSelection(0);
				return true;
			}
			if (mEnablePullLoad && mFooterState != STATE_LOADING
					&& getLastVisiblePosition() == getCount() - 1
					&& (mFooterView.getPaddingBottom() > 0 || deltaY < 0)) {
				int bottom = Math.max(0, mFooterView.getPaddingBottom() - (int) (deltaY / OFFSET_RATIO));
				mFooterView.setPadding(0, 0, 0, bottom);
				setFooterState(bottom > mHeaderHeight / 2 ? STATE_READY : STATE_NORMAL);
				return true;
			}
			break;
		default:
			// finger lifted: a pulled-out header refreshes, a pulled-up footer loads more
			mLastY = -1;
			if (getHeaderHeight() > 0) {
				if (mHeaderState == STATE_READY) {
					setHeaderState(STATE_LOADING);
					setHeaderHeight(mHeaderHeight);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else if (mHeaderState != STATE_LOADING) {
					setHeaderHeight(0);
				}
			}
			if (mFooterView.getPaddingBottom() > 0) {
				boolean load = mFooterState == STATE_READY;
				mFooterView.setPadding(0, 0, 0, 0);
				if (load) {
					startLoadMore();
				} else if (mFooterState != STATE_LOADING) {
					setFooterState(STATE_NORMAL);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mFooterState == STATE_LOADING) {
			return;
		}
		setFooterState(STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderView.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		mHeaderState = state;
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		mHeaderHint.setText(state == STATE_READY ? R.string.release_to_refresh
				: state == STATE_LOADING ? R.string.refreshing : R.string.refresh_header_pull);
	}

	private void setFooterState(int state) {
		mFooterState = state;
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mFooterHint.setText(state == STATE_READY ? R.string.release_to_load
				: state == STATE_LOADING ? R.string.loading : R.string.refresh_footer_more);
	}
}
