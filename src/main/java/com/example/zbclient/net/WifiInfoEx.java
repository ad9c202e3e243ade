/*
 * Caches the current Wi-Fi MAC address in a static string. initWifi keeps the previous value,
 * empty at first, when the Wi-Fi service or the connection info is unavailable.
 */
package com.example.zbclient.net;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 记录当前 WIFI 信息
 */
public class WifiInfoEx {

	public static String s_strMacAddress = "";

	public static void initWifi(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null)
			return;
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info != null && info.getMacAddress() != null)
			s_strMacAddress = info.getMacAddress();
	}
}
