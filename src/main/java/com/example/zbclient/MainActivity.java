package com.example.zbclient;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * 主界面（登录后）
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.baseActivity = this;
	}
}
