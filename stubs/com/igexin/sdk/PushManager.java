/*
 * Stand-in for the push SDK (not served by any registry): no push cloud here. initialize() gives
 * this install a client id and hands it to the app's push receiver the way the SDK does, as a
 * broadcast "com.igexin.sdk.action.<package>" with action 10002 and "clientid". A message pushed to
 * this install (by a test, or whoever plays the push cloud) comes in through sendPayload(), which
 * hands it on the same way with action 10001, "payload", "taskid" and "messageid".
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {

	private static final PushManager s_instance = new PushManager();
	private String m_strClientId;
	private int m_nMessageCount;

	public static PushManager getInstance() {
		return s_instance;
	}

	public void initialize(Context context) {
		if (m_strClientId == null)
			m_strClientId = UUID.randomUUID().toString().replace("-", "");
		Intent intent = broadcast(context);
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", m_strClientId);
		context.sendBroadcast(intent);
	}

	public String getClientid(Context context) {
		return m_strClientId;
	}

	/** A transparent message pushed to this install: the receiver gets it as action 10001. */
	public synchronized void sendPayload(Context context, byte[] payload) {
		m_nMessageCount++;
		Intent intent = broadcast(context);
		intent.putExtra("action", 10001);
		intent.putExtra("taskid", "task" + m_nMessageCount);
		intent.putExtra("messageid", UUID.randomUUID().toString().replace("-", ""));
		intent.putExtra("payload", payload);
		context.sendBroadcast(intent);
	}

	private static Intent broadcast(Context context) {
		Intent intent = new Intent("com.igexin.sdk.action." + context.getPackageName());
		intent.setPackage(context.getPackageName());
		return intent;
	}
}
