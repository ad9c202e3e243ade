/*
 * Runs the app end to end on Robolectric against a LocalServer, whose base URL replaces
 * Constant.FormalURL and the update URL before any screen opens. Each launch builds
 * SplashActivity, then keeps building whatever activity the current one starts until the main
 * looper stays quiet. The screen last reached is printed, and its decor view is drawn into a PNG
 * under target, one file per launch. The system properties launches and port set the launch count
 * and the server port.
 */
package com.example.zbclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.example.zbclient.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import localserver.LocalServer;

/**
 * The program's start here (Robolectric is its host): starts the local server, launches
 * SplashActivity with the real MyApplication, follows the screens it opens, prints the one
 * reached and saves a screenshot of it to target/screen-N.png; by default it
 * launches twice (a first run, then a later one). Run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		LocalServer server = new LocalServer(Integer.getInteger("port", 0)).start();
		Constant.FormalURL = server.baseUrl();
		Constant.UPDATEURL = Constant.FormalURL + "app/version.htm";
		MyApplication.getInstance().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		for (int run = 1; run <= Integer.getInteger("launches", 2); run++) {
			Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
			// Each pass idles the looper and sleeps 10 ms, so about 3 s must pass with no new
			// activity started; resetting i after a navigation restarts that quiet period.
			for (int i = 0; i < 300; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Intent next = shadowOf(MyApplication.getInstance()).getNextStartedActivity();
				if (next != null) {
					current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
					i = 0;
				}
				Thread.sleep(10);
			}
			System.out.println("launch " + run + ": screen reached: " + current.getClass().getSimpleName());
			View root = current.getWindow().getDecorView();
			// Bitmap.createBitmap rejects a zero width or height, so a view that was never
			// measured still gets a 1x1 bitmap.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/screen-" + run + ".png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		server.stop();
	}
}
