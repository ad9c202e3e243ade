/*
 * Passes an installer download to MyApplication.download, which reports progress through the
 * handler.
 */
package com.example.zbclient.util;

import android.content.Context;
import android.os.Handler;

import com.example.zbclient.MyApplication;

/**
 * 下载安装包，进度通过 handler 通知（what 1 开始，what 0x11 进度）
 */
public class HttpUtils {

	public static void download(Context context, String url, Handler handler) {
		MyApplication.download(context, url, handler);
	}
}
