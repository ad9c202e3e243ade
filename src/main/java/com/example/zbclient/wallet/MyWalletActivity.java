/*
 * Wallet home screen: shows the user's phone number and balance, and leads to withdrawal, purchase
 * records, activation and payment-password screens. getUserInfo runs from initData and on every
 * onResume. It stores the activation flag and verifyStatus in shared MyApplication state and keeps
 * the balance in a field, then hands off to the handler to format it. onClick and the title-bar
 * popup branch on MyApplication.Wallet_Activate; a value of 0 sends the user through isActivate,
 * which depends on the verifyStatus from the last query. onStart re-queries only the activation
 * flag, and only while it is still 0.
 */
package com.example.zbclient.wallet;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.MyApplication;
import com.example.zbclient.R;
import com.example.zbclient.fragment.CompleteActivity;
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextResult;
import com.example.zbclient.net.NetTaskResult;
import com.example.zbclient.service.PayMentService;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.Logs;
import com.example.zbclient.util.Util;
import com.example.zbclient.view.AuthCallDialog;
import com.example.zbclient.view.CustomProgress;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTvName;
	private TextView mTvUserName;
	private TextView mTvBalance;
	private Button mBtWithdrawDeposit;
	private String mUserName;
	private PopupWindow mPopupWindow;
	private String mUserPhone;
	private Object mTaskRequestCode;

	/**
	 * Raw balance from the last getUserInfo reply; it is divided by 100 for display and passed
	 * unchanged to the withdrawal screen as "number".
	 */
	private long balance;
	/**
	 * Two-decimal text of balance produced by the handler; it stays null until the first reply has
	 * been formatted.
	 */
	private String strNumber;
	private int times;
	private TextView mTvExtractMoney;
	private String userName;
	private String as_prepayid;

	/**
	 * The handler is created on the main thread along with the activity, so the formatting and
	 * setText run there whichever thread delivered the reply. Example: balance 12345 gives 123.45
	 * and shows "123.45", and 5 shows "0.05". The pattern keeps at least one integer digit, so 0
	 * shows "0.00".
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			double yue = (double) balance / 100;
			DecimalFormat df = new DecimalFormat("######0.00");
			strNumber = df.format(yue);
			mTvBalance.setText(strNumber);
		}
	};

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_mywallet, this);
	}

	@Override
	public void initView() {

		setTitleView();
		mTvName = (TextView) findViewById(R.id.mywallet_tv_name);
		mTvUserName = (TextView) findViewById(R.id.mywallet_tv_username);
		mTvBalance = (TextView) findViewById(R.id.mywallet_tv_balance);
		mBtWithdrawDeposit = (Button) findViewById(R.id.mywallet_ll_withdraw_deposit);
		initListener();
	}

	private void initListener() {

		mBtWithdrawDeposit.setOnClickListener(this);
	}

	@Override
	public void initData() {
		MyApplication loginInfo = MyApplication.getInstance();
		mUserName = loginInfo.m_userInfo.m_strUserName;
		mUserPhone = loginInfo.m_userInfo.m_strUserPhone;
		// The phone number, not the stored user name, fills the username view.
		mTvUserName.setText(mUserPhone);

		getUserInfo();
	}

	private void setTitleView() {
		setTitle("我的钱包");
		hideUploadBtn();
		showCameraFL();
		// The title-bar camera slot shows an add icon; tapping it reaches onClickCamera, which
		// opens the popup.
		setCameraImageView(R.drawable.tianjia);
	}

	@Override
	public void onClick(View v) {
		// Shared by the withdraw button and the three popup rows; each popup row dismisses the
		// popup before acting.
		switch (v.getId()) {
		case R.id.mywallet_ll_withdraw_deposit:
			// While the wallet is not activated (0), withdrawal is replaced by the confirm-first
			// activation path. Any other value opens withdrawal with both the formatted and the
			// raw balance.
			if (MyApplication.Wallet_Activate == 0) {
				isActivate(false);
				break;
			} else {
				Intent intentWithdrawDeposit = new Intent(this,
						WithdrawDepositTowActivity.class);
				intentWithdrawDeposit.putExtra("strNumber", strNumber);
				intentWithdrawDeposit.putExtra("number", balance);
				startActivity(intentWithdrawDeposit);
			}
			break;
		case R.id.popup_mywallet_tv_record:
			mPopupWindow.dismiss();
			Intent intentPurchaseRecords = new Intent(this,
					PurchaseRecordsActivity.class);
			startActivity(intentPurchaseRecords);
			break;
		case R.id.popup_mywallet_tv_activate:
			mPopupWindow.dismiss();
			isActivate(true);
			break;
		case R.id.popup_mywallet_tv_update:
			mPopupWindow.dismiss();
			// 支付管理：设置或修改交易密码
			Intent updateIntent = new Intent(this,
					PaymentManagerActivity.class);
			startActivity(updateIntent);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onClickCamera(View view) {
		showPopupWindow(view);
	}

	/**
	 * Inflates a fresh popup on each tap and replaces mPopupWindow, which the popup-row cases in
	 * onClick later dismiss.
	 */
	private void showPopupWindow(View view) {
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.popupwindow_mywallet, null);

		TextView mTvActivate = (TextView) contentView
				.findViewById(R.id.popup_mywallet_tv_activate);
		TextView mTvRecord = (TextView) contentView
				.findViewById(R.id.popup_mywallet_tv_record);
		TextView mTvManage = (TextView) contentView
				.findViewById(R.id.popup_mywallet_tv_update);
		View mTvXian = contentView
				.findViewById(R.id.popup_mywallet_tv_xian_activate);
		// The activate row and its divider are shown, and wired to onClick, only while
		// Wallet_Activate is 0.
		if (MyApplication.Wallet_Activate == 0) {
			mTvActivate.setVisibility(View.VISIBLE);
			mTvXian.setVisibility(View.VISIBLE);
			mTvActivate.setOnClickListener(this);
		} else {
			mTvActivate.setVisibility(View.GONE);
			mTvXian.setVisibility(View.GONE);

		}
		mTvRecord.setOnClickListener(this);
		mTvManage.setOnClickListener(this);

		// Height is 98 dp only when Wallet_Activate is exactly 1; every other value gets 138 dp.
		// The last constructor argument makes the popup focusable.
		if (MyApplication.Wallet_Activate == 1) {
			mPopupWindow = new PopupWindow(contentView, CommandTools.dip2px(
					mContext, 140), CommandTools.dip2px(mContext, 98), true);

		} else {
			mPopupWindow = new PopupWindow(contentView, CommandTools.dip2px(
					mContext, 140), CommandTools.dip2px(mContext, 138), true);

		}
		mPopupWindow.setTouchable(true);

		// Returning false leaves every touch to the popup's normal handling.
		mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
		});

		Drawable drawable = getResources().getDrawable(R.drawable.kuang);

		mPopupWindow.setBackgroundDrawable(drawable);

		// The popup is anchored below the tapped title-bar view.
		mPopupWindow.showAsDropDown(view);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Only the activation flag is refreshed here, and only while it is 0; otherwise the flag
		// comes from getUserInfo.
		if (MyApplication.Wallet_Activate == 0)
			queryActiveState();
	}

	/**
	 * The callback receives the dialog's boolean result, and only true opens CompleteActivity.
	 */
	private void showAuthDialog(String str) {
		AuthCallDialog.ResultCallback callback = new AuthCallDialog.ResultCallback() {

			@Override
			public void callback(boolean result) {
				if (result) {
					Intent intent = new Intent(mContext, CompleteActivity.class);
					startActivity(intent);
				}
			}
		};
		AuthCallDialog.showMyDialog(mContext, str, callback);
	}

	/**
	 * direct is true from the popup's activate entry, which opens activation directly. From the
	 * withdraw button it is false, and the user is asked to confirm first. verifyStatus follows
	 * the dialog texts: 0 not verified, 1 under review, 2 verified, 3 rejected. Other values do
	 * nothing.
	 */
	private void isActivate(boolean direct) {
		// verifyStatus is whatever getUserInfo last stored; before its first reply, it is the
		// value MyApplication already held.
		int status = MyApplication.getInstance().m_userInfo.verifyStatus;
		switch (status) {
		case 0:
			showAuthDialog("您的账号未实名认证，请完善资料，谢谢！");
			break;
		case 1:
			CommandTools.showDialog(mContext, "您的账号正在实名认证中，请耐心等待，谢谢！");
			break;
		case 2:
			// 设置交易密码即激活钱包
			if (direct) {
				Intent intent = new Intent(this, SettingPassWordActivity.class);
				startActivity(intent);
			}else{
				// In the confirm dialog, ok opens the password screen and cancel does nothing.
				CommandTools.OkAndCancelListener al=new CommandTools.OkAndCancelListener() {
					
					@Override
					public void ok() {
						Intent intent = new Intent(mContext, SettingPassWordActivity.class);
						startActivity(intent);
					}
					
					@Override
					public void cancel() {
						
					}
				};
				CommandTools.showDialogListener(mContext, "您未激活钱包，请先激活钱包！", al);
			}
			break;
		case 3:
			showAuthDialog("您提供的资料审核未通过，请继续完善，谢谢！");
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume picks up balance and status changes made in screens opened
		// from here, such as withdrawal or password setup.
		getUserInfo();
	}

	// 查询信息
	private void getUserInfo() {
		AsyncNetTask.OnPostExecuteListener onPostExecuteListener = new AsyncNetTask.OnPostExecuteListener() {

			@Override
			public void onPostExecute(AsyncNetTask t, NetTaskResult result,
					Object tag) {

				if (result.m_nResultCode == 0) {
					LoadTextResult mresult = (LoadTextResult) result;
					try {
						JSONObject jsonObj = new JSONObject(mresult.m_strContent);
						Logs.i("zd", jsonObj.toString() + "---");
						// In this reply, a success value of 0 means data is present; any other
						// value shows the server's message as a toast.
						int res = jsonObj.getInt("success");
						if (res == 0) {
							JSONObject jsonObject = jsonObj.getJSONObject("data");
							int activeState = jsonObject.getInt("activeState");
							// Written to the shared flag that onClick, showPopupWindow and onStart
							// read.
							MyApplication.Wallet_Activate = activeState;
							balance = jsonObject.getLong("balance");
							jsonObject.getInt("state");
							times = jsonObject.getInt("times");
							userName = jsonObject.getString("userName");
							int status = jsonObject.getInt("verifyStatus");
							MyApplication.getInstance().m_userInfo.verifyStatus = status;
							// The balance field is set before the message is sent, so the handler
							// always formats the new value.
							handler.sendEmptyMessage(0);
						} else {
							String message = jsonObj.getString("message");
							CommandTools.showToast(mContext, message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Util.showJsonParseErrorMessage(mContext);
					}
				} else {
					Util.showNetErrorMessage(mContext, result.m_nResultCode);
				}
				// Reached after success, a server-side error, a JSON error and a network error
				// alike, closing the progress dialog shown before the request.
				CustomProgress.dismissDialog();

			}
		};
		CustomProgress.showDialog(mContext, "查询中", false, null);
		PayMentService.getUserInfo(onPostExecuteListener, null);
	}

	/**
	 * Same request pattern as getUserInfo, but only Wallet_Activate is updated; balance and
	 * verifyStatus are left as they were.
	 */
	private void queryActiveState() {
		AsyncNetTask.OnPostExecuteListener onPostExecuteListener = new AsyncNetTask.OnPostExecuteListener() {

			@Override
			public void onPostExecute(AsyncNetTask t, NetTaskResult result,
					Object tag) {

				if (result.m_nResultCode == 0) {
					LoadTextResult mresult = (LoadTextResult) result;
					try {
						JSONObject jsonObj = new JSONObject(mresult.m_strContent);
						Logs.i("zd", jsonObj.toString() + "---");
						int res = jsonObj.getInt("success");
						if (res == 0) {
							JSONObject jsonObject = jsonObj.getJSONObject("data");
							int activeState = jsonObject.getInt("activeState");
							MyApplication.Wallet_Activate = activeState;

						} else {
							String message = jsonObj.getString("message");
							CommandTools.showToast(mContext, message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Util.showJsonParseErrorMessage(mContext);
					}
				} else {
					Util.showNetErrorMessage(mContext, result.m_nResultCode);
				}
				CustomProgress.dismissDialog();

			}
		};
		CustomProgress.showDialog(mContext, "查询中", false, null);
		PayMentService.queryActiveState(onPostExecuteListener, null);
	}
}
