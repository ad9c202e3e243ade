/*
 * Builds the cache, camera and audio directory paths under the app's external files directory.
 * When getExternalFilesDir returns null, the paths are built under internal storage instead. The
 * directories are only named here, never created.
 */
package com.example.zbclient.net;

import com.example.zbclient.MyApplication;

import java.io.File;

/**
 * 应用的缓存、相机和录音目录
 */
public class DirSettings {

	private static String getAppDir() {
		return MyApplication.getInstance().getExternalFilesDir(null) != null
				? MyApplication.getInstance().getExternalFilesDir(null).getPath()
				: MyApplication.getInstance().getFilesDir().getPath();
	}

	public static String getAppCacheDir() {
		return getAppDir() + File.separator + "cache";
	}

	public static String getAppCameraDir() {
		return getAppDir() + File.separator + "camera";
	}

	public static String getAppAudioDir() {
		return getAppDir() + File.separator + "audio";
	}
}
