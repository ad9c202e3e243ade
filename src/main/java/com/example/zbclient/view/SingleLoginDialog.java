/*
 * Shows one modal notice with an OK button and a close image. OK reports true to the caller's
 * ResultCallback, and both then close the dialog through closeDialog, which also clears isShow.
 * showMyDialog dismisses any earlier dialog held in the static field and builds and shows a new
 * one only when a context is given. It then sizes the window with setDialogWindowAttr.
 */
package com.example.zbclient.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.example.zbclient.MyApplication;
import com.example.zbclient.R;

public class SingleLoginDialog {

	static Dialog dialog;

	public SingleLoginDialog(Context context) {

	}

	public static boolean isShow = false;

	public static void showMyDialog(Context context,
			final ResultCallback callback) {

		if (dialog != null) {
			dialog.dismiss();
		}

		// With a null context the earlier dialog is still dismissed, but nothing new is built and
		// isShow is left unchanged.
		if (context != null) {

			dialog = new Dialog(context, R.style.dialog);
			View view = dialog.getLayoutInflater().inflate(
					R.layout.dialog_single_login, null);
			Button btnOK = (Button) view.findViewById(R.id.btn_single_login_ok);
			ImageView img = (ImageView)view.findViewById(R.id.imageView1);

			btnOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					callback.callback(true);
					// Going through closeDialog, rather than dismissing directly, also resets
					// isShow to false.
					closeDialog();
				}
			});
			
			img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					closeDialog();
				}
			});

			dialog.setContentView(view);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			setDialogWindowAttr(dialog, context);
			isShow = true;
		}
	}

	/**
	 * @function 关闭弹出窗口
	 * 
	 * */
	public static void closeDialog() {
		isShow = false;
		if (null != dialog) {
			dialog.dismiss();
		}
	}

	// ui设置
	public static void setDialogWindowAttr(Dialog dlg, Context ctx) {

		// Throws ClassCastException when ctx is not an Activity; it also records the screen size
		// in MyApplication.
		WindowManager m = ((Activity) ctx).getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		MyApplication.s_nScreenWidth = d.getWidth();
		MyApplication.s_nScreenHeight = d.getHeight();

		// 获取所要添加的dialog界面
		Window window = dlg.getWindow();

		// 首先拿到这个要用的属性
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		// For example, 1080x1920 gives 720 wide and 640 high, centred.
		lp.width = (int) (d.getWidth() / 1.5); // 宽度设置为屏幕宽度的1/1.5
		lp.height = d.getHeight() / 3;

		dlg.getWindow().setAttributes(lp);
	}

	public static abstract class ResultCallback {
		public abstract void callback(boolean isOk);
	}
}
