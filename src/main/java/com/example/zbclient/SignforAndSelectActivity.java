/*
 * Hosts two tabs in one container, a sign-for page and a collection page, and switches between
 * them by replacing the fragment in flSAS. The int field type records which tab is showing and
 * gates each switch, so tapping the current tab does nothing. Showing the sign page also turns on
 * the right-hand title area. That area shows the company saved as "express_name" in the "Express"
 * preferences, or a choose-company prompt, and tapping it opens SelectExpressActivity. onResume
 * refreshes that text.
 */
package com.example.zbclient;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.zbclient.data.SignForSelectInfo;
import com.example.zbclient.fragment.SelectFragment;
import com.example.zbclient.fragment.SignFragment;
import com.example.zbclient.register.SelectExpressActivity;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

/**
 * @describe  签收和揽件 界面跳转
 */
public class SignforAndSelectActivity extends BaseFragmentActivity implements View.OnClickListener {

	private RelativeLayout rlSelect; //接件
	private ImageView ivSelectWire; //红线
	private RelativeLayout rlSignfor; //签收
	private ImageView ivSignforWire;
	private FrameLayout flSAS; //fragment容器

	private String code = null;
	public String text ="";
	public ArrayList<SignForSelectInfo> mData = new ArrayList<SignForSelectInfo>();
	private DisplayImageOptions options;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_signfor_and_select,this);
	}

	@Override
	public void initView() {
		options = CommandTools.GetDisplayImageOptions();

		rlSelect = (RelativeLayout) findViewById(R.id.signfor_and_select_rl_select);
		ivSelectWire = (ImageView) findViewById(R.id.signfor_and_select_iv_select_wire);
		rlSignfor = (RelativeLayout) findViewById(R.id.signfor_and_select_rl_signfor);
		ivSignforWire = (ImageView) findViewById(R.id.signfor_and_select_iv_signfor_wire);
		flSAS = (FrameLayout) findViewById(R.id.signfor_and_select_fl_sas);

		initListener();

		// fm must be set before setSignFragment below, which begins a transaction with it;
		// selectFragment is made once here and reused on every switch to the collection tab.
		fm = getSupportFragmentManager();
		selectFragment = new SelectFragment();

		// type is still 0 here, so this first call always puts a SignFragment in the container.
		setSignFragment("");
		hideUploadBtn();
		setTitle("签收");
	}

	private void initListener(){
	}

	@Override
	public void initData() {

	}

	public void select(View v){
		setSelectFragment();
	}

	public void sign(View v){
		code="";
		setSignFragment(code);
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.signfor_and_select_rl_select:
				setSelectFragment();
				break;
			case R.id.signfor_and_select_rl_signfor:
				code="";
				setSignFragment(code);
				break;
			default:
				break;
		}
	}

	private FragmentManager fm ; //fragment管理者
	private SignFragment signFragment;
	private SelectFragment selectFragment;

	/**
	 * Every path that shows the sign page leaves type at 1, directly or through showCompanyPrompt,
	 * and hideCompany resets it to 0, so each switch method runs only when the other tab is
	 * current.
	 */
	int type=0;  //1表示当前为签收页面，0表示揽件页面或尚未显示签收页面

	/**
	 * 设置签收 Fragment
	 */
	private void setSignFragment(String code){
		rlSelect.setEnabled(false);
		if(type == 0){
			ivSignforWire.setBackgroundResource(R.color.red_wire);
			ivSelectWire.setBackgroundResource(android.R.color.transparent);

			flSAS.removeAllViews();
			FragmentTransaction tx = fm.beginTransaction();
			// A new SignFragment carrying the given code is built on every switch; both tabs use
			// the tag "select".
			tx.replace(flSAS.getId(), signFragment = SignFragment.newInstance(code),"select");
			//提交事务
			tx.commit();

			// With a saved express type the stored company name is shown, otherwise the
			// choose-company prompt; either way type ends at 1.
			if(Util.isExpressType(mContext)){
				showRLRight();
				showImageRight();
				showTextRight();
				hideImageRight();
				SharedPreferences sp1 = getSharedPreferences( "Express",MODE_PRIVATE);
				String strName = sp1.getString( "express_name", "");
				setRightText(strName);
				type=1;
			}
			else{
				showCompanyPrompt();
			}

		}
		rlSelect.setEnabled(true);
	}

	private void setSelectFragment(){
		rlSignfor.setEnabled(false);

		if(type == 1){
			ivSelectWire.setBackgroundResource(R.color.red_wire);
			ivSignforWire.setBackgroundResource(android.R.color.transparent);

			FragmentTransaction tx = fm.beginTransaction();

			flSAS.removeAllViews();
			tx.replace(flSAS.getId(), selectFragment, "select");
			tx.commit();
			// hideCompany hides the company area and sets type back to 0, so the next sign tap
			// switches again.
			hideCompany();
		}
		rlSignfor.setEnabled(true);
	}

	/**
	 * Not gated by type: it drops the reused selectFragment, shows a new SignFragment for the
	 * given code, then always shows the prompt and sets type to 1, whatever company was saved.
	 */
	public void setSelectSignFragment(String code){
		ivSignforWire.setBackgroundResource(R.color.red_wire);
		ivSelectWire.setBackgroundResource(android.R.color.transparent);

		FragmentTransaction tx = fm.beginTransaction();
		if(selectFragment!=null)
			tx.remove(selectFragment);

		tx.replace(flSAS.getId(), SignFragment.newInstance(code),"select");
		tx.commit();
		showCompanyPrompt();
	}

	/**
	 * Reached from onResume only when no express type is saved: if MyApplication's mExpressSelect
	 * is "1" the stored name is shown and the express type is saved, so later refreshes take the
	 * saved-name path; any other value falls back to the prompt.
	 */
	private void showChosenCompany()
	{
		showRLRight();
		showImageRight();
		showTextRight();
		hideImageRight();
		SharedPreferences sp1 = getSharedPreferences( "Express",MODE_PRIVATE);
		String strName = sp1.getString( "express_name", "请选择快递公司");
		String mExpressSelect = MyApplication.getInstance().mExpressSelect;
		if("1".equals(mExpressSelect))
		{
			setRightText(strName);
			type=1;
			Util.saveExpressType(mContext, true);
		}
		else
		{
			showCompanyPrompt();
		}
	}
	private void showCompanyPrompt()
	{
		showRLRight();
		showImageRight();
		showTextRight();
		hideImageRight();
		setRightText("请选择快递公司");
		type=1;
	}
	private void hideCompany()
	{
		hideRLRight();
		type=0;
	}
	@Override
	protected void onClickRight() {
		Intent intent = new Intent(this, SelectExpressActivity.class);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		selectExpressText();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SignFragment.empty();
	}

	/**
	 * With a saved express type only the name is refreshed; otherwise type 0 keeps the company
	 * area hidden and type 1 rechecks the selection.
	 */
	public void selectExpressText()
	{
		if(Util.isExpressType(mContext)){

			SharedPreferences sp1 = getSharedPreferences( "Express",MODE_PRIVATE);
			String strName = sp1.getString( "express_name", "");
			setRightText(strName);
		}
		else
		{
			if(type==0)
				hideCompany();
			else
				showChosenCompany();
		}
	}
}
