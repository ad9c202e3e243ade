/*
 * Lists the bill records for one chosen day, fetched a page at a time with
 * PayMentService.billRecord, along with that query's income and withdrawal totals. initData shows
 * today and loads the first page. Picking a day in the calendar pop-up, or pulling down to
 * refresh, resets page to 1 and replaces the list. Pulling up appends the next page. The network
 * callback is the only writer of mData, page, income and expense: it fills the adapter's list,
 * posts to mHandler to show the totals, and moves page forward. Tapping a row opens a withdrawal
 * screen or an earnings screen, chosen by the row's pay type.
 */
package com.example.zbclient.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.R;
import com.example.zbclient.adapter.CommonAdapter;
import com.example.zbclient.adapter.ViewHolder;
import com.example.zbclient.data.RecordsInfo;
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextResult;
import com.example.zbclient.net.NetTaskResult;
import com.example.zbclient.service.PayMentService;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.Logs;
import com.example.zbclient.util.Util;
import com.example.zbclient.view.CalendarPopWindow;
import com.example.zbclient.view.CustomProgress;
import com.example.zbclient.view.DropDownListView;
import com.example.zbclient.view.KCalendar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账单记录
 */
public class PurchaseRecordsActivity extends BaseActivity implements DropDownListView.IXListViewListener{
	
	private TextView mTvDate;
	private TextView mTvGathering;
	private TextView mTvDeposit;
	
	/**
	 * The same list object is handed to the adapter, so billRecord changes it in place and then
	 * calls notifyDataSetChanged instead of replacing it.
	 */
	private List<RecordsInfo> mData = new ArrayList<RecordsInfo>();
	private CommonAdapter<RecordsInfo> mAdapter;
	private DropDownListView mLv;

	private String date;/**用于保存查询的日期*/
	
	/**
	 * Both bounds start as today and the calendar always sets them to the same picked day, so each
	 * query covers a single day.
	 */
	private String fromTime = CommandTools.getToday();
	private String toTime = CommandTools.getToday();
	/**
	 * Starts at 1 and goes up by one after every successful response, whether or not it held rows.
	 */
	private int page=1;/**用于上拉加载更多，每次增长1当做page*/
	private int pageSize=20;/**每页条数*/
	/**
	 * Amounts arrive as longs and are shown only through CommandTools.longToString.
	 */
	private long income;//收款
	private long expense;//提现
	
	/**
	 * 显示收款，提现的金额
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			mTvGathering.setText("收款金额："+CommandTools.longToString(income)+"元");
			mTvDeposit.setText("提现金额："+CommandTools.longToString(expense)+"元");
		}
	};
	
	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_purchase_records, PurchaseRecordsActivity.this);
	}

	@Override
	public void initView() {
		setTitle("明细");
		hideUploadBtn();
		showRLRight();
		showImageRight();
		mTvDate = (TextView) findViewById(R.id.purchase_records_tv_date);
		mTvGathering = (TextView) findViewById(R.id.purchase_records_tv_gathering);
		mTvDeposit = (TextView) findViewById(R.id.purchase_records_tv_deposit);
		mLv = (DropDownListView) findViewById(R.id.purchase_records_Lv);
		initListener();
	}

	@Override
	public void initData() {
		mTvDate.setText(CommandTools.getTimeChinese());
		// Type 0 tells billRecord to clear the list before adding the new rows.
		billRecord(0);
	}

	private void initListener() {
		mLv.setAdapter(mAdapter = new CommonAdapter<RecordsInfo>(mContext, mData, R.layout.item_purchase_records) {
			@Override
			public void convert(ViewHolder helper, RecordsInfo item) {
				String payType="";
				// Pay type 1 is shown as a top-up, 2 as a withdrawal and 3 as a received payment;
				// any other value is also shown as a top-up.
				switch (item.getPayType()) {
				case 1:
					payType="充值";
					break;
				case 2:
					payType="提现";
					break;
				case 3:
					payType="收款";
					break;
				default:
					payType="充值";
					break;
				}
				helper.setText(R.id.purchase_records_tv_unit_price, payType);//显示账单类型
				helper.setText(R.id.purchase_records_tv_purchase_time, CommandTools.getTimeChinese(item.getCreateTime()));//显示账单时间
				helper.setText(R.id.purchase_records_tv_total_price, CommandTools.longToString(item.getOptAmount()));//显示交易金额
			}
		});
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent;
				// The clicked position is reduced by one to index mData. Pay type 2 opens the
				// withdrawal progress screen and any other type opens the earning details, each
				// with the row's detailId and payType.
				if(mData.get(position-1).getPayType()!=2){
					intent = new Intent(mContext,EarningDetailsActivity.class);
					intent.putExtra("detailId", mData.get(position-1).getDetailId());
				}else{
					intent = new Intent(mContext,WithdrawDepositScheduleActivity.class);
					intent.putExtra("detailId", mData.get(position-1).getDetailId());
				}
				intent.putExtra("payType", mData.get(position-1).getPayType());
				startActivity(intent);
			}
			
		});
		
		// Setting this activity as listener routes pull-down to onRefresh and pull-up to
		// onLoadMore.
		mLv.setPullLoadEnable(true);
		mLv.setPullRefreshEnable(true);
		mLv.setXListViewListener(this);
	}

	/**
	 * 弹出日历选择日期
	 */
	@Override
	protected void onClickRight() {
		new CalendarPopWindow(mContext,getRLRight(),date).setOnCalendarClickListener(new CalendarPopWindow.onCalendarClickListener() {
			@Override
			public void onCalendarClick(int row, int col, String dateFormat, KCalendar calendar) {
				// Parses the text between the first and last dash of the year-month-day string, so
				// "03" in the middle gives 3.
				int month = Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-")+1, dateFormat.lastIndexOf("-")));
				// If the tapped day is in the month before the one shown, the calendar steps back,
				// for example showing month 3 with a day from month 2 (3-2=1), or January with a
				// December day (1-12=-11). A day in the next month steps forward. Only a day
				// inside the shown month is selected and queried.
				if((calendar.getCalendarMonth() -month==1)||(calendar.getCalendarMonth() -month==-11)){
					calendar.lastMonth();
				}else if((month-calendar.getCalendarMonth() ==1)||(month-calendar.getCalendarMonth() ==-11)){
					calendar.nextMonth();
				}else{
					calendar.removeAllBgColor();
					calendar.setCalendarDayBgColor(dateFormat,R.drawable.calendar_date_focused);
					date=dateFormat;//最后返回给全局 date
					date=dateFormat;//最后返回给全局 date
					mTvDate.setText(CommandTools.getTimeto(dateFormat));
					// A new day starts again from page 1 and turns load-more back on, since an
					// earlier empty page may have switched it off.
					page=1;
					fromTime=date;
					toTime=date;
					mLv.setPullLoadEnable(true);
					billRecord(0);
				}
			}
		});
	}
	
