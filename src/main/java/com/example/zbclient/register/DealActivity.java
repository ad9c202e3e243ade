/*
 * Shows the registration agreement page in a WebView. On confirmation it returns RESULT_OK with
 * flag "1" to the activity that started it; Back just finishes, so the caller sees a cancelled
 * result.
 */
package com.example.zbclient.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.example.zbclient.R;

/**
 * @ClassName : DealActivity
 * @Description : 注册的承诺书界面
 * 
 */
public class DealActivity extends Activity{
	
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deal);
		findViewById();
	}

	/**
	 * @MethodName  : findViewById
	 * @Description : 初始化控件
	 * @return : void
	 */
	private void findViewById()
	{
		
		webView = (WebView) findViewById(R.id.webView_deal);
		WebSettings webSettings = webView.getSettings();
		// The single-column layout reflows the page to the width of the screen.
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.loadUrl("http://app.example/html/userprotocol.html");
	}
	
	/**
	 * @MethodName  : nextStep
	 * @Description : 回到注册界面
	 * @param v
	 */
	public void nextStep(View v)
	{
		Intent intent = new Intent(this,RegisterActivity.class);
		// setResult only reaches a caller that used startActivityForResult; RegisterActivity here
		// is just the target component named in the result intent.
		intent.putExtra("flag", "1");
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through back, and false is returned for every key, so no key is reported
		// as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(null);
		}
		return false;
	}
	
	/**
	 * @MethodName  : back
	 * @Description : 返回
	 * @param v
	 */
	public void back(View v)
	{
		finish();
	}
}
