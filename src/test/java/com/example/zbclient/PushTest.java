/*
 * Feeds push payloads to the app through PushManager.sendPayload and checks how it reacts:
 * notifications, the single-login dialog, verify-status changes, the update dialog with its
 * install intent, and crash report upload. Two helpers build the payload JSON, and push idles the
 * main looper so the app's handling has finished before any assertion. Some tests set up device
 * state first, such as the top task or the installed versionCode, because the app's reaction
 * depends on it.
 */
package com.example.zbclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.example.zbclient.fragment.AboutActivity;
import com.example.zbclient.util.SharedPreferencesUtils;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

/** Push payloads and crash reports. */
public class PushTest extends AppTestBase {

	private final MyApplication app = MyApplication.getInstance();

	/**
	 * Delivers the bytes as if they came from the push service, then idles so any posted work has
	 * run before the caller inspects notifications or dialogs.
	 */
	private void push(String json) {
		PushManager.getInstance().sendPayload(app, json.getBytes());
		idle();
	}

	/**
	 * Ordinary message payload; only bizCode changes between tests, and it selects how the app
	 * handles the message.
	 */
	private static String message(String bizCode) {
		return "{\"msgId\":\"1\",\"showType\":\"1\",\"title\":\"新订单\",\"content\":\"您有一个新订单\",\"bizCode\":\""
				+ bizCode + "\",\"bizId\":\"9\"}";
	}

	/**
	 * Update payload whose new_ver is compared with the installed versionCode; the download URL
	 * points at the local server so the install step can fetch the file.
	 */
	private String upgrade(int newVer) {
		return "{\"remark\":\"修复若干问题\",\"title\":\"发现新版本\",\"url\":\"" + server.baseUrl()
				+ "download/Update/ZBClient_2.0.apk\",\"update\":{\"new_ver\":" + newVer + ",\"be_force\":\"0\"},"
				+ "\"alert\":{\"alertTitle\":\"新版本\",\"alertText\":\"有新版本\",\"alertTicker\":\"新版本\"}}";
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void messageShowsANotificationOnlyWhenLoggedInAndWanted() throws Exception {
		// Before login the message is dropped and no notification is posted.
		push(message("201"));
		assertEquals(0, notifications().size());
		login();
		push(message("201"));
		assertEquals(1, notifications().size());
		assertEquals("新订单", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
		// With new_message set to 0, the third push adds nothing and the count stays at 1.
		SharedPreferencesUtils.setParam(app, "new_message", "0");
		push(message("201"));
		assertEquals(1, notifications().size());
	}

	@Test
	public void singleLoginAsksAndLogsInAgain() throws Exception {
		login();
		String old = app.m_userInfo.token;
		// A screen is built first so one is showing when the 101 message arrives and its dialog
		// appears.
		Robolectric.buildActivity(AboutActivity.class).setup();
		push(message("101"));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.btn_single_login_ok).performClick();
		// Confirming logs in again: the wait ends only when a new, non-empty token has replaced
		// the old one, and MainActivity is then started.
		waitFor(() -> !app.m_userInfo.token.isEmpty() && !old.equals(app.m_userInfo.token));
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void auditResultsSetTheVerifyStatus() throws Exception {
		login();
		// The two audit result codes map to statuses: 502 sets 3 and 501 sets 2.
		push(message("502"));
		assertEquals(3, app.m_userInfo.verifyStatus);
		push(message("501"));
		assertEquals(2, app.m_userInfo.verifyStatus);
	}

	@Test
	public void updatePayloadOffersTheNewVersionAndInstallsIt() throws Exception {
		Activity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The fake task list puts AboutActivity on top, so the update counts as arriving while the
		// app is in front.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = a.getComponentName();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 9;
		// A new_ver of 9, equal to the installed versionCode 9, is not newer, so no dialog
		// appears; 10 is newer and shows one.
		push(upgrade(9));
		assertNull(ShadowDialog.getLatestDialog());

		push(upgrade(10));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("修复若干问题", ((TextView) d.findViewById(R.id.tv_update_msg)).getText().toString());
		d.findViewById(R.id.btn_update_ok).performClick();
		// The install starts only after the download, so each poll takes the next started intent
		// until one has the package-archive type and a path ending in the pushed file name.
		waitFor(() -> {
			Intent i = nextStarted();
			return i != null && "application/vnd.android.package-archive".equals(i.getType())
					&& i.getData().getPath().endsWith("ZBClient_2.0.apk");
		});
	}

	@Test
	public void updatePushedInTheBackgroundIsOfferedWhenItsNotificationOpensTheApp() throws Exception {
		login();
		// Pushed after login with no screen in front, the update becomes a notification whose
		// content intent opens SplashActivity; building that activity must then show the update
		// dialog.
		push(upgrade(2));
		Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
		Robolectric.buildActivity(SplashActivity.class, open).setup();
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("修复若干问题", ((TextView) d.findViewById(R.id.tv_update_msg)).getText().toString());
	}

	@Test
	public void crashReportReachesTheServer() throws Exception {
		Robolectric.buildActivity(AboutActivity.class).setup();
		// The exception is left uncaught on its own thread, so it reaches the default
		// uncaught-exception handler; the report the app sends must contain the exception's
		// message.
		Thread t = new Thread(() -> {
			throw new IllegalStateException("测试崩溃");
		});
		t.start();
		t.join();
		waitFor(() -> server.app.crashLogs.size() == 1);
		assertTrue(server.app.crashLogs.get(0).getString("content").contains("测试崩溃"));
	}
}
