/*
 * Shows a QR code for collecting a payment. The amount comes from the "money" extra, is shown
 * divided by 100, and is sent with the user's name and phone to PayMentService.ScanMyCollectMoney.
 * On a res 1 reply, code_url is posted to myHandler, which scales the login logo and has
 * CommandTools draw it into a QR bitmap set on mIvCode. mTaskRequestCode holds the pending request
 * so onDestroy can cancel it.
 */
package com.example.zbclient.wallet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.zbclient.MyApplication;
import com.example.zbclient.R;
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextNetTask;
import com.example.zbclient.net.LoadTextResult;
import com.example.zbclient.net.NetTaskResult;
import com.example.zbclient.service.PayMentService;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.Logs;
import com.example.zbclient.util.Util;
import com.google.zxing.WriterException;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class TwoDimensionCodeActivity extends Activity {


	private RelativeLayout mRlBack;
	private TextView mTvTitle;
	private TextView mTvMoney;
	private ImageView mIvCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_two_dimension_code);
		// The order matters: initView finds the views that initData writes, and initData fills
		// name, phone and money before setNetWork sends them.
		initView();
		initData();
		initListener();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Sets MyApplication.baseActivity to this screen on every resume.
		MyApplication.baseActivity = this;
	}
	private void initView() {
		mRlBack = (RelativeLayout) findViewById(R.id.two_dimension_code_title_back);
		mTvTitle = (TextView) findViewById(R.id.two_dimension_code_title);
		mTvMoney = (TextView) findViewById(R.id.two_dimension_code_tv_money);
		mIvCode = (ImageView) findViewById(R.id.two_dimension_code_iv_code);
	}
	private String name;
	private String phone;
	private int money;
	private void initData() {
		MyApplication application = MyApplication.getInstance();
		name = application.m_userInfo.m_strUserName;
		phone = application.m_userInfo.m_strUserPhone;
		// money is read as an int and is 0 if the extra is absent. For display it is divided by
		// 100 with two decimals, so 1234 shows as "￥12.34" and 5 as "￥0.05".
		money = getIntent().getIntExtra("money", 0);
		DecimalFormat df = new DecimalFormat("######0.00");
		String format = df.format(money/100.0);
		mTvMoney.setText("￥"+format);
		setNetWork();
	}
	private LoadTextNetTask mTaskRequestCode;
	/**
	 * Half the side of the square that the logo is scaled to before it goes into the QR code.
	 */
	private float logoHalfWidth = 20;
	
	private void setNetWork() {
		AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener() {
			@Override
			public void onPostExecute(AsyncNetTask task, NetTaskResult result, Object tag) {
				// Cleared so onDestroy does not cancel a request that has already finished.
				mTaskRequestCode = null;

				if (result.m_nResultCode == 0) {
					LoadTextResult mresult = (LoadTextResult) result;
					try {
						System.out.println(mresult.m_strContent);
						JSONObject jsonObj = new JSONObject(
								mresult.m_strContent);
						Logs.i("tester-------",jsonObj.toString()+"---");
						int res = jsonObj.getInt("res");
						// Only res 1 yields a code. getString throws on a missing key, so all six
						// fields must be present or a parse error is shown.
						if (res == 1) {
							String remark = jsonObj
									.getString("remark");
							String result_code = jsonObj
									.getString("result_code");
							String pay_type = jsonObj
									.getString("pay_type");
							String out_trade_no = jsonObj
									.getString("out_trade_no");
							String prepay_id = jsonObj
									.getString("prepay_id");
							String code_url = jsonObj
									.getString("code_url");
							// Sending code_url to myHandler with what 0 is the only way the QR
							// image gets drawn; myHandler ignores other what values.
							Message msg = new Message();
							msg.obj = code_url;
							msg.what = 0;
							myHandler.sendMessage(msg);
						}else{
							// remark is shown whether or not result_code, pay_type, out_trade_no
							// and prepay_id are present.
							String remark = jsonObj
									.getString("remark");
							String result_code = jsonObj
									.optString("result_code");
							String pay_type = jsonObj
									.optString("pay_type");
							String out_trade_no = jsonObj
									.optString("out_trade_no");
							String prepay_id = jsonObj
									.optString("prepay_id");
							CommandTools.showDialog(TwoDimensionCodeActivity.this, remark);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Util.showJsonParseErrorMessage(TwoDimensionCodeActivity.this);
					}

				} else {
					// A non-zero result code shows a network error for that code, and no QR code
					// is drawn.
					Util.showNetErrorMessage(TwoDimensionCodeActivity.this,result.m_nResultCode);
				}
			}
		};
		// The returned task is kept so onDestroy can cancel it.
		mTaskRequestCode = PayMentService.ScanMyCollectMoney(money, name, phone, listener, null);
	}
	 /**
	  * Created with no Looper argument, so the handler is bound to the thread that constructs the
	  * activity, and handleMessage runs on that thread.
	  */
	 Handler myHandler = new Handler(){

			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {

				Bitmap bm;
				if (msg.what == 0) {
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.login_logo);
					Matrix m = new Matrix();
					// Logo is scaled to a 2*logoHalfWidth square, 40x40: a 200x100 logo gets sx
					// 0.2 and sy 0.4.
					float sx = 2 * logoHalfWidth / bitmap.getWidth();
					float sy = 2 * logoHalfWidth / bitmap.getHeight();
					m.setScale(sx, sy);
					// createBitmap with the matrix makes the scaled copy, which replaces the
					// original in bitmap.
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
							bitmap.getHeight(), m, false);

					try {
						// A WriterException is only printed and leaves mIvCode as it was.
						// setBackground needs API 16, which is why NewApi is suppressed.
						bm = CommandTools.createQrCodeBitmap((String) msg.obj, bitmap);
						mIvCode.setBackground(new BitmapDrawable(bm));
					} catch (WriterException e) {
						e.printStackTrace();
					}

				}

			}};

	private void initListener(){
		mRlBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing the screen leads to onDestroy, which cancels any pending request.
				finish();
			}
		});
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancel the request when the screen closes, so its callback does not run on a finished
		// activity.
		if (mTaskRequestCode != null) {
			mTaskRequestCode.cancel(true);
			mTaskRequestCode = null;
		}
	}

}
