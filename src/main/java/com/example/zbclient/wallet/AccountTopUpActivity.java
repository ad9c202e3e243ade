package com.example.zbclient.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.MyApplication;
import com.example.zbclient.R;
import com.example.zbclient.util.CommandTools;

/**
 * 账户充值：输入金额，微信扫码支付（TwoDimensionCodeTopUpActivity 显示充值二维码）
 */
public class AccountTopUpActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEtMoney;
	private TextView mTvUserName;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_account_top_up, this);
	}

	@Override
	public void initView() {
		setTitle("充值");
		hideUploadBtn();
		mEtMoney = (EditText) findViewById(R.id.account_top_up_et_money);
		mTvUserName = (TextView) findViewById(R.id.account_top_up_tv_username_money);
		findViewById(R.id.account_top_up_tv_next).setOnClickListener(this);
	}

	@Override
	public void initData() {
		mTvUserName.setText("充值账户：" + MyApplication.getInstance().m_userInfo.m_strUserPhone);
	}

	@Override
	public void onClick(View v) {
		String money = mEtMoney.getText().toString().trim();
		if (TextUtils.isEmpty(money)) {
			CommandTools.showToast(mContext, "请输入充值金额！");
			return;
		}
		try {
			// 转换为分，四舍五入避免浮点误差
			int fen = Math.round(Float.valueOf(money) * 100);
			if (fen <= 0) {
				CommandTools.showToast(mContext, "不能充值0元！");
				return;
			}
			Intent intent = new Intent(this, TwoDimensionCodeTopUpActivity.class);
			intent.putExtra("money", fen);
			startActivity(intent);
		} catch (NumberFormatException e) {
			CommandTools.showToast(mContext, "您输入的不是数字！");
		}
	}
}
