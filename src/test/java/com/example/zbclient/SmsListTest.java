/*
 * Seeds parcels on the local server and drives the hub's status tabs (all, sending, success, fail)
 * to check their listing, keyword search, ten-row paging through the list footer, pull-to-refresh,
 * calendar day change, signing, editing and resending. Each parcel's scan time ends in the
 * waybill's last two digits, so a higher suffix is newer, and the lists show newest first. The
 * lists wrap their adapters for the pull-down header and the footer, so rows() unwraps them to
 * count and find items. Tabs are reached either through the hub (open) or built on their own with
 * the hub opened behind them.
 */
package com.example.zbclient;

import static com.example.zbclient.SmsEntryTest.text;
import static com.example.zbclient.SmsEntryTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zbclient.camera.CaptureActivity;
import com.example.zbclient.data.EditSmsInfo;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.view.CustomProgress;
import com.example.zbclient.view.DropDownListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import localserver.SmsRoutes;

/** The day's notices by status, searching, paging, signing, editing and resending. */
@Config(shadows = { SmsEntryTest.NoSandboxActivities.class, SmsEntryTest.RealTabHost.class, SmsEntryTest.RealTabSpec.class })
public class SmsListTest extends AppTestBase {

	// Both days are computed once at class load; YESTERDAY is now minus 24 hours, formatted like
	// the server's days.
	static final String TODAY = CommandTools.getToday();
	static final String YESTERDAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
	SenSmsMainActivity hub;

	@After
	public void closeProgress() {
		CustomProgress.dismissDialog();
	}

	/** a notice the demo account sent on that day */
	SmsRoutes.Parcel parcel(String waybill, String phone, String status, String day) {
		// The owner is the logged-in account, and cacheId equals the waybill. The seconds are the
		// waybill's last two characters, so YT0000035 is scanned at 10:00:35 and sorts above
		// YT0000034.
		SmsRoutes.Parcel p = new SmsRoutes.Parcel();
		p.owner = "13800000000";
		p.cacheId = waybill;
		p.waybill = waybill;
		p.phone = phone;
		p.courierId = "1";
		p.position = "P1";
		// The waybill needs at least two characters, or substring throws.
		p.scanTime = day + " 10:00:" + waybill.substring(waybill.length() - 2);
		p.status = status;
		p.smsSent = 1;
		p.templateId = "1";
		p.templateName = "到件通知";
		server.notice.parcels.add(p);
		return p;
	}

	SmsRoutes.Parcel parcel(String waybill) {
		for (SmsRoutes.Parcel p : server.notice.parcels)
			if (p.waybill.equals(waybill))
				return p;
		return null;
	}

	/** the hub, logged in, on the tab of that label */
	Activity open(int label, String tag) {
		// Logs in before building the hub, then clicks the label to start the tab, and fetches
		// that tab by its tag.
		login();
		hub = Robolectric.buildActivity(SenSmsMainActivity.class).setup().get();
		hub.findViewById(label).performClick();
		return hub.getLocalActivityManager().getActivity(tag);
	}

	static BaseAdapter rows(Activity tab, int list) {
		// The list's adapter is a HeaderViewListAdapter around the tab's BaseAdapter; counts and
		// items come from the inner one, so header and footer are excluded.
		return (BaseAdapter) ((HeaderViewListAdapter) ((ListView) tab.findViewById(list)).getAdapter()).getWrappedAdapter();
	}

	void waitRows(Activity tab, int list, int count) {
		waitFor(() -> rows(tab, list).getCount() == count);
		// The extra idle lets the list lay out the loaded rows before the caller reads them.
		idle();
	}

	static View row(Activity tab, int list, String waybill) {
		BaseAdapter rows = rows(tab, list);
		for (int i = 0; i < rows.getCount(); i++)
			if (((EditSmsInfo) rows.getItem(i)).getBillCode().equals(waybill))
				return rows.getView(i, null, (ListView) tab.findViewById(list));
		return null;
	}

	/** taps rows in edit mode (the list's first row is the pull-down header) */
	static void select(Activity tab, int list, int... indexes) {
		// Position 0 is the pull-down header, so row index i is clicked at position i + 1.
		for (int i : indexes)
			((ListView) tab.findViewById(list)).performItemClick(null, i + 1, i + 1);
	}

