/*
 * Exercises signing parcels for receipt: through SignForActivity and its lookup screen
 * SelectSignForActivity, directly with a picked courier, with a photo, on leaving, and through the
 * sign and query tabs of SignforAndSelectActivity. scanIn creates each parcel by uploading a
 * record through SmsService, so the server holds it as the app would have sent it; tests then
 * check that parcel's signed flag, sign type or signer. Screens that return a result are run by
 * hand: the child is built from the intent the parent started, driven, and its result is passed
 * back with receiveResult, so handBack must follow each lookUpAndChoose. pickCourier writes the
 * courier state kept on the application, which decides whether a confirmation dialog is shown
 * before signing.
 */
package com.example.zbclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zbclient.camera.CaptureActivity;
import com.example.zbclient.camera.MyCameraDemo;
import com.example.zbclient.data.EditSmsInfo;
import com.example.zbclient.fragment.SignFragment;
import com.example.zbclient.service.SmsService;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import localserver.SmsRoutes;

/** Sign-for after a lookup, directly, with a photo, leaving, and the sign / query tabs. */
public class SignForTest extends AppTestBase {

	/** A parcel scanned in through the app's upload, courier 1 (申通快递). */
	private SmsRoutes.Parcel scanIn(String waybill, String phone) {
		// The waybill doubles as the record's token; courier code 1, shelf A-01 and template 1 are
		// the same for every parcel.
		EditSmsInfo info = new EditSmsInfo();
		info.setToken(waybill);
		info.setPhone(phone);
		info.setExpress_code("1");
		info.setBillCode(waybill);
		info.setLocation("A-01");
		info.setTime(CommandTools.getTime());
		info.setTemplateId("1");
		// The server's parcel count before the upload picks out the entry this call adds; the
		// callback is empty because the wait polls the server instead.
		int before = server.notice.parcels.size();
		SmsService.uploadData(Collections.singletonList(info), (t, r, o) -> {
		}, null);
		waitFor(() -> server.notice.parcels.size() == before + 1);
		return server.notice.parcels.get(before);
	}

	/** The courier picker's choice: what SelectExpressActivity stores for 申通快递. */
	private void pickCourier() {
		// Writes what the picker would store: the courier through Util, its code on the
		// application, and mIsShowDialog set so the next sign asks for confirmation.
		Util.saveExpress(MyApplication.getInstance(), "申通快递", "sto.png", "STO", "1", "shentong");
		MyApplication.getInstance().mExpressSelect = "1";
		MyApplication.getInstance().mIsShowDialog = true;
	}

	/** Looks the waybill up in SignForActivity, signs the row found and hands the result back. */
	private SelectSignForActivity lookUpAndChoose(SignForActivity signFor, String waybill) {
		((EditText) signFor.findViewById(R.id.fragment_sign_et_signnumber2)).setText(waybill);
		// Adding a waybill queries the server and then starts the lookup screen with what was
		// found; the wait polls until that start is recorded.
		signFor.findViewById(R.id.fragment_sign_bt_add).performClick();
		Intent[] next = new Intent[1];
		// A one-element array lets the lambda keep the intent it polled.
		waitFor(() -> (next[0] = nextStarted()) != null);
		SelectSignForActivity select = Robolectric.buildActivity(SelectSignForActivity.class, next[0]).setup().get();
		ListView lv = (ListView) select.findViewById(R.id.select_signfor_lv);
		// Taps sign on the first row found; the caller's sign mode decides what follows, for
		// example the camera in photo mode.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.item_select_signfor_bt_signfor).performClick();
		return select;
	}

