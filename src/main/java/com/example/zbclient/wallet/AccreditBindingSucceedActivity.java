/*
 * Confirms a finished binding: it reads the account name from the Intent, shows it in a message,
 * and is left through the title bar's right-hand text.
 */
package com.example.zbclient.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.R;

/**
 * 授权绑定成功
 * 
 */
public class AccreditBindingSucceedActivity extends BaseActivity {

	private TextView mTv;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_accredit_binding_succeed, this);
	}

	@Override
	public void initView() {
		mTv = (TextView) findViewById(R.id.accredit_binding_succeed_tv);
		// Back is hidden, so the right-hand "完成" text (size 14), which calls finish(), is the way out.
		setBackGONE();
		setTitle("绑定成功");
		hideUploadBtn();
		showRLRight();
		showTextRight();
		setRightText("完成");
		setRightTextSize(14f);
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			String name = intent.getStringExtra("name");
			if (!TextUtils.isEmpty(name)) {
				// For example, "abc" yields "您的账户成功绑定abc!"; with no name the layout text stays.
				mTv.setText("您的账户成功绑定" + name + "!");
			}
		}
	}

	@Override
	protected void onClickRight() {
		finish();
	}

}
