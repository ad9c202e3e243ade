/*
 * Lists packet orders in four states for one day, with a per-state count on each tab. A tab click
 * sets mPosition and goes through selectCrowd, which resets the day to today, moves the red
 * highlight and calls onRefresh. The calendar popup changes only the day and then refreshes.
 * onRefresh makes one OrderUtil.refreshData call per state, each filling that state's sortList,
 * while only the current tab also fills dataList, the adapter's list. The adapter reads mPosition
 * while binding rows, so the time and name columns follow the selected tab.
 */
package com.example.zbclient.crowd;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.zbclient.R;
import com.example.zbclient.adapter.CommonAdapter;
import com.example.zbclient.adapter.ViewHolder;
import com.example.zbclient.data.OrderInfo;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.OrderUtil;
import com.example.zbclient.view.CalendarPopWindow;
import com.example.zbclient.view.DropDownListView;
import com.example.zbclient.view.KCalendar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Four order tabs share one list. mPosition (0 to 3) picks the URL in arrUrl, the count list and
 * the time field shown.
 */
public class CrowdBusinessActivity extends Activity implements View.OnClickListener, DropDownListView.IXListViewListener {

	private Context mContext;
	private TextView mTvBill, mTvOrderReceiving, mTvDelivery, mTvSignFor;
	private TextView tvCount1, tvCount2, tvCount3, tvCount4, tvDate;
	/**
	 * The highlighted tab label and count, turned grey again when another tab is chosen.
	 */
	private TextView mLastTextView, mLastTextViewCount;
	private DropDownListView listView;
	private ImageView imgDate;
	private LinearLayout layout1, layout2, layout3, layout4;
	/**
	 * The adapter's rows; among the refresh requests, only the one for the selected tab receives
	 * this list.
	 */
	private List<OrderInfo> dataList = new ArrayList<OrderInfo>();
	/**
	 * Per-state order lists whose sizes feed tvCount1..4; each one is handed to refreshData on
	 * every refresh.
	 */
	private List<OrderInfo> sortList1 = new ArrayList<OrderInfo>();
	private List<OrderInfo> sortList2 = new ArrayList<OrderInfo>();
	private List<OrderInfo> sortList3 = new ArrayList<OrderInfo>();
	private List<OrderInfo> sortList4 = new ArrayList<OrderInfo>();

