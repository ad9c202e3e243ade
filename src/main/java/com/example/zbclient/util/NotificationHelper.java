/*
 * Posts a notification for a push message; tapping it opens the splash screen. It reads the on/off
 * setting first, builds the tap intent and the notification, then posts each one under a new id.
 */
package com.example.zbclient.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.example.zbclient.R;
import com.example.zbclient.SplashActivity;

/**
 * 推送消息的通知栏提示（设置里的“推送消息”开关 new_message 为 "0" 时不提示）
 */
public class NotificationHelper {

	private static int s_nNotifyId = 0;

	public static void addNewOrderNotify(Context context, String title, String content) {
		// The default "1" keeps notifications on until the setting is explicitly "0".
		if ("0".equals(SharedPreferencesUtils.getParam(context, "new_message", "1"))) {
			return;
		}
		Intent intent = new Intent(context, SplashActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
		// PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context).setContentTitle(title)
				.setContentText(content).setTicker(title).setSmallIcon(R.drawable.app_logo)
				.setContentIntent(contentIntent).setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL).build();
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Pre-incrementing gives ids 1, 2, 3 and so on, so a new message adds a notification
		// instead of replacing the last one.
		nm.notify(++s_nNotifyId, notification);
	}
}
