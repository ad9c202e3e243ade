/*
 * Holds process-wide settings: the server root and the addresses built from it, plus the photo
 * choice and the bitmaps passed between the real-name verification screens.
 */
package com.example.zbclient.util;

import android.graphics.Bitmap;

/**
 * 常量：服务器地址等。服务器地址由系统属性 zbclient.server 设定，默认指向本机的本地服务器
 */
public class Constant {

	/** 服务器根地址（以 / 结尾） */
	public static String FormalURL = System.getProperty("zbclient.server", "http://127.0.0.1:8080/");

	/** 版本检查地址 */
	public static String UPDATEURL = FormalURL + "app/version.htm";

	/** 快递公司图标地址前缀 */
	public static String EXPRESS_URL = FormalURL + "logo/";

	/** 快件跟踪地址 */
	public static String FastFreighTtailAfterURL = FormalURL + "track/query.htm";

	/** 实名认证当前选择的照片：0 本人照片，1 身份证照片，2 其他 */
	public static int PHOTO_INDEX = 0;

	public static Bitmap mSelfPhoto;
	public static Bitmap mFrontPhoto;
}
