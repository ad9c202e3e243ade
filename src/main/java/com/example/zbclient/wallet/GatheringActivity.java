/*
 * Takes a payment for an amount the user types, either by scanning the payer's code or by opening
 * a code screen for the payer. A text watcher trims the amount field as the user types, and the
 * focus listener and both buttons pad it to two decimals. The scan button stores the amount in
 * cents in payMoney and opens CaptureActivity with request code 0. onActivityResult passes the
 * scanned text to ScanMoney, which sends it with payMoney and the name and phone loaded in
 * initData. The SelectPayWay drawer is shared state: while it is open, a button tap or a touch on
 * the field only closes it.
 */
package com.example.zbclient.wallet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.MyApplication;
import com.example.zbclient.R;
import com.example.zbclient.camera.CaptureActivity;
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextNetTask;
import com.example.zbclient.net.LoadTextResult;
import com.example.zbclient.net.NetTaskResult;
import com.example.zbclient.service.PayMentService;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.Logs;
import com.example.zbclient.util.SelectPayWay;
import com.example.zbclient.util.Util;
import com.example.zbclient.view.CustomProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收款页面
 */
@SuppressLint("NewApi")
public class GatheringActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout mRlChouTi;
	private LinearLayout mLlModeOfPayment;
	private EditText mEtMoney;
	private TextView mTvModeOfPayment;
	private TextView mTvUserNameMoney;
	private Button mBtScanCode;
	private Button mBtGathering;
	private SelectPayWay mSelectPayWay;
	/**
	 * Holds the running scan request from ScanMoney; the request's listener sets it back to null
	 * when the request finishes.
	 */
	private LoadTextNetTask mTaskRequestCode;
	private String name;
	private String phone;
	/** 支付金额 **/
	private int payMoney;
	public int index = 0;
	List<String> lists = new ArrayList<String>();

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_gathering, this);
	}

	@Override
	public void initView() {
		setTitleView();
		mLlModeOfPayment = (LinearLayout) findViewById(R.id.gathering_ll_modeofpayment);
		mEtMoney = (EditText) findViewById(R.id.gathering_et_money);
		mTvModeOfPayment = (TextView) findViewById(R.id.gathering_tv_modeofpayment);
		mTvUserNameMoney = (TextView) findViewById(R.id.gathering_tv_username_money);
		mBtScanCode = (Button) findViewById(R.id.gathering_bt_scancode);
		mBtGathering = (Button) findViewById(R.id.gathering_bt_gathering);
		mRlChouTi = (RelativeLayout) findViewById(R.id.gathering_rl_chouti);
		initListener();

	}

	private void initListener() {
		mLlModeOfPayment.setOnClickListener(this);
		mBtScanCode.setOnClickListener(this);
		mBtGathering.setOnClickListener(this);
		mSelectPayWay = SelectPayWay.getSelectPayWay(mContext);
		mRlChouTi.addView(mSelectPayWay.getView());
		mSelectPayWay.setOnConfirmAndCancelListener(new SelectPayWay.ConfirmAndCancel() {

			@Override
			public void clickConfirm(String type) {
				mTvModeOfPayment.setText(type);
			}

			@Override
			public void clickCancel() {

			}
		});
		// While the drawer is open, the touch only closes it and returns true, which consumes the
		// event so the field does not react to that touch.
		mEtMoney.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = false;
				if (mSelectPayWay.isopen) {
					mSelectPayWay.closeDrawer(true);
					flag = true;
				}
				return flag;
			}
		});

		// Each setText here runs this watcher again on the new text. Example: typing "1.2." fails
		// the second-point check and becomes "1.2"; typing "1.234" has three fractional digits and
		// becomes "1.23".
		mEtMoney.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String moneyStr = s.toString();

				if (moneyStr.length() > 2) {
					String withoutLast = moneyStr.substring(0, moneyStr.length() - 1);
					String lastChar = moneyStr.substring(moneyStr.length() - 1);
					if (".".equals(lastChar) && withoutLast.contains(".")) {

						if (moneyStr.length() > 2) {
							mEtMoney.setText(withoutLast);
							mEtMoney.setSelection(mEtMoney.getText().toString()
									.length());

						} else {
							mEtMoney.setText("");
						}
					}
					// split drops trailing empty strings, so "1." gives one part and passes this
					// check.
					String[] moneyParts = moneyStr.split("\\.");
					if (moneyParts != null && moneyParts.length > 1) {
						String str = moneyParts[1];
						if (str.length() > 2) {
							if (moneyStr.length() > 2) {
								mEtMoney.setText(withoutLast);
								mEtMoney.setSelection(mEtMoney.getText()
										.toString().length());

							} else {
								mEtMoney.setText("");
							}
						}
					}
				}
				// A lone point becomes "0.", so the amount always has an integer part.
				if (".".equals(moneyStr)) {
					mEtMoney.setText("0.");
					mEtMoney.setSelection(mEtMoney.getText().toString()
							.length());
				}
				// A leading zero followed by a digit is dropped, so "05" becomes "5", while "0."
				// is kept so a decimal can follow.
				if (!TextUtils.isEmpty(moneyStr)) {
					String zeroStr = moneyStr.substring(0, 1);
					if ("0".equals(zeroStr) && moneyStr.length() == 2) {
						String secondStr = moneyStr.substring(1, 2);
						if (!".".equals(secondStr)) {
							mEtMoney.setText(secondStr);
							mEtMoney.setSelection(mEtMoney.getText().toString()
									.length());
						}

					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Runs on gaining and on losing focus. Examples: "12" becomes "12.00", "12.5" becomes
		// "12.50", and "12." splits into one part and takes the contains branch, becoming "12.00".
		mEtMoney.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String str = mEtMoney.getText().toString();
				if (!TextUtils.isEmpty(str)) {
					String[] moneyParts = str.split("\\.");
					if (moneyParts != null) {
						if (moneyParts.length > 1) {

							if (TextUtils.isEmpty(moneyParts[1])) {
								str = str + "00";
							} else if (moneyParts[1].length() == 1) {
								str = str + "0";
							}

						} else if (str.contains(".")) {
							str = str + "00";
						} else {
							str = str + ".00";
						}
					}

					mEtMoney.setText(str);

				}
			}
		});
	}

	@Override
	public void initData() {
		// name and phone are sent with each scan request in ScanMoney.
		MyApplication app = MyApplication.getInstance();
		name = app.m_userInfo.m_strUserName;
		phone = app.m_userInfo.m_strUserPhone;
	}

	private void setTitleView() {
		setTitle("收款");
		hideUploadBtn();
	}

	@Override
	public void onClick(View v) {
		// Read before the switch so the padding below works on the text as it was at the click.
		String str = mEtMoney.getText().toString();
		switch (v.getId()) {
		case R.id.gathering_ll_modeofpayment:
			if (mSelectPayWay.isopen) {
				mSelectPayWay.openDrawer(true);
			} else {
				mSelectPayWay.openDrawer(false);
			}
			break;
		case R.id.gathering_bt_scancode:
			// Same padding as the focus listener, so the field shows two decimals before it is
			// parsed below.
			if (!TextUtils.isEmpty(str)) {
				String[] moneyParts = str.split("\\.");
				if (moneyParts != null) {
					if (moneyParts.length > 1) {

						if (TextUtils.isEmpty(moneyParts[1])) {
							str = str + "00";
						} else if (moneyParts[1].length() == 1) {
							str = str + "0";
						}

					} else if (str.contains(".")) {
						str = str + "00";
					} else {
						str = str + ".00";
					}
				}

				mEtMoney.setText(str);

			}
			// While the drawer is open, the tap only closes it; the user must tap again to start
			// the scan.
			if (mSelectPayWay.isopen) {
				mSelectPayWay.closeDrawer(false);

			} else {
				String money = mEtMoney.getText().toString();
				if (!TextUtils.isEmpty(money)) {
					try {
						// Text that is not a number makes valueOf throw, and the catch shows a
						// message. Example: "12.35" times 100 is slightly below 1235 as a float,
						// and rounding gives 1235 cents.
						float amount = Float.valueOf(money);
						// 转换为分，四舍五入避免浮点误差
						payMoney = Math.round(amount * 100);
						// "0.00" parses to zero, so no scanner is opened.
						if (amount == 0.0f) {
							Toast.makeText(GatheringActivity.this, "不能支付0元！",
									Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(
									GatheringActivity.this,
									CaptureActivity.class);
							// Request code 0 is the one onActivityResult checks before reading the
							// scan result.
							startActivityForResult(intent, 0);
						}
					} catch (Exception e) {
						Toast.makeText(GatheringActivity.this, "您输入的不是数字！",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "请输入准备支付的金额！", Toast.LENGTH_SHORT)
							.show();

				}

			}
			break;
		case R.id.gathering_bt_gathering:
			if (!TextUtils.isEmpty(str)) {
				String[] moneyParts = str.split("\\.");
				if (moneyParts != null) {
					if (moneyParts.length > 1) {

						if (TextUtils.isEmpty(moneyParts[1])) {
							str = str + "00";
						} else if (moneyParts[1].length() == 1) {
							str = str + "0";
						}

					} else if (str.contains(".")) {
						str = str + "00";
					} else {
						str = str + ".00";
					}
				}

				mEtMoney.setText(str);

			}
			// Same drawer rule as the scan button: an open drawer is only closed.
			if (mSelectPayWay.isopen) {
				mSelectPayWay.closeDrawer(false);
			} else {
				String money = mEtMoney.getText().toString();
				if (!TextUtils.isEmpty(money)) {
					try {
						float amount = Float.valueOf(money);
						if (amount == 0.0f) {
							Toast.makeText(GatheringActivity.this, "不能支付0元！",
									Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(GatheringActivity.this,
									TwoDimensionCodeActivity.class);
							// Here payMoney is set only for a nonzero amount and goes to the code
							// screen as an int "money" extra in cents.
							payMoney = Math.round(amount * 100);
							intent.putExtra("money", payMoney);
							startActivity(intent);
						}
					} catch (Exception e) {
						Toast.makeText(GatheringActivity.this, "您输入的不是数字！",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(this, "请输入准备支付的金额！", Toast.LENGTH_SHORT)
							.show();

				}

			}
			break;

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag = false;
		// Only a down touch is checked. If the drawer is open and the touch lies above
		// getPayWayHeight(), it closes the drawer and consumes the event; otherwise the base class
		// handles it.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float rawY = event.getY();
			if (mSelectPayWay.isopen && rawY < mSelectPayWay.getPayWayHeight()) {
				mSelectPayWay.closeDrawer(true);
				flag = true;
			}

		}
		if (!flag) {
			flag = super.onTouchEvent(event);
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty scan has no data or no "result" text and is ignored, so no request
		// is sent.
		if (requestCode == 0 && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				String scanResult = bundle.getString("result");
				if (!TextUtils.isEmpty(scanResult)) {
					mTaskRequestCode = ScanMoney(scanResult);
				}

			}

		}
	}

	/**
	 * 扫码收款
	 * 
	 * @param authCode
	 *            扫码结果
	 * @return 收款请求任务
	 */
	private LoadTextNetTask ScanMoney(String authCode) {
		// Runs when the request ends. It closes the progress dialog shown before the request and
		// clears mTaskRequestCode on every outcome.
		AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener() {
			@Override
			public void onPostExecute(AsyncNetTask asyncNetTask,
					NetTaskResult result, Object param) {
				CustomProgress.dismissDialog();
				mTaskRequestCode = null;
				// Result code 0 means a response body arrived; only then is the result cast to
				// LoadTextResult and its text parsed as JSON.
				if (result.m_nResultCode == 0) {
					LoadTextResult mresult = (LoadTextResult) result;

					try {
						JSONObject obj = new JSONObject(mresult.m_strContent);
						Logs.i("liming-------", obj.toString() + "---");

						// res返回1,表示支付成功，否则表示支付失败
						int res = obj.getInt("res");

						// On success, out_trade_no becomes the order number on the success screen;
						// otherwise the server's remark is shown in a dialog.
						if (res == 1) {
							obj.optString("remark");
							String outTradeNo = obj.getString("out_trade_no");

							Intent intent = new Intent(GatheringActivity.this,
									PaySuccessActivity.class);

							intent.putExtra("payway", "微信支付");
							// PaySuccessActivity reads both as text: the amount in yuan and the time.
							intent.putExtra("money", CommandTools.longToString(payMoney));
							// The time comes from CommandTools.getTime() when the response
							// arrives.
							intent.putExtra("time", CommandTools.getTime());
							intent.putExtra("number", outTradeNo);
							intent.putExtra("title", "收款详情");
							intent.putExtra("type_title", "收款完成");

							startActivity(intent);

						} else {

							String remark = obj.getString("remark");
							CommandTools.showDialog(mContext, remark);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Util.showJsonParseErrorMessage(mContext);
					}

				} else {
					// Any nonzero result code is passed to Util, which chooses the network error
					// message.
					Util.showNetErrorMessage(GatheringActivity.this,
							result.m_nResultCode);
				}

			}
		};

		// Shown before the request starts; the listener above dismisses it.
		CustomProgress.showDialog(this, "正在收款，请稍等...", true, null);
		// payMoney is read at this moment, so it holds the cents from the scan click that opened
		// the scanner.
		return PayMentService.ScanCollectMoney(payMoney,
				authCode, name, phone, listener, null);
	}
}
