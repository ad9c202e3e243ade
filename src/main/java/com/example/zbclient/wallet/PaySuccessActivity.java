/*
 * Payment result screen: fills its views from intent extras, then asks the server for the order by
 * number and overwrites the amount and pay way with the reply. initData and onNewIntent apply the
 * same extras logic, so a reused instance shows the newest result. queryOrder keeps the returned
 * request code in mTaskRequestCode and clears it when the reply arrives. The reply's values pass
 * through the money and pay_type fields to the handler, which writes them on the main thread. Both
 * right-side title actions open MyWalletActivity.
 */
package com.example.zbclient.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.R;
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextResult;
import com.example.zbclient.net.NetTaskResult;
import com.example.zbclient.service.PayMentService;
import com.example.zbclient.util.Logs;
import com.example.zbclient.view.CustomProgress;

import org.json.JSONException;
import org.json.JSONObject;

public class PaySuccessActivity extends BaseActivity {

	private TextView mTvPayWay;
	private TextView mTvMoney;
	private TextView mTvTime;
	private TextView mTvNumber;
	private Object mTaskRequestCode;
	private TextView mTvWanCheng;

	/**
	 * Order number from the extras, used as the key for queryOrder.
	 */
	private String number;
	/**
	 * Amount from the server reply: cash_fee divided by 100.
	 */
	private float money;
	private String pay_type;

	/**
	 * Writes the money and pay_type values set by the query callback. Example: cash_fee 1250 gives
	 * money 12.5 and shows "￥12.5", while 1200 shows "￥12.0".
	 */
	Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			mTvMoney.setText("￥" + money);
			mTvPayWay.setText("" + pay_type);
		}
	};

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_pay_success, this);
	}

	@Override
	public void initView() {

		mTvPayWay = (TextView) findViewById(R.id.pay_success_tv_payway);
		mTvMoney = (TextView) findViewById(R.id.pay_success_tv_money);
		mTvTime = (TextView) findViewById(R.id.pay_success_tv_time);
		mTvNumber = (TextView) findViewById(R.id.pay_success_tv_number);
		mTvWanCheng = (TextView) findViewById(R.id.pay_success_tv_wancheng);

		hideUploadBtn();
		showFl();
		setFLRight("完成");
		setRightTextColor(android.R.color.white);
	}

	@Override
	public void initData() {

		Intent intent = getIntent();
		if (intent != null) {
			String payway = intent.getStringExtra("payway");
			// This local String shadows the float field money, so the extra's text goes straight
			// to the view.
			String money = intent.getStringExtra("money");
			String time = intent.getStringExtra("time");

			number = intent.getStringExtra("number");

			String title = intent.getStringExtra("title");
			String type_title = intent.getStringExtra("type_title");
			// The wx-coded pay ways only set a fixed completion text and leave the other views as
			// laid out. Any other pay way, including null, copies each non-empty extra into its
			// view and the title.
			if ("wx01".equals(payway) || "wx02".equals(payway)) {
				mTvWanCheng.setText("收款完成");
			} else if ("wx03".equals(payway) || "wx0301".equals(payway)) {
				mTvWanCheng.setText("充值完成");
			} else if ("wx04".equals(payway)) {
				mTvWanCheng.setText("体现完成");
			} else {
				if (!TextUtils.isEmpty(payway))
					mTvPayWay.setText(payway);

				if (!TextUtils.isEmpty(money))
					mTvMoney.setText(money);

				if (!TextUtils.isEmpty(time))
					mTvTime.setText(time);

				if (!TextUtils.isEmpty(title))
					setTitle(title);

				if (!TextUtils.isEmpty(type_title))
					mTvWanCheng.setText(type_title);
			}

			// number is also the key for queryOrder; when it is null the query is sent
			// with null.
			if (!TextUtils.isEmpty(number))
				mTvNumber.setText(number);
			queryOrder();
		}
		queryOrder();
	}

	@Override
	protected void onFLClickRight() {
		Intent intent = new Intent(mContext, MyWalletActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onClickRight() {
		Intent intent = new Intent(this, MyWalletActivity.class);
		startActivity(intent);
	}

	/**
	 * The progress dialog is dismissed before the result is examined. A non-zero result code, a
	 * res other than 1, or a JSON error leaves the views as the extras set them, with no message
	 * to the user.
	 */
	public void queryOrder() {
		AsyncNetTask.OnPostExecuteListener onPostExecuteListener = new AsyncNetTask.OnPostExecuteListener() {

			@Override
			public void onPostExecute(AsyncNetTask t, NetTaskResult result,
					Object tag) {
				mTaskRequestCode = null;
				CustomProgress.dismissDialog();

				if (result.m_nResultCode == 0) {
					LoadTextResult mresult = (LoadTextResult) result;
					System.out.println(mresult.m_strContent);
					try {
						JSONObject jsonObj = new JSONObject(mresult.m_strContent);
						Logs.i("devuser-------", jsonObj.toString() + "---");
						// Unlike the wallet queries, success here is signalled by res == 1.
						int res = jsonObj.getInt("res");
						if (res == 1) {
							int cash_fee = jsonObj.getInt("cash_fee");
							pay_type = jsonObj.getString("pay_type");
							money = (float) cash_fee / 100;
							Message m=new Message();
							handler.sendMessage(m);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		};
		CustomProgress.showDialog(mContext, "请稍等...", true, null);
		mTaskRequestCode = PayMentService.queryOrder(number,
				onPostExecuteListener, null);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Applies the same extras handling as initData to an instance brought back by a new
		// intent. number is replaced even when the new intent lacks it, so the query then runs
		// with null.
		super.onNewIntent(intent);
		if (intent != null) {
			String payway = intent.getStringExtra("payway");
			String money = intent.getStringExtra("money");
			String time = intent.getStringExtra("time");

			number = intent.getStringExtra("number");

			String title = intent.getStringExtra("title");
			String type_title = intent.getStringExtra("type_title");
			if ("wx01".equals(payway) || "wx02".equals(payway)) {
				mTvWanCheng.setText("收款完成");
			} else if ("wx03".equals(payway) || "wx0301".equals(payway)) {
				mTvWanCheng.setText("充值完成");
			} else if ("wx04".equals(payway)) {
				mTvWanCheng.setText("体现完成");
			} else {
				if (!TextUtils.isEmpty(payway))
					mTvPayWay.setText(payway);

				if (!TextUtils.isEmpty(money))
					mTvMoney.setText(money);

				if (!TextUtils.isEmpty(time))
					mTvTime.setText(time);

				if (!TextUtils.isEmpty(money))
					mTvMoney.setText(money);

				if (!TextUtils.isEmpty(time))
					mTvTime.setText(time);

				if (!TextUtils.isEmpty(title))
					setTitle(title);

				if (!TextUtils.isEmpty(type_title)) {
					mTvWanCheng.setText(type_title);
					if (!TextUtils.isEmpty(title))
						setTitle(title);
					if (!TextUtils.isEmpty(type_title))
						mTvWanCheng.setText(type_title);
				}

				if (!TextUtils.isEmpty(number))
					mTvNumber.setText(number);
				queryOrder();
				if (!TextUtils.isEmpty(number))
					mTvNumber.setText(number);
			}
			queryOrder();
		}
	}

}
