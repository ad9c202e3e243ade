/*
 * Opens SplashActivity in a new task whenever this receiver runs, without checking the incoming
 * intent's action.
 */
package com.example.zbclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.zbclient.util.Logs;

/**
 * 开机广播接收器
 */
public class BootUpReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent arg1) {
		Logs.i("bootup---","-----");

		Intent i = new Intent(context, SplashActivity.class);
		// Needed because the receiver's Context is not an activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);

	}
}
