package com.example.zbclient.view;

import java.util.Locale;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.zbclient.R;

/**
 * 版本更新提示框；不带回调时显示下载进度
 */
public class UpdateAppDialog {

	static Dialog dialog;

	public interface ResultCallBack {
		/** @param bUpdate true 为立即更新 */
		void callback(boolean bUpdate);
	}

	/**
	 * callback 不为空时显示“以后再说 / 立即更新”，为空时显示下载进度
	 */
	public static void showDialog(Context context, String title, String msg,
			final ResultCallBack callback) {
		show(context, R.layout.dialog_update_app, title, msg, callback);
		if (callback != null) {
			dialog.findViewById(R.id.btn_update_cancel).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissDialog();
							callback.callback(false);
						}
					});
		}
	}

	/**
	 * 强制更新：只有更新按钮
	 */
	public static void showCnfmDialog(Context context, String title, String msg,
			ResultCallBack callback) {
		show(context, R.layout.dialog_update_app_cnfm, title, msg, callback);
	}

	private static void show(Context context, int layoutId, String title, String msg,
			final ResultCallBack callback) {
		dismissDialog();
		dialog = new Dialog(context, R.style.dialog);
		View view = dialog.getLayoutInflater().inflate(layoutId, null);
		((TextView) view.findViewById(R.id.tv_title)).setText(title);
		if (callback != null) {
			((TextView) view.findViewById(R.id.tv_update_msg)).setText(msg);
			view.findViewById(R.id.layout_update1).setVisibility(View.VISIBLE);
			view.findViewById(R.id.layout_update2).setVisibility(View.GONE);
			view.findViewById(R.id.btn_update_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog();
					callback.callback(true);
				}
			});
		} else {
			view.findViewById(R.id.layout_update1).setVisibility(View.GONE);
			view.findViewById(R.id.layout_update2).setVisibility(View.VISIBLE);
		}
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		if (callback == null) {
			updateProgress(0, 0);
		}
	}

	/** 下载进度，单位字节 */
	public static void updateProgress(int total, int cur) {
		if (dialog == null) {
			return;
		}
		ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.progressBar1);
		if (bar == null) {
			return;
		}
		bar.setMax(total);
		bar.setProgress(cur);
		int percent = total > 0 ? (int) (cur * 100L / total) : 0;
		((TextView) dialog.findViewById(R.id.tv_update1)).setText(percent + "%");
		((TextView) dialog.findViewById(R.id.tv_update2)).setText(String.format(Locale.CHINA,
				"%.2fM/%.2fM", cur / 1048576f, total / 1048576f));
	}

	public static void dismissDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}
}
