/*
 * Screen for buying SMS credits. initData shows the user's phone and asks UserService for the SMS
 * price and the remaining count. The price reply stores price and sms_Cnt, which the money field's
 * watcher then uses to turn the typed amount into a message count while it also limits the input's
 * shape. A SelectPayWay drawer placed in mRlChouTi shows the chosen pay way, and touches on the
 * money field or above the drawer close it while it is open. The confirm button only checks that
 * an amount was entered and is not zero.
 */
package com.example.zbclient.wallet;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.MyApplication;
import com.example.zbclient.R;
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextResult;
import com.example.zbclient.net.NetTaskResult;
import com.example.zbclient.service.UserService;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.Logs;
import com.example.zbclient.util.SelectPayWay;
import com.example.zbclient.util.Util;
import com.example.zbclient.view.CustomProgress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类功能说明：短信购买界面
 */
public class SmsPurchaseActivity extends BaseActivity implements View.OnClickListener {
	private TextView mTtUser;
	private TextView mTtNumber;
	private EditText mEtMoney;
	private TextView mEtBalance;
	private TextView mEtSmsNumber;
	private Button mBtOk;
	private TextView mTvChange;
	private RelativeLayout mRlChouTi;
	private SelectPayWay mSelectPayWay;
	private TextView mTvUserBalance;
	/**
	 * sms_Cnt and price are filled from the price reply and stay 0 until it arrives; the watcher
	 * treats price 0 as nothing to buy and shows 0 messages.
	 */
	private int sms_Cnt;
	private int price;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_sms_purchase, this);
	}

	@Override
	public void initView() {
		mTtUser = (TextView) findViewById(R.id.sms_purchase_et_user);
		mTtNumber = (TextView) findViewById(R.id.sms_purchase_et_number);
		mEtMoney = (EditText) findViewById(R.id.sms_purchase_et_money);
		mEtBalance = (TextView) findViewById(R.id.sms_purchase_tv_balance);
		mEtSmsNumber = (TextView) findViewById(R.id.sms_purchase_tv_smsnumber);
		mBtOk = (Button) findViewById(R.id.sms_purchase_bt_ok);
		mTvUserBalance = (TextView) findViewById(R.id.sms_purchase_tv_userbalance);
		mTvChange = (TextView) findViewById(R.id.sms_purchase_tv_change);
		mRlChouTi = (RelativeLayout) findViewById(R.id.sms_purchase_Rl_chouti);
		
		initListener();
	}
	/**
	 * 方法功能说明：监听事件初始化
	 */
	private void initListener() {
		mBtOk.setOnClickListener(this);
		mTvChange.setOnClickListener(this);
		mEtMoney.addTextChangedListener(new TextWatcher() {
			
			// 限制金额输入格式（最多两位小数），并按价格换算可购买的短信条数
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// str1 is the last typed character and str2 the text without it. Each correction
				// below writes str2 back with setText, which runs this watcher again on the
				// shorter text, and then moves the cursor to the end.
				if (!TextUtils.isEmpty(s.toString())) {
					String str0 = s.toString();
					String str1 = str0.substring(str0.length()-1);
					String str2 = str0.substring(0,str0.length()-1);
					if (str0.length()<6) {
						if (str0.length()>2) {
							// A second decimal point is dropped, so "1.2." becomes "1.2".
							if (".".equals(str1)&&str2.contains(".")) {
								if (str0.length()>2) {
									mEtMoney.setText(str2);
									Editable ea = mEtMoney.getText();
									mEtMoney.setSelection(ea.toString().length());
								}else {
									mEtMoney.setText("");
								}
							}
							String[] split = str0.split("\\.");
							if (split!=null && split.length>1) {
								String min = split[1];
								// A third fraction digit is removed, so "1.234" becomes "1.23".
								if (min.length()>2) {
									if (str0.length()>2) {
										mEtMoney.setText(str2);
										Editable ea = mEtMoney.getText();
										mEtMoney.setSelection(ea.toString().length());
									}else {
										mEtMoney.setText("");
									}
								}
							}
						}
						if (!".".equals(str1)) {
							String surplus = s.toString();
							// The amount is taken in hundredths, and integer division keeps only
							// whole multiples of price. With price 10 and sms_Cnt 5, "2.5" gives
							// 250/10*5 = 125, while "0.05" gives 5/10*5 = 0.
							Integer i = (int) (Float.valueOf(surplus)*100);
							if (price==0) {
								CommandTools.showDialog(mContext, "您不用购买短信");
								mTtNumber.setText("0");
							}else {
								int a = (i/price)*sms_Cnt;
								mTtNumber.setText(String.valueOf(a));
							}
						}
						// A point typed after four integer digits is removed, so "1234." becomes
						// "1234" and the integer part stays at four digits or fewer.
						if (".".equals(str1)&&str0.length()==5) {
							mEtMoney.setText(str2);
							Editable ea = mEtMoney.getText();
							mEtMoney.setSelection(ea.toString().length());
						}
					}else {
						// Text of six or more characters loses its last character, so the field
						// holds at most five characters, such as "99.99".
						mEtMoney.setText(str2);
						Editable ea = mEtMoney.getText();
						mEtMoney.setSelection(ea.toString().length());
					}
					// A lone point is turned into "0.".
					if (".".equals(str0)) {
						mEtMoney.setText("0.");
						Editable ea = mEtMoney.getText();
						mEtMoney.setSelection(ea.toString().length());
					}
					if (!TextUtils.isEmpty(str0)) {
						String strq = str0.substring(0, 1);
						// A leading zero followed by a digit is dropped, so "05" becomes "5",
						// while "0." is kept.
						if ("0".equals(strq)&&str0.length()==2) {
							String str = str0.substring(1, 2);
							if (!".".equals(str)) {
								mEtMoney.setText(str);
								Editable ea = mEtMoney.getText();
								mEtMoney.setSelection(ea.toString().length());
							}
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
		mEtMoney.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While the pay-way drawer is open, a touch on the money field closes it and is
				// consumed, so the field itself does not handle that touch.
				if (mSelectPayWay.isopen) {
					mSelectPayWay.closeDrawer(true);
					return true;
				}
				return false;
			}
		});
		// The drawer is created here and its view added to mRlChouTi. onTouch, onClick and
		// onTouchEvent all read mSelectPayWay, so it must exist before any of them run.
		mSelectPayWay = SelectPayWay.getSelectPayWay(mContext);
		mRlChouTi.addView(mSelectPayWay.getView());
		mSelectPayWay.setOnConfirmAndCancelListener(new SelectPayWay.ConfirmAndCancel() {
			
			@Override
			public void clickConfirm(String content) {
				// The text confirmed in the drawer is shown in mTvUserBalance.
				mTvUserBalance.setText(content);
			}
			
			@Override
			public void clickCancel() {
			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	public void initData() {
		// Both requests start from here. Each one shows a progress dialog that its callback
		// dismisses, and each assigns mTaskRequestCode.
		mTtUser.setText(MyApplication.getInstance().m_userInfo.m_strUserPhone);
		setPrice();
		setTitle("购买短信");
		hideUploadBtn();
		setSmsCount();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sms_purchase_bt_ok:
			// This local price holds the typed text and hides the price field. Entries such as
			// "0." or "0.00" parse to 0 and are rejected.
			String price = mEtMoney.getText().toString();
			if (TextUtils.isEmpty(price)) {
				CommandTools.showToast(mContext, "请输入金额");
				return ;
			}
			Float f = Float.valueOf(price);
			if (f==0) {
				CommandTools.showToast(mContext, "不能输入0元哦");
				return;
			}
			break;
		case R.id.sms_purchase_tv_change:
			// The drawer's current isopen value is passed straight to openDrawer.
			if (mSelectPayWay.isopen) {
				mSelectPayWay.openDrawer(true);
			}else {
				mSelectPayWay.openDrawer(false);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction()==MotionEvent.ACTION_DOWN) {
			float y = event.getY();
			// A press whose y is less than getPayWayHeight closes an open drawer and consumes the
			// event; any other touch goes to the default handling.
			if (mSelectPayWay.isopen) {
				if (y<mSelectPayWay.getPayWayHeight()) {
					mSelectPayWay.closeDrawer(true);
					return true;
				}
			}
		}
		return super.onTouchEvent(event);
	}

	private AsyncNetTask.OnPostExecuteListener mOnRecvPriceComplete = new AsyncNetTask.OnPostExecuteListener() {
		@Override
		public void onPostExecute(AsyncNetTask task, NetTaskResult result, Object tag) {
			CustomProgress.dismissDialog();
			mTaskRequestCode = null;

			// Here success means result code 0 and res 0, while the count reply below uses res 1.
			// Only the first datalist entry is read, and its price and smsCnt must be integer
			// strings. The hint shows sms_Cnt*100 messages per price, so smsCnt 5 and price 10
			// give "500条/10元".
			if (result.m_nResultCode == 0) {
				LoadTextResult mresult = (LoadTextResult) result;
				try {
					System.out.println(mresult.m_strContent);
					JSONObject createDetailsOfBillJsonObj = new JSONObject(
							mresult.m_strContent);
					Logs.i("tester-------",createDetailsOfBillJsonObj.toString()+"---");
					int res = createDetailsOfBillJsonObj.getInt("res");
					if (res == 0) {
						JSONArray datalist = createDetailsOfBillJsonObj
								.getJSONArray("datalist");
						JSONObject object = datalist.getJSONObject(0);
						String price2 = object.getString("price");
						sms_Cnt = Integer.valueOf(object.getString("smsCnt"));
						price = Integer.valueOf(price2);
						
						sms_Cnt = Integer.valueOf(object.getString("smsCnt"));
						price = Integer.valueOf(price2);
						mEtMoney.setHint("请输入金额（"+sms_Cnt*100+"条/"+price+"元）");
					} else {
						String remark = createDetailsOfBillJsonObj
								.getString("remark");
						CommandTools.showToast(mContext, remark);
					}
				} catch (JSONException e) {
					Util.showJsonParseErrorMessage(SmsPurchaseActivity.this);
					e.printStackTrace();
				}
			} else {
				// A non-zero result code shows a network error for that code and leaves price and
				// sms_Cnt as they were.
				Util.showNetErrorMessage(SmsPurchaseActivity.this, result.m_nResultCode);
			}
		}
	};
	/**
	 * Handle of the latest UserService request; each callback sets it back to null.
	 */
	private Object mTaskRequestCode;
	private void setPrice() {
		CustomProgress.showDialog(this, "查询价格中...", false, null);
		mTaskRequestCode = UserService.inquireSmsPrice(mOnRecvPriceComplete, null);
	}
	
	private AsyncNetTask.OnPostExecuteListener mOnRecvSmsNumberComplete = new AsyncNetTask.OnPostExecuteListener() {
		@Override
		public void onPostExecute(AsyncNetTask task, NetTaskResult result, Object tag) {
			CustomProgress.dismissDialog();
			mTaskRequestCode = null;

			if (result.m_nResultCode == 0) {
				LoadTextResult mresult = (LoadTextResult) result;
				try {
					System.out.println(mresult.m_strContent);
					JSONObject createDetailsOfBillJsonObj = new JSONObject(
							mresult.m_strContent);
					Logs.i("tester-------",createDetailsOfBillJsonObj.toString()+"---");
					int res = createDetailsOfBillJsonObj.getInt("res");
					// For this reply, res 1 is success, and remaning_sms from the first datalist
					// entry is shown unchanged. Any other res shows the server's remark as a
					// toast.
					if (res == 1) {
						JSONArray datalist = createDetailsOfBillJsonObj
								.getJSONArray("datalist");
						JSONObject object = datalist.getJSONObject(0);
						String remaning_sms = object.getString("remaning_sms");
						mEtSmsNumber.setText(remaning_sms);
					} else {
						String remark = createDetailsOfBillJsonObj
								.getString("remark");
						CommandTools.showToast(mContext, remark);
					}
				} catch (JSONException e) {
					Util.showJsonParseErrorMessage(SmsPurchaseActivity.this);
					e.printStackTrace();
				}
			} else {
				Util.showNetErrorMessage(SmsPurchaseActivity.this, result.m_nResultCode);
			}
		}
	};
	/**
	 * Shows a progress dialog and asks for the remaining SMS count; mOnRecvSmsNumberComplete
	 * dismisses the dialog and fills mEtSmsNumber.
	 */
	private void setSmsCount() {
		CustomProgress.showDialog(this, "查询短信数量中...", false, null);
		mTaskRequestCode = UserService.inquireSmsCount(mOnRecvSmsNumberComplete, null);
		
		CustomProgress.showDialog(this, "加载中...", false, null);
		mTaskRequestCode = UserService.inquireSmsCount(mOnRecvSmsNumberComplete, null);
	}
}
