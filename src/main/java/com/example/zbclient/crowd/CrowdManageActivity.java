/*
 * Builds the crowd management menu screen. initView hides the upload button, finds the views,
 * sizes the divider image to the first row and wires four rows to this activity. initData sends
 * the login name and password saved in shared preferences, plus the push client id, to ask for the
 * two order counts. Its callback fills the number labels, or shows a network, server or JSON
 * error. onClick maps each row id to the screen it opens.
 */
package com.example.zbclient.crowd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.MyApplication;
import com.example.zbclient.R;
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextResult;
import com.example.zbclient.net.NetTaskResult;
import com.example.zbclient.service.CrowdService;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.SharedPreferencesUtils;
import com.example.zbclient.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry screen for crowd management. Each of the four rows opens its own screen; the two counts
 * come from CrowdService.getCrowdCount.
 */
public class CrowdManageActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * mRlSize gets no click listener; it is only measured so mIvXian can take its height.
	 */
	private RelativeLayout mRlSize,mRlCrowdSorting,mRlCrowdBusiness,mRlCrowdList
	,mRlFinishList;//RelativeLayout
	private ImageView  mIvXian; //ImageView
	/**
	 * Both keep their layout text until a count request succeeds.
	 */
	private TextView mTvCrowdNumber,mTvFinishNumber;//TextView
	
	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		// Hands this activity's layout id, and the activity itself, to the base class.
		setContentViewId(R.layout.activity_crowd_manage,this);
	}

	@Override
	public void initView() {
		// This screen has no upload action, so the base title's upload button is hidden.
		hideUploadBtn();
		
		setTitle("众包管理");
		mRlSize = (RelativeLayout) findViewById(R.id.crowd_manage_rl_size);
		mIvXian = (ImageView) findViewById(R.id.crowd_manage_iv_xian);
		mTvCrowdNumber = (TextView) findViewById(R.id.crowd_manage_tv_crowdnumber);
		mTvFinishNumber = (TextView) findViewById(R.id.crowd_manage_tv_finishnumber);
		mRlCrowdSorting = (RelativeLayout) findViewById(R.id.crowd_manage_rl_crowdsorting);
		mRlCrowdBusiness = (RelativeLayout) findViewById(R.id.crowd_manage_rl_crowdbusiness);
		mRlCrowdList = (RelativeLayout) findViewById(R.id.crowd_manage_rl_crowdlist);
		mRlFinishList = (RelativeLayout) findViewById(R.id.crowd_manage_rl_finishlist);
		// Measures the size row first, as no layout pass has run yet. The value is read once and is
		// not updated if that row is measured again later.
		mRlSize.measure(0, 0);
		// measure(0, 0) passes UNSPECIFIED specs of size 0, so this is the height the row wants,
		// not one limited by its parent.
		mIvXian.getLayoutParams().height = mRlSize.getMeasuredHeight();
		// Listeners go only on the four rows whose ids onClick handles.
		initListener();
	}
	private void initListener() {
		mRlCrowdSorting.setOnClickListener(this);
		mRlCrowdBusiness.setOnClickListener(this);
		mRlCrowdList.setOnClickListener(this);
		mRlFinishList.setOnClickListener(this);
	}

	
	/**
	 * 众包订单数与已完成数
	 */
	@Override
	public void initData() {
		// Empty strings are the defaults when nothing is saved; the request is sent either way.
		String loginName = (String) SharedPreferencesUtils.getParam(mContext, "login_name", "");
		String loginPwd = (String) SharedPreferencesUtils.getParam(mContext, "login_psd", "");
		CrowdService.getCrowdCount(loginName, loginPwd, MyApplication.getInstance().m_strPushMessageClientId,
				new AsyncNetTask.OnPostExecuteListener() {
					@Override
					public void onPostExecute(AsyncNetTask task, NetTaskResult result, Object tag) {
						// A nonzero code is a transport failure: it is reported and the labels
						// keep their old text.
						if (result.m_nResultCode != 0) {
							Util.showNetErrorMessage(mContext, result.m_nResultCode);
							return;
						}
						try {
							// The cast expects a text result whose body is a JSON object with
							// success and data keys.
							JSONObject jo = new JSONObject(((LoadTextResult) result).m_strContent);
							// success 0 means the call worked; any other value comes with a
							// message to show. Example:
							// {"success":0,"data":{"crowdNumber":3,"finishNumber":1}} sets the
							// labels to "3" and "1".
							if (jo.getInt("success") == 0) {
								JSONObject data = jo.getJSONObject("data");
								mTvCrowdNumber.setText(data.getInt("crowdNumber") + "");
								// getInt throws when a count is missing or not a number, which
								// lands in the parse error below.
								mTvFinishNumber.setText(data.getInt("finishNumber") + "");
							} else {
								CommandTools.showToast(mContext, jo.getString("message"));
							}
						} catch (JSONException e) {
							// Covers both a malformed body and missing keys.
							Util.showJsonParseErrorMessage(mContext);
						}
					}
				}, null);
	}

	@Override
	public void onClick(View v) {
		// A view id not listed below starts nothing.
		Intent intent =null;
		switch (v.getId()) {
		case R.id.crowd_manage_rl_crowdlist://众包list
			 intent = new Intent(CrowdManageActivity.this,CrowdListActivity.class);   //去众包list界面
			 startActivity(intent);
			break;
		case R.id.crowd_manage_rl_finishlist://完成众包list
			 // Both list rows start the same screen; complete tells it to list the completed orders.
			 intent = new Intent(CrowdManageActivity.this,CrowdListActivity.class);  //去完成众包list界面
			 intent.putExtra("complete", true);
			 startActivity(intent);
			break;
		case R.id.crowd_manage_rl_crowdsorting://众包排序界面
			 intent = new Intent(CrowdManageActivity.this,CrowdOrderReceivingActivity.class);  //去众包排序界面
			 startActivity(intent);
			break;
		case R.id.crowd_manage_rl_crowdbusiness://众包业务
			 intent = new Intent(CrowdManageActivity.this,CrowdBusinessActivity.class);  //去接受众包业务界面
			 startActivity(intent);
			break;
		}
		
		
	}

}
