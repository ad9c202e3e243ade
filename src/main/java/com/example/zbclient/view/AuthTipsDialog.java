/*
 * Shows a single shared modal dialog with an HTML message and one confirm button that reports true
 * through a callback; the static dialog field means each call dismisses the last one. Once shown,
 * the window is centered and sized from the display, and the display size is also stored in
 * application-wide static fields.
 */
package com.example.zbclient.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.example.zbclient.MyApplication;
import com.example.zbclient.R;

public class AuthTipsDialog {
	public AuthTipsDialog(Context context){
		
	}	
	public static boolean isShow = false;
    static Dialog dialog;

	//带回调方法
	public static void showMyDialog(final Context context,final String strMsg,final ResultCallback callback) {
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new Dialog(context, R.style.dialog);
		LayoutInflater inflater = dialog.getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_auth_tips, null);
		TextView tvMsg=(TextView)layout.findViewById(R.id.tv_auth);
		// The message goes straight to Html.fromHtml with no placeholder replacement.
		tvMsg.setText(Html.fromHtml(strMsg));

	
		//确定按钮
		Button btnOk = (Button) layout.findViewById(R.id.btn_auth_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirm is the only way out: it always passes true, then dismisses, since back
				// key and outside touches are blocked below.
				callback.callback(true);
				dialog.dismiss();
			}
		});
		
		dialog.setContentView(layout);
		dialog.setCancelable(false);// 返回键盘是否有效
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Must come after show() and needs an Activity context, since setDialogWindowAttr casts to
		// Activity.
		setDialogWindowAttr(dialog, context);
		isShow = true;
	}
	
	public static void closeDialog( ) {
		// Only this method resets isShow; the confirm button's dismiss leaves it true.
		isShow = false;
		if( dialog != null )
			dialog.dismiss( );
	}

	public abstract static class ResultCallback{
		public abstract void callback(boolean bResult);
	}
	
	public static void setDialogWindowAttr(Dialog dlg, Context ctx) {
		WindowManager m = ((Activity) ctx).getWindowManager();
		
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
		
		MyApplication.s_nScreenWidth = d.getWidth();
		MyApplication.s_nScreenHeight = d.getHeight();
		
		Window window = dlg.getWindow();
		
		WindowManager.LayoutParams lp = window
				.getAttributes();
		
		lp.gravity = Gravity.CENTER;
		
		lp.width = (int) (d.getWidth() / 1.3); // 宽度为屏幕宽度除以1.3
		lp.height = d.getHeight() / 4; // 高度为屏幕的1/4
		
		dlg.getWindow().setAttributes(lp);
		
	}
}
