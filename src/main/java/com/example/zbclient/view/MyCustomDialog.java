/*
 * A title-less dialog showing the dialog layout with a voice icon. onCreate installs a Handler on
 * each of four activities, and each handler sets the icon's image from the int under "id" in a
 * message's data. Because the icon view is static, messages change the icon of whichever dialog
 * ran onCreate last.
 */
package com.example.zbclient.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ImageView;

import com.example.zbclient.EditSmsActivity;
import com.example.zbclient.FailActivity;
import com.example.zbclient.R;
import com.example.zbclient.SuccessActivity;
import com.example.zbclient.SumsActivity;

public class MyCustomDialog extends Dialog implements DialogInterface.OnDismissListener {
	private String name;
	/**
	 * Static so the activity handlers can reach it; each onCreate overwrites it.
	 */
	public static ImageView voiceItem;
	private OnCustomDialogListener customDialogListener;
	
	public MyCustomDialog(Context context, String name,
                          OnCustomDialogListener customDialogListener) {
		super(context);
		this.name = name;
		this.customDialogListener = customDialogListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog);
		// 设置标题
		setTitle(name);
		voiceItem = (ImageView) findViewById(R.id.voice_item);
		// Replaces whatever handler the activity held; the no-argument Handler binds to the Looper
		// of the thread running onCreate.
		EditSmsActivity.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Bundle.getInt returns 0 when "id" is missing, and that 0 is then passed on as
				// the resource id.
				int id = msg.getData().getInt("id");
				MyCustomDialog.voiceItem.setImageResource(id);
				super.handleMessage(msg);
			}
		};
		SumsActivity.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int id = msg.getData().getInt("id");
				MyCustomDialog.voiceItem.setImageResource(id);
				super.handleMessage(msg);
			}
		};
		SuccessActivity.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int id = msg.getData().getInt("id");
				MyCustomDialog.voiceItem.setImageResource(id);
				super.handleMessage(msg);
			}
		};
		FailActivity.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int id = msg.getData().getInt("id");
				MyCustomDialog.voiceItem.setImageResource(id);
				super.handleMessage(msg);
			}
		};
	}

	public interface OnCustomDialogListener {
		public void back(String data);
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		
	}

}
