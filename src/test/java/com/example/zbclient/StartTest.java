/*
 * Exercises the launch path on Robolectric with the test base's local server. It covers what
 * SplashActivity starts on first and later runs, the update dialog and download, the guide
 * buttons, network-state tracking, request encoding, the boot and scanner broadcasts, the database
 * upgrade and the courier list fetched at launch. Most tests drive an activity, poll with waitFor
 * until a started intent, dialog, toast or stored row appears, and then assert on it.
 */
package com.example.zbclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.zbclient.dao.ExpressDao;
import com.example.zbclient.db.DBHelper;
import com.example.zbclient.register.RegisterActivity;
import com.example.zbclient.util.RequestUtil;
import com.example.zbclient.util.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

/** The start path and the background parts it sets up. */
public class StartTest extends AppTestBase {

	/**
	 * Builds SplashActivity and returns the first activity it starts; the lambda keeps each polled
	 * intent in next[0], so the one that ended the wait is returned rather than polled again.
	 */
	private Intent launch() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		return next[0];
	}

	@Test
	public void firstRunOpensGuideThenLaterRunsLogIn() {
		// State carries across launches: the first launch goes to GuideActivity and the second to
		// LoginActivity. Once a login name and password are saved, the third goes straight to
		// MainActivity with the user's phone filled in.
		assertEquals(GuideActivity.class.getName(), launch().getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
		SharedPreferencesUtils.setParam(MyApplication.getInstance(), "login_name", "13800000000");
		SharedPreferencesUtils.setParam(MyApplication.getInstance(), "login_psd", "123456");
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
		assertEquals("13800000000", MyApplication.getInstance().m_userInfo.m_strUserPhone);
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() {
		// A server version code of 2 makes the update check offer an update; the wait is for the
		// update dialog, recognised by its cancel button.
		server.app.versionCode = 2;
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_cancel) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_update_ok).performClick();
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		assertEquals(Intent.ACTION_VIEW, next[0].getAction());
		assertEquals("application/vnd.android.package-archive", next[0].getType());
		// The installer intent's data path is the downloaded file, so matching its length with the
		// served apk's length checks that the whole download arrived.
		File apk = new File(next[0].getData().getPath());
		assertEquals(server.app.apk.length, apk.length());
	}

	@Test
	public void declinedUpdateGoesOnToLogin() {
		server.app.versionCode = 2;
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_cancel) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_cancel).performClick();
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
	}

	@Test
	public void guideLeadsToLoginOrRegistration() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		guide.findViewById(R.id.button_register).performClick();
		assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
		guide.findViewById(R.id.button_login).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void offlineCallsAreRefused() {
		ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both mobile and wifi are marked disconnected, and the CONNECTIVITY_CHANGE broadcast is
		// what makes the app re-read them into isNetConnected.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI })
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		MyApplication.getInstance().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		idle();
		assertFalse(MyApplication.getInstance().isNetConnected);
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((android.widget.EditText) register.findViewById(R.id.edt_phone_register)).setText("13912345678");
		register.findViewById(R.id.btn_number_register).performClick();
		idle();
		// While offline, the register button only shows the network error toast, and no SMS code
		// request reaches the server.
		assertEquals("网络异常，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertTrue(server.sms.sent.isEmpty());

		// a wifi-only device: no mobile network info at all
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// With mobile info null and wifi connected, the app must count itself online, so a missing
		// mobile entry does not make it offline.
		MyApplication.getInstance().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		idle();
		assertTrue(MyApplication.getInstance().isNetConnected);
	}

	@Test
	public void requestDataInTheUrlReachesTheServerWhole() throws Exception {
		// The echo route parses the data query parameter back into JSON and returns it, so a name
		// holding &, quotes, a space and Chinese comes back intact only if the client encodes it.
		server.route("echo.htm", req -> LocalServer.ok(new JSONObject(req.query.get("data"))));
		String[] name = new String[1];
		RequestUtil.getRequestDataByGet(null, "", false, "echo.htm?", new JSONObject().put("name", "A&B \"C\" 快递"),
				new RequestUtil.RequestCallback() {
					@Override
					public void callback(String code, String remark, JSONObject object) {
						// On failure the remark is stored instead, so the wait still ends and the
						// failed assertion shows the server's message.
						name[0] = object == null ? remark : object.optJSONObject("data").optString("name");
					}
				});
		waitFor(() -> name[0] != null);
		assertEquals("A&B \"C\" 快递", name[0]);
	}

	@Test
	public void bootStartsTheApp() {
		// The app's own receiver answers BOOT_COMPLETED by starting SplashActivity.
		MyApplication.getInstance().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void pdaScanPassesOnlyValidBillCodes() {
		List<String> codes = new ArrayList<String>();
		MyApplication.scanHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				codes.add((String) msg.obj);
			}
		};
		// The padded code passes with its spaces trimmed, and the code with lowercase letters and
		// '#' is dropped, so the handler sees exactly one message.
		for (String code : new String[] { " YT1234567890 ", "ab#12" }) {
			Intent scan = new Intent("com.android.scanservice.scancontext");
			scan.putExtra("Scan_context", code);
			MyApplication.getInstance().sendBroadcast(scan);
			idle();
		}
		assertEquals(1, codes.size());
		assertEquals("YT1234567890", codes.get(0));
	}

	@Test
	public void anOlderDatabaseKeepsItsCouriersAndGainsTheMissingTables() {
		MyApplication app = MyApplication.getInstance();
		app.deleteDatabase(DBHelper.DATABASE_NAME);
		// Builds a database by hand with only an EXPRESS table and one courier row, one version
		// below DBHelper.DATABASE_VERSION, so constructing DBHelper runs the upgrade path.
		SQLiteDatabase old = app.openOrCreateDatabase(DBHelper.DATABASE_NAME, 0, null);
		old.execSQL("create table EXPRESS (express_id, express_name, express_code, express_use, express_url)");
		old.execSQL("insert into EXPRESS values ('5', '顺丰速运', 'SF', '1', 'sf.png')");
		old.setVersion(DBHelper.DATABASE_VERSION - 1);
		old.close();
		new DBHelper(app);
		// The upgrade must keep the existing row and add SIGN and SITE_TEMPLATE; the table check
		// reads the static DBHelper.SQLiteDBHelper after the constructor above has run.
		assertEquals("顺丰速运", new ExpressDao().selectDataById("5").getName());
		Cursor tables = DBHelper.SQLiteDBHelper.getReadableDatabase()
				.rawQuery("select name from sqlite_master where name in ('SIGN', 'SITE_TEMPLATE')", null);
		assertEquals(2, tables.getCount());
		tables.close();
	}

	@Test
	public void courierListIsFetchedAtLaunch() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		ExpressDao dao = new ExpressDao();
		// The launch fetches couriers from the server: id 8 arrives, id 9 does not, and a max time
		// is stored.
		waitFor(() -> dao.selectDataById("8") != null);
		assertEquals("天天快递", dao.selectDataById("8").getName());
		assertNull(dao.selectDataById("9"));
		assertNotNull(dao.getMaxTime());
		// a courier already there is not added twice
		assertFalse(dao.addDataList("EXPRESS", dao.selectDataById("8")));
		// After the refused duplicate, the list still holds 8 couriers.
		assertEquals(8, dao.selectDataList(0).size());
	}
}
