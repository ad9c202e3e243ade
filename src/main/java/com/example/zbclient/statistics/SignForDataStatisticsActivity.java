/*
 * Shows today's date in both the start and end slots of the statistics screen. It makes no server
 * request and only fills six TextViews in initData.
 */
package com.example.zbclient.statistics;

import android.os.Bundle;
import android.widget.TextView;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 签收统计（入口暂未开通）：起止日期默认今天
 */
public class SignForDataStatisticsActivity extends BaseActivity {

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_sign_for_data_statistics, this);
	}

	@Override
	public void initView() {
		setTitle("签收统计");
		hideUploadBtn();
	}

	@Override
	public void initData() {
		// One Date feeds all three formats, so day, weekday and month can't straddle midnight.
		// Locale.CHINA gives the weekday name in Chinese.
		Date today = new Date();
		String day = new SimpleDateFormat("dd", Locale.CHINA).format(today);
		String week = new SimpleDateFormat("EEEE", Locale.CHINA).format(today);
		String month = new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(today);
		((TextView) findViewById(R.id.signfor_data_statistics_tv_day1)).setText(day);
		((TextView) findViewById(R.id.signfor_data_statistics_tv_week1)).setText(week);
		((TextView) findViewById(R.id.signfor_data_statistics_tv_dece1)).setText(month);
		((TextView) findViewById(R.id.signfor_data_statistics_tv_day2)).setText(day);
		((TextView) findViewById(R.id.signfor_data_statistics_tv_week2)).setText(week);
		((TextView) findViewById(R.id.signfor_data_statistics_tv_dece2)).setText(month);
	}
}
