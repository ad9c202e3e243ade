/*
 * Drives the arrival-notice hub (SenSmsMainActivity) and its tab activities under Robolectric,
 * checking that entries land among the not-uploaded rows of SmsScanDao and that uploads move them
 * into the local server's notice parcels. Entries arrive by typing, a camera barcode frame, a PDA
 * broadcast or queued dictation. Uploads come from the title button, a row tap, the batch size or
 * the timer service. Every test starts with openHub, which fills hubController and hub. The
 * helpers that follow read those fields, and pending() reads the DAO directly rather than the
 * screen.
 */
package com.example.zbclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zbclient.camera.CaptureActivity;
import com.example.zbclient.dao.SmsScanDao;
import com.example.zbclient.data.EditSmsInfo;
import com.example.zbclient.register.SelectExpressActivity;
import com.example.zbclient.service.uploadServiceTime;
import com.example.zbclient.util.SharedPreferencesUtils;
import com.example.zbclient.util.Util;
import com.example.zbclient.view.CustomProgress;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.iflytek.cloud.SpeechRecognizer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import localserver.SmsRoutes;

/** The arrival-notice hub, entering, scanning, dictating and uploading notices. */
@Config(shadows = { SmsEntryTest.NoSandboxActivities.class, SmsEntryTest.RealTabHost.class, SmsEntryTest.RealTabSpec.class })
public class SmsEntryTest extends AppTestBase {

