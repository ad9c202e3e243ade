/*
 * Tracks whether any network is up: on each broadcast it asks ConnectivityManager for the mobile
 * and Wi-Fi network info, stores the result in the shared isNetConnected flag on the MyApplication
 * instance, and logs it.
 */
package com.example.zbclient.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.example.zbclient.MyApplication;
import com.example.zbclient.util.Logs;

public class NetConnectionReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		// A missing NetworkInfo counts as disconnected, so the flag is false only when neither
		// network is connected.
		if ((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
			MyApplication.getInstance().isNetConnected = false;
			Logs.e("server", "-------网络未连接---------");
		}else {
			MyApplication.getInstance().isNetConnected = true;
			Logs.e("server", "--------网络已经连接--------");
		}
		
		
	}

}
