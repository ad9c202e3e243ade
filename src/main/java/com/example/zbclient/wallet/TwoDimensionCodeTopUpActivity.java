/*
 * Shows a QR code for topping up the wallet and checks whether it was paid before leaving. The
 * amount in cents comes from the "money" intent extra and is formatted for display. setNetWork
 * then asks PayMentService for a scan-pay order using the user's name and phone. On success it
 * keeps out_trade_no and passes code_url to myHandler, which draws the QR code with a scaled logo
 * into mIvCode. The back button finishes at once while no order number is known; otherwise
 * checkPaid queries the order, opens TopUpSucceedActivity if it is paid, and then finishes.
 * mTaskRequestCode holds whichever request is in flight so onDestroy can cancel it.
 */
package com.example.zbclient.wallet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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

/**
 * 
 * @Description: 收款二维码
 *
 */
public class TwoDimensionCodeTopUpActivity extends Activity{

	private RelativeLayout mRlBack ;
	private TextView mTvTitle;			//标题
	private TextView mTvMoney;			//最下边的钱
	private ImageView mIvCode;			//二维码
	/**
	 * Amount in cents, 0 when the extra is missing; it is sent unchanged to the order request and
	 * divided by 100.0 only for display.
	 */
	private int money;		//钱
	private String name;
	private String phone;
	/**
	 * Half the side of the square, in pixels, that the logo is scaled to before it is placed in
	 * the QR code.
	 */
	private float logoHalfWidth = 20.0f;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	//无标题
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_two_dimension_code);
		
		initView();
		// Must follow initView, because it writes to mTvMoney and mTvTitle and starts the request.
		initData();
		initListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen as the application's current activity on every resume.
		MyApplication.baseActivity = this;
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		mRlBack = (RelativeLayout)findViewById(R.id.two_dimension_code_title_back);
		mTvTitle = (TextView)findViewById(R.id.two_dimension_code_title);
		mTvMoney = (TextView)findViewById(R.id.two_dimension_code_tv_money);
		mIvCode = (ImageView)findViewById(R.id.two_dimension_code_iv_code);
	}
	
	private void initData() {
		MyApplication application = MyApplication.getInstance() ;
		name = application.m_userInfo.m_strUserName ;
		phone = application.m_userInfo.m_strUserPhone ;
		money = getIntent().getIntExtra("money", 0 );				//充值多少钱

		//格式化1为1.00
		DecimalFormat df = new DecimalFormat("######0.00");   
		// The pattern forces two decimals, so money 1250 gives 12.5 and shows "12.50", and money 5
		// shows "0.05".
		String format = df.format(money/100.0);   
		mTvMoney.setText("￥"+format);
		mTvTitle.setText("充值");
		setNetWork();
	}
	/**
	 * 获取扫码付的二维码
	 */
	private void setNetWork() {
		// 请求接口成功后回调
		AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener() {
			@Override
			public void onPostExecute(AsyncNetTask task, NetTaskResult result, Object tag) {
				// The task has completed, so the reference is dropped and onDestroy will not
				// cancel it.
				mTaskRequestCode = null;
				if ( result.m_nResultCode == 0 )
				{
					LoadTextResult mresult = ((LoadTextResult)result) ;
					try {
						System.out.println(mresult.m_strContent);
						JSONObject jsonObj = new JSONObject(mresult.m_strContent);
						Logs.i("devlog-------", jsonObj.toString()+"---");
						int nRes = jsonObj.getInt("res");
						// Any res other than 1 shows the server's remark in a dialog and leaves
						// mOutTradeNo null.
						if (1 == nRes) {
							//返回的res值为1表示服务器接收请求成功
							String remark = jsonObj.getString("remark");					    //返回码对应的描述
							String result_code = jsonObj.getString("result_code");  		    //状态码
							String pay_type = jsonObj.getString("pay_type");				    //支付方式
							String out_trade_no = jsonObj.getString("out_trade_no");		    //外部订单号
							// Once this is set, the back button queries the order instead of
							// closing directly.
							mOutTradeNo = out_trade_no;
							String prepay_id = jsonObj.getString("prepay_id");					//预支付id
							String code_url = jsonObj.getString("code_url");					//二维码url
							Message msg = new Message();
							msg.obj = code_url;
							// what 0 is the only message myHandler acts on; it turns the URL in
							// obj into the QR image.
							msg.what = 0;
							myHandler.sendMessage(msg);

						} else {
							String remark = jsonObj.getString("remark");
							String result_code = jsonObj.optString("result_code");  		    //状态码
							String pay_type = jsonObj.optString("pay_type");				    //支付方式
							String out_trade_no = jsonObj.optString("out_trade_no");		    //外部订单号
							String prepay_id = jsonObj.optString("prepay_id");					//预支付id
							CommandTools.showDialog(TwoDimensionCodeTopUpActivity.this, remark);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Util.showJsonParseErrorMessage(TwoDimensionCodeTopUpActivity.this);
					}
				}else
				{	
					// A nonzero result code is reported as a network error and no QR code is
					// shown.
					Util.showNetErrorMessage( TwoDimensionCodeTopUpActivity.this, result.m_nResultCode) ;
				}
			}
		};
		mTaskRequestCode = PayMentService.ScanMyTopUpMoney(money,name, phone, listener, null);
	}
	
	private void initListener() {
		mRlBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null order number means no order was created, so there is nothing to check.
				if (mOutTradeNo == null) {
					TwoDimensionCodeTopUpActivity.this.finish();
				} else {
					checkPaid();
				}
			}
		});
	}

	/**
	 * 离开前查询订单：已支付时显示充值完成
	 */
	private void checkPaid() {
		// finish() runs after every outcome of the query, so the screen always closes once the
		// answer arrives; the success page opens only when res is 1.
		AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener() {
			@Override
			public void onPostExecute(AsyncNetTask task, NetTaskResult result, Object tag) {
				if (result.m_nResultCode == 0) {
					try {
						JSONObject jsonObj = new JSONObject(((LoadTextResult) result).m_strContent);
						if (jsonObj.getInt("res") == 1) {
							Intent intent = new Intent(TwoDimensionCodeTopUpActivity.this, TopUpSucceedActivity.class);
							intent.putExtra("number", mOutTradeNo);
							intent.putExtra("payway", jsonObj.getString("pay_type"));
							intent.putExtra("time", jsonObj.getString("time_end"));
							startActivity(intent);
						}
					} catch (JSONException e) {
						// A malformed reply is only logged; the activity still finishes without
						// showing success.
						e.printStackTrace();
					}
				}
				TwoDimensionCodeTopUpActivity.this.finish();
			}
		};
		mTaskRequestCode = PayMentService.queryOrder(mOutTradeNo, listener, null);
	}

	/**
	 * Order number from the QR request; stays null until a successful reply with res 1.
	 */
	private String mOutTradeNo;

	Handler myHandler = new Handler()
	{
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what==0)
			{
				Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.login_logo);
				Matrix m = new Matrix();
				// Scale the logo to a 2 * logoHalfWidth = 40 px square whatever its source size.
				// Aspect ratio is not kept: a 200x100 logo gets sx 0.2 and sy 0.4.
				float sx = 2 * logoHalfWidth / logo.getWidth();
				float sy = 2 * logoHalfWidth / logo.getHeight();
				m.setScale(sx, sy);// 设置缩放比例
				logo = Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), m, false);
				try {
					// If encoding throws WriterException, the stack trace is printed and mIvCode
					// keeps its previous background.
					Bitmap codeBitmap = CommandTools.createQrCodeBitmap((String)msg.obj , logo);
					mIvCode.setBackground(new BitmapDrawable(codeBitmap));
				} catch (WriterException e) {
					e.printStackTrace();
				}
			}
		};
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancels whichever request is still pending, either the QR order or the paid check.
		if ( mTaskRequestCode != null )
		{
			mTaskRequestCode.cancel(true);
			mTaskRequestCode = null;
		}
	}

	private LoadTextNetTask	mTaskRequestCode;
	
}
