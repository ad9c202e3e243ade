/*
 * Tests the crowd-delivery screens against orders seeded on the server with addOrder(owner,
 * waybill, company, state, time, taker[, taker phone]). The screens show state 0 as a posted
 * order, 1 as being taken, 2 as delivering and 3 as completed. The helpers turn list rows into
 * strings, so one assertEquals can compare a whole list in order. Lists are DropDownListViews
 * whose adapter wraps the data rows between a pull header and a load-more footer. rows() unwraps
 * the data, while headerHint and loadMore use the wrapping positions.
 */
package com.example.zbclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.zbclient.camera.CaptureActivity;
import com.example.zbclient.crowd.CrowdBusinessActivity;
import com.example.zbclient.crowd.CrowdListActivity;
import com.example.zbclient.crowd.CrowdManageActivity;
import com.example.zbclient.crowd.CrowdOrderReceivingActivity;
import com.example.zbclient.crowd.CrowdScanActivity;
import com.example.zbclient.data.CrowdListInfo;
import com.example.zbclient.data.OrderInfo;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.SharedPreferencesUtils;
import com.example.zbclient.view.DropDownListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The crowd hub, its lists, the business screen by state and day, the order-takers, the sorting scan. */
public class CrowdTest extends AppTestBase {

	/**
	 * This is the account login() signs in with, so orders owned by it are the ones the screens
	 * show.
	 */
	private static final String ME = "13800000000";

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Unwrapping the header and footer makes position 0 the first data row.
	 */
	private static ListAdapter rows(DropDownListView lv) {
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	/** Pulls the list down past the header and lets go. */
	static void pull(DropDownListView lv) {
		// The finger goes down at y 100 and moves to 900, an 800-pixel drag past the header, which
		// starts a refresh on release.
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 100, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 900, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 900, 0));
	}

	/** The pull-down header's hint: "下拉刷新" once a refresh has stopped. */
	static String headerHint(DropDownListView lv) {
		// In the wrapping adapter position 0 is the pull header.
		return text(lv.getAdapter().getView(0, null, lv), R.id.refresh_header_hint_textview);
	}

	/** Taps the footer ("查看更多") and gives its hint afterwards. */
	private static String loadMore(DropDownListView lv) {
		// In the wrapping adapter the last position is the footer.
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		footer.findViewById(R.id.refresh_footer_content).performClick();
		return text(footer, R.id.refresh_footer_hint_textview);
	}

	@Test
	public void hubShowsTheOrderCountsAndOpensEachScreen() throws Exception {
		login();
		String now = CommandTools.getTime();
		server.crowd.addOrder(ME, "YT100001", "圆通速递", 0, now, "");
		server.crowd.addOrder(ME, "YT100002", "圆通速递", 2, now, "李四");
		server.crowd.addOrder(ME, "YT100003", "圆通速递", 3, now, "李四");
		server.crowd.addOrder("13900000000", "YT100004", "圆通速递", 3, now, "王五");
		CrowdManageActivity hub = Robolectric.buildActivity(CrowdManageActivity.class).setup().get();
		// The open count is 2 because the signed-in account has one state-0 and one state-2 order;
		// its state-3 order is the single finished one, and the order of another owner counts in
		// neither.
		waitFor(() -> text(hub, R.id.crowd_manage_tv_crowdnumber).equals("2"));
		assertEquals("1", text(hub, R.id.crowd_manage_tv_finishnumber));

		// The arrays pair by index, and both list rows open CrowdListActivity.
		int[] rowIds = { R.id.crowd_manage_rl_crowdlist, R.id.crowd_manage_rl_finishlist,
				R.id.crowd_manage_rl_crowdsorting, R.id.crowd_manage_rl_crowdbusiness };
		Class<?>[] screens = { CrowdListActivity.class, CrowdListActivity.class, CrowdOrderReceivingActivity.class,
				CrowdBusinessActivity.class };
		for (int i = 0; i < rowIds.length; i++) {
			hub.findViewById(rowIds[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void hubWithAWrongSavedPasswordShowsTheServersMessage() {
		// With a saved name and a wrong saved password the hub's own login is refused, and the
		// server's message is toasted.
		SharedPreferencesUtils.setParam(MyApplication.getInstance(), "login_name", ME);
		SharedPreferencesUtils.setParam(MyApplication.getInstance(), "login_psd", "654321");
		CrowdManageActivity hub = Robolectric.buildActivity(CrowdManageActivity.class).setup().get();
		waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login leaves the open count at "0".
		assertEquals("0", text(hub, R.id.crowd_manage_tv_crowdnumber));
	}

	@Test
	public void businessListsEachStateOfADayWithCountsAndAnotherDayChangesThem() throws Exception {
		login();
		String today = CommandTools.getDate();
		// The other day is the 15th of this month, or the 16th when today is the 15th, so it
		// always exists and always differs from today.
		String other = today.substring(0, 8) + (today.endsWith("-15") ? "16" : "15");
		server.crowd.addOrder(ME, "YT200001", "圆通速递", 0, today + " 09:00:00", "");
		server.crowd.addOrder(ME, "YT200002", "中通快递", 0, today + " 10:00:00", "");
		server.crowd.addOrder(ME, "YT200003", "中通快递", 1, today + " 11:00:00", "李四");
		server.crowd.addOrder(ME, "YT200004", "申通快递", 3, today + " 12:00:00", "李四");
		server.crowd.addOrder(ME, "YT200005", "申通快递", 1, other + " 08:00:00", "王五");
		CrowdBusinessActivity activity = Robolectric.buildActivity(CrowdBusinessActivity.class).setup().get();
		DropDownListView lv = (DropDownListView) activity.findViewById(R.id.lv_public_dropdown);
		int[] counts = { R.id.crowd_business_tv_count_1, R.id.crowd_business_tv_count_2,
				R.id.crowd_business_tv_count_3, R.id.crowd_business_tv_count_4 };
		// the counts and the list come from different answers: wait for each
		waitFor(() -> waybills(lv).toString().equals("[YT200001, YT200002]"));
		// The four tabs count today's orders by state: two posted, one being taken, none
		// delivering, one completed. The order on the other day is left out.
		waitFor(() -> counts(activity, counts).equals("2,1,0,1"));

		// The second tab lists the orders being taken.
		activity.findViewById(R.id.layout_business_2).performClick();
		waitFor(() -> waybills(lv).toString().equals("[YT200003]"));
		// This gives the remaining answer time to land before a row is built from the adapter.
		idleFor(500);
		// The row is kept so that it can be passed back later as a recycled view.
		View row = rows(lv).getView(0, null, lv);
		assertEquals("李四", text(row, R.id.item_crowd_business_tv_name));
		assertEquals(today + " 11:00:00", text(row, R.id.item_crowd_business_tv_time));

		// another day from the calendar: the same tab, that day's orders and counts
		activity.date(activity.findViewById(R.id.img_crowd_date));
		PopupWindow popup = shadowOf(MyApplication.getInstance()).getLatestPopupWindow();
		// The cell is matched on its visible day number, with any leading zero dropped.
		dayCell((ViewGroup) popup.getContentView().findViewById(R.id.popupwindow_calendar),
				other.substring(8).replaceFirst("^0", "")).performClick();
		waitFor(() -> waybills(lv).toString().equals("[YT200005]"));
		// On the other day there is only the one order being taken, so the counts become 0,1,0,0.
		waitFor(() -> counts(activity, counts).equals("0,1,0,0"));
		// The date label shows only the day part, for example "15".
		assertEquals(other.substring(8), text(activity, R.id.tv_crowd_date));

		// a pull reloads the day and stops
		server.crowd.addOrder(ME, "YT200006", "申通快递", 1, other + " 09:00:00", "王五");
		pull(lv);
		// The order added before the pull shows up, so the refresh really reloaded the day.
		waitFor(() -> waybills(lv).size() == 2);
		assertEquals("下拉刷新", headerHint(lv));
		// the completed tab binds the same recycled row without a taker
		activity.findViewById(R.id.layout_business_4).performClick();
		waitFor(() -> waybills(lv).toString().equals("[YT200004]"));
		// Binding a completed order into the recycled row must clear the taker name left from the
		// earlier order.
		assertEquals("", text(rows(lv).getView(0, row, lv), R.id.item_crowd_business_tv_name));
	}

	@Test
	public void businessWithoutALoginGoesBackToLogin() {
		// The hub is built with no login first; the business screen then finds no user.
		Robolectric.buildActivity(CrowdManageActivity.class).setup();
		Robolectric.buildActivity(CrowdBusinessActivity.class).setup();
		waitFor(() -> "用户未登录，请重新登陆".equals(ShadowToast.getTextOfLatestToast()));
		idle();
		boolean toLogin = false;
		Intent next;
		// Every started intent is drained and the test only asks whether one of them was the login
		// screen.
		while ((next = nextStarted()) != null)
			toLogin |= next.getComponent().getClassName().equals(LoginActivity.class.getName());
		assertTrue(toLogin);
	}

	private static String counts(CrowdBusinessActivity activity, int[] ids) {
		List<String> out = new ArrayList<String>();
		for (int id : ids)
			out.add(text(activity, id));
		return String.join(",", out);
	}

	private static List<String> waybills(DropDownListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows(lv).getCount(); i++)
			out.add(((OrderInfo) rows(lv).getItem(i)).getWaybillNo());
		return out;
	}

	/** The calendar cell of this month's day (days 15 and 16 show once). */
	private static View dayCell(ViewGroup calendar, String day) {
		// Scanning starts at child 1, skipping the calendar's first child, and compares each
		// cell's text.
		for (int r = 1; r < calendar.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) calendar.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++)
				if (((TextView) row.getChildAt(c)).getText().toString().equals(day))
					return row.getChildAt(c);
		}
		// The test fails when no cell shows that day.
		throw new AssertionError("no day " + day);
	}

	@Test
	public void orderListsShowTheOpenOrTheCompletedOrdersByDayAPageAtATime() throws Exception {
		login();
		String month = CommandTools.getDate().substring(0, 8);
		// getTimeto turns the dates into the form the day headers show.
		String day15 = CommandTools.getTimeto(month + "15"), day16 = CommandTools.getTimeto(month + "16");
		// This seeds 21 orders on the 15th being taken, with seconds 10 to 30 so each time is
		// unique; the newest is YT300030.
		for (int i = 10; i < 31; i++)
			server.crowd.addOrder(ME, "YT3000" + i, "中通快递", 1, month + "15 08:00:" + i, "王五");
		server.crowd.addOrder(ME, "YT300001", "圆通速递", 0, month + "16 09:00:00", "");
		server.crowd.addOrder(ME, "YT300002", "圆通速递", 2, month + "16 10:00:00", "李四");
		server.crowd.addOrder(ME, "YT300003", "申通快递", 3, month + "16 11:00:00", "李四");
		CrowdManageActivity hub = Robolectric.buildActivity(CrowdManageActivity.class).setup().get();
		hub.findViewById(R.id.crowd_manage_rl_crowdlist).performClick();
		CrowdListActivity open = Robolectric.buildActivity(CrowdListActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		DropDownListView lv = (DropDownListView) open.findViewById(R.id.lv_public_dropdown);
		// the open orders, newest first under their day's header and count: a first page of 20
		waitFor(() -> crowdRows(lv).size() == 22);
		// Each header shows the day's full count, 21, even though only 18 of its orders are on
		// this page.
		assertEquals("[" + day16 + " 2, YT300002 派送中, YT300001 发单, " + day15 + " 21, YT300030 接单中]",
				crowdRows(lv).subList(0, 5).toString());
		// Position 1 is the first order row, just under the 16th's header.
		View row = rows(lv).getView(1, null, lv);
		assertEquals("李四", text(row, R.id.item_crowd_list_putong_tv_name));
		assertEquals("圆通速递 YT300002", text(row, R.id.item_crowd_list_putong_tv_expressage));
		assertEquals(month + "16 10:00:00", text(row, R.id.item_crowd_list_putong_tv_date));
		// the next page is the last
		loadMore(lv);
		// The second page adds the last 3 of the 15th's orders, giving 25 rows ending with the
		// oldest, YT300010.
		waitFor(() -> crowdRows(lv).size() == 25);
		assertEquals("YT300010 接单中", crowdRows(lv).get(24));
		// With no further page the footer's content is hidden.
		assertEquals(View.GONE, lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)
				.findViewById(R.id.refresh_footer_content).getVisibility());
		// the calendar's day only
		open.findViewById(R.id.base_title_right_rl).performClick();
		PopupWindow popup = shadowOf(MyApplication.getInstance()).getLatestPopupWindow();
		dayCell((ViewGroup) popup.getContentView().findViewById(R.id.popupwindow_calendar), "16").performClick();
		// Picking the 16th keeps only that day's header and its two open orders.
		waitFor(() -> crowdRows(lv).toString().equals("[" + day16 + " 2, YT300002 派送中, YT300001 发单]"));

		// the completed list; a pull reloads it
		hub.findViewById(R.id.crowd_manage_rl_finishlist).performClick();
		CrowdListActivity done = Robolectric.buildActivity(CrowdListActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		DropDownListView dlv = (DropDownListView) done.findViewById(R.id.lv_public_dropdown);
		// The completed list shows only the state-3 order.
		waitFor(() -> crowdRows(dlv).toString().equals("[" + day16 + " 1, YT300003 已完成]"));
		server.crowd.addOrder(ME, "YT300004", "申通快递", 3, month + "16 12:00:00", "李四");
		pull(dlv);
		waitFor(() -> crowdRows(dlv).toString().equals("[" + day16 + " 2, YT300004 已完成, YT300003 已完成]"));
		assertEquals("下拉刷新", headerHint(dlv));
	}

	/** The crowd list's rows: a day's header as "day count", an order as "waybill state". */
	private static List<String> crowdRows(DropDownListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows(lv).getCount(); i++) {
			View row = rows(lv).getView(i, null, lv);
			if (((CrowdListInfo) rows(lv).getItem(i)).getType() == 1)
				out.add(text(row, R.id.item_crowd_list_teshu_tv_time) + " " + text(row, R.id.item_crowd_list_teshu_tv_sum));
			else
				out.add(text(row, R.id.item_crowd_list_putong_tv_expressage).split(" ")[1] + " "
						+ text(row, R.id.item_crowd_list_putong_tv_orderformtype));
		}
		return out;
	}

	@Test
	public void orderTakersShowTheirTakenAndSignedCountsAndARowOpensTheirSortingScan() throws Exception {
		login();
		String now = CommandTools.getTime();
		server.crowd.addOrder(ME, "YT400001", "圆通速递", 1, now, "李四", "13900000001");
		server.crowd.addOrder(ME, "YT400002", "圆通速递", 3, now, "李四", "13900000001");
		server.crowd.addOrder(ME, "YT400003", "中通快递", 2, now, "王五", "13900000002");
		server.crowd.addOrder(ME, "YT400004", "中通快递", 0, now, "");
		server.crowd.addOrder("13900000000", "YT400005", "中通快递", 3, now, "赵六", "13900000003");
		CrowdManageActivity hub = Robolectric.buildActivity(CrowdManageActivity.class).setup().get();
		hub.findViewById(R.id.crowd_manage_rl_crowdsorting).performClick();
		CrowdOrderReceivingActivity activity = Robolectric
				.buildActivity(CrowdOrderReceivingActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		DropDownListView lv = (DropDownListView) activity.findViewById(R.id.lv_public_dropdown);
		// Each taker's line shows orders taken and signed. The first taker has a state-1 and a
		// state-3 order, so 2 taken and 1 signed. The second has one delivering order, so 1 and 0.
		// Orders with no taker and orders of another owner are left out.
		waitFor(() -> takers(lv).equals("[李四 13900000001 接单：2 已签收：1, 王五 13900000002 接单：1 已签收：0]"));
		// Another completed order for the second taker should turn that line into 2 taken and 1
		// signed after the pull.
		server.crowd.addOrder(ME, "YT400006", "中通快递", 3, now, "王五", "13900000002");
		pull(lv);
		waitFor(() -> takers(lv).equals("[李四 13900000001 接单：2 已签收：1, 王五 13900000002 接单：2 已签收：1]"));
		assertEquals("下拉刷新", headerHint(lv));
		// In the wrapping adapter position 0 is the header, so position 2 is the second taker. The
		// started scan screen receives that taker's name and phone.
		lv.performItemClick(null, 2, 0);
		Intent scan = shadowOf(activity).getNextStartedActivity();
		assertEquals(CrowdScanActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals("王五 13900000002", scan.getStringExtra("winnerNickname") + " " + scan.getStringExtra("winnerPhone"));
	}

	/** The order-takers' rows: name, phone, taken and signed. */
	private static String takers(DropDownListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows(lv).getCount(); i++) {
			View row = rows(lv).getView(i, null, lv);
			out.add(text(row, R.id.item_crowd_order_receiving_tv_name) + " " + text(row, R.id.item_crowd_order_receiving_tv_number)
					+ " " + text(row, R.id.item_crowd_order_receiving_tv_receiving) + " " + text(row, R.id.item_crowd_order_receiving_tv_sign));
		}
		return out.toString();
	}

	@Test
	public void sortingScanTakesThePersonsTakenOrdersAndItsUploadMovesThemToDelivering() throws Exception {
		login();
		String today = CommandTools.getDate();
		server.crowd.addOrder(ME, "YT500001", "圆通速递", 1, today + " 09:00:00", "李四", "13900000001");
		server.crowd.addOrder(ME, "YT500002", "中通快递", 1, today + " 09:30:00", "李四", "13900000001");
		server.crowd.addOrder(ME, "YT500003", "申通快递", 1, today + " 10:00:00", "李四", "13900000001");
		server.crowd.addOrder(ME, "YT500004", "申通快递", 1, today + " 10:00:00", "王五", "13900000002");
		server.crowd.addOrder(ME, "YT500005", "申通快递", 0, today + " 08:00:00", "");
		CrowdOrderReceivingActivity takers = Robolectric.buildActivity(CrowdOrderReceivingActivity.class).setup().get();
		DropDownListView tlv = (DropDownListView) takers.findViewById(R.id.lv_public_dropdown);
		waitFor(() -> takers(tlv).startsWith("[李四"));
		// Position 1 is the first taker, who holds three orders being taken.
		tlv.performItemClick(null, 1, 0);
		CrowdScanActivity activity = Robolectric
				.buildActivity(CrowdScanActivity.class, shadowOf(takers).getNextStartedActivity()).setup().get();
		ListView lv = (ListView) activity.findViewById(R.id.crowd_scan_lv);
		// typed, from the camera, from the PDA; another person's order is refused
		EditText number = (EditText) activity.findViewById(R.id.crowd_scan_et_number1);
		number.setText("YT500001");
		// Pressing done on the keyboard submits the typed waybill.
		number.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor(() -> scanned(lv).equals("[YT500001]"));
		View row = lv.getAdapter().getView(0, null, lv);
		// A scanned row shows the company and the time the order was taken.
		assertEquals("圆通速递 接单：" + today + " 09:00:00", text(row, R.id.item_crowd_scan_tv_expressage) + " "
				+ text(row, R.id.item_crowd_scan_tv_jietime));
		activity.findViewById(R.id.crowd_scan_iv_scan).performClick();
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), camera.getComponent().getClassName());
		// The camera screen answers with result code CAMERA_SCAN and the waybill in "result".
		shadowOf(activity).receiveResult(camera, CaptureActivity.CAMERA_SCAN, new Intent().putExtra("result", "YT500002"));
		waitFor(() -> scanned(lv).equals("[YT500001, YT500002]"));
		// A scanner device delivers codes as a broadcast with the "Scan_context" extra.
		MyApplication.getInstance().sendBroadcast(new Intent("com.android.scanservice.scancontext").putExtra("Scan_context", "YT500004"));
		// The order taken by another person is refused with a toast and is not added.
		waitFor(() -> "该运单不是此人接单中的订单".equals(ShadowToast.getTextOfLatestToast()));
		MyApplication.getInstance().sendBroadcast(new Intent("com.android.scanservice.scancontext").putExtra("Scan_context", "YT500003"));
		waitFor(() -> scanned(lv).equals("[YT500001, YT500002, YT500003]"));

		// The title's right button uploads the scanned list and closes the screen once the server
		// accepts it.
		activity.findViewById(R.id.base_title_right_rl).performClick();
		waitFor(activity::isFinishing);
		CrowdBusinessActivity business = Robolectric.buildActivity(CrowdBusinessActivity.class).setup().get();
		DropDownListView blv = (DropDownListView) business.findViewById(R.id.lv_public_dropdown);
		// Only the untouched posted order stays in the first tab; the other taker's order stays in
		// the being-taken state.
		waitFor(() -> waybills(blv).toString().equals("[YT500005]"));
		business.findViewById(R.id.layout_business_3).performClick();
		// The third tab, delivering, now holds exactly the three uploaded orders.
		waitFor(() -> waybills(blv).toString().equals("[YT500001, YT500002, YT500003]"));
	}

	private static String scanned(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			out.add(text(lv.getAdapter().getView(i, null, lv), R.id.item_crowd_scan_tv_number));
		return out.toString();
	}
}
