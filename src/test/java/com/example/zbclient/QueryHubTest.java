/*
 * Covers the statistics hub (SelectStatisticsActivity) and the tracking screen it opens, checking
 * where each row leads and which events tracking lists for a waybill. tracking() walks the real
 * path: a hub click, the tracking screen built from the started intent, a tap on the courier
 * field, then a courier saved with Util.saveExpress followed by pause and resume. Parcels are
 * seeded on the local server with QueryTest.signedParcel, so the expected event texts, colours and
 * times all come from that helper's data. The error cases swap a server route or the saved courier
 * between two searches on the same screen.
 */
package com.example.zbclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zbclient.register.SelectExpressActivity;
import com.example.zbclient.statistics.ExpressageSelectActivity;
import com.example.zbclient.statistics.FastFreighTtailAfterActivity;
import com.example.zbclient.statistics.SMSSelectActivity;
import com.example.zbclient.statistics.SelectStatisticsActivity;
import com.example.zbclient.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import localserver.LocalServer;

/** Tracking and the query hub's rows. */
public class QueryHubTest extends AppTestBase {

	/**
	 * Class name of the next started activity, or null when nothing was started; the hub's
	 * unopened rows rely on the null.
	 */
	private String started() {
		Intent next = nextStarted();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** Opens tracking from the hub and picks courier 2 (圆通速递, gcode yuantong) as its picker does. */
	private ActivityController<FastFreighTtailAfterActivity> tracking() {
		SelectStatisticsActivity hub = Robolectric.buildActivity(SelectStatisticsActivity.class).setup().get();
		hub.findViewById(R.id.select_statistics_rl_expressage_tailafter).performClick();
		Intent intent = nextStarted();
		assertEquals(FastFreighTtailAfterActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<FastFreighTtailAfterActivity> c = Robolectric.buildActivity(FastFreighTtailAfterActivity.class, intent)
				.setup();
		// Tapping the courier field must start the picker; the picker is never run, and its stored
		// choice is written directly instead.
		c.get().findViewById(R.id.fast_freigh_ttail_after_et_pinpai).performClick();
		assertEquals(SelectExpressActivity.class.getName(), started());
		Util.saveExpress(c.get(), "圆通速递", "yto.png", "YTO", "2", "yuantong");
		// Pause and resume make the screen pick up the saved courier, without which the search
		// button stays disabled.
		return c.pause().resume();
	}

	@Test
	public void trackingShowsTheParcelsEventsNewestFirst() throws Exception {
		login();
		QueryTest.signedParcel(server, "YT100200300");
		FastFreighTtailAfterActivity a = tracking().get();
		assertEquals("圆通速递", ((TextView) a.findViewById(R.id.fast_freigh_ttail_after_et_pinpai)).getText().toString());
		((EditText) a.findViewById(R.id.fast_freigh_ttail_after_et_search)).setText("YT100200300");
		a.findViewById(R.id.fast_freigh_ttail_after_bt_select).performClick();
		ListView lv = (ListView) a.findViewById(R.id.fast_freigh_ttail_after_lv);
		// Four events come from the seeded parcel: arrival, two SMS notices and the signing,
		// listed newest first.
		waitFor(() -> lv.getAdapter().getCount() == 4);
		View newest = lv.getAdapter().getView(0, null, lv);
		TextView content = (TextView) newest.findViewById(R.id.item_fast_freigh_ttail_after_tv_context);
		assertEquals("快件已签收（本人签收）", content.getText().toString());
		// Only the newest row uses fast_color2; older rows use fast_color, so the colour marks the
		// latest event.
		assertEquals(a.getResources().getColor(R.color.fast_color2), content.getCurrentTextColor());
		// Time and date are split from the signing time set in signedParcel.
		assertEquals("18:30", QueryTest.text(newest, R.id.item_fast_freigh_ttail_after_tv_time));
		assertEquals("2024-05-01", QueryTest.text(newest, R.id.item_fast_freigh_ttail_after_tv_date));
		assertEquals("已发送到件通知短信至" + QueryTest.PHONE,
				QueryTest.text(lv.getAdapter().getView(1, null, lv), R.id.item_fast_freigh_ttail_after_tv_context));
		View oldest = lv.getAdapter().getView(3, null, lv);
		assertEquals("快件已到达站点，货位号A-12", QueryTest.text(oldest, R.id.item_fast_freigh_ttail_after_tv_context));
		assertEquals(a.getResources().getColor(R.color.fast_color),
				((TextView) oldest.findViewById(R.id.item_fast_freigh_ttail_after_tv_context)).getCurrentTextColor());
		// an answer that is not JSON empties the shown list
		server.route("track/query.htm", req -> new LocalServer.Raw("服务器维护中".getBytes(StandardCharsets.UTF_8), "text/plain"));
		// With the route now answering plain text, the same search must toast a parse error and
		// leave the list empty instead of keeping the earlier four rows.
		a.findViewById(R.id.fast_freigh_ttail_after_bt_select).performClick();
		waitFor(() -> "数据解析错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, lv.getCount());
	}

	@Test
	public void trackingWaitsForACourierAndRefusesAShortOrUnknownNumber() throws Exception {
		SelectStatisticsActivity hub = Robolectric.buildActivity(SelectStatisticsActivity.class).setup().get();
		hub.findViewById(R.id.select_statistics_rl_expressage_tailafter).performClick();
		FastFreighTtailAfterActivity a = Robolectric.buildActivity(FastFreighTtailAfterActivity.class, nextStarted()).setup().get();
		((EditText) a.findViewById(R.id.fast_freigh_ttail_after_et_search)).setText("YT100200300");
		// With no courier chosen, the search button stays disabled even though a full-length
		// number is typed.
		assertFalse(a.findViewById(R.id.fast_freigh_ttail_after_bt_select).isEnabled());

		QueryTest.signedParcel(server, "YT100200300");
		a = tracking().get();
		((EditText) a.findViewById(R.id.fast_freigh_ttail_after_et_search)).setText("YT1002");
		a.findViewById(R.id.fast_freigh_ttail_after_bt_select).performClick();
		assertEquals("请输入正确的运单号", ShadowToast.getTextOfLatestToast());
		// the same number with another courier is not this parcel
		Util.saveExpress(a, "中通快递", "zto.png", "ZTO", "3", "zhongtong");
		((EditText) a.findViewById(R.id.fast_freigh_ttail_after_et_search)).setText("YT100200300");
		// With the zhongtong courier saved, the same waybill matches nothing, so the server
		// reports no tracking data and the list stays empty.
		a.findViewById(R.id.fast_freigh_ttail_after_bt_select).performClick();
		waitFor(() -> "暂无该运单的物流信息".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ListView) a.findViewById(R.id.fast_freigh_ttail_after_lv)).getAdapter().getCount());
	}

	@Test
	public void hubOpensTheQueriesAndTheStatisticsRowsAreNotOpenYet() {
		SelectStatisticsActivity hub = Robolectric.buildActivity(SelectStatisticsActivity.class).setup().get();
		// The parcel query and SMS query rows each start their own activity.
		hub.findViewById(R.id.select_statistics_rl_expressage_select).performClick();
		assertEquals(ExpressageSelectActivity.class.getName(), started());
		hub.findViewById(R.id.select_statistics_rl_sms_select).performClick();
		assertEquals(SMSSelectActivity.class.getName(), started());
		// Both sign-for statistics rows only toast that the feature is not open yet; the reset
		// before each click ties the toast to that row.
		for (int row : new int[] { R.id.select_statistics_rl_signfor_statistics, R.id.select_statistics_rl_signfor_comparison }) {
			ShadowToast.reset();
			hub.findViewById(row).performClick();
			assertEquals("此功能暂未开通，敬请期待", ShadowToast.getTextOfLatestToast());
			assertNull(started());
		}
	}
}