	static View popup() {
		return shadowOf(MyApplication.getInstance()).getLatestPopupWindow().getContentView();
	}

	static void search(Activity tab, int field, String keyWord) {
		type(tab, field, keyWord);
		((EditText) tab.findViewById(field)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** the list holds that many rows, the newest of that waybill */
	void waitFirst(Activity tab, int list, int count, String waybill) {
		waitFor(() -> rows(tab, list).getCount() == count && ((EditSmsInfo) rows(tab, list).getItem(0)).getBillCode().equals(waybill));
	}

	/** a pull after a failed one reloads */
	void pullAfterAFailure(Activity tab, int list, String status) {
		// Copies the sessions and clears them, so the first refresh fails with the not-logged-in
		// toast. Restoring them and adding the newer YT0000040 makes the second refresh show up as
		// a new first row.
		Map<String, String> sessions = new HashMap<String, String>(server.sessions);
		server.sessions.clear();
		((DropDownListView.IXListViewListener) tab).onRefresh();
		waitFor(() -> "用户未登录，请重新登陆".equals(ShadowToast.getTextOfLatestToast()));
		server.sessions.putAll(sessions);
		parcel("YT0000040", "13900000040", status, TODAY);
		((DropDownListView.IXListViewListener) tab).onRefresh();
		waitFirst(tab, list, 10, "YT0000040");
	}

	/** a tab on its own (the hub open behind it): a search pages within its rows; cleared, a pull after a failed one */
	ActivityController<? extends Activity> searchPagesClearAndPull(Class<? extends Activity> cls, int list, int field, String status) {
		// Seeds YT0000010..YT0000035 with phones 13900000010..35, 26 rows, so the first page of 10
		// starts at YT0000035.
		for (int i = 10; i < 36; i++)
			parcel("YT00000" + i, "139000000" + i, status, TODAY);
		login();
		// The hub is built but not kept; the tab under test is built as its own activity.
		Robolectric.buildActivity(SenSmsMainActivity.class).setup();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls).setup();
		Activity tab = c.get();
		waitFirst(tab, list, 10, "YT0000035");
		// The prefix "1390000001" matches phones 13900000010..19, exactly 10 rows led by
		// YT0000019. The footer then finds nothing more and hides, leaving 10.
		search(tab, field, "1390000001");
		waitFirst(tab, list, 10, "YT0000019");
		View more = ReflectionHelpers.getField(tab.findViewById(list), "mFooterContent");
		more.performClick();
		waitFor(() -> more.getVisibility() == View.GONE);
		assertEquals(10, rows(tab, list).getCount());
		type(tab, field, "");
		waitFirst(tab, list, 10, "YT0000035");
		pullAfterAFailure(tab, list, status);
		return c;
	}

	@Test
	public void successTabSearchesPagesPullsAgainAndTurns() {
		ActivityController<? extends Activity> c = searchPagesClearAndPull(SuccessActivity.class, R.id.success_list, R.id.success_search, SmsRoutes.DELIVERED);
		// A recreated tab reloads the first page; after 300 ms it still holds 10 rows, not a page
		// appended twice.
		c.recreate();
		waitFirst(c.get(), R.id.success_list, 10, "YT0000040");
		idleFor(300);
		assertEquals(10, rows(c.get(), R.id.success_list).getCount());
	}

	@Test
	public void failTabSearchesPagesPullsAgainAndPagesOnAfterTurning() {
		ActivityController<? extends Activity> c = searchPagesClearAndPull(FailActivity.class, R.id.fail_listview, R.id.fail_search, SmsRoutes.FAILED);
		((View) ReflectionHelpers.getField(c.get().findViewById(R.id.fail_listview), "mFooterContent")).performClick();
		// With YT0000040 added, a second page gives 20 of the 27 rows.
		waitRows(c.get(), R.id.fail_listview, 20);
		c.recreate();
		waitFirst(c.get(), R.id.fail_listview, 10, "YT0000040");
		idleFor(500);
		((View) ReflectionHelpers.getField(c.get().findViewById(R.id.fail_listview), "mFooterContent")).performClick();
		// the second page follows the first
		waitFor(() -> rows(c.get(), R.id.fail_listview).getCount() == 20
				&& ((EditSmsInfo) rows(c.get(), R.id.fail_listview).getItem(19)).getBillCode().equals("YT0000017"));
	}

	@Test
	public void calendarDayReloadsTheTabs() {
		// Today has one delivered parcel; yesterday has one delivered and one sent. The total
		// shows 1, and today's sending tab is empty.
		parcel("YT0000001", "13900000001", SmsRoutes.DELIVERED, TODAY);
		parcel("YT0000002", "13900000002", SmsRoutes.DELIVERED, YESTERDAY);
		parcel("YT0000003", "13900000003", SmsRoutes.SENT, YESTERDAY);
		Activity sending = open(R.id.seng_ing_text, "sending");
		waitFor(() -> text(hub, R.id.seng_sum).equals("总数\n(1)"));
		assertEquals(0, rows(sending, R.id.sending_list).getCount());

		hub.findViewById(R.id.base_title_right_camera).performClick();
		View calendar = popup().findViewById(R.id.popupwindow_calendar);
		// Taps every cell dated yesterday, at most twice, stopping once the application's
		// startTime equals yesterday.
		for (int tries = 0; tries < 2 && !YESTERDAY.equals(MyApplication.getInstance().startTime); tries++) {
			String[][] dates = ReflectionHelpers.getField(calendar, "mDates");
			TextView[][] cells = ReflectionHelpers.getField(calendar, "mCells");
			for (int r = 0; r < dates.length; r++)
				for (int c = 0; c < 7; c++)
					if (dates[r][c].equals(YESTERDAY))
						cells[r][c].performClick();
		}
		// The title shows yesterday's day of month with no leading zero, so a day part of "03"
		// shows as 3.
		assertEquals(String.valueOf(Integer.parseInt(YESTERDAY.substring(8))), text(hub, R.id.iv_mCamera_base_title_text));
		// The tabs reload for yesterday: the sending tab shows the one sent parcel, the total
		// becomes 2, and the success tab holds YT0000014's counterpart YT0000002.
		waitRows(sending, R.id.sending_list, 1);
		waitFor(() -> text(hub, R.id.seng_sum).equals("总数\n(2)"));
		hub.findViewById(R.id.seng_succeed).performClick();
		Activity success = hub.getLocalActivityManager().getActivity("success");
		waitRows(success, R.id.success_list, 1);
		assertEquals("YT0000002", ((EditSmsInfo) rows(success, R.id.success_list).getItem(0)).getBillCode());
	}

	@Test
	public void allTabShowsStatusSignsAndResends() throws Exception {
		parcel("YT0000011", "13900000011", SmsRoutes.DELIVERED, TODAY);
		parcel("YT0000012", "13900000012", SmsRoutes.FAILED, TODAY);
		parcel("YT0000013", "13900000013", SmsRoutes.SENT, TODAY);
		parcel("YT0000014", "13900000014", SmsRoutes.DELIVERED, YESTERDAY);
		Activity sums = open(R.id.seng_sum, "sums");
		// Only today's three parcels are listed; the one from yesterday is excluded.
		waitRows(sums, R.id.sums_lv, 3);
		assertEquals("发送失败", ((TextView) row(sums, R.id.sums_lv, "YT0000012").findViewById(R.id.item_typese_sums)).getText());

		// Signing a delivered row marks the parcel signed on the server with the sign type shown.
		row(sums, R.id.sums_lv, "YT0000011").findViewById(R.id.sign_item_layout).performClick();
		waitFor(() -> "签收成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(parcel("YT0000011").signed);
		assertEquals("本人签收", parcel("YT0000011").signType);

		// Resending a failed row raises its smsSent to 2 and makes it delivered, so the failed
		// count drops to 0.
		row(sums, R.id.sums_lv, "YT0000012").findViewById(R.id.sums_item_compileFor).performClick();
		popup().findViewById(R.id.complete_btn).performClick();
		waitFor(() -> parcel("YT0000012").smsSent == 2);
		assertEquals(SmsRoutes.DELIVERED, parcel("YT0000012").status);
		waitFor(() -> text(hub, R.id.seng_defeated).equals("失败数\n(0)"));
	}

	@Test
	public void allTabTurnedShowsEachRowOnce() {
		parcel("YT0000011", "13900000011", SmsRoutes.DELIVERED, TODAY);
		parcel("YT0000012", "13900000012", SmsRoutes.FAILED, TODAY);
		login();
		Robolectric.buildActivity(SenSmsMainActivity.class).setup();
		ActivityController<SumsActivity> c = Robolectric.buildActivity(SumsActivity.class).setup();
		waitRows(c.get(), R.id.sums_lv, 2);
		c.recreate();
		waitRows(c.get(), R.id.sums_lv, 2);
		// After recreation, waiting 500 ms keeps the count at 2, so no load adds the rows a second
		// time.
		idleFor(500);
		assertEquals(2, rows(c.get(), R.id.sums_lv).getCount());
	}

	@Test
	public void sendingTabSearchesRefreshesAndLoadsMore() throws Exception {
		for (int i = 10; i < 22; i++)
			parcel("YT00000" + i, "139000000" + i, SmsRoutes.SENT, TODAY);
		// The delivered parcel is left out of the sending tab; the 12 sent ones fill one page of
		// 10, then 12 after the footer.
		parcel("YT0000099", "13900000099", SmsRoutes.DELIVERED, TODAY);
		Activity sending = open(R.id.seng_ing_text, "sending");
		waitRows(sending, R.id.sending_list, 10);
		ListView list = (ListView) sending.findViewById(R.id.sending_list);
		View more = ReflectionHelpers.getField(list, "mFooterContent");
		more.performClick();
		waitRows(sending, R.id.sending_list, 12);

		// The phone prefix matches 13900000010..19, giving 10 rows and no further page.
		search(sending, R.id.sending_search, "1390000001");
		waitRows(sending, R.id.sending_list, 10);
		more.performClick();
		waitFor(() -> more.getVisibility() == View.GONE);
		assertEquals(10, rows(sending, R.id.sending_list).getCount());

		// A scanned waybill filters the list to that one row. The camera result is a phone,
		// 13900000021, which leaves its row YT0000021.
		MyApplication.getInstance().sendBroadcast(new Intent("com.android.scanservice.scancontext").putExtra("Scan_context", "YT0000020"));
		waitRows(sending, R.id.sending_list, 1);
		sending.findViewById(R.id.sending_scan).performClick();
		Intent camera = shadowOf(hub).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), camera.getComponent().getClassName());
		shadowOf(sending).receiveResult(camera, CaptureActivity.CAMERA_SCAN, new Intent().putExtra("result", "13900000021"));
		waitFor(() -> rows(sending, R.id.sending_list).getCount() == 1
				&& ((EditSmsInfo) rows(sending, R.id.sending_list).getItem(0)).getBillCode().equals("YT0000021"));

		type(sending, R.id.sending_search, "");
		waitRows(sending, R.id.sending_list, 10);
		pullAfterAFailure(sending, R.id.sending_list, SmsRoutes.SENT);
		// A scan time of 23:00:00 makes this the newest parcel, so it heads the list once the drag
		// refreshes it.
		parcel("YT0000030", "13900000030", SmsRoutes.SENT, TODAY).scanTime = TODAY + " 23:00:00";
		long t = 0;
		// A drag from y 10 to 400 with event times 0, 1, 2 and then an up at 3 pulls the header
		// far enough to refresh.
		for (int y : new int[] { 10, 200, 400 })
			list.onTouchEvent(MotionEvent.obtain(t, t++, y == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 0, y, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 400, 0));
		waitFor(() -> rows(sending, R.id.sending_list).getCount() == 10
				&& ((EditSmsInfo) rows(sending, R.id.sending_list).getItem(0)).getBillCode().equals("YT0000030"));
	}

