/*
 * Runs the launch sequence: it records the app version, starts loading the express company list,
 * starts push and analytics, then asks the server for the latest version. The reply leads either
 * to an update dialog, which downloads and installs through mHandler, or to initLogin. initLogin
 * waits for a push client id, then goMainActivity logs in with stored credentials or, on first
 * launch, opens the guide. Cancelling the check dialog or pressing back goes to LoginActivity
 * instead.
 */
package com.example.zbclient;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.ExpressUtil;
import com.example.zbclient.util.HttpUtils;
import com.example.zbclient.util.LoginUtil;
import com.example.zbclient.util.Logs;
import com.example.zbclient.util.PackageUtils;
import com.example.zbclient.util.RequestUtil;
import com.example.zbclient.util.SharedPreferencesUtils;
import com.example.zbclient.view.CustomProgress;
import com.example.zbclient.view.UpdateAppDialog;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class SplashActivity extends Activity {

	private Context mContext;
	private String downloadUrl;
	private int mServerVersion;
	private int mClientVersion;
	private final String mPageName = "SplashActivity";

	/**
	 * Receives download events from HttpUtils.download: what 1 shows the update dialog, 2 closes
	 * the progress dialog, and 0x11 reports progress.
	 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
				if(msg.what==1){
					UpdateAppDialog.showDialog(mContext,"正在更新程序","正在更新程序",null);
				}
				if(msg.what == 2){
					CustomProgress.dismissDialog();
				}
				if(msg.what == 0x11){
					Bundle b = msg.getData();
					String strTotal = b.getString("totalSize");
					String strCurr = b.getString("curSize");
					// Both sizes arrive as strings and must parse as ints, or parseInt throws. The
					// download counts as done only when the strings match, e.g. totalSize "2048"
					// and curSize "2048", after which the dialog closes and the value under "file"
					// goes to PackageUtils.install.
					UpdateAppDialog.updateProgress(Integer.parseInt(strTotal),Integer.parseInt(strCurr));
					if(strTotal.equals(strCurr))
					{
						UpdateAppDialog.dismissDialog();
						PackageUtils.install(mContext, b.getString("file"));
					}
					Logs.v("zd",strCurr+"/"+strTotal);
				}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		mContext = this;

		MyApplication.getInstance().m_appVersion = CommandTools.getVersionName(this);

		ExpressUtil.downloadAllExpressList(this);
		checkUpdateAPP();
		try{
			PushManager.getInstance().initialize(this.getApplicationContext());
		}
		catch(Exception e)
		{
			Log.e("SplashActivity",e.getMessage());
		}

		MobclickAgent.setDebugMode(true );

		MobclickAgent.openActivityDurationTrack(true);

		// 推送的新版本（通知栏启动）交给 pushHandler 提示更新，同登录界面
		Bundle mBundle = getIntent().getExtras();
		// Any launch extras are forwarded, even without "pushUpgrade", in which case obj is null;
		// what 3 is the code sent to MyApplication.pushHandler.
		if (mBundle != null) {
			Message msg = new Message();
			msg.obj = mBundle.getSerializable("pushUpgrade");
			msg.what = 3;
			MyApplication.pushHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.baseActivity = this;
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}

	private void initLogin()
	{
		String clientId = MyApplication.getInstance().m_strPushMessageClientId;
		// The id cached in MyApplication is tried first, then the push SDK's; a non-empty one is
		// cached for later launches of this check.
		if(clientId.isEmpty())
		{
			clientId = PushManager.getInstance().getClientid(this.getApplicationContext());
			if(clientId != null && !clientId.isEmpty())
				MyApplication.getInstance().m_strPushMessageClientId = clientId;
		}

		if(clientId != null && !clientId.isEmpty())
		{
			goMainActivity();
		}
		else
		{
			// pushMessageId holds the value that just failed the check, so the delayed task always
			// calls goMainActivity about one second later.
			final String pushMessageId = clientId;

			Handler hand = new Handler();
			hand.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(pushMessageId == null || pushMessageId.isEmpty())
						goMainActivity();
				}
			}, 1000);
		}
	}

	private void goMainActivity(){
		// is_first reads false until the first launch sets it true below, so only that launch sees
		// the guide; later launches log in with the stored login_name and login_psd.
		boolean result = (boolean)SharedPreferencesUtils.getParam(mContext, "is_first", false);
		if(result)
		{
			String loginName = (String)SharedPreferencesUtils.getParam(MyApplication.getInstance(),"login_name","");
			String loginPwd = (String)SharedPreferencesUtils.getParam(MyApplication.getInstance(),"login_psd","");
			LoginUtil.login(this,loginName,loginPwd,true,null);
		}
		else
		{
			//设置是第一次
			SharedPreferencesUtils.setParam(mContext, "is_first", true);
			//跳转到引导界面
			Intent intent = new Intent(this, GuideActivity.class);
			startActivity(intent);
			finish();
		}

	}

	//检查是否要更新App
	public void checkUpdateAPP() {
		// The check dialog is cancellable; cancelling opens LoginActivity and finishes this
		// screen.
		CustomProgress.showDialog(this,"正在检查程序更新" ,true,new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				//跳转到登陆
				Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		RequestUtil.getVersionCode(new RequestUtil.RequestCallback() {

			@Override
			public void callback(String res, String remark, JSONObject jsonObj) {
				CustomProgress.dismissDialog();
				// Each branch ends in the update dialog or initLogin: a res other than "1" toasts
				// the remark, and any failure reading the reply, such as a missing key or a
				// non-numeric new_ver, lands in the catch.
				if (res.equals("1")) {
					try {
						// 获取当前版本号
						PackageInfo info = SplashActivity.this.getPackageManager().getPackageInfo(
								getPackageName(), PackageManager.GET_CONFIGURATIONS);
						mClientVersion = info.versionCode;
						// 获取服务器版本号
						mServerVersion = Integer.parseInt(jsonObj
								.getString("new_ver"));
						// 获取版本名
						String strName = jsonObj.getString("vername");
						// 获取下载地址
						downloadUrl = jsonObj.getString("url");

						Logs.i("更新检测", "ClientVer=" + mClientVersion + ";ServerVer="
								+ mServerVersion);
						// 跟服务器版本比较
						if (mClientVersion < mServerVersion) {
							showUpdateDialog("更新检测", "发现新版本号 " + strName + "，确定更新吗?");
						} else {
							// 直接通知登陆
							initLogin();
						}
					} catch (Exception e) {
						e.printStackTrace();// 查询服务器版本失败，直接通知登陆
						initLogin();
					}
				} else {
					CommandTools.showToast(mContext, remark);
					initLogin();
				}
			}
		});
	}

	// 显示版本升级提示
	private void showUpdateDialog(String strTitle, String remark) {

		UpdateAppDialog.showDialog(mContext,strTitle,remark,new UpdateAppDialog.ResultCallBack(){

			@Override
			public void callback(boolean bUpdate) {
				// Declining skips initLogin and logs in with the stored credentials directly,
				// passing false where goMainActivity passes true.
				if(bUpdate==true){
					HttpUtils.download(mContext,downloadUrl,mHandler);
				}else{
					//直接登陆
					String loginName = (String)SharedPreferencesUtils.getParam(MyApplication.getInstance(),"login_name","");
					String loginPwd = (String)SharedPreferencesUtils.getParam(MyApplication.getInstance(),"login_psd","");
					LoginUtil.login(SplashActivity.this,loginName,loginPwd,false,null);
				}
			}
		});
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back leads to LoginActivity instead of closing the app; false is returned for every key,
		// so the event is reported as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
		return false;
	}
}
