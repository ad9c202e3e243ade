/*
 * Drives the profile screen (PersonageMessage) and the settings screen (MyFavoritesFragment) under
 * Robolectric against the local server kept by the test base. It checks what each screen shows,
 * what it stores and which activities and services it starts. Each test logs in, builds a screen,
 * clicks its views and reads back view text, shared preferences, the application's m_userInfo and
 * the server's user map. Server values are seeded before a screen is built because the profile
 * loads its data when it is created. In the settings test the order of clicks matters, since every
 * tap changes a stored value that a freshly built screen reads back.
 */
package com.example.zbclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zbclient.fragment.AboutActivity;
import com.example.zbclient.fragment.MyFavoritesFragment;
import com.example.zbclient.fragment.PersonageMessage;
import com.example.zbclient.service.uploadServiceTime;
import com.example.zbclient.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Profile, settings, feedback and about, logout. */
public class ProfileTest extends AppTestBase {

	/**
	 * Application singleton whose m_userInfo the screens update; tests read it and sometimes
	 * overwrite fields on it directly.
	 */
	private final MyApplication app = MyApplication.getInstance();

	/**
	 * Reads the text of the view with this id, which must be a TextView or the cast throws.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private PersonageMessage openProfile() {
		PersonageMessage a = Robolectric.buildActivity(PersonageMessage.class).setup().get();
		// The name is filled in asynchronously, so this waits for either the name or a toast; the
		// toast branch lets a logged-out session, which only toasts, still return the screen.
		waitFor(() -> text(a, R.id.frag_name).length() > 0 || ShadowToast.getTextOfLatestToast() != null);
		return a;
	}

	/**
	 * Settings needs no wait: callers read stored values right after setup.
	 */
	private MyFavoritesFragment openSettings() {
		return Robolectric.buildActivity(MyFavoritesFragment.class).setup().get();
	}

	@Test
	public void profileShowsTheServersData() throws Exception {
		login();
		// The status is changed on the server before the screen is built, so the profile request
		// picks up 1, which the app turns into the pending-review text checked below both on
		// m_userInfo and on screen.
		server.users.get("13800000000").put("verifyStatus", 1);
		PersonageMessage a = openProfile();
		assertEquals("张三", text(a, R.id.frag_name));
		assertEquals("13800000000", text(a, R.id.frag_phone));
		assertEquals("北大东门站", text(a, R.id.frag_school));
		// The bracketed value is a count for the store row; for a verified user it is non-empty,
		// while the unverified test below expects an empty string.
		assertEquals("(2)", text(a, R.id.frag_store));
		assertEquals(1, app.m_userInfo.verifyStatus);
		assertEquals("审核中", app.m_userInfo.verifyMsg);
		assertEquals("审核中", text(a, R.id.personal_tv_status));
		// rotated: the recreated screen loads the profile again
		PersonageMessage b = Robolectric.buildActivity(PersonageMessage.class).setup().recreate().get();
		// The recreated instance has its own views, so the test waits until its own load fills in
		// the exact name.
		waitFor(() -> text(b, R.id.frag_name).equals("张三"));
	}

