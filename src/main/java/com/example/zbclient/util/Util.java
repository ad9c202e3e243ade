/*
 * Shared helpers: toast wording for network, parse and server errors, a confirm dialog, one-shot
 * sound playback, a global double-click guard, the upload badge, and small setters for settings
 * that each live in their own preferences file.
 */
package com.example.zbclient.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

/**
 * 提示信息与本地设置
 */
public class Util {

	/**
	 * Every caller of isFastDoubleClick shares this value, so a click on one button counts against
	 * clicks on all the others.
	 */
	private static long s_lLastClickTime = 0;

	public static void showNetErrorMessage(Context context, int nCode) {
		// The code is added to the message so the cause stays visible, e.g. code 3 ends the text
		// with （3）.
		CommandTools.showToast(context, "网络连接失败，请检查网络设置（" + nCode + "）");
	}

	public static void showJsonParseErrorMessage(Context context) {
		CommandTools.showToast(context, "数据解析错误");
	}

	public static void showServerReturnErrorMessage(Context context, int nRes, String strMsg) {
		CommandTools.showToast(context, "服务器返回错误（" + nRes + "）：" + strMsg);
	}

	/**
	 * 提示框，bShowCancel 为 true 时同时显示取消按钮
	 */
	public static void showConfirmDialog(Context context, String strTitle, String strMsg,
			CommandTools.OkAndCancelListener listener, boolean bShowCancel) {
		// The argument order differs from showConfirm: bShowCancel comes before the listener
		// there.
		CommandTools.showConfirm(context, strTitle, strMsg, bShowCancel, listener);
	}

	/** 播放 raw 目录下的声音 */
	public static void playMusic(Context context, int nRawId) {
		// create returns null when the sound cannot be prepared, and playback is then skipped.
		MediaPlayer player = MediaPlayer.create(context, nRawId);
		if (player == null) {
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Releasing on completion frees the player, since no reference to it is kept.
				mp.release();
			}
		});
		player.start();
	}

	/** 1 秒内的重复点击返回 true */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - s_lLastClickTime;
		// Example: last recorded click at 10,000 ms and a tap at 10,600 give 600, so the result is
		// true. The recorded time stays the same, so a tap at 11,100 gives 1,100 and passes. The
		// first call passes because the start value is 0.
		if (0 < timeD && timeD < 1000) {
			return true;
		}
		s_lLastClickTime = time;
		return false;
	}

	/** 上传按钮上的待上传条数 */
	public static void setUploadCount(TextView textView, int nCount) {
		// A count of zero or less hides the badge.
		if (nCount > 0) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(String.valueOf(nCount));
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	/** 自动上传条数 */
	public static void saveData(Context context, int nData) {
		// Each setter writes its own preferences file and commits synchronously.
		context.getSharedPreferences("SetData", Context.MODE_PRIVATE).edit().putInt("data", nData)
				.commit();
	}

	/** 定时上传间隔（分钟） */
	public static void saveTime(Context context, int nTime) {
		context.getSharedPreferences("SetTime", Context.MODE_PRIVATE).edit().putInt("time", nTime)
				.commit();
	}

	/** 选中的短信模板：content 存模板名 */
	public static void saveTemplate(Context context, String strName, String strId) {
		context.getSharedPreferences("TemplateContent", Context.MODE_PRIVATE).edit()
				.putString("content", strName).putString("templateId", strId).commit();
	}

	public static void removeTemplate(Context context) {
		// Removes both keys that saveTemplate writes, so no template id is left behind.
		context.getSharedPreferences("TemplateContent", Context.MODE_PRIVATE).edit()
				.remove("content").remove("templateId").commit();
	}

	/** 选中的快递公司 */
	public static void saveExpress(Context context, String strName, String strUrl,
			String strCode, String strId, String strGCode) {
		context.getSharedPreferences("Express", Context.MODE_PRIVATE).edit()
				.putString("express_name", strName).putString("express_url", strUrl)
				.putString("express_code", strCode).putString("express_id", strId)
				.putString("express_gcode", strGCode).commit();
	}

	/** 是否已选择快递公司 */
	public static void saveExpressType(Context context, boolean bType) {
		context.getSharedPreferences("Express", Context.MODE_PRIVATE).edit()
				.putBoolean("express_type", bType).commit();
	}

	public static boolean isExpressType(Context context) {
		// Stays false until saveExpressType has stored true.
		return context.getSharedPreferences("Express", Context.MODE_PRIVATE).getBoolean(
				"express_type", false);
	}

	public static void saveLockBillCode(Context context, boolean bLock) {
		context.getSharedPreferences("EditSms", Context.MODE_PRIVATE).edit()
				.putBoolean("billcode", bLock).commit();
	}

	public static void saveLockLocation(Context context, boolean bLock) {
		context.getSharedPreferences("EditSms", Context.MODE_PRIVATE).edit()
				.putBoolean("location", bLock).commit();
	}

	/** 上一次的货位号 */
	public static void saveLocation(Context context, String strLocation) {
		context.getSharedPreferences("Location", Context.MODE_PRIVATE).edit()
				.putString("location", strLocation).commit();
	}

	/** 拍照签收时待上传的照片 */
	public static void saveFilePath(Context context, String strFilePath, String strWaybillNo,
			String strExpressCompanyId, String strFileName) {
		SharedPreferences.Editor editor = context.getSharedPreferences("FilePath",
				Context.MODE_PRIVATE).edit();
		editor.putString("filePath", strFilePath);
		editor.putString("waybillNo", strWaybillNo);
		editor.putString("expressCompanyId", strExpressCompanyId);
		editor.putString("fileName", strFileName);
		editor.commit();
	}
}
