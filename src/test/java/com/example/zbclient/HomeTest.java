/*
 * Drives the home flow under Robolectric against the server fixture from AppTestBase. It covers
 * login checks, automatic login from the splash screen, the home grid and sliding menu, the side
 * menu entries, the day-grouped message list and a session that has ended. Each test builds
 * activities directly and clicks views. It then checks the latest toast, the class name of the
 * next started intent and the user state shared in MyApplication. Server answers come back
 * asynchronously, so checks that depend on them go through waitFor instead of asserting at once.
 */
package com.example.zbclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zbclient.crowd.CrowdManageActivity;
import com.example.zbclient.data.HeadInfo;
import com.example.zbclient.fragment.MyFavoritesFragment;
import com.example.zbclient.fragment.PersonageMessage;
import com.example.zbclient.statistics.SelectStatisticsActivity;
import com.example.zbclient.util.SharedPreferencesUtils;
import com.example.zbclient.wallet.AccountTopUpActivity;
import com.example.zbclient.wallet.GatheringActivity;
import com.example.zbclient.wallet.SmsPurchaseActivity;
import com.example.zbclient.wallet.MyWalletActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestBase {

	/**
	 * Fills both fields on a freshly set-up LoginActivity and presses the button. The outcome
	 * (toast, started activity, token) is left to the caller, because a server reply may arrive
	 * later.
	 */
	private LoginActivity typeLogin(String name, String pwd) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.user_name)).setText(name);
		((EditText) activity.findViewById(R.id.user_pwd)).setText(pwd);
		activity.findViewById(R.id.login_btn).performClick();
		return activity;
	}

	/**
	 * Reads a view's text as a String; the cast throws ClassCastException if the id is not a
	 * TextView.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the class name of the next started activity, or null when nextStarted has none left,
	 * so callers can assert that nothing was launched.
	 */
	private static String started() {
		Intent intent = nextStarted();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void loginRefusesEmptyShortAndWrongPasswords() {
		// An empty account and a short password are refused without waiting, so their toasts are
		// asserted at once. The wrong password needs a server reply and is awaited; afterwards no
		// screen has started and the token is still empty.
		typeLogin("", "123456");
		assertEquals("账号或者密码不能为空", ShadowToast.getTextOfLatestToast());
		// Five characters, one below the six-character minimum that the toast names.
		typeLogin("13800000000", "12345");
		assertEquals("密码不能小于6位", ShadowToast.getTextOfLatestToast());
		typeLogin("13800000000", "654321");
		waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(started());
		assertTrue(MyApplication.getInstance().m_userInfo.token.isEmpty());
	}

	@Test
	public void loginOpensHomeAndTheNextLaunchLogsInBySelf() {
		// A non-empty token marks a finished login, and only then is the started intent checked.
		typeLogin("13800000000", "123456");
		waitFor(() -> !MyApplication.getInstance().m_userInfo.token.isEmpty());
		assertEquals(MainActivity.class.getName(), started());
		assertEquals("张三", MyApplication.getInstance().m_userInfo.m_strUserName);

		// The token is cleared and is_first is stored as true before SplashActivity is launched. A
		// non-empty token afterwards therefore shows that the splash screen logged in again by
		// itself.
		MyApplication.getInstance().m_userInfo.token = "";
		SharedPreferencesUtils.setParam(MyApplication.getInstance(), "is_first", true);
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitFor(() -> !MyApplication.getInstance().m_userInfo.token.isEmpty());
		// The splash screen may start other activities first. The loop drains them and stops at
		// MainActivity or when none are left, in which case next is null and the assert fails.
		String next;
		while ((next = started()) != null && !next.equals(MainActivity.class.getName()))
			;
		assertEquals(MainActivity.class.getName(), next);
	}

	@Test
	public void homeGridStartsEachHubAndTheButtonTogglesTheMenu() {
		login();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.main_grid);
		Class<?>[] hubs = { SenSmsMainActivity.class, SignForActivity.class, SignforAndSelectActivity.class,
				SelectStatisticsActivity.class, MyWalletActivity.class, GatheringActivity.class,
				CrowdManageActivity.class, MessageActivity.class, AccountTopUpActivity.class, SmsPurchaseActivity.class };
		// The grid adapter must hold exactly one entry per hub class, in the listed order.
		assertEquals(hubs.length, grid.getAdapter().getCount());
		// Clicking position i must start hubs[i]. Each started intent is consumed, so the next
		// iteration sees only its own.
		for (int i = 0; i < hubs.length; i++) {
			grid.performItemClick(null, i, i);
			assertEquals(hubs[i].getName(), started());
		}
		// The same top button toggles the sliding menu: the first click opens it, the second
		// closes it.
		home.findViewById(R.id.topButton).performClick();
		assertTrue(home.getSlidingMenu().isMenuShowing());
		home.findViewById(R.id.topButton).performClick();
		assertFalse(home.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void sideMenuShowsTheUserAndOpensItsEntries() {
		login();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("张三", text(home, R.id.tv_left_menu_name));
		assertEquals("审核通过", text(home, R.id.tv_left_menu_ver));
		assertEquals("13800000000", text(home, R.id.sideslip_phone));
		home.findViewById(R.id.personage_message).performClick();
		assertEquals(PersonageMessage.class.getName(), started());
		home.findViewById(R.id.tvMyFavorites).performClick();
		assertEquals(MyFavoritesFragment.class.getName(), started());
		// The service entry starts an ACTION_CALL intent. The raw intent is read instead of
		// started() so that the action and the tel: URI built from the menu_service string can be
		// checked.
		home.findViewById(R.id.tv_setting_phone).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + home.getString(R.string.menu_service), call.getDataString());
	}

	@Test
	public void messagesAreListedByDayAndARowOpensTheDetails() throws Exception {
		login();
		// Two messages on different days are added to the server's home data before the screen
		// loads. Together with the messages already there, they are expected to form three day
		// groups.
		server.home.messages.add(new JSONObject("{phone:'13800000000',time:'2016-02-01 10:00:00',type:'收款',"
				+ "state:'收款成功',money:'8.00'}"));
		server.home.messages.add(new JSONObject("{phone:'13900000000',time:'2016-02-02 10:00:00',type:'收款',"
				+ "state:'收款成功',money:'9.00'}"));
		MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ExpandableListView lv = (ExpandableListView) activity.findViewById(R.id.listview);
		// The adapter is only set once the asynchronous load finishes, hence the wait.
		waitFor(() -> lv.getExpandableListAdapter() != null);
		ExpandableListAdapter adapter = lv.getExpandableListAdapter();
		assertEquals(3, adapter.getGroupCount());
		// Group 1 is a day other than the two added. Its header gives the date and that day's
		// total money as formatted strings.
		HeadInfo day = (HeadInfo) adapter.getGroup(1);
		assertEquals("2016-01-26", day.getDate());
		assertEquals("42.50", day.getMoney());
		assertEquals(2, adapter.getChildrenCount(1));
		assertEquals(1, adapter.getChildrenCount(0));

		// After group 0 is expanded, flat position 0 is its header and position 1 its first child
		// row, so this click opens DetailsActivity.
		lv.expandGroup(0);
		lv.performItemClick(null, 1, 0);
		assertEquals(DetailsActivity.class.getName(), started());
		// DetailsActivity is built without the started intent; its list should hold four rows once
		// its own load completes.
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class).setup().get();
		ListView list = (ListView) details.findViewById(R.id.listview_door);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void aStaleTokenSendsTheUserBackToLogin() {
		login();
		// Clearing the server's sessions invalidates the token the client still holds.
		// MessageActivity's request is then refused, the not-logged-in toast appears and
		// LoginActivity starts.
		server.sessions.clear();
		Robolectric.buildActivity(MessageActivity.class).setup();
		waitFor(() -> "用户未登录，请重新登陆".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(LoginActivity.class.getName(), started());
	}
}
