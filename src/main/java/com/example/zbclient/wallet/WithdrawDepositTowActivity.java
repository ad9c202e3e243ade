/*
 * Collects a withdrawal amount, normalises it, and sends it with the logged-in user's name and
 * phone through PayMentService.withdrawDeposit. initData stores name and phone in fields; onClick
 * validates the text, stores the amount as whole hundredths in money, and only then calls
 * requestWithdraw, which reads those three fields. The text watcher trims bad input as it is
 * typed, and the focus listener and the submit path both pad it to two decimal places. A reply
 * with res 1 opens PaySuccessActivity, any other res shows the server's remark in a dialog, and
 * the header's right text opens the withdrawal record list.
 */
package com.example.zbclient.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.MyApplication;
import com.example.zbclient.R;
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextResult;
import com.example.zbclient.net.NetTaskResult;
import com.example.zbclient.service.PayMentService;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.Logs;
import com.example.zbclient.util.Util;
import com.example.zbclient.view.CustomProgress;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现
 */
public class WithdrawDepositTowActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView mTvType, mTvPayNumber, mTvChange, mTvBalance;
	private EditText mEtMoney;
	private Button mBtOk;
	/**
	 * Holds the value returned by withdrawDeposit while a request is outstanding and is set back
	 * to null in the callback.
	 */
	private Object mTaskRequestCode;
	private String name;
	private String phone;
	/**
	 * Amount in hundredths of the entered unit, set in onClick just before requestWithdraw reads
	 * it; for example 12.5 becomes Math.round(1250.0f), which is 1250.
	 */
	private int money;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_withdraw_deposit2, this);
	}

	@Override
	public void initView() {
		mTvType = (TextView) findViewById(R.id.withdaw_deposit2_tv_type);
		mTvPayNumber = (TextView) findViewById(R.id.withdaw_deposit2_tv_pey_number);
		mTvChange = (TextView) findViewById(R.id.withdaw_deposit2_tv_change);
		mEtMoney = (EditText) findViewById(R.id.withdaw_deposit2_et_money);
		mTvBalance = (TextView) findViewById(R.id.withdaw_deposit2_tv_balance);
		mBtOk = (Button) findViewById(R.id.withdaw_deposit2_bt_ok);
		initListener();
		setTitle("提现");
		showRLRight();
		showTextRight();
		setRightText("明细");
		setRightTextSize(18f);
	}

	private void initListener() {
		if (mTvChange != null) {
			mTvChange.setOnClickListener(this);
		}
		mBtOk.setOnClickListener(this);

		mEtMoney.addTextChangedListener(new TextWatcher() {

			// Each setText below runs this watcher again with the corrected text; the corrected
			// text passes every check, so that second pass changes nothing.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 检测重复小数点
				String text = s.toString();
				if (text.length() > 2) {
					String withoutLast = text.substring(0, text.length() - 1);
					String lastChar = text.substring(text.length() - 1);
					// Typing a second dot, as in 1.5. , drops the last character, leaving 1.5 with
					// the cursor at the end.
					if (".".equals(lastChar)) {
						if (withoutLast.contains(".")) {
							if (text.length() > 2) {
								mEtMoney.setText(withoutLast);
								mEtMoney.setSelection(mEtMoney.getText()
										.toString().length());
							} else {
								mEtMoney.setText("");
							}

						}
					}

					// 检测小数位长度
					String regex = "\\.";
					String[] s_text = text.split(regex);
					if (s_text != null && s_text.length > 1) {
						String decimals = s_text[1];
						// More than two decimals, as in 1.234, drops the last typed digit to give
						// 1.23, using the same withoutLast as the dot check.
						if (decimals.length() > 2) {
							if (text.length() > 2) {
								mEtMoney.setText(withoutLast);
								mEtMoney.setSelection(mEtMoney.getText()
										.toString().length());
							} else {
								mEtMoney.setText("");
							}

						}
					}
				}

				// 检测小数点
				if (".".equals(text)) {
					mEtMoney.setText("0.");
					mEtMoney.setSelection(mEtMoney.getText().toString()
							.length());
				}

				// 检测0开头
				if (!TextUtils.isEmpty(text)) {
					String firstChar = text.substring(0, 1);
					// A leading zero followed by a digit, as in 05, is replaced by that digit,
					// while 0. is kept so decimals can follow.
					if ("0".equals(firstChar) && text.length() == 2) {
						String secondChar = text.substring(1, 2);
						if (!".".equals(secondChar)) {
							mEtMoney.setText(secondChar);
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

		mEtMoney.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String text = mEtMoney.getText().toString();
				if (!TextUtils.isEmpty(text)) {
					String regex = "\\.";
					// String.split drops trailing empty pieces, so 12. splits into one piece and
					// reaches the contains branch; worked cases: 12 gives 12.00, 12. gives 12.00,
					// 12.5 gives 12.50, and 12.34 stays as it is.
					String[] s_text = text.split(regex);
					if (s_text != null) {
						if (s_text.length > 1) {
							if (TextUtils.isEmpty(s_text[1])) {
								text += "00";
							} else if (s_text[1].length() == 1) {
								text += "0";
							}
						} else if (text.contains(".")) {
							text += "00";
						} else {
							text += ".00";
						}
					}
					mEtMoney.setText(text);
				}
			}
		});

		// Besides repeating the header setup from initView, this hides the upload button and turns
		// the right-hand text white.
		hideUploadBtn();
		showRLRight();
		showTextRight();
		setTitle("提现");
		setRightText("明细");
		setRightTextColor(getResources().getColor(android.R.color.white));
	}

	@Override
	public void initData() {
		// The balance text comes from the wallet's "strNumber" extra and is shown as given.
		String balance = getIntent().getStringExtra("strNumber");
		// name and phone are kept in fields because requestWithdraw sends them later; the phone is
		// also what is shown as the payee number.
		MyApplication application = MyApplication.getInstance();
		name = application.m_userInfo.m_strUserName;
		phone = application.m_userInfo.m_strUserPhone;
		if (mTvType != null) {
			mTvType.setText("微信");
		}
		mTvPayNumber.setText(phone);
		mTvBalance.setText(balance);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.withdaw_deposit2_bt_ok:
			String moneys = mEtMoney.getText().toString();
			if (!TextUtils.isEmpty(moneys)) {
				// The displayed text is padded as on focus change, but the amount below is parsed
				// from moneys, the unpadded text; both give the same number.
				String text = mEtMoney.getText().toString();
				if (!TextUtils.isEmpty(text)) {
					String regex = "\\.";
					String[] s_text = text.split(regex);
					if (s_text != null) {
						if (s_text.length > 1) {
							if (TextUtils.isEmpty(s_text[1])) {
								text += "00";
							} else if (s_text[1].length() == 1) {
								text += "0";
							}
						} else if (text.contains(".")) {
							text += "00";
						} else {
							text += ".00";
						}
					}
					mEtMoney.setText(text);
				}
				try {
					// Float.valueOf throws NumberFormatException for text that is not a number,
					// which the catch below turns into a toast.
					float amount = Float.valueOf(moneys);
					if (amount == 0) {
						Toast.makeText(this, "不能输入0元！", Toast.LENGTH_SHORT).show();
					} else {
						// 检测小数位长度
						String[] split = String.valueOf(amount)
								.split("\\.");
						// The check reads the float's own string form: 12.5 gives "12.5", so
						// split[1] is "5" and passes.
						if (split[1].length() > 2) {
							Toast.makeText(this, "您输入的数字格式不正确！",
									Toast.LENGTH_SHORT).show();
						} else {
							// 转换为分，四舍五入避免浮点误差
							money = Math.round(amount * 100);
							requestWithdraw();
						}
					}
				} catch (Exception e) {
					Toast.makeText(this, "您输入的不是数字！", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(this, "请输入准备支付的金额！", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.withdaw_deposit2_tv_change:
			Intent intentChangeAccount = new Intent(this, ChangeAccountActivity.class);
			startActivity(intentChangeAccount);
			break;
		}

	}

	@Override
	protected void onClickRight() {
		startActivity(new Intent(this, WithdrawDepositDetailActivity.class));
	}

	private void requestWithdraw() {
		AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener() {

			@Override
			public void onPostExecute(AsyncNetTask task,
					NetTaskResult result, Object tag) {
				CustomProgress.dismissDialog();
				// Cleared before the result is checked, so it is null again on every outcome.
				mTaskRequestCode = null;
				if (result.m_nResultCode == 0) {
					LoadTextResult mresult = (LoadTextResult) result;
					System.out.println(mresult.m_strContent);
					try {
						JSONObject jsonObj = new JSONObject(
								mresult.m_strContent);
						Logs.i("tester-------",
								jsonObj.toString() + "---");
						int res = jsonObj.getInt("res");
						if (res == 1) {
							String payment_no = "";
							String remark = jsonObj.optString("remark");
							payment_no = jsonObj
									.getString("partner_trade_no");
							Intent intentPaySuccess = new Intent(
									WithdrawDepositTowActivity.this,
									PaySuccessActivity.class);
							intentPaySuccess.putExtra("title", "付款详情");
							intentPaySuccess.putExtra("type_title", "提现完成");
							intentPaySuccess.putExtra("payway", mTvType
									.getText().toString());
							// The amount passed on is the field's text, which onClick has already
							// padded to two decimals, not the money value.
							intentPaySuccess.putExtra("money", mEtMoney
									.getText().toString());
							intentPaySuccess.putExtra("number", payment_no);
							// The time shown is the device clock when the reply arrives, formatted
							// in the local time zone.
							SimpleDateFormat dateFormater = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							Date date = new Date();
							String createdDate = dateFormater.format(date);
							intentPaySuccess.putExtra("time", createdDate);
							startActivity(intentPaySuccess);
						} else {
							String remark = jsonObj.getString("remark");
							System.out.println("--------------" + remark);
							CommandTools.showDialog(
									WithdrawDepositTowActivity.this, remark);
						}
					} catch (JSONException e) {
						// A missing key makes getInt or getString throw; the trace is printed and
						// a parse error is shown.
						e.printStackTrace();
						Util.showJsonParseErrorMessage(mContext);
					}
				}


			}
		};

		CustomProgress.showDialog(mContext, "提现中...", false, null);
		mTaskRequestCode = PayMentService.withdrawDeposit(name, phone, money,
				listener, null);
	}

}
