/*
 * Shows one modal register-confirmation dialog at a time, kept in a static field. showMyDialog
 * dismisses any earlier dialog, then inflates the layout and wires its OK button and close image.
 * It then shows the dialog and sizes its window through setDialogWindowAttr. OK reports true to
 * the caller's ResultCallback before dismissing, while the close image only dismisses. isShow is
 * set once the dialog is showing and cleared by closeDialog.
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

/**
 * 注册确定弹出框
 */
public class RegisterSureDialog {
	
	static Dialog dialog;

	public RegisterSureDialog(Context context) {

	}

	public static boolean isShow = false;

	public static void showMyDialog(Context context,
			final ResultCallback callback) {
		// Only one instance lives in the static field, so a second call replaces the first instead
		// of stacking dialogs.
		if (dialog != null) {
			dialog.dismiss();
		}
		 
		dialog = new Dialog(context, R.style.dialog);
		View view = dialog.getLayoutInflater().inflate(
				R.layout.dialog_register_sure, null);
		Button btnOK = (Button) view.findViewById(R.id.btn_registe_ok);
		ImageView imgClose = (ImageView)view.findViewById(R.id.imageView1);
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				callback.callback(true);
				dialog.dismiss();
			}
		});
		imgClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(view);
		// With both flags off, neither the back key nor a tap outside closes it; only the OK
		// button, the close image or closeDialog do.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		setDialogWindowAttr(dialog, context);
		isShow = true;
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

		// The cast throws ClassCastException if ctx is not an Activity; the screen size is also
		// stored in MyApplication's static fields as a side effect.
		WindowManager m = ((Activity) ctx).getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		MyApplication.s_nScreenWidth = d.getWidth();
		MyApplication.s_nScreenHeight = d.getHeight();

		// 获取所要添加的dialog界面
		Window window = dlg.getWindow();

		// 首先拿到这个要用的属性
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		// For a 1080x1920 screen this gives 1080 / 1.3 = 830 wide (truncated) and 1920 / 4 = 480
		// high, centred.
		lp.width = (int) (d.getWidth() / 1.3); // 宽度设置为屏幕宽度的1/1.3
		lp.height = d.getHeight() / 4;

		dlg.getWindow().setAttributes(lp);
	}

	public static abstract class ResultCallback {
		public abstract void callback(boolean isOk);
	}
}
