/*
 * Reuses the sign-for statistics screen as it is, replacing only its title after the parent's
 * initView.
 */
package com.example.zbclient.statistics;

/**
 * 短信统计（入口暂未开通）：与签收统计同一界面
 */
public class SmsDataStatisticsActivity extends SignForDataStatisticsActivity {

	@Override
	public void initView() {
		super.initView();
		setTitle("短信统计");
	}
}
