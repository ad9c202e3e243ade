/*
 * A menu screen that opens the query and statistics screens and reports page views and clicks to
 * Umeng analytics. Each row is a layout, and clicking it starts the matching activity. The two
 * sign-for rows open their screens only when isKaiTong is true; otherwise they show a
 * not-yet-available toast. onResume and onPause pair the analytics page start and end calls under
 * the same page name.
 */
package com.example.zbclient.statistics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.R;
import com.example.zbclient.util.CommandTools;
import com.umeng.analytics.MobclickAgent;

/**
 * 信息查询
 * 
 */
public class SelectStatisticsActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout mRlExpressageTailafter, mRlExpressageSelect, mRlArrivalStatistics, mRlSMSStatistics,
			mRlSignforStatistics, mRlSignforComparison, mRlSMSSelect;
	/**
	 * Gates the two sign-for rows. This class leaves it false, so those rows show the toast.
	 */
	private boolean isKaiTong = false;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_select_statistics, this);
	}

	@Override
	public void initView() {
		mRlExpressageTailafter = (RelativeLayout) findViewById(R.id.select_statistics_rl_expressage_tailafter);
		mRlExpressageSelect = (RelativeLayout) findViewById(R.id.select_statistics_rl_expressage_select);
		mRlArrivalStatistics = (RelativeLayout) findViewById(R.id.select_statistics_rl_arrival_statistics);
		mRlSMSStatistics = (RelativeLayout) findViewById(R.id.select_statistics_rl_sms_statistics);
		mRlSignforStatistics = (RelativeLayout) findViewById(R.id.select_statistics_rl_signfor_statistics);
		mRlSignforComparison = (RelativeLayout) findViewById(R.id.select_statistics_rl_signfor_comparison);
		mRlSMSSelect = (RelativeLayout) findViewById(R.id.select_statistics_rl_sms_select);

		initListener();
		setTitle("查询统计");
		hideUploadBtn();
	}

	private void initListener() {
		mRlExpressageTailafter.setOnClickListener(this);
		mRlExpressageSelect.setOnClickListener(this);
		// These four rows are null-checked because findViewById returns null when the layout lacks
		// the id; the other three rows are used without a check.
		if (mRlArrivalStatistics != null) {
			mRlArrivalStatistics.setOnClickListener(this);
		}
		if (mRlSMSStatistics != null) {
			mRlSMSStatistics.setOnClickListener(this);
		}
		if (mRlSignforStatistics != null) {
			mRlSignforStatistics.setOnClickListener(this);
		}
		if (mRlSignforComparison != null) {
			mRlSignforComparison.setOnClickListener(this);
		}
		mRlSMSSelect.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page-start and onResume calls here pair with the page-end and onPause calls in
		// onPause, so Umeng can measure the time spent on this page.
		MobclickAgent.onPageStart("SelectStatistcsActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SelectStatistcsActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_statistics_rl_expressage_tailafter:
			// Rows that open a screen directly first send a Umeng event named after the row's view
			// id; the sign-for rows send no event.
			MobclickAgent.onEvent(this, "select_statistics_rl_expressage_tailafter");
			Intent fastIntent = new Intent(this, FastFreighTtailAfterActivity.class);
			startActivity(fastIntent);
			break;
		case R.id.select_statistics_rl_expressage_select:
			MobclickAgent.onEvent(this, "select_statistics_rl_expressage_select");
			Intent expressageIntent = new Intent(this, ExpressageSelectActivity.class);
			startActivity(expressageIntent);
			break;
		case R.id.select_statistics_rl_signfor_statistics:
			if (isKaiTong) {
				Intent signForDataIntent = new Intent(this, SignForDataStatisticsActivity.class);
				startActivity(signForDataIntent);
			} else {
				CommandTools.showToast(mContext, "此功能暂未开通，敬请期待");
			}
			break;
		case R.id.select_statistics_rl_signfor_comparison:
			if (isKaiTong) {
				// The comparison row opens SmsDataStatisticsActivity.
				Intent smsDataIntent = new Intent(this, SmsDataStatisticsActivity.class);
				startActivity(smsDataIntent);
			} else {
				CommandTools.showToast(mContext, "此功能暂未开通，敬请期待");
			}
			break;
		case R.id.select_statistics_rl_sms_select:
			MobclickAgent.onEvent(this, "select_statistics_rl_sms_select");
			Intent smsIntent = new Intent(this, SMSSelectActivity.class);
			startActivity(smsIntent);
			break;
		}
	}
}
