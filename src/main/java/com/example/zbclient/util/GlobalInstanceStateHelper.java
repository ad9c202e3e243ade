/*
 * Saves the logged-in user's info and a per-process mark into an activity's state bundle. On
 * restore it copies the info back only when the bundle's mark differs from the current process's,
 * which means the process was killed and started again.
 */
package com.example.zbclient.util;

import java.util.ArrayList;

import android.app.Activity;
import android.os.Bundle;

import com.example.zbclient.MyApplication;

/**
 * 进程被回收后恢复登录用户信息
 */
public class GlobalInstanceStateHelper {

	private static final String KEY_VERSION = "GlobalInstanceStateVersion";
	private static final String KEY_USER_INFO = "GlobalUserInfo";

	public static void saveInstanceState(Bundle outState) {
		MyApplication app = MyApplication.getInstance();
		if (app.m_nSaveInstanceStateVersion == 0) {
			// Marks this process; a bundle carrying another mark comes from a process that died.
			app.m_nSaveInstanceStateVersion = (int) (System.currentTimeMillis() & 0x7fffffff) | 1;
		}
		outState.putInt(KEY_VERSION, app.m_nSaveInstanceStateVersion);
		outState.putStringArrayList(KEY_USER_INFO, app.m_userInfo.getInfoAsStringList());
	}

	public static void restoreInstanceState(Activity activity, Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			return;
		}
		MyApplication app = MyApplication.getInstance();
		int nVersion = savedInstanceState.getInt(KEY_VERSION, 0);
		ArrayList<String> list = savedInstanceState.getStringArrayList(KEY_USER_INFO);
		if (nVersion != 0 && nVersion != app.m_nSaveInstanceStateVersion && list != null) {
			app.m_userInfo.setInfoFromStringList(list);
			// Taking over the bundle's mark makes later restores from bundles of the same save
			// skip the copy.
			app.m_nSaveInstanceStateVersion = nVersion;
		}
	}
}
