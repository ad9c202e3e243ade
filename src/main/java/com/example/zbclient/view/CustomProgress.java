package com.example.zbclient.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.view.View;
import android.widget.TextView;

import com.example.zbclient.R;

/**
 * 全局唯一的加载进度框
 */
public class CustomProgress {

	static Dialog dialog;

	/**
	 * @param message 为空时只显示进度圈
	 */
	public static void showDialog(Context context, String message, boolean cancelable,
			OnCancelListener cancelListener) {
		dismissDialog();
		dialog = new Dialog(context, R.style.Custom_Progress);
		dialog.setContentView(R.layout.progress_custom);
		TextView tvMessage = (TextView) dialog.findViewById(R.id.message);
		if (message == null || message.length() == 0) {
			tvMessage.setVisibility(View.GONE);
		} else {
			tvMessage.setText(message);
		}
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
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
