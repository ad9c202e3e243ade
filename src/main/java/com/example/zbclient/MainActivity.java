/*
 * Home screen after login. A SlidingMenu is the window's root: the grid layout is its content and
 * a LeftFragment fills its left-hand menu. Three parallel arrays drive the grid, with names
 * feeding the adapter, icons looked up by the row being bound, and screen classes looked up by the
 * tapped position. The SlidingActivityBase methods all forward to the one mSlidingMenu, so it must
 * be created before any of them is called.
 */
package com.example.zbclient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.example.zbclient.adapter.CommonAdapter;
import com.example.zbclient.adapter.ViewHolder;
import com.example.zbclient.crowd.CrowdManageActivity;
import com.example.zbclient.fragment.LeftFragment;
import com.example.zbclient.slidingment.SlidingActivityBase;
import com.example.zbclient.slidingment.SlidingMenu;
import com.example.zbclient.statistics.SelectStatisticsActivity;
import com.example.zbclient.wallet.AccountTopUpActivity;
import com.example.zbclient.wallet.GatheringActivity;
import com.example.zbclient.wallet.MyWalletActivity;
import com.example.zbclient.wallet.SmsPurchaseActivity;

import java.util.Arrays;

/**
 * 主界面（登录后）：功能宫格，左侧滑出菜单（LeftFragment）
 */
public class MainActivity extends FragmentActivity implements SlidingActivityBase, View.OnClickListener,
		AdapterView.OnItemClickListener {

	/** 宫格：名称、图标、打开的界面 */
	private static final String[] GRID_NAMES = { "到件通知", "签收", "签收查询", "查询统计", "我的钱包", "收款", "众包", "消息", "账户充值", "短信充值" };
	/**
	 * Must stay index-aligned with GRID_NAMES; convert picks the icon by the row position, so a
	 * missing entry shifts every later icon.
	 */
	private static final int[] GRID_ICONS = { R.drawable.sms, R.drawable.iconfont_qianshou,
			R.drawable.iconfont_qianshou_two, R.drawable.signfor_statistics, R.drawable.home_icon_wallet,
			R.drawable.gathering, R.drawable.home_icon_crowdsourcing, R.drawable.iconfont_liaotia,
			R.drawable.account_topup, R.drawable.sms_select };
	/**
	 * Index-aligned with GRID_NAMES as well; for example, tapping the sixth cell (收款, index 5)
	 * opens GatheringActivity.
	 */
	private static final Class<?>[] GRID_SCREENS = { SenSmsMainActivity.class, SignForActivity.class,
			SignforAndSelectActivity.class, SelectStatisticsActivity.class, MyWalletActivity.class,
			GatheringActivity.class, CrowdManageActivity.class, MessageActivity.class,
			AccountTopUpActivity.class, SmsPurchaseActivity.class };

	private Context mContext;
	private SlidingMenu mSlidingMenu;
	private GridView mGrid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		// The menu must exist before setBehindContentView runs, because that override calls
		// mSlidingMenu.setMenu.
		mSlidingMenu = (SlidingMenu) getLayoutInflater().inflate(R.layout.slidingmenumain, null);
		mSlidingMenu.setContent(getLayoutInflater().inflate(R.layout.activity_main, null));
		setContentView(mSlidingMenu);
		setBehindContentView(R.layout.menu_frame_left);
		// R.id.menu_frame is inside menu_frame_left, which the previous line inflates into the
		// menu, so the fragment can only be placed after it.
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new LeftFragment()).commit();
		initView();
	}

	private void initView() {
		findViewById(R.id.topButton).setOnClickListener(this);
		((TextView) findViewById(R.id.topTv)).setText(R.string.app_name);
		mGrid = (GridView) findViewById(R.id.main_grid);
		mGrid.setAdapter(new CommonAdapter<String>(mContext, Arrays.asList(GRID_NAMES), R.layout.main_grid_item) {
			@Override
			public void convert(ViewHolder helper, String item) {
				TextView tv = helper.getView(R.id.text);
				tv.setText(item);
				// getPosition is the row that CommonAdapter.getView stored just before calling
				// convert, so it matches the item being bound.
				tv.setCompoundDrawablesWithIntrinsicBounds(0, GRID_ICONS[getPosition()], 0, 0);
			}
		});
		mGrid.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.baseActivity = this;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.topButton)
			toggle();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Grid positions start at 0 with no header, so the position indexes GRID_SCREENS directly.
		startActivity(new Intent(mContext, GRID_SCREENS[position]));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 菜单打开时返回键先收起菜单
		if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu.isMenuShowing()) {
			// Returning true consumes Back, so the first press only closes the menu and the
			// activity stays open.
			showContent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// ---- SlidingActivityBase ----

	@Override
	public void setBehindContentView(int id) {
		// Inflated with a null parent, so any layout_ attributes on the layout's root are not
		// applied; the view is then handed to setMenu by the overload below.
		setBehindContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setBehindContentView(View v) {
		mSlidingMenu.setMenu(v);
	}

	/** 菜单总是占满内容滑开后露出的部分 */
	@Override
	public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
		// The params argument is ignored; the menu view is set exactly as in the single-argument
		// version.
		mSlidingMenu.setMenu(v);
	}

	/** 主界面没有标题栏，菜单只滑动内容 */
	@Override
	public void setSlidingActionBarEnabled(boolean b) {
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	public void showContent() {
		mSlidingMenu.showContent();
	}

	@Override
	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	/** 主界面只有左侧菜单 */
	@Override
	public void showSecondaryMenu() {
		// With a single menu, the secondary request opens the same left menu as showMenu.
		mSlidingMenu.showMenu();
	}

	@Override
	public void toggle() {
		mSlidingMenu.toggle();
	}
}
