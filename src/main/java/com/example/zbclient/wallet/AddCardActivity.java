/*
 * Collects a cardholder name and card number and, when the add button is tapped, forwards them
 * unchecked to CardInfomationActivity as the "name" and "card" extras.
 */
package com.example.zbclient.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.R;

/**
 * 添加银行卡绑定
 */
public class AddCardActivity extends BaseActivity implements View.OnClickListener {

	private Button mBtn;
	private EditText mName, mCard;
	private Context mContext;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		mContext = this;
		setContentViewId(R.layout.activity_addcard, this);
	}

	@Override
	public void initView() {
		mBtn = (Button) findViewById(R.id.btn_addcard);
		mName = (EditText) findViewById(R.id.edt_name_addcard);
		mCard = (EditText) findViewById(R.id.edt_card_addcard);
		mBtn.setOnClickListener(this);
	}

	@Override
	public void initData() {
		setTitle("银行卡");
		hideUploadBtn();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_addcard:
			// Both fields are read at click time, and empty fields are passed on as empty strings.
			String strName = mName.getText().toString();
			String strCard = mCard.getText().toString();
			Intent intent = new Intent(AddCardActivity.this,CardInfomationActivity.class);
			intent.putExtra("name", strName);
			intent.putExtra("card", strCard);
			
			// No finish() follows, so going back from the next page returns to this form with its
			// input.
			startActivity(intent);
			break;
		}
	}

}