	// Robolectric's own TabHost shadow starts no tab content, and its ActivityThread cannot tell an
	// SDK-sandbox intent; with these the hub's tabs are real activities of its LocalActivityManager.
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandboxActivities {
		/**
		 * Returning false for every intent makes the activity thread start the tab intents as
		 * ordinary activities.
		 */
		@Implementation
		public static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	// Declares no @Implementation methods, so the real TabHost code runs under this shadow.
	@Implements(android.widget.TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(android.widget.TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// Both fields are null until openHub runs; tab(), upload() and the tests dereference hub.
	protected ActivityController<SenSmsMainActivity> hubController;
	protected SenSmsMainActivity hub;

	/** Logged in with a courier (optional) and the template chosen, as their pickers save them; the hub open. */
	protected EditSmsActivity openHub(boolean courier) {
		// The courier and template are saved before setup, so the edit tab reads them when it is
		// first created.
		login();
		Context app = MyApplication.getInstance();
		if (courier)
			Util.saveExpress(app, "申通快递", "", "STO", "1", "shentong");
		Util.saveTemplate(app, "到件通知", "1");
		hubController = Robolectric.buildActivity(SenSmsMainActivity.class).setup();
		hub = hubController.get();
		// Lets work posted during setup run before the edit tab is fetched and returned.
		idle();
		// The cast holds only while the "edit" tag maps to an EditSmsActivity in the hub's
		// LocalActivityManager.
		return (EditSmsActivity) tab("edit");
	}

	/** A progress dialog left open would outlive this test's application. */
	@After
	public void closeProgress() {
		CustomProgress.dismissDialog();
	}

	protected Activity tab(String tag) {
		return hub.getLocalActivityManager().getActivity(tag);
	}

	// Only sets the text and sends no editor action, yet several tests rely on typing a phone
	// alone adding an entry, so listeners on the field react to setText.
	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// Fills position, waybill and phone in that order, then submits; the activity may rewrite the
	// fields afterwards.
	static void add(EditSmsActivity edit, String position, String waybill, String phone) {
		type(edit, R.id.position_et, position);
		type(edit, R.id.bill_code_et, waybill);
		type(edit, R.id.phone_et, phone);
		edit.findViewById(R.id.sms_submit_btn).performClick();
	}

	static List<EditSmsInfo> pending() {
		return new SmsScanDao().selectAllNotUpload("1");
	}

	// Linear search by bill code; returns null when no pending row matches, so a caller that reads
	// a field of the result fails on a missing row.
	static EditSmsInfo pending(String waybill) {
		for (EditSmsInfo row : pending())
			if (row.getBillCode().equals(waybill))
				return row;
		return null;
	}

	/** Taps the double-click-guarded upload after the guard's second. */
	void upload() {
		// A zero last-click time makes the previous click look long past, so the double-click
		// guard lets this click through.
		ReflectionHelpers.setStaticField(Util.class, "s_lLastClickTime", 0L);
		hub.findViewById(R.id.title_btn_upload).performClick();
	}

	@Test
	public void hubShowsTheDaysCountsAndThePendingBadge() {
		EditSmsActivity edit = openHub(true);
		// With a courier and template saved, the hub title shows the chosen template name.
		assertEquals("到件通知", text(hub, R.id.title_text));
		add(edit, "A1", "YT1000001", "13900000001");
		add(edit, "A2", "YT1000002", "13900000002");
		upload();
		// After two entries are uploaded, the day's totals count 2 sent, 2 succeeded and 0 still
		// sending, and the unsent badge is hidden.
		waitFor(() -> text(hub, R.id.seng_sum).equals("总数\n(2)"));
		assertEquals("成功数\n(2)", text(hub, R.id.seng_succeed));
		assertEquals("发送中\n(0)", text(hub, R.id.seng_ing_text));
		assertEquals(View.GONE, hub.findViewById(R.id.tv_upload_count).getVisibility());
		add(edit, "A3", "YT1000003", "13900000003");
		idle();
		// A third entry that has not been uploaded shows the badge with a count of 1.
		assertEquals("1", text(hub, R.id.tv_upload_count));

		// Switching tabs swaps the title button: the fail tab shows the calendar/camera button,
		// and the phone tab shows upload again.
		hub.findViewById(R.id.seng_defeated).performClick();
		assertTrue(tab("fail") instanceof FailActivity);
		assertEquals(View.VISIBLE, hub.findViewById(R.id.base_title_right_camera).getVisibility());
		hub.findViewById(R.id.seng_phone).performClick();
		assertEquals(View.VISIBLE, hub.findViewById(R.id.title_btn_upload).getVisibility());
		hub.findViewById(R.id.seng_defeated).performClick();
		assertEquals(View.VISIBLE, hub.findViewById(R.id.base_title_right_camera).getVisibility());
	}

	@Test
	public void editTabShowsTheChosenCourierAndTemplate() {
		EditSmsActivity edit = openHub(false);
		// With no courier saved, the placeholder text is shown.
		assertEquals("请选择快递公司", text(edit, R.id.express_name));
		edit.findViewById(R.id.express_layout).performClick();
		// The click starts the picker through the hub, so the started intent is read from the
		// hub's shadow and not from the tab's.
		assertEquals(SelectExpressActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		edit.findViewById(R.id.template_layout).performClick();
		assertEquals(TemplateActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		Util.saveExpress(edit, "圆通速递", "", "YTO", "2", "yuantong");
		Util.saveTemplate(edit, "取件提醒", "1");
		// pause and resume make the edit tab re-read the saved courier and template.
		hubController.pause().resume();
		assertEquals("圆通速递", text(edit, R.id.express_name));
		assertEquals("取件提醒", text(edit, R.id.template_text));
	}

	@Test
	public void typedEntryJoinsThePendingListAndThePositionStepsOn() {
		EditSmsActivity edit = openHub(true);
		// With location_add at "1", the position steps on after each add: "A09" becomes "A10",
		// keeping the letter and the two-digit width.
		SharedPreferencesUtils.setParam(edit, "location_add", "1");
		add(edit, "A09", "YT2000001", "13900000001");
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals("A10", text(edit, R.id.position_et));
		// The phone field is cleared for the next entry; the waybill field is not asserted.
		assertEquals("", text(edit, R.id.phone_et));
		EditSmsInfo row = pending().get(0);
		assertEquals("A09", row.getLocation());
		assertEquals("YT2000001", row.getBillCode());
		assertEquals("1", row.getExpress_code());
		assertEquals(1, ((ListView) edit.findViewById(R.id.edit_sms_listview)).getAdapter().getCount());
	}

	@Test
	public void badPhoneOrNoCourierIsRefused() {
		// Checks run in this order: courier first, then phone (the 7-digit "1390000" is refused),
		// then waybill ("YT30" is refused). A refused entry writes no row.
		EditSmsActivity edit = openHub(false);
		add(edit, "A1", "YT3000001", "13900000001");
		assertEquals("请选择快递公司", ShadowToast.getTextOfLatestToast());
		Util.saveExpress(edit, "申通快递", "", "STO", "1", "shentong");
		add(edit, "A1", "YT3000001", "1390000");
		assertEquals("手机格式不对", ShadowToast.getTextOfLatestToast());
		add(edit, "A1", "YT30", "13900000001");
		assertEquals("运单号格式不对", ShadowToast.getTextOfLatestToast());
		assertTrue(pending().isEmpty());
	}

	/** An NV21 preview frame showing the waybill's barcode. */
	static byte[] frame(String code, int width, int height) {
		// Bars are width-40 wide and height/3 tall, placed 20 px from the left and starting a
		// third of the way down. For 640×480, that is 600×160 bars covering x 20..619 and y
		// 160..319.
		BitMatrix bars = new Code128Writer().encode(code, BarcodeFormat.CODE_128, width - 40, height / 3);
		// NV21 holds a full-size luma plane followed by interleaved chroma at a quarter size each,
		// 1.5 bytes per pixel; only the luma plane is written, so the chroma stays 0.
		byte[] nv21 = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				int bx = x - 20, by = y - height / 3;
				// The bounds checks keep pixels outside the encoded matrix white, even when the
				// matrix comes out narrower or wider than requested.
				boolean black = bx >= 0 && by >= 0 && bx < bars.getWidth() && by < bars.getHeight() && bars.get(bx, by);
				nv21[y * width + x] = (byte) (black ? 0 : 255);
			}
		return nv21;
	}

	@Test
	public void waybillScannedByCameraOrPdaAddsTheEntry() {
		EditSmsActivity edit = openHub(true);
		type(edit, R.id.position_et, "B1");
		type(edit, R.id.phone_et, "13900000001");
		edit.findViewById(R.id.bill_code_img).performClick();
		Intent open = shadowOf(hub).getNextStartedActivity();
		// The camera is built from the intent the hub recorded, so it carries whatever extras the
		// edit tab put on it.
		CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, open).setup().get();
		// The preview size fields are read only after this call, and the frame is built to that
		// size.
		camera.surfaceCreated(null);
		int width = ReflectionHelpers.getField(camera, "mPreviewWidth"), height = ReflectionHelpers.getField(camera, "mPreviewHeight");
		// A decoded barcode finishes the activity, and the result is then read from its shadow.
		camera.onPreviewFrame(frame("YT4000001", width, height), null);
		waitFor(camera::isFinishing);
		// the result comes back to the tab that asked for it
		shadowOf(edit).receiveResult(open, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		assertEquals("YT4000001", pending().get(0).getBillCode());

		type(edit, R.id.phone_et, "13900000002");
		// The scan-service broadcast supplies the waybill, and the entry is added with the phone
		// already typed.
		Intent pda = new Intent("com.android.scanservice.scancontext").putExtra("Scan_context", "YT4000002");
		MyApplication.getInstance().sendBroadcast(pda);
		idle();
		assertEquals("13900000002", pending("YT4000002").getPhone());
	}

	@Test
	public void dictatedPhoneAddsTheEntryWhileTheWaybillIsLocked() {
		EditSmsActivity edit = openHub(true);
		type(edit, R.id.position_et, "C1");
		// Locks the waybill, so the dictated phone alone completes the entry and the stored bill
		// code stays empty.
		edit.findViewById(R.id.bill_code_lock).performClick();
		// The queued result is what the recognizer returns when the phone microphone is tapped.
		SpeechRecognizer.queueResult("13900000007");
		edit.findViewById(R.id.phone_img).performClick();
		idle();
		assertEquals("13900000007", pending().get(0).getPhone());
		assertEquals("", pending().get(0).getBillCode());
		// nothing more said: the session ends, the dialog closes, typing adds entries again
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		type(edit, R.id.phone_et, "13900000008");
		assertEquals(2, pending().size());
	}

	@Test
	public void lockedPositionAndWaybillStayEmpty() {
		EditSmsActivity edit = openHub(true);
		type(edit, R.id.position_et, "D1");
		type(edit, R.id.bill_code_et, "YT5000001");
		// After these two clicks, both position and waybill are disabled and the waybill is
		// cleared; the next typed phone adds a row with both empty.
		edit.findViewById(R.id.location_lock).performClick();
		edit.findViewById(R.id.huoweii).performClick();
		assertFalse(edit.findViewById(R.id.position_et).isEnabled());
		assertFalse(edit.findViewById(R.id.bill_code_et).isEnabled());
		assertEquals("", text(edit, R.id.bill_code_et));
		type(edit, R.id.phone_et, "13900000001");
		EditSmsInfo row = pending().get(0);
		assertEquals("", row.getLocation() + row.getBillCode());
		// This click re-enables the position field.
		edit.findViewById(R.id.huowei).performClick();
		assertTrue(edit.findViewById(R.id.position_et).isEnabled());
	}

	/** the row view of the pending list showing this waybill */
	static View row(EditSmsActivity edit, String waybill) {
		ListView list = (ListView) edit.findViewById(R.id.edit_sms_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((EditSmsInfo) list.getAdapter().getItem(i)).getBillCode().equals(waybill))
				return list.getAdapter().getView(i, null, list);
		return null;
	}

	@Test
	public void pendingEntryIsEditedDeletedOrUploadedFromItsRow() {
		EditSmsActivity edit = openHub(true);
		add(edit, "E1", "YT6000001", "13900000001");
		add(edit, "E2", "YT6000002", "13900000002");
		row(edit, "YT6000002").findViewById(R.id.sums_item_compile_edit).performClick();
		// The row's edit button opens a popup window, reached through the application's shadow.
		View popup = shadowOf(MyApplication.getInstance()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.popowinow_phones)).setText("13911111111");
		popup.findViewById(R.id.complete_btn).performClick();
		idle();
		assertEquals("13911111111", pending("YT6000002").getPhone());

		row(edit, "YT6000001").findViewById(R.id.item_delete_layout_edit).performClick();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, pending().size());

		// The row's upload tap passes through the same double-click guard as the title button.
		ReflectionHelpers.setStaticField(Util.class, "s_lLastClickTime", 0L);
		row(edit, "YT6000002").findViewById(R.id.item_type_layout).performClick();
		waitFor(() -> pending().isEmpty());
		SmsRoutes.Parcel p = server.notice.parcels.get(0);
		assertEquals("YT6000002", p.waybill);
		assertEquals("13911111111", p.phone);
		// An uploaded row leaves both the DAO's pending rows and the list adapter.
		assertEquals(0, ((ListView) edit.findViewById(R.id.edit_sms_listview)).getAdapter().getCount());
	}

	@Test
	public void uploadSendsTheRenderedSmsAndSpendsTheQuota() throws Exception {
		EditSmsActivity edit = openHub(true);
		for (int i = 1; i <= 3; i++)
			add(edit, "F" + i, "YT700000" + i, "1390000000" + i);
		upload();
		waitFor(() -> pending().isEmpty() && text(hub, R.id.seng_sum).equals("总数\n(3)"));
		// The SMS text is the template rendered with the courier name, the waybill and the
		// position.
		assertEquals("您的申通快递快件（运单号YT7000002）已到，请凭货位号F2来取。", server.sms.last("13900000002"));
		// Each SMS takes one from the account's count, so three sends leave 97 both on the server
		// and in the app's user info.
		assertEquals(97, server.users.get("13800000000").getInt("smsCount"));
		assertEquals(97, MyApplication.getInstance().m_userInfo.m_userSmsCount);
		assertEquals(SmsRoutes.DELIVERED, server.notice.parcels.get(0).status);
	}

	@Test
	public void entriesUploadThemselvesAtTheBatchSize() throws Exception {
		// A batch size of 2: the first entry sends nothing, and the second sends both.
		Util.saveData(MyApplication.getInstance(), 2);
		EditSmsActivity edit = openHub(true);
		add(edit, "G1", "YT8000001", "13900000001");
		idle();
		assertTrue(server.notice.parcels.isEmpty());
		add(edit, "G2", "YT8000002", "13900000002");
		waitFor(() -> server.notice.parcels.size() == 2 && pending().isEmpty());
		// a batch goes out and, before its answer, an entry joins and goes out with the next one,
		// which the spent quota refuses: the entry stays pending
		server.users.get("13800000000").put("smsCount", 2);
		add(edit, "G3", "YT8000003", "13900000003");
		add(edit, "G4", "YT8000004", "13900000004");
		add(edit, "G5", "YT8000005", "13900000005");
		waitFor(() -> MyApplication.getInstance().m_userInfo.m_userSmsCount == 0
				&& "免费短信已用完,请完善资料获取免费短信!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, pending().size());
		assertEquals("YT8000005", pending().get(0).getBillCode());
	}

	@Test
	public void usedUpQuotaKeepsTheEntriesPending() throws Exception {
		EditSmsActivity edit = openHub(true);
		// A count of 1 for two entries refuses the whole upload; no SMS goes out and both rows
		// stay pending.
		server.users.get("13800000000").put("smsCount", 1);
		add(edit, "H1", "YT9000001", "13900000001");
		add(edit, "H2", "YT9000002", "13900000002");
		upload();
		waitFor(() -> "免费短信已用完,请完善资料获取免费短信!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, pending().size());
		assertTrue(server.sms.sent.isEmpty());
	}

	@Test
	public void timerUploadsThePendingEntries() throws Exception {
		EditSmsActivity edit = openHub(true);
		add(edit, "J1", "YT1100001", "13900000001");
		// An interval of 1 is saved before the service starts.
		Util.saveTime(edit, 1);
		Robolectric.buildService(uploadServiceTime.class).create().startCommand(0, 1);
		long end = System.currentTimeMillis() + 75000;
		// Polls for up to 75 s, idling the looper each time so the service's posted work runs, and
		// sleeping 200 ms between checks.
		while (!pending().isEmpty() && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(200);
		}
		assertEquals(1, server.notice.parcels.size());
		assertTrue(pending().isEmpty());
	}
}
