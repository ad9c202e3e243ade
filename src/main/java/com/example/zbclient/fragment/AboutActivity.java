/*
 * Shows the application's version name. onBaseCreate installs the about layout with the upload
 * button hidden, and initData writes the value from CommandTools.getVersionName into the version
 * text view of that layout.
 */
package com.example.zbclient.fragment;

import android.os.Bundle;
import android.widget.TextView;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.R;
import com.example.zbclient.util.CommandTools;

/**
 * 关于（设置页进入）：显示版本号
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_about, this);
		hideUploadBtn();
		setTitle("关于");
	}

	@Override
	public void initView() {
	}

	@Override
	public void initData() {
		((TextView) findViewById(R.id.tv_about_version)).setText(CommandTools.getVersionName(this));
	}
}