	/**
	 * Type 0 replaces the list and any other value appends to it. The query always uses the
	 * current fromTime, toTime, page and pageSize.
	 */
	private void billRecord(final int type){
		AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener(){
			@Override
			public void onPostExecute(AsyncNetTask t, NetTaskResult result, Object tag) {
				// Result code 0 means the request itself succeeded. The JSON "success" field must
				// then also be 0; otherwise the server's "message" is shown.
				if(result.m_nResultCode == 0){
					LoadTextResult mresult = (LoadTextResult) result;
					try {
						JSONObject jsonObj = new JSONObject(mresult.m_strContent);
						Logs.i("zd", jsonObj.toString()+"---");
						int success = jsonObj.getInt("success");
						if(success == 0){
							if(type == 0){
								// The list is cleared only after a successful reply, so a failed
								// refresh leaves the old rows on screen.
								mData.clear();
							}
							JSONObject data = jsonObj.getJSONObject("data");
							// Each reply overwrites both totals, including replies to load-more,
							// so the totals shown are always the latest reply's.
							expense = data.getLong("expense");
							income = data.getLong("income");
							JSONArray billlist = data.getJSONArray("billlist");
							long detailId;long optAmount;int payType;String createTime;
							for(int i = 0;i<billlist.length();i++){
								JSONObject bill = billlist.getJSONObject(i);
								detailId = bill.getLong("detailId");
								optAmount = bill.getLong("optAmount");
								payType = bill.getInt("payType");
								createTime = bill.getString("createTime");
								RecordsInfo recordsInfo = new RecordsInfo(detailId, optAmount, payType, createTime);
								mData.add(recordsInfo);
							}
							Message msg = new Message();
							// The totals are shown through mHandler instead of being set here
							// directly.
							mHandler.sendMessage(msg);
							mAdapter.notifyDataSetChanged();
							page++;/**每次page增长1*/
							// An empty page turns off pull-up loading, but page has already
							// advanced past it.
							if(billlist.length()==0){/**用于判断直到“上拉加载更多”收不到数据，即关闭上拉*/
								mLv.setPullLoadEnable(false);
							}
						}else{
							String message = jsonObj.getString("message");
							CommandTools.showToast(mContext, message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Util.showJsonParseErrorMessage(mContext);
					}
				}else{
					Util.showNetErrorMessage(mContext,result.m_nResultCode);
				}
				// The progress dialog is dismissed, and refresh and load-more stopped, on every
				// outcome, including network and parse errors.
				CustomProgress.dismissDialog();
				/**
				 * 停止刷新和加载更多
				 */
				mLv.stopRefresh();
				mLv.stopLoadMore();
			}
		};
		CustomProgress.showDialog(mContext, "查询中", false, null);
		PayMentService.billRecord(fromTime, toTime, page, pageSize, 0, listener, null);
	}

	@Override
	public void onRefresh() {
		// Refresh restarts from the first page and uses type 0 to replace the list.
		page=1;
		billRecord(0);
	}

	@Override
	public void onLoadMore() {
		// page is not reset here, so this asks for the page after the last one received.
		billRecord(1);
	}
}
