/*
 * Phone confirmation step: shows the number passed as the "phone" extra, runs a 60-second
 * countdown on the code button, and on submit shows a choice dialog whose callback returns to
 * BankCardActivity. The inner TimeCount drives the button's text and clickability. Each tap on the
 * code button creates and starts a new timer.
 */
package com.example.zbclient.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.R;
import com.example.zbclient.view.SingleItemDialog;

public class PhoneActivity extends BaseActivity implements View.OnClickListener {

	private Button mBtGetCode;
	private Button mSubmit;
	private TextView mPhone;
	private EditText mCode;
	TimeCount tc;
	/**
	 * Hides the mContext inherited from BaseActivity; it is set in onBaseCreate and used for the
	 * dialog.
	 */
	private Context mContext;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		mContext=this;
		setContentViewId(R.layout.activity_phone, this);
	}

	@Override
	public void initView() {
		mPhone = (TextView) findViewById(R.id.number_phone);
		mCode = (EditText) findViewById(R.id.et_yanzheng);
		mBtGetCode = (Button) findViewById(R.id.time_phone);
		mSubmit = (Button) findViewById(R.id.bt_submit_phone);
		mBtGetCode.setOnClickListener(this);
		mSubmit.setOnClickListener(this);

	}

	@Override
	public void initData() {
		String userPhone = getIntent().getStringExtra("phone");
		mPhone.setText(userPhone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.time_phone:

			// 60000 ms in total with 1000 ms ticks gives about one tick per second until onFinish.
			tc = new TimeCount(60000, 1000);
			tc.start();

			break;
		case R.id.bt_submit_phone:
			SingleItemDialog.show(mContext, "请选择", true, "", new SingleItemDialog.CallBack() {
				
				@Override
				public void callback() {
					Intent intent = new Intent(PhoneActivity.this,
							BankCardActivity.class);
					// 回到已打开的银行卡列表，并带上新绑定的卡
					intent.putExtras(getIntent());
					// All of this intent's extras, "phone" included, are copied across. CLEAR_TOP
					// finishes the screens above an existing BankCardActivity, this one included.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					
				}
			});				
			
			break;

		default:
			break;
		}

	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mBtGetCode.setText("重新验证");
			mBtGetCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mBtGetCode.setClickable(false);
			mBtGetCode.setText("请等待" + millisUntilFinished / 1000 + "秒");
			System.out.println("==" + millisUntilFinished / 1000 + "秒");
		}
	}

}
