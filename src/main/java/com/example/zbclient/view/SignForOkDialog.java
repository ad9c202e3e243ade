/*
 * Shows a number and a name given by the caller and offers two choices, change and ok, reported
 * through a SignForOkListener. showDialog saves the context and both strings in static fields and
 * builds a new Dialog into dialog1. returnView then inflates the layout, fills in the two texts
 * and wires the buttons. showDialog finally shows the dialog and resizes it to a share of the
 * screen. Each call overwrites the static values left by the previous one.
 */
package com.example.zbclient.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.example.zbclient.R;

public class SignForOkDialog {

	private static Context mContext;
	private static SignForOkDialog signForOkDialog;
	private static AlertDialog.Builder ad;
	static Dialog dialog1;
	
	private static String mNumber;
	private static String mName;

	// 定义接口
	public interface SignForOkListener {
		void change();//拿改变箱子
		
		void ok();//拿关闭界面
	}

	// 私有化构造方法
	private SignForOkDialog() {

	}

	/**
	 * 显示圆角dialog。
	 * 
	 * @param context
	 *            上下文
	 * @param listener
	 *            监听器
	 * @param number
	 *            编号
	 * @param name
	 *            名称
	 * @return
	 */
	public static SignForOkDialog showDialog(Activity context,
			SignForOkListener listener, String number,String name) {
		// All three must be assigned before returnView, which inflates with mContext and copies
		// mNumber and mName into the view.
		mContext = context;
		mNumber = number;
		mName = name;
		if (signForOkDialog == null) {
			signForOkDialog = new SignForOkDialog();
		}
		dialog1 = new Dialog(context, R.style.dialog);
		dialog1.getLayoutInflater();

		View view =  signForOkDialog.returnView(
					R.layout.dialog_sign_for_ok, listener);

		dialog1.setContentView(view);
		dialog1.show();

		// 获取当前Activity所在的窗体
		WindowManager windowManager = context.getWindowManager();
		// 获取屏幕宽、高用
		Display display = windowManager.getDefaultDisplay();
		// 通过dlg1.getWindow().getAttributes()获取当前对话框的参数值
		WindowManager.LayoutParams lp = dialog1.getWindow().getAttributes();
		// A 1080x1920 screen yields 972 by 768.
		lp.width = (int) (display.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		lp.height = (int) (display.getHeight() * 0.4); // 高度设置为屏幕的0.4
		dialog1.getWindow().setAttributes(lp);

		return signForOkDialog;
	}

	// 动态控件添加事件
	private View returnView(int layoutId, final SignForOkListener listener) {
		View view = View.inflate(mContext, layoutId, null);
		TextView number = (TextView) view.findViewById(R.id.dialog_sign_for_ok_tv_number);
		TextView name = (TextView) view.findViewById(R.id.dialog_sign_for_ok_tv_name);
		Button bt_change = (Button) view
				.findViewById(R.id.dialog_sign_for_ok_bt_change);
		Button bt_ok = (Button) view
				.findViewById(R.id.dialog_sign_for_ok_bt_ok);
		// The texts are copied once, so a later showDialog call changes the statics but not a view
		// already built.
		number.setText(mNumber);
		name.setText(mName);
		// 设置更换按钮响应事件
		bt_change.setOnClickListener(new View.OnClickListener() {
			// These handlers read the static dialog1 when clicked, so they dismiss whichever
			// Dialog was built most recently, not necessarily the one holding this button.
			@Override
			public void onClick(View v) {
				// 监听器接口方法显现
				listener.change();
				// 表示对话框消失
				dialog1.dismiss();
			}
		});
		// 设置确定按钮的响应事件
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 监听器接口方法显现
				listener.ok();
				// 表示对话框消失
				dialog1.dismiss();
			}
		});
		return view;
	}
}
