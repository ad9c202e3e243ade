/*
 * Login screen that fills the name and password fields from stored preferences, shows the app
 * version, and signs in through LoginUtil once the input passes local checks. On creation it
 * registers itself with MyApplication, hands any launch extras to MyApplication.pushHandler and
 * initialises the push client. The public mHandler drives the app-update dialog from messages sent
 * by other code, and installs the downloaded package when the progress message reports completion.
 * The back key opens an exit confirmation that closes every activity MyApplication tracks.
 */
package com.example.zbclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zbclient.data.PushUpgrade;
import com.example.zbclient.register.RegisterActivity;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.Constant;
import com.example.zbclient.util.LoginUtil;
import com.example.zbclient.util.Logs;
import com.example.zbclient.util.SharedPreferencesUtils;
import com.example.zbclient.view.CustomProgress;
import com.example.zbclient.view.UpdateAppDialog;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class LoginActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "Login";
	private Context mContext;

	private EditText mUserName, mUserPwd;
	private TextView mRegister;

	private ImageView imgPsd;
	private boolean isShow = false;
	private TextView tvVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		// Makes this screen the application's current base activity; onResume sets it again so it
		// is current whenever the screen comes back to the front.
		MyApplication.baseActivity = this;
		MyApplication.getInstance().addActivity(this);
		mContext = this;

		initView();
		/**
		 * 去除前台大窗口
		 */
		Intent intent = new Intent("com.android.scanservice.output.foreground");
		intent.putExtra("Scan_output_foreground", false);
		sendBroadcast(intent);
		// Push setup failures are caught and logged so that the login screen still opens.
		try {
			PushManager.getInstance().initialize(this.getApplicationContext());
			PushManager.getInstance().getClientid(
					this.getApplicationContext());
			PushManager.getInstance().getClientid(
					this.getApplicationContext());

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	private void initView() {
		mUserName = (EditText) findViewById(R.id.user_name);
		mUserPwd = (EditText) findViewById(R.id.user_pwd);

		imgPsd = (ImageView) findViewById(R.id.imb_password_login);
		tvVersion = (TextView) findViewById(R.id.tv_login_version);
		mRegister = (TextView) findViewById(R.id.register_login);
		Button mLoginBtn = (Button) findViewById(R.id.login_btn);
		mLoginBtn.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		// Both fields default to the empty string, so on first launch they start blank.
		mUserName.setText(SharedPreferencesUtils.getParam(mContext, "login_name", "").toString());
		mUserPwd.setText(SharedPreferencesUtils.getParam(mContext, "login_psd", "").toString());
		String version = CommandTools.getVersionName(this);

		// 是否显示测试
		String s = "";
		// The check is case-insensitive because the URL is lower-cased first, so a test host
		// written in capitals still gets the test marker in front of the version label.
		if (Constant.FormalURL
				.toLowerCase().contains("apitest.")) {
			s = "【测试】";
		}
		tvVersion.setText(s + "版本: " + version);

		Intent intent=getIntent();
		if(intent!=null){
			Bundle mBundle=intent.getExtras();
			// Any extras bundle is forwarded, even one without "pushUpgrade"; in that case
			// getSerializable returns null and the message carries a null obj.
			if(mBundle!=null){
				PushUpgrade mPush = (PushUpgrade) mBundle.getSerializable("pushUpgrade");
				Message msg=new Message();
				msg.obj=mPush;
				// Message code 3 goes to MyApplication.pushHandler with the PushUpgrade as its
				// obj.
				msg.what=3;
				MyApplication.pushHandler.sendMessage(msg);
			}
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.baseActivity=this;
		MobclickAgent.onPageStart("LoginActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoginActivity"); // 保证 onPageEnd 在onPause
		// 之前调用,因为 onPause
		// 中会保存信息
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		Intent intentRegister;
		switch (v.getId()) {
		case R.id.login_btn:
			MobclickAgent.onEvent(this, "login_btn");
			String LoginName = mUserName.getText().toString();
			String LoginPwd = mUserPwd.getText().toString();
			// Both fields must be non-empty, and the text is not trimmed, so a value made only of
			// spaces passes this check.
			if (!LoginName.equals("") && !LoginPwd.equals("")) {
				// Too-short passwords stop here, before anything is saved or sent: "12345" shows
				// the toast, while "123456" goes on to login.
				if(LoginPwd.length() < 6){
					Toast.makeText(this, "密码不能小于6位", Toast.LENGTH_LONG).show();
					break;
				}
				// 保存用户名和密码
				SharedPreferencesUtils.setParam(this, "login_name", LoginName);
				SharedPreferencesUtils.setParam(this, "login_psd", LoginPwd);
				LoginUtil.login(this,LoginName,LoginPwd,false,null);
			} else {
				Toast.makeText(this, "账号或者密码不能为空", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.register_login:
			intentRegister = new Intent(this, RegisterActivity.class);
			startActivity(intentRegister);
			break;

		default:
			break;
		}
	}

	public void findPSD(View v) {
		Intent intent = new Intent(this, ResetPasswordActivity.class);
		startActivity(intent);
	}

	/**
	 * isShow starts false, so the first tap reveals the password and swaps the icon to the open
	 * image; the next tap masks it again.
	 */
	public void showPwd(View v) {
		if (isShow){
			isShow = false;
			mUserPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			imgPsd.setImageResource(R.drawable.img_psd_close);
		}else {
			isShow = true;
			mUserPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			imgPsd.setImageResource(R.drawable.img_psd_open);
		}
		// Changing the transformation method resets the cursor, so it is moved back to the end of
		// the text.
		mUserPwd.setSelection(mUserPwd.getText().length());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not close the screen here; it only opens the exit confirmation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog();
		}
		return false;
	}

	private void showDialog() {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("确认退出程序")
				.setPositiveButton("退出",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The positive button finishes this screen and then every activity
								// MyApplication tracks; the negative button has no listener and
								// only dismisses the dialog.
								LoginActivity.this.finish();
								MyApplication.getInstance().finishAllActivities();
							}
						}).setNegativeButton("取消", null).show();
	}


	/**
	 * Handles update messages posted by other code: 1 opens the update dialog, 2 closes the
	 * progress dialog, and 17 reports download progress.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				UpdateAppDialog.showDialog(mContext, "正在更新程序", "正在更新程序", null);
			}
			if (msg.what == 2) {
				CustomProgress.dismissDialog();
			}
			// Completion is decided by comparing the size strings as text: "2048"/"2048" closes
			// both dialogs and installs the file, while "1024"/"2048" only moves the progress bar.
			if (msg.what == 17) {
				Bundle bundle = msg.getData();
				String strTotal = bundle.getString("totalSize");
				String strCurr = bundle.getString("curSize");
				String ls_file = bundle.getString("file");

				if (strTotal.equals(strCurr)) {
					CustomProgress.dismissDialog();
					UpdateAppDialog.dismissDialog();
					File pi_file = new File(ls_file);
					install(pi_file, LoginActivity.this);

				} else {
					// Integer.parseInt throws NumberFormatException if either size is not a plain
					// integer.
					UpdateAppDialog.updateProgress(Integer.parseInt(strTotal), Integer.parseInt(strCurr));
					Logs.v("zd", strCurr + "/" + strTotal);
				}

			}

		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 更新之后重新安装apk
	public static void install(File file,Context mContext) {
		// It is static, so any Context can start it; the APK MIME type makes the system open its
		// package installer for the file.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

	private int mClientVersion, mServerVersion;
}