	/**
	 * Indexed by mPosition, so this order must match layout_business_1..4 and sortList1..4.
	 */
	private String[] arrUrl = { "order/packet/querycreatepacketorder.htm", "order/packet/querytakingpacketorder.htm",
			"order/packet/querydeliveryingpacketorder.htm", "order/packet/querycompletepacketorder.htm" };
	private int mPosition = 0;
	/**
	 * Day whose orders are queried, in CommandTools.getDate() format; setDateTime shows its third
	 * dash-separated part.
	 */
	private String strTime = CommandTools.getDate();
	private CommonAdapter<OrderInfo> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_crowd_business);
		mContext = this;
		findViewById();
	}

	/**
	 * A no-argument overload, separate from Activity.findViewById(int). It binds the views, sets
	 * up the list and adapter, then loads the first tab.
	 */
	@SuppressWarnings("deprecation")
	private void findViewById() {

		mTvBill = (TextView) findViewById(R.id.crowd_business_tv_bill);
		mTvOrderReceiving = (TextView) findViewById(R.id.crowd_business_tv_order_receiving);
		mTvDelivery = (TextView) findViewById(R.id.crowd_business_tv_delivery);
		mTvSignFor = (TextView) findViewById(R.id.crowd_business_tv_signfor);
		listView = (DropDownListView) findViewById(R.id.lv_public_dropdown);
		layout1 = (LinearLayout) findViewById(R.id.layout_business_1);
		layout2 = (LinearLayout) findViewById(R.id.layout_business_2);
		layout3 = (LinearLayout) findViewById(R.id.layout_business_3);
		layout4 = (LinearLayout) findViewById(R.id.layout_business_4);
		tvCount1 = (TextView) findViewById(R.id.crowd_business_tv_count_1);
		tvCount2 = (TextView) findViewById(R.id.crowd_business_tv_count_2);
		tvCount3 = (TextView) findViewById(R.id.crowd_business_tv_count_3);
		tvCount4 = (TextView) findViewById(R.id.crowd_business_tv_count_4);
		imgDate = (ImageView) findViewById(R.id.img_crowd_date);
		tvDate = (TextView) findViewById(R.id.tv_crowd_date);

		setDateTime();
		// Tab 1 starts as the previous highlight so that the first selectCrowd has something to
		// grey.
		mLastTextView = this.mTvBill;
		mLastTextViewCount = this.tvCount1;
		layout1.setOnClickListener(CrowdBusinessActivity.this);
		layout2.setOnClickListener(CrowdBusinessActivity.this);
		layout3.setOnClickListener(CrowdBusinessActivity.this);
		layout4.setOnClickListener(CrowdBusinessActivity.this);

		listView.setDivider(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		listView.setDividerHeight(20);
		// Only pull-down refresh is turned on, so onLoadMore is left empty.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setAdapter(mAdapter = new CommonAdapter<OrderInfo>(mContext, dataList, R.layout.item_crowd_business) {

			@Override
			public void convert(ViewHolder helper, OrderInfo item) {
				helper.setText(R.id.item_crowd_business_tv_billcode, item.getWaybillNo());
				helper.setText(R.id.item_crowd_business_tv_express, item.getExpressName());
				helper.setText(R.id.item_crowd_business_tv_time_name, item.getTimeName());
				// Tab 0 shows the creation time, tab 1 the grab time, tab 2 the pickup time and
				// tab 3 the signed time. Tabs 1 and 2 also show the winner's nickname; the others
				// set it blank so no nickname shows there.
				if (mPosition == 0) {
					helper.setText(R.id.item_crowd_business_tv_time, item.getCreateTime());
					helper.setText(R.id.item_crowd_business_tv_name, "");
				} else if (mPosition == 1) { // 接单中
					helper.setText(R.id.item_crowd_business_tv_time, item.getGrabTime());
					helper.setText(R.id.item_crowd_business_tv_name, item.getWinnerNickname());
				} else if (mPosition == 2) { // 派送中
					helper.setText(R.id.item_crowd_business_tv_time, item.getPickupTime());
					helper.setText(R.id.item_crowd_business_tv_name, item.getWinnerNickname());
				} else if (mPosition == 3) {// 已完成
					helper.setText(R.id.item_crowd_business_tv_time, item.getSignedTime());
					helper.setText(R.id.item_crowd_business_tv_name, "");
				}
			}
		});

		// The initial load uses tab 0, matching mPosition's starting value.
		selectCrowd(mTvBill, tvCount1, sortList1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_business_1:
			mPosition = 0;
			selectCrowd(mTvBill, tvCount1, sortList1);
			break;
		case R.id.layout_business_2:
			mPosition = 1;
			selectCrowd(mTvOrderReceiving, tvCount2, sortList2);
			break;
		case R.id.layout_business_3:
			mPosition = 2;
			selectCrowd(mTvDelivery, tvCount3, sortList3);
			break;
		case R.id.layout_business_4:
			mPosition = 3;
			selectCrowd(mTvSignFor, tvCount4, sortList4);
			break;
		default:
			break;
		}
	}

	private void selectCrowd(TextView tv, TextView tvCount, List<OrderInfo> sortList) {
		// Switching tabs always returns to today, dropping any day picked in the calendar.
		strTime = CommandTools.getDate();
		setDateTime();
		// Greys out the previous tab, colours the new one red, and remembers both views for the
		// next switch.
		mLastTextView.setTextColor(getResources().getColor(R.color.crowd_grey));
		mLastTextViewCount.setTextColor(getResources().getColor(R.color.crowd_grey));
		tv.setTextColor(getResources().getColor(R.color.crowd_red));
		mLastTextView = tv;
		tvCount.setTextColor(getResources().getColor(R.color.crowd_red));
		mLastTextViewCount = tvCount;
		// Ends any pull-down refresh still showing before the new requests start.
		listView.stopRefresh();
		onRefresh();
	}

	@Override
	public void onRefresh() {
		listView.setRefreshTime(CommandTools.getTime());
		// Every state is loaded for the day, so each tab's count is that day's; the current tab's
		// orders are also shown.
		List<List<OrderInfo>> sortLists = Arrays.asList(sortList1, sortList2, sortList3, sortList4);
		for (int i = 0; i < arrUrl.length; i++) {
			OrderUtil.refreshData(mContext, arrUrl[i], i, strTime, mAdapter, listView, sortLists.get(i),
					i == mPosition ? dataList : null, new OrderUtil.RefreshCallback() {
						@Override
						public void callback(int success) {
							// Rewrites all four counts from the list sizes whenever any request
							// calls back. success is not checked, so the counts show whatever the
							// lists hold at that moment.
							tvCount1.setText(sortList1.size() + "");
							tvCount2.setText(sortList2.size() + "");
							tvCount3.setText(sortList3.size() + "");
							tvCount4.setText(sortList4.size() + "");
						}

					});
		}
	}

	/**
	 * Left empty; pull-up loading is disabled in findViewById().
	 */
	@Override
	public void onLoadMore() {
	}

	private void setDateTime() {
		try {
			if (!TextUtils.isEmpty(strTime)) {
				// When strTime has exactly three dash-separated parts, the third (the day) is
				// shown; otherwise tvDate keeps its text. Errors are only printed.
				String[] strArr = strTime.split("-");
				if (strArr.length == 3)
					tvDate.setText(strArr[2]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void date(View v) {
		// The popup is anchored at the date icon and opens on today. A pick replaces strTime and
		// reloads but, unlike a tab switch, keeps the current tab.
		new CalendarPopWindow(mContext, imgDate, CommandTools.getDate())
				.setOnCalendarClickListener(new CalendarPopWindow.onCalendarClickListener() {

					@Override
					public void onCalendarClick(int row, int col, String dateFormat, KCalendar kCalendar) {
						strTime = dateFormat;
						setDateTime();
						onRefresh();
					}
				});
	}

	public void back(View v) {
		finish();
	}
}