	@Test
	public void successTabMarksPickedUpAndResendsSeveral() throws Exception {
		for (int i = 41; i <= 43; i++)
			parcel("YT00000" + i, "139000000" + i, SmsRoutes.DELIVERED, TODAY);
		Activity success = open(R.id.seng_succeed, "success");
		waitRows(success, R.id.success_list, 3);
		// Tapping the row's type area signs the parcel, and the row then shows its compile text.
		row(success, R.id.success_list, "YT0000041").findViewById(R.id.type_layout).performClick();
		waitFor(() -> parcel("YT0000041").signed
				&& row(success, R.id.success_list, "YT0000041").findViewById(R.id.item_compile_text).getVisibility() == View.VISIBLE);

		success.findViewById(R.id.iten_success_compile).performClick();
		// Newest first, indexes 0 and 1 are YT0000043 and YT0000042. Only those are resent, so
		// YT0000041 keeps one SMS and the count drops by 2 to 98.
		select(success, R.id.success_list, 0, 1);
		success.findViewById(R.id.item_success_send).performClick();
		waitFor(() -> rows(success, R.id.success_list).getCount() > 0 && "2".equals(((EditSmsInfo) rows(success, R.id.success_list).getItem(0)).getSmsCount()));
		assertEquals(2, parcel("YT0000042").smsSent);
		assertEquals(1, parcel("YT0000041").smsSent);
		assertEquals(98, server.users.get("13800000000").getInt("smsCount"));

		search(success, R.id.success_search, "YT0000043");
		waitRows(success, R.id.success_list, 1);
	}

