/*
 * Installs a downloaded package by handing its path, as a File, to LoginActivity.install.
 */
package com.example.zbclient.util;

import android.content.Context;

import com.example.zbclient.LoginActivity;

import java.io.File;

/**
 * 安装下载好的安装包
 */
public class PackageUtils {

	public static void install(Context context, String path) {
		LoginActivity.install(new File(path), context);
	}
}
