/*
 * Tests the parcel query by phone (ExpressageSelectActivity) and the SMS record query by waybill
 * (SMSSelectActivity) against parcels seeded on the local server. signedParcel and text are
 * package-level helpers that QueryHubTest also uses. query types a keyword, taps search and waits
 * for both the row count and a toast, so the tests reset the toast shadow before a search whose
 * own toast they want to read. The refusal cases cover short input, unknown numbers and a session
 * removed on the server.
 */
package com.example.zbclient;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zbclient.statistics.ExpressageSelectActivity;
import com.example.zbclient.statistics.SMSSelectActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import localserver.LocalServer;
import localserver.QueryRoutes;

/** The parcel query and the SMS record query. */
public class QueryTest extends AppTestBase {

	/**
	 * Addressee phone of every seeded parcel; the parcel query searches by it, and tracking shows
	 * it in the SMS event text.
	 */
	static final String PHONE = "13912345678";

	/** A parcel of the demo account with courier 2 (圆通速递): scanned in, notified twice, signed by the addressee. */
	static localserver.SmsRoutes.Parcel signedParcel(LocalServer server, String waybill) throws Exception {
		// Adds the parcel under the demo account with courier code 2 and shelf A-12; the two SMS
		// records and the signing fields give tracking its four events and the queries their
		// signed row.
		localserver.SmsRoutes.Parcel p = server.query.addParcel(server.users.get("13800000000"), waybill, PHONE, "2", "A-12",
				"2024-05-01 09:00:00");
		p.sms.add(new JSONObject().put("content", "第一条").put("submitTime", "2024-05-01 09:00:05"));
		p.sms.add(new JSONObject().put("content", "第二条").put("submitTime", "2024-05-01 15:00:00"));
		// Setting signed, signType and signTime directly marks the parcel as signed by the
		// addressee without going through the app.
		p.signed = true;
		p.signType = "本人签收";
		p.signTime = "2024-05-01 18:30:00";
		return p;
	}

	/**
	 * Reads a TextView inside a list row produced by an adapter's getView.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Types the keyword, taps the button and waits for the list to hold n rows. */
	private ListView query(Activity a, int etId, int btId, int lvId, String keyword, int n) {
		((EditText) a.findViewById(etId)).setText(keyword);
		a.findViewById(btId).performClick();
		ListView lv = (ListView) a.findViewById(lvId);
		// Needs both the expected count and some toast; an older toast left in the shadow would
		// satisfy the second half early, which is why callers reset it first.
		waitFor(() -> lv.getAdapter().getCount() == n && ShadowToast.getTextOfLatestToast() != null);
		return lv;
	}

	@Test
	public void parcelQueryListsTheParcelsOfAPhoneNewestFirst() throws Exception {
		login();
		signedParcel(server, "YT100200300");
		// A second, unsigned parcel with courier 3 arrives later, so it is listed first; unsigned
		// rows hide the signing-time view.
		server.query.addParcel(server.users.get("13800000000"), "ZT555666777", PHONE, "3", "B-7", "2024-05-02 10:00:00");
		ExpressageSelectActivity a = Robolectric.buildActivity(ExpressageSelectActivity.class).setup().get();
		ListView lv = query(a, R.id.expressage_select_et_number, R.id.expressage_select_bt_select, R.id.expressage_select_lv,
				PHONE, 2);
		View newest = lv.getAdapter().getView(0, null, lv);
		assertEquals("运单号：ZT555666777", text(newest, R.id.item_expressage_select_tv_number));
		assertEquals("未签收", text(newest, R.id.item_expressage_select_tv_type));
		assertEquals("中通快递", text(newest, R.id.item_expressage_select_tv_expressage));
		assertEquals(View.GONE, newest.findViewById(R.id.item_expressage_select_tv_signfor_time).getVisibility());
		View signed = lv.getAdapter().getView(1, null, lv);
		assertEquals("已签收", text(signed, R.id.item_expressage_select_tv_type));
		assertEquals("A-12", text(signed, R.id.item_expressage_select_tv_artno));
		assertEquals("到件时间：2024-05-01 09:00:00", text(signed, R.id.item_expressage_select_tv_arrive_time));
		assertEquals("签收时间：2024-05-01 18:30:00", text(signed, R.id.item_expressage_select_tv_signfor_time));
		assertEquals("本人签收", text(signed, R.id.item_expressage_select_tv_signfor_type));
	}

	@Test
	public void parcelQueryRefusesAnEmptyFieldAndAnswersAnUnknownNumberAndAnEndedSession() throws Exception {
		login();
		signedParcel(server, "YT100200300");
		ExpressageSelectActivity a = Robolectric.buildActivity(ExpressageSelectActivity.class).setup().get();
		// Searching with the field empty toasts at once; the reset keeps that toast from
		// satisfying the next wait.
		a.findViewById(R.id.expressage_select_bt_select).performClick();
		assertEquals("请输入查询条件", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// another account's number, or none at all, lists nothing
		query(a, R.id.expressage_select_et_number, R.id.expressage_select_bt_select, R.id.expressage_select_lv, "13700000000", 0);
		assertEquals("未查询到有效数据", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// Clearing every server session makes the next search come back as logged out, which
		// toasts and starts LoginActivity.
		server.sessions.clear();
		query(a, R.id.expressage_select_et_number, R.id.expressage_select_bt_select, R.id.expressage_select_lv, PHONE, 0);
		assertEquals("用户未登录，请重新登陆", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void smsRecordQueryListsTheSmsOfAWaybillNewestFirst() throws Exception {
		login();
		signedParcel(server, "YT100200300");
		SMSSelectActivity a = Robolectric.buildActivity(SMSSelectActivity.class).setup().get();
		((EditText) a.findViewById(R.id.sms_select_et_number2)).setText("YT100200300");
		a.findViewById(R.id.sms_select_bt_select).performClick();
		ListView lv = (ListView) a.findViewById(R.id.sms_select_lv);
		// The seeded parcel's two SMS records are listed newest first, the later one in row 0.
		waitFor(() -> lv.getAdapter().getCount() == 2);
		View newest = lv.getAdapter().getView(0, null, lv);
		assertEquals("第二条", text(newest, R.id.item_sms_select_tv_content));
		assertEquals("2024-05-01 15:00:00", text(newest, R.id.item_sms_select_tv_time));
		assertEquals("第一条", text(lv.getAdapter().getView(1, null, lv), R.id.item_sms_select_tv_content));
	}

	@Test
	public void smsRecordQueryRefusesAShortNumberAndAnswersAnUnknownOne() throws Exception {
		login();
		signedParcel(server, "YT100200300");
		SMSSelectActivity a = Robolectric.buildActivity(SMSSelectActivity.class).setup().get();
		((EditText) a.findViewById(R.id.sms_select_et_number2)).setText("YT1002");
		// A six-character input is neither a phone nor a waybill, so it is refused with an
		// immediate toast.
		a.findViewById(R.id.sms_select_bt_select).performClick();
		assertEquals("请输入正确的手机号或运单号", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// An unknown waybill lists no rows and shows its own no-records toast.
		query(a, R.id.sms_select_et_number2, R.id.sms_select_bt_select, R.id.sms_select_lv, "YT999999999", 0);
		assertEquals("没有短信记录", ShadowToast.getTextOfLatestToast());
	}
}