	@Test
	public void failTabEditsOneAndResendsAll() throws Exception {
		for (int i = 51; i <= 53; i++)
			parcel("YT00000" + i, "139000000" + i, SmsRoutes.FAILED, TODAY);
		Activity fail = open(R.id.seng_defeated, "fail");
		waitRows(fail, R.id.fail_listview, 3);
		// Editing the phone resends to the new number, and the row leaves the fail list, 3 to 2.
		row(fail, R.id.fail_listview, "YT0000051").findViewById(R.id.sums_item_compile).performClick();
		((EditText) popup().findViewById(R.id.popowinow_phones)).setText("13912345678");
		popup().findViewById(R.id.complete_btn).performClick();
		waitRows(fail, R.id.fail_listview, 2);
		assertEquals("13912345678", parcel("YT0000051").phone);
		assertTrue(server.sms.last("13912345678").contains("YT0000051"));

		// Edit mode, check all, send: every failed row is resent and delivered, the list empties,
		// and the success count reaches 3.
		fail.findViewById(R.id.item_fail_compile).performClick();
		fail.findViewById(R.id.fail_check_all).performClick();
		fail.findViewById(R.id.fail_send).performClick();
		waitRows(fail, R.id.fail_listview, 0);
		assertEquals(SmsRoutes.DELIVERED, parcel("YT0000053").status);
		waitFor(() -> text(hub, R.id.seng_succeed).equals("成功数\n(3)"));
	}