	@Test
	public void siteAndPickUpPointsOpenFromTheProfile() throws Exception {
		login();
		PersonageMessage a = openProfile();
		// The site row must start SiteActivity; that intent is then built into a real activity so
		// the site fields loaded for this account can be checked.
		a.findViewById(R.id.layout_site).performClick();
		Intent site = nextStarted();
		assertEquals(SiteActivity.class.getName(), site.getComponent().getClassName());
		SiteActivity s = Robolectric.buildActivity(SiteActivity.class, site).setup().get();
		assertEquals("BJ001", text(s, R.id.tv_site_code));
		assertEquals("申通快递", text(s, R.id.tv_site_express));
		assertEquals("北京市海淀区颐和园路5号", text(s, R.id.tv_site_address));

		a.findViewById(R.id.frag_myfavorities_ll_mendian).performClick();
		Intent store = nextStarted();
		assertEquals(SchoolStoreActivity.class.getName(), store.getComponent().getClassName());
		SchoolStoreActivity st = Robolectric.buildActivity(SchoolStoreActivity.class, store).setup().get();
		ListView list = (ListView) st.findViewById(R.id.listview1_school_store);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is the second pick-up point; getView with no recycled view inflates a fresh row
		// for the lookup.
		TextView row = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.item_school_store_tv_schoolmendian);
		assertEquals("清华大学", row.getText().toString());
	}

	@Test
	public void unverifiedUserIsRefusedSiteAndPickUpPoints() throws Exception {
		// Status 0 is set before login, so the session starts unverified: the store count stays
		// empty and neither row may start an activity.
		server.users.get("13800000000").put("verifyStatus", 0);
		login();
		PersonageMessage a = openProfile();
		assertEquals("", text(a, R.id.frag_store));
		a.findViewById(R.id.layout_site).performClick();
		a.findViewById(R.id.frag_myfavorities_ll_mendian).performClick();
		// A null here means neither of the two clicks started an activity.
		assertNull(nextStarted());
	}

	@Test
	public void settingsStickAndTheTimerStartsAndStopsTheUploadService() throws Exception {
		login();
		MyFavoritesFragment a = openSettings();
		// Five taps change four settings; the second screen built below must show the resulting
		// values, which proves they were persisted rather than kept in the first screen's fields.
		a.findViewById(R.id.push_message).performClick();
		a.findViewById(R.id.Increment).performClick();
		a.findViewById(R.id.add_sms_strip).performClick();
		a.findViewById(R.id.add_sms_strip).performClick();
		a.findViewById(R.id.add_sms_time).performClick();
		// Raising the timer from off must start the upload service; this checks only the first
		// start, before the second tap raises it again.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(uploadServiceTime.class.getName(), started.getComponent().getClassName());
		a.findViewById(R.id.add_sms_time).performClick();

		MyFavoritesFragment b = openSettings();
		assertEquals("0", SharedPreferencesUtils.getParam(app, "new_message", "1"));
		assertEquals("1", SharedPreferencesUtils.getParam(app, "location_add", "0"));
		// Two taps up on each counter give 10, and two taps down later bring each back to off.
		assertEquals("10", text(b, R.id.set_sms_strip));
		assertEquals("10", text(b, R.id.set_sms_time));
		// The timer is also kept as an int under SetTime/time, apart from the
		// SharedPreferencesUtils params, so both stores are checked.
		assertEquals(10, app.getSharedPreferences("SetTime", Context.MODE_PRIVATE).getInt("time", 0));

		b.findViewById(R.id.subtract_sms_time).performClick();
		// Drains every service start and stop recorded so far, so the assertions after the next
		// minus tap see only what that tap caused.
		while (shadowOf(app).getNextStartedService() != null)
			;
		while (shadowOf(app).getNextStoppedService() != null)
			;
		b.findViewById(R.id.subtract_sms_time).performClick();
		assertEquals("关", text(b, R.id.set_sms_time));
		assertEquals(0, app.getSharedPreferences("SetTime", Context.MODE_PRIVATE).getInt("time", -1));
		// Reaching off must stop the upload service and must not start it again.
		assertEquals(uploadServiceTime.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedService());
		b.findViewById(R.id.subtract_sms_strip).performClick();
		b.findViewById(R.id.subtract_sms_strip).performClick();
		assertEquals("关", text(b, R.id.set_sms_strip));
	}

	@Test
	public void packetModeSwitchesOnlyWithTheRight() throws Exception {
		login();
		// The toggle goes to the server; the wait ends when the local user info shows 1, after
		// which the server copy and the confirmation toast are checked.
		openSettings().findViewById(R.id.crowd).performClick();
		waitFor(() -> app.m_userInfo.packetModeSelf == 1);
		assertEquals(1, server.users.get("13800000000").getInt("packetModeSelf"));
		assertEquals("主叫显示已开启", ShadowToast.getTextOfLatestToast());

		// With the manager right cleared locally, a new settings screen must ignore the tap: after
		// idling, both the server value and the local value are still 1.
		app.m_userInfo.packetModeMgr = 0;
		openSettings().findViewById(R.id.crowd).performClick();
		idle();
		assertEquals(1, server.users.get("13800000000").getInt("packetModeSelf"));
		assertEquals(1, app.m_userInfo.packetModeSelf);
	}

	@Test
	public void feedbackReachesTheServerAndAboutShowsTheVersion() throws Exception {
		login();
		MyFavoritesFragment a = openSettings();
		a.findViewById(R.id.about_layout).performClick();
		Intent about = nextStarted();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		AboutActivity ab = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		// Settings and About must show the same version string.
		assertEquals(text(a, R.id.side_setting_version), text(ab, R.id.tv_about_version));

		a.findViewById(R.id.layoutFeedBack).performClick();
		Intent fb = nextStarted();
		assertEquals(FeedbackActivity.class.getName(), fb.getComponent().getClassName());
		FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class, fb).setup().get();
		// Sending with an empty field only toasts and leaves the screen open.
		f.findViewById(R.id.title_right_text).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) f.findViewById(R.id.feedback_et_content)).setText("扫码有时很慢");
		// The counter is characters typed against a limit of 200, so six characters read 6/200.
		assertEquals("6/200", text(f, R.id.feedback_tv_number));
		f.findViewById(R.id.title_right_text).performClick();
		// A successful send finishes the screen; the server then holds the content together with
		// the logged-in user's phone.
		waitFor(f::isFinishing);
		assertEquals("扫码有时很慢", server.profile.feedbacks.get(0).getString("content"));
		assertEquals("13800000000", server.profile.feedbacks.get(0).getString("phone"));
	}

	@Test
	public void logoutReturnsToLoginAndTheOldTokenIsRefused() throws Exception {
		login();
		String token = app.m_userInfo.token;
		MyFavoritesFragment a = openSettings();
		// Before the click returns, quitting must start LoginActivity, finish settings, clear the
		// stored password and the token, and stop the upload service; only the server logout and
		// its toast arrive later, hence the wait.
		a.findViewById(R.id.quit).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals("", SharedPreferencesUtils.getParam(app, "login_psd", "x"));
		assertEquals("", app.m_userInfo.token);
		assertEquals(uploadServiceTime.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		waitFor(() -> "退出成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server has dropped the old token, so later requests carrying it are rejected.
		assertFalse(server.sessions.containsKey(token));

		// The reset makes sure the toast read below comes only from opening the profile with the
		// cleared session.
		ShadowToast.reset();
		openProfile();
		assertEquals("用户未登录，请重新登陆", ShadowToast.getTextOfLatestToast());
	}
}
