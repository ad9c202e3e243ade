/*
 * Saves and reads one WeChat account's openid, unionid, nickname and access token in the private
 * SharedPreferences file "WXXX". Each getter returns "" when its key was never saved.
 */
package com.example.zbclient.util;

import android.content.Context;
import android.content.SharedPreferences;

public class WeiXinUtils {

	public WeiXinUtils() {
	}

	/**
	 * Writes all three identity keys in one commit, replacing earlier values but leaving the
	 * stored access token untouched.
	 */
	public static void saveWeiXin(Context openContext, String openid, String unionid, String nickname) {
		SharedPreferences shp = openContext.getSharedPreferences("WXXX",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shp.edit();
		editor.putString("WX_openid", openid);
		editor.putString("WX_unionid", unionid);
		editor.putString("WX_nickname", nickname);
		editor.commit();
	}
	/**
	 * Stored apart from the identity values, so it can be refreshed on its own.
	 */
	public static void saveAccess_token(Context openContext, String access_token) {
		SharedPreferences shp = openContext.getSharedPreferences("WXXX",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shp.edit();
		editor.putString("WX_access_token", access_token);
		editor.commit();
	}
	public static String getOpenid(Context openContext) {
		SharedPreferences shp = openContext.getSharedPreferences("WXXX",
				Context.MODE_PRIVATE);
		// Every reader reopens the same preferences file, so values saved by the methods above are
		// visible here.
		return shp.getString("WX_openid", "");
	}
	public static String getUnionid(Context openContext) {
		SharedPreferences shp = openContext.getSharedPreferences("WXXX",
				Context.MODE_PRIVATE);
		return shp.getString("WX_unionid", "");
	}
	public static String getNickname(Context openContext) {
		SharedPreferences shp = openContext.getSharedPreferences("WXXX",
				Context.MODE_PRIVATE);
		return shp.getString("WX_nickname", "");
	}
	public static String getAccessToken(Context openContext) {
		SharedPreferences shp = openContext.getSharedPreferences("WXXX",
				Context.MODE_PRIVATE);
		return shp.getString("WX_access_token", "");
	}
}