	@Test
	public void sentNoticeIsEditedWithAnotherTemplateAndResent() throws Exception {
		// Template 3 uses the placeholders <快递品牌> and <货位号>.
		server.template.models.put(3, new JSONObject().put("smsModelId", "3").put("userId", "1")
				.put("templateName", "货到提醒").put("modelContent", "<快递品牌>到了，货位<货位号>"));
		parcel("YT0000061", "13900000061", SmsRoutes.DELIVERED, TODAY);
		Activity success = open(R.id.seng_succeed, "success");
		waitRows(success, R.id.success_list, 1);
		row(success, R.id.success_list, "YT0000061").findViewById(R.id.sums_item_compi).performClick();
		((EditText) popup().findViewById(R.id.popowinow_phones)).setText("139");
		popup().findViewById(R.id.complete_btn).performClick();
		assertEquals("手机格式不正确", ShadowToast.getTextOfLatestToast());

		popup().findViewById(R.id.popwindow_template_name).performClick();
		Intent pick = shadowOf(hub).getNextStartedActivity();
		assertTrue(pick.getBooleanExtra("onclickTemplate", false));
		// what TemplateActivity hands back for the template tapped
		Message msg = Message.obtain(MyApplication.getInstance().m_setTemplateHandler, 1);
		Bundle data = new Bundle();
		data.putString("templateName", "货到提醒");
		data.putString("templateId", "3");
		msg.setData(data);
		msg.sendToTarget();
		idle();
		((EditText) popup().findViewById(R.id.popowinow_phones)).setText("13900000062");
		((EditText) popup().findViewById(R.id.popwindow_position)).setText("Q9");
		popup().findViewById(R.id.complete_btn).performClick();
		waitFor(() -> parcel("YT0000061").smsSent == 2);
		// The new template is rendered with the courier name and the edited position Q9, then sent
		// to the edited phone.
		assertEquals("申通快递到了，货位Q9", server.sms.last("13900000062"));
		assertEquals("货到提醒", parcel("YT0000061").templateName);
	}
}
