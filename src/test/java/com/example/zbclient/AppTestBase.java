/*
 * Base of the app tests. Before each test it starts a fresh LocalServer on a free port, rewrites
 * the app's static URL constants to point at it, and pumps the main looper so the app sees
 * connectivity. Network answers are produced on other threads and posted back to the main looper.
 * The helpers therefore wait by idling that looper in a loop, and each test can rely on a
 * logged-in state through login().
 */
package com.example.zbclient;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.example.zbclient.util.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/** Starts the local server on a free loopback port and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected LocalServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free loopback port, so tests never clash over a fixed
		// one.
		server = new LocalServer(0).start();
		// The constants are static and survive between tests, so every test rewrites them. The
		// derived URLs are rebuilt from the new base so all of them hit this server.
		Constant.FormalURL = server.baseUrl();
		Constant.UPDATEURL = Constant.FormalURL + "app/version.htm";
		Constant.EXPRESS_URL = Constant.FormalURL + "logo/";
		Constant.FastFreighTtailAfterURL = Constant.FormalURL + "track/query.htm";
		// as the system does when the receiver registers
		MyApplication.getInstance().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		// Idling delivers the broadcast to the app's receiver before the test goes on.
		idle();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (network answers arrive on other threads). */
	protected void waitFor(BooleanSupplier condition) {
		// There is a 20-second deadline; after it the test fails with "timed out" instead of
		// hanging.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idling before each check lets callbacks posted from network threads run, so the
			// condition can see their effects.
			idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				// The short sleep gives network threads time to answer without spinning the CPU.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets the answers still on their way arrive. */
	protected static void idleFor(long millis) {
		// This waits a fixed time with no condition. It is for checks that something did not
		// happen, such as an answer that must be dropped.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static void idle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// idle only runs tasks that are already due on the main looper.
		looper.idle();
	}

	/** Logs in as the server's demo account through the login screen; the user is then in m_userInfo. */
	protected void login() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.user_name)).setText("13800000000");
		((EditText) activity.findViewById(R.id.user_pwd)).setText("123456");
		activity.findViewById(R.id.login_btn).performClick();
		// An empty token means the login answer has not been handled yet.
		waitFor(() -> !MyApplication.getInstance().m_userInfo.token.isEmpty());
		// Draining the activities started during login leaves nextStarted to report only what the
		// test itself causes.
		while (nextStarted() != null)
			;
	}

	/** The activity the app asked to start last, or null. */
	protected static Intent nextStarted() {
		// Each call removes the intent it returns, so repeated calls walk through the started
		// activities in turn.
		return shadowOf(MyApplication.getInstance()).getNextStartedActivity();
	}
}
