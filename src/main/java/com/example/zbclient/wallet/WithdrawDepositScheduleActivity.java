/*
 * Shows the progress of one withdrawal. It works like the income details screen: a progress dialog
 * that cannot be cancelled, one PayMentService.billDetail request for the "detailId" extra, and a
 * listener that closes the dialog and fills five text views from the answer's "data". A "success"
 * of 0 fills the views, another value toasts the server's "message", and network or JSON failures
 * use Util's shared messages.
 */
package com.example.zbclient.wallet;

import android.os.Bundle;
import android.widget.TextView;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.R;
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextResult;
import com.example.zbclient.net.NetTaskResult;
import com.example.zbclient.service.PayMentService;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.Util;
import com.example.zbclient.view.CustomProgress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现进度：金额、单号、到账账户，提现申请与处理状态
 */
public class WithdrawDepositScheduleActivity extends BaseActivity {

	private TextView mTvMoney;
	private TextView mTvNumber;
	private TextView mTvName;
	private TextView mTvDepositTime;
	private TextView mTvCheckType;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_withdraw_deposit_schedule, this);
	}

	@Override
	public void initView() {
		setTitle("提现详情");
		hideUploadBtn();
		mTvMoney = (TextView) findViewById(R.id.withdraw_deposit_schedule_tv_money);
		mTvNumber = (TextView) findViewById(R.id.withdraw_deposit_schedule_tv_number);
		mTvName = (TextView) findViewById(R.id.withdraw_deposit_schedule_tv_name);
		mTvDepositTime = (TextView) findViewById(R.id.withdraw_deposit_schedule_tv_deposit_time);
		mTvCheckType = (TextView) findViewById(R.id.withdraw_deposit_schedule_tv_check_type);
	}

	@Override
	public void initData() {
		AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener() {
			@Override
			public void onPostExecute(AsyncNetTask t, NetTaskResult result, Object tag) {
				CustomProgress.dismissDialog();
				if (result.m_nResultCode == 0) {
					try {
						JSONObject jsonObj = new JSONObject(((LoadTextResult) result).m_strContent);
						if (jsonObj.getInt("success") == 0) {
							JSONObject data = jsonObj.getJSONObject("data");
							// Unlike the income screen, the amount gets no sign, only
							// CommandTools.longToString's formatting.
							mTvMoney.setText(CommandTools.longToString(data.getLong("optAmount")));
							mTvNumber.setText(data.getString("number"));
							// The account field fills the view named mTvName.
							mTvName.setText(data.getString("account"));
							mTvDepositTime.setText(data.getString("createTime"));
							// The state is shown exactly as the server words it; nothing here maps
							// it to a label.
							mTvCheckType.setText(data.getString("state"));
						} else {
							CommandTools.showToast(mContext, jsonObj.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Util.showJsonParseErrorMessage(mContext);
					}
				} else {
					Util.showNetErrorMessage(mContext, result.m_nResultCode);
				}
			}
		};
		CustomProgress.showDialog(mContext, "查询中", false, null);
		// This uses the same bill-detail request as the income screen, only the fields shown
		// differ; a missing extra asks for id 0.
		PayMentService.billDetail(getIntent().getLongExtra("detailId", 0), listener, null);
	}
}
