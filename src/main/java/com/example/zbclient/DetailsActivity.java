package com.example.zbclient;

import android.os.Bundle;

public class DetailsActivity extends BaseActivity {

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		// Runs before initView and initData, so the body exists first.
		setContentViewId(R.layout.activity_details, DetailsActivity.this);
	}

	@Override
	public void initView() {
		
	}

	@Override
	public void initData() {
		setTitle("明细");
		hideUploadBtn();
	}

}
