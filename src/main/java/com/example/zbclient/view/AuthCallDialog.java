/*
 * Shows a single shared modal dialog with an HTML message and a confirm button that reports true
 * through a callback. The dialog lives in a static field, so each new call dismisses the previous
 * one and closeDialog can close it from anywhere. After show(), setDialogWindowAttr centers the
 * window, sizes it from the display and copies the display size into application-wide static
 * fields.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.example.zbclient.MyApplication;
import com.example.zbclient.R;

public class AuthCallDialog {
	public AuthCallDialog(Context context){
		
	}	
	/**
	 * Set true by showMyDialog and back to false only by closeDialog; the two buttons dismiss
	 * without touching it.
	 */
	public static boolean isShow = false;
    static Dialog dialog;

	//带回调方法
	public static void showMyDialog(final Context context,final String strMsg,final ResultCallback callback) {
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new Dialog(context, R.style.dialog);
		LayoutInflater inflater = dialog.getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_call_phone, null);
		TextView tv = (TextView) layout.findViewById(R.id.tv_firstLogin);

		//将{0}替换为用户的短信条数
		if (strMsg.contains("{0}")){
			// String.replace swaps every "{0}" before the HTML is parsed, e.g. a count of 12 turns
			// "left {0}" into "left 12".
			String str = strMsg.replace("{0}", "" + MyApplication.getInstance().m_userInfo.m_userSmsCount);
			tv.setText(Html.fromHtml(str));
		}
		else {
			tv.setText(Html.fromHtml(strMsg));
		}
		//关闭窗口按钮
		ImageView img=(ImageView)layout.findViewById(R.id.imageView_call_phone);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The close icon only dismisses; the callback is not told.
				dialog.dismiss();
			}
		});
		
		//确定拨打电话按钮
		Button btnOk = (Button) layout.findViewById(R.id.btn_call_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The callback always gets true, and it runs before the dismiss.
				callback.callback(true);
				dialog.dismiss();
			}
		});
		
		dialog.setContentView(layout);
		// Back key and outside touches are both blocked, so only the two buttons close it.
		dialog.setCancelable(false);// 返回键盘是否有效
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		setDialogWindowAttr(dialog, context);
		isShow = true;
	}
	
	public static void closeDialog( ) {
		isShow = false;
		if( dialog != null )
			dialog.dismiss( );
	}

	public abstract static class ResultCallback{
		public abstract void callback(boolean bResult);
	}
	
	/**
	 * ctx is cast to Activity, so any other Context throws ClassCastException here.
	 */
	public static void setDialogWindowAttr(Dialog dlg, Context ctx) {
		WindowManager m = ((Activity) ctx).getWindowManager();
		
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
		
		MyApplication.s_nScreenWidth = d.getWidth();
		MyApplication.s_nScreenHeight = d.getHeight();
		
		Window window = dlg.getWindow();
		
		WindowManager.LayoutParams lp = window
				.getAttributes();
		
		lp.gravity = Gravity.CENTER;
		
		// For a 1080x1920 display: width 1080/1.3 = 830.7, cast to 830; height 1920/4 = 480.
		lp.width = (int) (d.getWidth() / 1.3); // 宽度为屏幕宽度除以1.3
		lp.height = d.getHeight() / 4; // 高度为屏幕的1/4
		
		dlg.getWindow().setAttributes(lp);
		
	}
}