	private void handBack(SignForActivity signFor, SelectSignForActivity select) {
		// Waits for the lookup screen to finish, then delivers its result code and intent to the
		// parent as the answer to the request the parent started; running it earlier would pass a
		// result not yet set.
		waitFor(select::isFinishing);
		shadowOf(signFor).receiveResult(shadowOf(signFor).getNextStartedActivityForResult().intent,
				shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	private String signedCount(Activity a) {
		return ((TextView) a.findViewById(R.id.fragment_sign_tv_yiqianshou)).getText().toString();
	}

	@Test
	public void aParcelFoundByItsWaybillIsSignedBySelfAndByAnother() {
		login();
		SmsRoutes.Parcel self = scanIn("YT1000001", "13912345678");
		SmsRoutes.Parcel other = scanIn("YT1000002", "13912345678");
		SignForActivity signFor = Robolectric.buildActivity(SignForActivity.class).setup().get();
		// The default mode is self signing, so the first parcel is marked 本人签收 and the second
		// stays unsigned.
		handBack(signFor, lookUpAndChoose(signFor, "YT1000001"));
		assertTrue(self.signed);
		assertEquals("本人签收", self.signType);
		assertFalse(other.signed);

		// Switching to other-person mode makes the next sign record 他人签收; the count then reads
		// two, and the latest signed waybill is the first list row.
		signFor.findViewById(R.id.fragment_sign_tv_other_sign).performClick();
		handBack(signFor, lookUpAndChoose(signFor, "YT1000002"));
		assertEquals("他人签收", other.signType);
		assertEquals("已签收：2", signedCount(signFor));
		ListView lv = (ListView) signFor.findViewById(R.id.fragment_sign_lv_ListView);
		assertEquals("运单号：YT1000002", ((TextView) lv.getAdapter().getView(0, null, lv)
				.findViewById(R.id.item_signfragment_tv_number)).getText().toString());
	}

	@Test
	public void signsDirectlyWithTheChosenCourierAfterOneConfirmation() {
		login();
		SmsRoutes.Parcel parcel = scanIn("YT1000001", "13912345678");
		SignForActivity signFor = Robolectric.buildActivity(SignForActivity.class).setup().get();
		((EditText) signFor.findViewById(R.id.fragment_sign_et_signnumber2)).setText("YT1000001");
		// The title button opens the courier picker for a result; the picker is not run, its
		// choice is stored and a cancelled result is delivered, after which the screen reads the
		// stored courier and shows the confirmation dialog.
		signFor.findViewById(R.id.base_title_right_rl).performClick();
		Intent picker = shadowOf(signFor).getNextStartedActivityForResult().intent;
		pickCourier();
		shadowOf(signFor).receiveResult(picker, Activity.RESULT_CANCELED, null);
		Dialog ok = ShadowDialog.getLatestDialog();
		assertEquals("申通快递", ((TextView) ok.findViewById(R.id.dialog_sign_for_ok_tv_name)).getText().toString());
		// Nothing is signed until the dialog is confirmed; confirming also clears mIsShowDialog,
		// so later signs are not asked again.
		assertFalse(parcel.signed);
		ok.findViewById(R.id.dialog_sign_for_ok_bt_ok).performClick();
		waitFor(() -> "已签收：1".equals(signedCount(signFor)));
		assertEquals("本人签收", parcel.signType);
		assertFalse(MyApplication.getInstance().mIsShowDialog);
	}

	@Test
	public void aPhotoSignUploadsThePictureAndItsThumbnailOpensIt() throws Exception {
		login();
		SmsRoutes.Parcel parcel = scanIn("YT1000001", "13912345678");
		// the in-app camera: the system one's file:// output needs the media provider
		ShadowBuild.setManufacturer("samsung");
		SignForActivity signFor = Robolectric.buildActivity(SignForActivity.class).setup().get();
		// Photo mode makes the lookup screen start MyCameraDemo for a result once the row is
		// signed.
		signFor.findViewById(R.id.fragment_sign_tv_pic_sign).performClick();
		SelectSignForActivity select = lookUpAndChoose(signFor, "YT1000001");
		Intent camera = shadowOf(select).getNextStartedActivityForResult().intent;
		assertEquals(MyCameraDemo.class.getName(), camera.getComponent().getClassName());
		shadowOf(select).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no upload

		// The camera intent names the file the app will read; the test writes a 40 by 30 JPEG
		// there, as the camera would.
		String path = camera.getStringExtra("filePath");
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(new File(path));
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// the screen is recreated while the camera is in front
		Bundle state = new Bundle();
		// State is saved and a new lookup screen is built from it, so the photo result below lands
		// on an instance that has only the Bundle to go on when it completes the sign.
		select.onSaveInstanceState(state);
		select = Robolectric.buildActivity(SelectSignForActivity.class, select.getIntent()).setup(state).get();
		shadowOf(select).receiveResult(camera, Activity.RESULT_OK, null);
		handBack(signFor, select);
		assertEquals("图片签收", parcel.signType);
		// A photo sign records 图片签收 and uploads a non-empty picture to the server.
		assertFalse(parcel.signPhoto.isEmpty());

		ListView lv = (ListView) signFor.findViewById(R.id.fragment_sign_lv_ListView);
		// Tapping the row's thumbnail opens ImageActivity with the same file path, and that screen
		// loads a drawable from it.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.item_signfragment_iv_pic).performClick();
		Intent show = nextStarted();
		assertEquals(path, show.getStringExtra("path"));
		ImageActivity image = Robolectric.buildActivity(ImageActivity.class, show).setup().get();
		assertTrue(((ImageView) image.findViewById(R.id.image)).getDrawable() != null);
	}

	@Test
	public void leavingWithSignedParcelsAsksFirst() {
		login();
		scanIn("YT1000001", "13912345678");
		SignForActivity signFor = Robolectric.buildActivity(SignForActivity.class).setup().get();
		handBack(signFor, lookUpAndChoose(signFor, "YT1000001"));
		// With one parcel signed, back shows a summary dialog instead of finishing; only its close
		// button finishes the screen.
		signFor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog back = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) back.findViewById(R.id.dialog_sign_for_back_tv_text)).getText().toString().startsWith("本次已成功签收1个包裹"));
		assertFalse(signFor.isFinishing());
		back.findViewById(R.id.dialog_sign_for_back_bt_close).performClick();
		assertTrue(signFor.isFinishing());
	}

	@Test
	public void theQueryTabFindsAParcelByPhoneAndItIsSignedOnceItsNumberIsScanned() {
		login();
		SmsRoutes.Parcel parcel = scanIn("YT1000001", "13912345678");
		SignFragment.empty();
		SignforAndSelectActivity host = Robolectric.buildActivity(SignforAndSelectActivity.class).setup().get();
		// Switches to the query tab; idling lets the fragment switch complete before its views are
		// looked up.
		host.findViewById(R.id.signfor_and_select_rl_select).performClick();
		idle();
		((EditText) host.findViewById(R.id.fragment_select_et_search)).setText("13912345678");
		host.findViewById(R.id.fragment_select_bt_select).performClick();
		ListView lv = (ListView) host.findViewById(R.id.fragment_select_lv_ListView);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		// Signing a found row opens SignForToActivity for a result, and its confirm button is not
		// clickable until the waybill has been scanned.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.item_select_bt_signfor).performClick();
		Intent toIntent = shadowOf(host).getNextStartedActivityForResult().intent;
		SignForToActivity to = Robolectric.buildActivity(SignForToActivity.class, toIntent).setup().get();
		assertFalse(to.findViewById(R.id.signfor_to_bt_select).isClickable());

		to.findViewById(R.id.signfor_to_iv_scan).performClick();
		Intent scan = shadowOf(to).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// A scan result delivered with CaptureActivity.CAMERA_SCAN and the waybill under "result"
		// makes the confirm button clickable.
		shadowOf(to).receiveResult(scan, CaptureActivity.CAMERA_SCAN, new Intent().putExtra("result", "YT1000001"));
		assertTrue(to.findViewById(R.id.signfor_to_bt_select).isClickable());
		to.findViewById(R.id.signfor_to_bt_select).performClick();
		waitFor(to::isFinishing);
		assertEquals("本人签收", parcel.signType);

		// Passing SignForToActivity's result back to the host and switching to the sign tab shows
		// a count of one.
		shadowOf(host).receiveResult(toIntent, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
		host.findViewById(R.id.signfor_and_select_rl_signfor).performClick();
		idle();
		assertEquals("已签收：1", signedCount(host));
	}

	@Test
	public void theSignTabAsksForACourierFirstThenConfirmsOnlyOnce() {
		login();
		SmsRoutes.Parcel first = scanIn("YT1000001", "13912345678");
		SmsRoutes.Parcel second = scanIn("YT1000002", "13912345678");
		// With mIsShowDialog false and no courier picked yet, the first add only shows the hint
		// dialog and signs nothing.
		MyApplication.getInstance().mIsShowDialog = false;
		SignFragment.empty();
		ActivityController<SignforAndSelectActivity> c = Robolectric.buildActivity(SignforAndSelectActivity.class).setup();
		SignforAndSelectActivity host = c.get();
		EditText number = (EditText) host.findViewById(R.id.fragment_sign_et_signnumber2);
		number.setText("YT1000001");
		host.findViewById(R.id.fragment_sign_bt_add).performClick();
		// the hint, and no upload behind it
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sign_for_hint_bt_add) != null);

		pickCourier();
		// Once the courier is picked, pause and resume let the tab read it again.
		c.pause().resume();
		host.findViewById(R.id.fragment_sign_bt_add).performClick();
		host.findViewById(R.id.fragment_sign_bt_add).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sign_for_ok_bt_ok).performClick();
		waitFor(() -> first.signed);
		assertEquals("本人签收", first.signer);
		// Counts the confirmation dialogs shown so far; the second sign, made in other-person
		// mode, must add none because the first confirmation already cleared mIsShowDialog.
		long asked = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.dialog_sign_for_ok_bt_ok) != null).count();
		number.setText("YT1000002");
		host.findViewById(R.id.fragment_sign_tv_other_sign).performClick();
		host.findViewById(R.id.fragment_sign_bt_add).performClick();
		waitFor(() -> second.signed);
		assertEquals("他人签收", second.signer);
		assertEquals(asked, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.dialog_sign_for_ok_bt_ok) != null).count());
	}

	@Test
	public void anUnknownOrShortWaybillIsRefused() {
		login();
		scanIn("YT1000001", "13912345678");
		SignForActivity signFor = Robolectric.buildActivity(SignForActivity.class).setup().get();
		EditText number = (EditText) signFor.findViewById(R.id.fragment_sign_et_signnumber2);
		// Four characters fail the length check with an immediate toast; a full-length unknown
		// waybill reaches the server and comes back with no data, and neither input starts the
		// lookup screen.
		number.setText("YT10");
		signFor.findViewById(R.id.fragment_sign_bt_add).performClick();
		assertEquals("请输入正确的运单号", ShadowToast.getTextOfLatestToast());
		number.setText("YT9999999");
		signFor.findViewById(R.id.fragment_sign_bt_add).performClick();
		waitFor(() -> "未查询到有效数据".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(nextStarted());
	}
}
