/*
 * Shows one incoming bill, either a collection or a top-up. initData shows a progress dialog that
 * cannot be cancelled and asks PayMentService.billDetail for the bill whose id arrived in the
 * "detailId" extra. The listener closes the dialog and fills the five text views found in initView
 * from the answer's "data" object. A "success" of 0 fills the screen, any other value shows the
 * server's "message" as a toast, and transport or JSON failures get the shared error messages from
 * Util.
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
 * 收入详情（收款、充值）：账单的金额、类型、时间、单号、付款账户
 */
public class EarningDetailsActivity extends BaseActivity {

	private TextView mTvBalance;
	private TextView mTvType;
	private TextView mTvTime;
	private TextView mTvNumber;
	private TextView mTvAccount;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_earning_details, this);
	}

	@Override
	public void initView() {
		setTitle("详情");
		hideUploadBtn();
		mTvBalance = (TextView) findViewById(R.id.earning_details_tv_balance);
		mTvType = (TextView) findViewById(R.id.earning_details_tv_type);
		mTvTime = (TextView) findViewById(R.id.earning_details_tv_time);
		mTvNumber = (TextView) findViewById(R.id.earning_details_tv_number);
		mTvAccount = (TextView) findViewById(R.id.earning_details_tv_account);
	}

	@Override
	public void initData() {
		AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener() {
			@Override
			public void onPostExecute(AsyncNetTask t, NetTaskResult result, Object tag) {
				CustomProgress.dismissDialog();
				// A non-zero result code means the request itself failed, so the body is never
				// parsed and the code goes to showNetErrorMessage.
				if (result.m_nResultCode == 0) {
					try {
						// The cast assumes a completed request always carries a LoadTextResult
						// with the raw body text.
						JSONObject jsonObj = new JSONObject(((LoadTextResult) result).m_strContent);
						if (jsonObj.getInt("success") == 0) {
							JSONObject data = jsonObj.getJSONObject("data");
							// The screen only lists money coming in, so the formatted amount
							// always gets a leading "+".
							mTvBalance.setText("+" + CommandTools.longToString(data.getLong("optAmount")));
							// Only payType 3 reads as a collection; every other value, including
							// the 1 that top-ups are stored with, reads as a top-up.
							mTvType.setText(data.getInt("payType") == 3 ? "收款" : "充值");
							mTvTime.setText(data.getString("createTime"));
							mTvNumber.setText(data.getString("number"));
							mTvAccount.setText(data.getString("account"));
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
		// Without a "detailId" extra the request asks for bill 0.
		PayMentService.billDetail(getIntent().getLongExtra("detailId", 0), listener, null);
	}
}
