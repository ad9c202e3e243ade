/*
 * Stand-in for the push SDK (not served by any registry): no push cloud here. initialize() gives
 * this install a client id and hands it to the app's push receiver the way the SDK does, as a
 * broadcast "com.igexin.sdk.action.<package>" with action 10002 and "clientid".
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {

	private static final PushManager s_instance = new PushManager();
	private String m_strClientId;

	public static PushManager getInstance() {
		return s_instance;
	}

	public void initialize(Context context) {
		if (m_strClientId == null)
			m_strClientId = UUID.randomUUID().toString().replace("-", "");
		Intent intent = new Intent("com.igexin.sdk.action." + context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", m_strClientId);
		context.sendBroadcast(intent);
	}

	public String getClientid(Context context) {
		return m_strClientId;
	}
}
