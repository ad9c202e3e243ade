/*
 * Pages through the account's packet orders and shows them grouped by day. onBaseCreate sets the
 * layout, initView wires the pull list and adapter, and initData requests page 1. A pull-down or a
 * calendar pick restarts at page 1 through refreshData, while a pull-up asks for mPage, which each
 * response advances. Each response adds order rows behind day header rows and turns pull-up off
 * once all orders in the server total are shown.
 */
package com.example.zbclient.crowd;

import android.os.Bundle;
import android.widget.TextView;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.R;
import com.example.zbclient.adapter.CrowdListAdapter;
import com.example.zbclient.data.CrowdListInfo;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.RequestUtilNet;
import com.example.zbclient.view.CalendarWindows;
import com.example.zbclient.view.DropDownListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The account's orders from the server, not completed or completed, a header row per day. Pull-up
 * loads the next page.
 */
public class CrowdListActivity extends BaseActivity implements DropDownListView.IXListViewListener {
	private DropDownListView mLv; 
	private CrowdListAdapter mAdapter;
	private TextView mTvTime,mTvSum;
	private ArrayList<CrowdListInfo> data=new ArrayList<CrowdListInfo>();
	/** 未完成或已完成的订单，新的在前，按页 */
	public static final String LIST_PATH = "order/packet/querypacketorderlist.htm";
	/**
	 * Orders requested per page; mOrders reaches the server total after total/20 pages, rounded
	 * up.
	 */
	private static final int PAGE_SIZE = 20;
	/** 与众包业务的四个标签相同 */
	private static final String[] STATES = { "发单", "接单中", "派送中", "已完成" };
	/**
	 * Next page to request. It is raised only inside the response callback, so a request that
	 * never answers leaves it unchanged and the next pull-up asks for the same page.
	 */
	private int mPage = 1;
	/** 已显示的订单数 */
	private int mOrders;
	/** 日历选中的日期 yyyy-MM-dd，为空时不限日期 */
	private String mDate;
	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_crowd_list,this);
	}

	@Override
	public void initView() {
		hideUploadBtn();
		setTitle("列表");
		showRLRight();
		showImageRight();
		mTvTime=(TextView)findViewById(R.id.item_crowd_list_teshu_tv_time);
		mTvSum=(TextView)findViewById(R.id.item_crowd_list_teshu_tv_sum);
		mLv=(DropDownListView)findViewById(R.id.lv_public_dropdown);
		mLv.setPullLoadEnable(true);
		mLv.setPullRefreshEnable(true);//释放刷新
		mLv.setXListViewListener(this);
		
		mAdapter=new CrowdListAdapter(mContext, data);		
		mLv.setAdapter(mAdapter);
	}

	@Override
	public void initData() {	
		refreshData();
	}
	
	@Override
	protected void onClickRight() {
		CalendarWindows.showWindows(mContext, getRLRight(), new CalendarWindows.CalendarClickListener() {
			
			@Override
			public void pitchOnDate(String date) {
				// Picking a day replaces the filter and restarts at page 1.
				mDate = date;
				refreshData();
			}
		});
	}

	private void refreshData(){
		mPage = 1;
		loadPage();
	}

	/**
	 * 查询第 mPage 页：众包列表为未完成的订单，完成列表为已完成的（CrowdManageActivity 传 complete），
	 * 选了日期时只查那一天；第 1 页替换列表，之后的页接在后面，每天一个表头（当天的单数）
	 */
	private void loadPage() {
		JSONObject jo = new JSONObject();
		try {
			// Read from the launching intent; when absent, it is false.
			jo.put("complete", getIntent().getBooleanExtra("complete", false));
			if (mDate != null) {
				jo.put("startSubmitTime", mDate + " 00:00:00");
				jo.put("endSubmitTime", mDate + " 23:59:59");
			}
			jo.put("currentPage", mPage);
			jo.put("pageSize", PAGE_SIZE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestUtilNet.postDataToken(mContext, LIST_PATH, "加载中...", false, jo, new RequestUtilNet.MyCallback() {
			@Override
			public void callback(JSONObject jsonObject) {
				JSONObject d = jsonObject.optJSONObject("data");
				JSONArray list = d.optJSONArray("list");
				if (mPage == 1) {
					data.clear();
					mOrders = 0;
				}
				for (int i = 0; i < list.length(); i++) {
					JSONObject o = list.optJSONObject(i);
					// The day is the text before the first space of time. A header row is added
					// only when the day differs from the last row's header, so one day's orders
					// split over two pages keep one header. For example, times A 09:00, A 08:00
					// and B 17:00 give header A, two orders, header B and one order.
					String day = o.optString("time").split(" ")[0];
					String header = CommandTools.getTimeto(day);
					if (data.isEmpty() || !header.equals(data.get(data.size() - 1).getDayHeader())) {
						data.add(new CrowdListInfo(1, header, o.optInt("dayCount"), null, null, null, null, null));
					}
					data.add(new CrowdListInfo(0, header, o.optInt("dayCount"), o.optString("winnerNickname"),
							o.optString("expressName"), o.optString("waybillNo"), o.optString("time"),
							STATES[o.optInt("state")]));
					// Counts order rows only, never headers, for the comparison with total.
					mOrders++;
				}
				mAdapter.notifyDataSetChanged();
				mLv.stopRefresh();
				mLv.stopLoadMore();
				// 已全部加载时关闭上拉
				mLv.setPullLoadEnable(mOrders < d.optInt("total"));
				mPage++;
			}
		});
	}

	@Override
	public void onRefresh() {
		refreshData();		
	}

	@Override
	public void onLoadMore() {
		loadPage();
	}
}
