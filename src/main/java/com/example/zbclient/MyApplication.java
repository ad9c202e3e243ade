/*
 * Sets up app-wide state at startup and holds it in static and instance fields that activities
 * reach through getInstance(): the database, Volley queue, image loader, sound, scanner and
 * connectivity receivers, and a crash handler. Two static Handlers drive app upgrades: pushHandler
 * takes a PushUpgrade in a what=3 message, compares version codes and shows a dialog whose
 * callback calls download(). download() fetches the package on a worker thread and posts what=1,
 * then what=17 progress messages to mHandler, which updates the dialog and installs the file when
 * the byte counts match. Activities register in activityList so they can all be finished together.
 */
package com.example.zbclient;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Proxy;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.example.zbclient.data.PushUpgrade;
import com.example.zbclient.data.UserInfo;
import com.example.zbclient.db.DBHelper;
import com.example.zbclient.net.DirSettings;
import com.example.zbclient.net.HttpClientManager;
import com.example.zbclient.net.NetSettings;
import com.example.zbclient.net.WifiInfoEx;
import com.example.zbclient.receiver.NetConnectionReceiver;
import com.example.zbclient.service.uploadServiceTime;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.CrashLogUtil;
import com.example.zbclient.util.FileUtils;
import com.example.zbclient.util.Logs;
import com.example.zbclient.util.PackageUtils;
import com.example.zbclient.util.RequestManager;
import com.example.zbclient.util.VoiceHint;
import com.example.zbclient.view.CustomProgress;
import com.example.zbclient.view.UpdateAppDialog;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyApplication extends Application {
	private static final String TAG = "MyApplication";
	/**
	 * Static Activity used as the context for dialogs, toasts, installs and crash reporting.
	 */
	public static Activity baseActivity;
	public static MyApplication instance;
	public static RequestQueue mRequestQueue;
	private ScanDataReceiver scanDataReceiver;
	public String PDA_ACTION_GET_SCANDATA1 = "com.yto.action.GET_SCANDATA";
	public String PDA_ACTION_GET_SCANDATA2 = "com.sim.action.SIMSCAN";

	public static Handler scanHandler;
	public static int Wallet_Activate = 0;
	public static int s_nScreenWidth = -1;
	public static int s_nScreenHeight = -1;
	// 下载的安装包文件名
	public static String APP_NAME = "ZBClient.apk";
	/**
	 * Reset to 0 at the start of each download and increased by every chunk read.
	 */
	public static int downloaded; // 已下载的字节数
	public static int length; // 总长度

	public static long withdrawDepositTime = 0;

	/**
	 * Accepts 5 to 20 letters, digits, slashes or hyphens, so "AB-123/4" matches while "AB12" (too
	 * short) and "AB 123" (space) do not.
	 */
	public String BILL_CODE_REGULAR_EXP = "^[A-Za-z0-9/\\-]{5,20}$"; //前台检查的表达式
	public Pattern bill_code_pattern = Pattern.compile(
			BILL_CODE_REGULAR_EXP, Pattern.CASE_INSENSITIVE);

	public String m_appVersion;

	/**
	 * Message codes: 1 opens the update progress dialog, 2 dismisses CustomProgress, 17 carries
	 * download progress as strings in the Bundle.
	 */
	public static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				UpdateAppDialog.showDialog(baseActivity, "正在更新程序", "正在更新程序",
						null);
			}
			if (msg.what == 2) {
				CustomProgress.dismissDialog();
			}
			if (msg.what == 17) {
				Bundle bundle = msg.getData();
				String strTotal = bundle.getString("totalSize");
				String strCurr = bundle.getString("curSize");
				String file = bundle.getString("file");
				int nTotal = Integer.parseInt(strTotal);
				int nCurr = Integer.parseInt(strCurr);
				UpdateAppDialog.updateProgress(nTotal, nCurr);
				Logs.v("zd", strCurr + "/" + strTotal);
				// Install runs only when the current count string equals the total string; with
				// totalSize 10000 and 4096-byte chunks the messages read 4096, 8192 and 10000, and
				// only the last one triggers it.
				if (strTotal.equals(strCurr)) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					UpdateAppDialog.dismissDialog();
					PackageUtils.install(baseActivity, file);
					CustomProgress.dismissDialog();
				}
			}
		}

	};

	/**
	 * Handles what=3 only; a non-numeric version string makes Integer.valueOf throw
	 * NumberFormatException, which the catch below logs.
	 */
	public static Handler pushHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 3) {
					if (msg.obj != null) {
						PushUpgrade pushUpgrade = null;
						pushUpgrade = (PushUpgrade) msg.obj;
						// Both are version codes: compared as numbers, so 9 comes before 10
						int ret = Integer.valueOf(pushUpgrade.ls_current_vername)
								.compareTo(Integer.valueOf(pushUpgrade.new_ver));
						// A negative result means the installed version is older than new_ver, so
						// an update is offered.
						if (ret < 0) {
							String Be_force = pushUpgrade.be_force;
							String title = pushUpgrade.title;
							String remark = pushUpgrade.remark;
							final String url = pushUpgrade.url;
							// A be_force of "1" shows the confirm dialog, whose callback starts
							// the download on both outcomes; any other value shows a dialog that
							// downloads only when bret is true.
							if (Be_force.equals("1")) {
								UpdateAppDialog.showCnfmDialog(baseActivity,
										title, remark,
										new UpdateAppDialog.ResultCallBack() {
											@Override
											public void callback(boolean bret) {
												if (bret) {
													download(baseActivity, url,
															mHandler);
												} else {
													download(baseActivity, url,
															mHandler);
												}

											}
										});

							} else {
								UpdateAppDialog.showDialog(baseActivity, title,
										remark,
										new UpdateAppDialog.ResultCallBack() {
											@Override
											public void callback(boolean bret) {
												if (bret) {
													download(baseActivity, url,
															mHandler);
												}
											}
										});

							}
						} else {
							// Reached when the installed version equals or is newer than the
							// pushed one.
							CommandTools.showToast(baseActivity, "当前是最新版本，不用更新!");
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	};

	public UserInfo m_userInfo = new UserInfo();
	public String mExpressSelect = "0";
	public boolean mIsShowDialog = true;
	/**
	 * Overwritten in onCreate with the result of CommandTools.initDataTime().
	 */
	public String sendTime = "35916884898255966";
	/**
	 * Overwritten in onCreate with the result of CommandTools.randomLetters().
	 */
	public String mRandom = "cdefjA";
	public int m_nSaveInstanceStateVersion = 0;
	public Handler m_refreshUploadNumberHandler = null;
	public Handler m_refreshWaitNumberHandler = null;
	public Handler m_refreshSumHandler = null;
	public Handler m_refreshSuccessHandler = null;
	public Handler m_refreshFailHandler = null;
	public Handler m_refreshSendingHandler = null;
	public Handler m_setTemplateHandler = null;

	/**
	 * Activities in the order they were added; addActivity keeps out duplicates.
	 */
	public List<Activity> activityList = new LinkedList<Activity>();

	public NetSettings m_netSettings = new NetSettings();// 网络管理

	public String m_strPushMessageClientId = "";

	public String startTime;
	public boolean isNetConnected = false;
	private NetConnectionReceiver netConnectionReceiver;
	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// 初始化DBHelper
			new DBHelper(this);
			DBHelper.SQLiteDBHelper.getWritableDatabase();
			// Set before initAppEnv and VoiceHint.initSound(instance) so that code using the
			// static instance, such as getQueue, sees this object.
			instance = this;
			Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
			initAppEnv(this);
			CommandTools.initFile();
			VoiceHint.initSound(instance); // 初始化声音播放器
			
			this.initPDAScanner();
			
			// 定时上传设置
			SharedPreferences sPreferences = getSharedPreferences("SetTime", 0);
			// A value of 0, which is also the default when nothing was saved, means the timed
			// upload service is not started.
			int time = sPreferences.getInt("time", 0);
			if (time != 0) {
				Intent intent = new Intent(getApplicationContext(),
						uploadServiceTime.class);
				startService(intent);
			}
			// 初始化图片
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					getApplicationContext()).threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.enableLogging().build();
			ImageLoader.getInstance().init(config);

			RequestManager.initVolley(this);
			// 初始化Volley请求队列
			mRequestQueue = Volley.newRequestQueue(this);
			mRequestQueue.start();
			scanHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					String sBillCode = (String) msg.obj;
					int what = msg.what;
				}
			};
			
			// getInstance() returns this here because instance was assigned above.
			this.getInstance().mRandom = CommandTools.randomLetters();
			this.getInstance().sendTime = CommandTools.initDataTime();
			netConnectionReceiver=new NetConnectionReceiver();
			IntentFilter	intentFilter=new IntentFilter();
			// Connectivity change broadcasts go to NetConnectionReceiver until finishAllActivities
			// unregisters it.
			intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			registerReceiver(netConnectionReceiver, intentFilter);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

	}

	// 配置请求队列
	public static RequestQueue getQueue() {
		// Creates the queue lazily if onCreate did not; needs instance to be set already.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(instance);
		}
		return mRequestQueue;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * 返回最早加入容器的Activity，容器为空时返回null
	 */
	public Activity getActivity() {
		if (activityList != null && activityList.size() > 0) {
			return activityList.get(0);
		}
		return null;
	}

	// 初始化一次配置
	public static void initAppEnv(Context context) {
		// Reads the system proxy host and port once and passes them to HttpClientManager, then
		// creates the cache, camera and audio directories.
		WifiInfoEx.initWifi(context);
		String strProxyHost = Proxy.getHost(context.getApplicationContext());
		int nProxyPort = Proxy.getPort(context.getApplicationContext());
		HttpClientManager.resetHttpClient(strProxyHost, nProxyPort);
		FileUtils.createDirsIfNeed(DirSettings.getAppCacheDir());
		FileUtils.createDirsIfNeed(DirSettings.getAppCameraDir());
		FileUtils.createDirsIfNeed(DirSettings.getAppAudioDir());
	}

	// 初始化
	public void init() {
		m_netSettings = new NetSettings();
	}

	// 添加Activity到容器中
	public void addActivity(Activity activity) {
		// The contains check keeps an activity from being added twice, so it is finished only
		// once.
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	// 遍历所有Activity并finish
	public void finishAllActivities() {
		// Reads baseActivity, so it must be set before this runs.
		PushManager.getInstance().initialize(
				baseActivity.getApplicationContext());
		if(netConnectionReceiver!=null){
			unregisterReceiver(netConnectionReceiver);
		}
		// Teardown order is receiver, request queue, database, then the activities; System.exit
		// comes last so every step before it runs.
		mRequestQueue.stop();
		DBHelper.SQLiteDBHelper.close();

		for (Activity activity : activityList) {
			if (activity != null)
				activity.finish();
		}
		activityList.clear();
		System.exit(0);
	}

	public void finishToLogin() {
		PushManager.getInstance().initialize(
				baseActivity.getApplicationContext());
		
		// NEW_TASK is needed because the intent starts from the Application context rather than an
		// Activity; the login screen is started before the old activities are finished.
		Intent intent = new Intent(this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivity(intent);
		for (Activity activity : activityList) {
			if (activity != null) {
				activity.finish();
				Logs.v("zd", "finish");
			}
		}
		activityList.clear();
	}

	public void clearActivityList() {
		for (Activity activity : activityList) {
			if (activity != null) {
				activity.finish();
				Logs.v("zd", "finish");
			}
		}
		activityList.clear();
	}
	public void initPDAScanner() {
		IntentFilter scanDataIntentFilter = new IntentFilter();
		// Priority 500 is the receive order used if the scan broadcast is sent as an ordered
		// broadcast.
		scanDataIntentFilter.addAction("com.android.scanservice.scancontext");
		scanDataIntentFilter.setPriority(500); // 设置接收优先级
		scanDataReceiver = new ScanDataReceiver();
		registerReceiver(scanDataReceiver, scanDataIntentFilter);
	}

	public boolean is_valid_billcode(String billcode)
	{
		// Calling this with null throws NullPointerException. The length check uses the trimmed
		// text but the regex runs on the original, so " AB123 " passes the length check and then
		// fails on its spaces.
		if (billcode.trim().length() < 5)
			return false;
		Matcher matcher = this.bill_code_pattern.matcher(billcode);
		return matcher.matches();
	}
	
	public static void download(final Context context, final String url, final Handler mHandler) {
		// The part after "Update/" becomes the file name, so a path ending in Update/new.apk saves
		// as new.apk; with no "Update/" the previous APP_NAME is kept.
		String[] str = url.split("Update/");
		if (str.length > 1) {
			APP_NAME = str[1];
		}
		Logs.v("zd", APP_NAME);
		new Thread() {
			@Override
			public void run() {
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					// Sends what=1 so mHandler opens the progress dialog before the connection
					// starts.
					mHandler.sendEmptyMessage(1);
					URL imageUrl = new URL(url);
					final HttpURLConnection conn = (HttpURLConnection) imageUrl
							.openConnection();
					conn.setRequestMethod("GET");
					// Reads that stall for more than 5000 ms throw an IOException, handled below.
					conn.setReadTimeout(5000);
					is = conn.getInputStream();
					File file = new File(context.getFilesDir().getPath(), APP_NAME);
					Logs.v("file", file.getAbsolutePath().toString());
					// Removes any earlier copy with the same name before writing.
					if (file.exists()) {
						file.delete();
					}
					int code = conn.getResponseCode();
					// Any status other than 200 ends the thread without writing a file or sending
					// progress.
					if (code == 200) {
						fos = context.openFileOutput(APP_NAME,
								Context.MODE_WORLD_READABLE);
						byte[] buffer = new byte[1024 * 4];
						int len;
						// 每次下载重新计数
						downloaded = 0;
						while ((len = is.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
							downloaded += len; // 累加值
							// 更新进度
							Message msg = new Message();
							Bundle bundle = new Bundle();
							// The total comes from getContentLength, which is -1 when the server
							// sends no length.
							bundle.putString("totalSize", conn.getContentLength() + "");
							bundle.putString("curSize", downloaded + "");
							bundle.putString("file", file.getPath() + "");
							msg.setData(bundle);
							msg.what = 17;
							mHandler.sendMessage(msg);
						}
					}
				} catch (MalformedURLException e) {
					// Any failure closes the update dialog; the finally block closes both streams
					// whether or not the download succeeded.
					e.printStackTrace();
					UpdateAppDialog.dismissDialog();
				} catch (IOException e) {
					e.printStackTrace();
					UpdateAppDialog.dismissDialog();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}

	
	/**
	 * Turns the throwable's stack trace into a string and reports it to MobclickAgent, then sends
	 * it with a device-id title through CrashLogUtil on a new thread.
	 */
	private Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			ByteArrayOutputStream baos = null;
			PrintStream printStream = null;
			String info = null;
			try {
				baos = new ByteArrayOutputStream();
				printStream = new PrintStream(baos);
				ex.printStackTrace(printStream);
				byte[] data = baos.toByteArray();
				info = new String(data);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (printStream != null) {
						printStream.close();
					}
					if (baos != null) {
						baos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}			
			try{
				String deviceid = CommandTools.getDeviceId(baseActivity);
				final String strTitle = "爱学派货源版---" + deviceid + "----";
				final String strBody = info;
				MobclickAgent.reportError(baseActivity, strBody);
				new Thread(new Runnable() {
					@Override
					public void run() {
	
						CrashLogUtil.send_log(strTitle, strBody);
					}
				}).start();
			}
			catch(Exception e){
				Log.e(TAG, e.getMessage());
			}

		}
	};
	private class ScanDataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.android.scanservice.scancontext")) {
				String str = intent.getStringExtra("Scan_context");
				Logs.v("zd", "后台广播输出: " + str);
				str = str.trim();

				boolean result = is_valid_billcode(str);
				if (result == true) {
					// Sends a bill code that passes is_valid_billcode to scanHandler as msg.obj
					// with what=0.
					Message lMsg = Message.obtain(MyApplication.scanHandler, 0,
							str);
					lMsg.sendToTarget(); // 发送到scanHandler中处理
				} else {
					Logs.v("zd", "条码规则验证失败");
				}
			} else if (action.equals("com.android.scancontext")) {
				String str = intent.getStringExtra("Scan_context");
				Logs.v("zd", "前台输出: " + str);
			}
		}
	}
}
