/*
 * Previews an SMS template in a dialog that the back key, an outside touch or a tap on the layout
 * can close. Newlines are stripped, then up to three placeholder labels are swapped for fixed
 * sample values in color. The dialog, message and text field are static, so each call dismisses
 * the previous dialog and initSpannable works on the fields showMyDialog just set.
 */
package com.example.zbclient.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.example.zbclient.R;

public class MsgTemplatePreviewDialog {
	public MsgTemplatePreviewDialog(Context context){
		
	}	
	public static boolean isShow = false;
    static Dialog dialog;
    private static String strMessage;
    private static EditText edtMsg;
	public static void showMyDialog(final Context context,final String strMsg) {
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new Dialog(context, R.style.dialog);
		LayoutInflater inflater = dialog.getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_msg, null);
		LinearLayout llayout = (LinearLayout)layout.findViewById(R.id.layout_dialog_msg);
		llayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		strMessage = strMsg;

		// replaceAll treats its first argument as a regex; here it matches the newline character,
		// so every line break goes and the indices in initSpannable refer to this one-line text.
		strMessage=strMessage.replaceAll("\n", "");




		edtMsg = (EditText)layout.findViewById(R.id.msg_info);
		edtMsg.setText(strMessage);
		
		initSpannable( );

		edtMsg.setMovementMethod(ScrollingMovementMethod.getInstance());
		dialog.setContentView(layout);
		dialog.setCancelable(true);// 返回键盘是否有效
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		isShow = true;
	}
	
	// 将模板中的标签替换为带颜色的示例内容；前两个替换与标签等长，后续位置不受影响
	private static void initSpannable( ) {
		// Label and sample lengths: this label is 15 characters and the bill-code sample 15; the
		// stack label and its sample are 5 each; the brand label is 6 and its sample 5.
		final String smsBillCodeLabel = "<运单号>6789012345";
		final String smsBillCode = "SDA123456789652";
		SpannableString spanBillcode = new SpannableString( smsBillCode );			
		spanBillcode.setSpan(new ForegroundColorSpan(Color.GREEN), 0, spanBillcode.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		
		final String smsStackLabel = "<货位号>";
		final String smsStack = "A1305";
		SpannableString spanStack = new SpannableString(smsStack);
		spanStack.setSpan(new ForegroundColorSpan(Color.RED), 0, spanStack.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		final String smsFlagLabel = "<快递品牌>";
		final String smsFlag = "<爱学派>";
		SpannableString spanFlag = new SpannableString(smsFlag);
		spanFlag.setSpan(new ForegroundColorSpan(Color.GREEN), 0, spanFlag.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		

		// Reset to plain text; each position below is looked up in strMessage, not in the edited
		// buffer.
		edtMsg.setText( strMessage );
		int startPosition;
		Editable eb;
		
		if( strMessage.contains(smsBillCodeLabel) ) {
			// indexOf finds the first occurrence only, so a repeated label is replaced once.
			startPosition = strMessage.indexOf(smsBillCodeLabel);
			eb = edtMsg.getEditableText( );
			// Delete then insert at the same start puts the colored span exactly where the label
			// stood.
			eb.delete(startPosition, startPosition + smsBillCodeLabel.length( )); 
			eb.insert(startPosition, spanBillcode);
		}
		
		if( strMessage.contains(smsStackLabel) ) {
			startPosition = strMessage.indexOf(smsStackLabel);
			eb = edtMsg.getEditableText( );
			eb.delete(startPosition, startPosition + smsStackLabel.length( )); 
			eb.insert(startPosition, spanStack);
		}
		
		if( strMessage.contains(smsFlagLabel) ){
			startPosition = strMessage.indexOf(smsFlagLabel);
			eb = edtMsg.getEditableText();
			eb.delete(startPosition, startPosition + smsFlagLabel.length());
			eb.insert(startPosition, spanFlag);
		}
		
		edtMsg.invalidate( );
	}
	
	/**
	 * Only this method resets isShow; the dialog's own closing paths leave it true.
	 */
	public static void closeDialog( ) {
		isShow = false;
		if( dialog != null )
			dialog.dismiss( );
	}

	public abstract static class ResultCallback{
		public abstract void callback(boolean bResult);
	}
	
	/**
	 * Centers the dialog and sizes it to its content, without the screen-size work of the Auth
	 * dialogs.
	 */
	public static void setDialogWindowAttr(Dialog dlg, Context ctx) {
		Window window = dlg.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		
		lp.gravity = Gravity.CENTER;	
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		dlg.getWindow().setAttributes(lp);
		
	}
}
