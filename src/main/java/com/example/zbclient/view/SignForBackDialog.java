/*
 * Asks, after a batch of parcels has been signed, whether to close the screen, and passes the
 * answer to a SignForBackListener. showDialog stores the context and count in static fields and
 * builds a new Dialog into dialog1. returnView then inflates the layout, puts the count into the
 * message and wires both buttons. Finally showDialog shows the dialog and sizes its window to a
 * share of the screen. All state is static, and the returned singleton holds none of its own.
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

public class SignForBackDialog {

	private static Context mContext;
	private static SignForBackDialog signForBackDialog;
	private static AlertDialog.Builder ad;
	static Dialog dialog1;
	
	private static int mNumber;

	// 定义接口
	public interface SignForBackListener {
		void change();//拿改变箱子
		
		void close();//拿关闭界面
	}

	// 私有化构造方法
	private SignForBackDialog() {

	}

	/**
	 * 显示圆角dialog。
	 * 
	 * @param context
	 *            上下文
	 * @param listener
	 *            监听器
	 * @param number
	 *            已签收的包裹数
	 * @return
	 */
	public static SignForBackDialog showDialog(Activity context,
			SignForBackListener listener, int number) {
		// mContext and mNumber must be set before returnView runs, because it inflates with
		// mContext and writes mNumber into the message.
		mContext = context;
		mNumber = number;
		if (signForBackDialog == null) {
			signForBackDialog = new SignForBackDialog();
		}
		// A new Dialog is built on every call, and both button handlers dismiss the one built with
		// them, not a newer one in dialog1.
		dialog1 = new Dialog(context, R.style.dialog);
		dialog1.getLayoutInflater();

		View view =  signForBackDialog.returnView(
					R.layout.dialog_sign_for_back, listener);

		dialog1.setContentView(view);
		dialog1.show();

		// 获取当前Activity所在的窗体
		WindowManager windowManager = context.getWindowManager();
		// 获取屏幕宽、高用
		Display display = windowManager.getDefaultDisplay();
		// 通过dlg1.getWindow().getAttributes()获取当前对话框的参数值
		WindowManager.LayoutParams lp = dialog1.getWindow().getAttributes();
		// For a 1080x1920 screen: 1080 * 0.9 = 972 wide and 1920 * 0.4 = 768 high, applied after
		// show().
		lp.width = (int) (display.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		lp.height = (int) (display.getHeight() * 0.4); // 高度设置为屏幕的0.4
		dialog1.getWindow().setAttributes(lp);

		return signForBackDialog;
	}

	// 动态控件添加事件
	private View returnView(int layoutId, final SignForBackListener listener) {
		final Dialog dialog = dialog1;
		View view = View.inflate(mContext, layoutId, null);
		TextView text = (TextView) view.findViewById(R.id.dialog_sign_for_back_tv_text);
		Button bt_cancel = (Button) view
				.findViewById(R.id.dialog_sign_for_back_bt_cancel);
		Button bt_close = (Button) view
				.findViewById(R.id.dialog_sign_for_back_bt_close);
		// With mNumber 3 the message reads "本次已成功签收3个包裹，…"; the count is fixed into the text when
		// the view is built.
		text.setText("本次已成功签收"+mNumber+"个包裹，已经上传到服务器，关闭此界面，将会清掉列表数据，需要关闭吗？");
		// 设置取消按钮响应事件
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 监听器接口方法显现
				listener.change();
				// 表示对话框消失
				dialog.dismiss();
			}
		});
		// 设置关闭的响应事件
		bt_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 监听器接口方法显现
				listener.close();
				// 表示对话框消失
				dialog.dismiss();
			}
		});
		return view;
	}
}
