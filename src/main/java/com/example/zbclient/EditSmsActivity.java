/*
 * Collects parcel notification entries (phone number, storage location, waybill number), checks
 * them, stores them through SmsScanDao as records waiting to upload, and lists them in a swipeable
 * list. Entries can be typed, scanned through CaptureActivity or MyApplication.scanHandler, or
 * spoken through the speech recognizer. Every path ends in onScanResult, addData or addDataList,
 * which validate and insert. Location and waybill locks live in the "EditSms" preferences and are
 * reread before each decision. Uploads go through SmsService.uploadData, and after success list
 * refreshes are signalled through handlers published on MyApplication.
 */
package com.example.zbclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.zbclient.adapter.EditSmsAdapter;
import com.example.zbclient.camera.CaptureActivity;
import com.example.zbclient.dao.SmsScanDao;
import com.example.zbclient.data.EditSmsInfo;
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextNetTask;
import com.example.zbclient.net.LoadTextResult;
import com.example.zbclient.net.NetTaskResult;
import com.example.zbclient.net.NetUtil;
import com.example.zbclient.register.SelectExpressActivity;
import com.example.zbclient.service.SmsService;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.GlobalInstanceStateHelper;
import com.example.zbclient.util.JsonParser;
import com.example.zbclient.util.Logs;
import com.example.zbclient.util.SharedPreferencesUtils;
import com.example.zbclient.util.Util;
import com.example.zbclient.util.VoiceHint;
import com.example.zbclient.view.CustomProgress;
import com.example.zbclient.view.EditPopwindow;
import com.example.zbclient.view.MyCustomDialog;
import com.example.zbclient.view.MyListView;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One class handles every click in onClick, treats the keyboard action of any of the three input
 * fields as a submit in onEditorAction, and ends a voice session in onDismiss when the recording
 * dialog closes.
 */
@SuppressLint({ "ResourceAsColor", "HandlerLeak" })
public class EditSmsActivity extends Activity implements View.OnClickListener,
		TextView.OnEditorActionListener, DialogInterface.OnDismissListener
{
	// Field text is read again at each submission and is never cached, so whatever the fields hold
	// at that moment is what gets validated and stored.
	private EditText mPositionEt, mPhoneEt, mBillCodeEt;
	// The waybill lock icon is disabled, together with its label, when the user's packetModeSelf
	// is 1.
	private ImageView mBillCodeLock;
	/** 短信生成 */
	private Button mSubmitSms;
	/** 货位和运单号锁的文字 */
	private TextView mLocationLockText, mBillCodeLockText;
	/**选择模板的布局*/
	private LinearLayout mTemplateLayout;
	private  ImageView mLocationLock;

	// 快递图片
	private ImageView mExpressImg;
	// Display options for the express company logo loaded in onResume.
	private DisplayImageOptions options;

	// 短信模板
	private TextView mTemplateText;
	// "TemplateContent" preferences: "content" is the template text shown on screen, and
	// "templateId" must be non-empty before addDataList will store anything.
	private SharedPreferences mTemplateSp;
	
	/**扫描运单号的布局*/
	private LinearLayout mBillCodeLayout, mExpressLayout,mLocationLayout;

	// Supplies the width of the right swipe panel to the adapter, and is asked to hide that panel
	// after a delete.
	private MyListView mEditListView;
	private EditSmsAdapter mAdapter;
	private SmsScanDao mSmsDao;
	// Changed in place (clear, add, remove) and followed by notifyDataSetChanged. Only initView
	// assigns a new list to this field.
	private List<EditSmsInfo> mDataList = new ArrayList<EditSmsInfo>();
	private TextView mExpressNameText;
	// mExpressSP holds "express_name", "express_id" and "express_url". mEditSmsSp holds the lock
	// booleans "location" and "billcode", and the toggles update them through Util.
	private SharedPreferences mExpressSP, mEditSmsSp;
	
	// The upload task in flight. The completion listener sets it to null, and onDestroy cancels
	// it.
	private LoadTextNetTask mTaskRequestCode = null;

	/** 手动刷新 */
	public static final int REFRESH_WAIT_DATA = 1;
	// Reloads the waiting list from the database. It is published to MyApplication so that other
	// screens, and the upload callback, can ask for a refresh.
	private Handler mRefreshHandler;
	// 名称
	private final String mPageName = "EditSmsActivity";
	// 判断语音识别完成
	private int voiceStop = 0;
	// 扫描运单号的请求码
	private int CAPTURE_BILLCODE = 0;
	// Cached copies of the two locks. Each decision path reads them again from mEditSmsSp first,
	// because the lock toggles update the preferences. They are also saved with the instance
	// state.
	private boolean isLockLocation;
	private boolean isLockBillCode;
	// 判断语音位置
	private int voiceType;
	// 接收语音
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

	// 引擎类型
	private String mEngineType = SpeechConstant.TYPE_CLOUD;

	// The recording dialog. Closing it by any route calls onDismiss, which ends voice mode.
	private MyCustomDialog dialog;

	// Created in initView and released in onDestroy. setParam must run before each startListening.
	private SpeechRecognizer mIat;// 语音听写对象
	// onVolumeChanged sends it messages that carry a drawable id under "id".
	public static Handler handler = new Handler();

	// 达到多少条数据自动上传
	private SharedPreferences sharedPreferences;
	// Auto-upload threshold read from the "SetData" key "data". 0 turns auto-upload off. It is
	// read again from preferences after each automatic upload.
	private int mSmsStrip;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_sms);

		// 恢复Activity被回收后的全局数据
		if (savedInstanceState != null)
		{
			// Restores application-wide state before initView, which reads MyApplication's user
			// info.
			GlobalInstanceStateHelper.restoreInstanceState(this,
					savedInstanceState);
		}
		options = CommandTools.GetDisplayImageOptions();

		sharedPreferences = getSharedPreferences("SetData", Context.MODE_PRIVATE);
		// 取出设置几条数据自动上传
		mSmsStrip = sharedPreferences.getInt("data", 0);
		
		// Registers with the application's activity list.
		MyApplication.getInstance().addActivity(this);
		// 初始化
		initView();

		// 刷新列表
		createRefreshHandler();

	}

	// Binds views, loads the waiting records and wires the listeners. onRestoreInstanceState calls
	// it again, which creates a new recognizer and adapter and attaches the listeners a second
	// time.
	public void initView()
	{
		// 语音
		mIat = SpeechRecognizer.createRecognizer(this, mInitListener);

		// The "huowei" and "huoweii" labels are extra tap targets for the location and waybill
		// locks, handled by the same cases in onClick.
		mLocationLockText = (TextView) findViewById(R.id.huowei);
		mBillCodeLockText = (TextView) findViewById(R.id.huoweii);
		
		
		mPhoneEt = (EditText) findViewById(R.id.phone_et);
		mPositionEt = (EditText) findViewById(R.id.position_et);
		mBillCodeEt = (EditText) findViewById(R.id.bill_code_et);
		mExpressImg = (ImageView) findViewById(R.id.express_img);
		mTemplateText = (TextView) findViewById(R.id.template_text);
		
	
		mSubmitSms = (Button) findViewById(R.id.sms_submit_btn);
		mExpressNameText = (TextView) findViewById(R.id.express_name);
	

		// 扫描
		ImageView phoneImg = (ImageView) findViewById(R.id.phone_img);
		mLocationLock = (ImageView) findViewById(R.id.location_lock);
		mBillCodeLock = (ImageView) findViewById(R.id.bill_code_lock);
		mEditListView = (MyListView) findViewById(R.id.edit_sms_listview);
		ImageView billCodeImg = (ImageView) findViewById(R.id.bill_code_img);
		mExpressLayout = (LinearLayout) findViewById(R.id.express_layout);
		mTemplateLayout = (LinearLayout) findViewById(R.id.template_layout);
		mLocationLayout = (LinearLayout) findViewById(R.id.location_layout);
		mBillCodeLayout = (LinearLayout) findViewById(R.id.bill_code_layout);
		mEditSmsSp = getSharedPreferences("EditSms",
				Context.MODE_PRIVATE);
		mExpressSP = getSharedPreferences("Express",
				Context.MODE_PRIVATE);
		
		mTemplateSp = getSharedPreferences("TemplateContent",
				Context.MODE_PRIVATE);
		
		// In self mode both locks are switched off and their controls disabled. The saves happen
		// before the lock flags are read below.
		if (MyApplication.getInstance().m_userInfo.packetModeSelf == 1)
		{
			// 禁用货位锁和运单号锁
			Util.saveLockBillCode(this, false);
			mBillCodeLock.setEnabled(false);
			mBillCodeLockText.setEnabled(false);

			Util.saveLockLocation(this, false);
			mLocationLock.setEnabled(false);
			mLocationLockText.setEnabled(false);
		}
		isLockLocation = mEditSmsSp.getBoolean("location", false);
		isLockBillCode = mEditSmsSp.getBoolean("billcode", false);
		mSmsDao = new SmsScanDao();
		// Only records in the waiting upload state are shown here.
		mDataList = mSmsDao.selectAllNotUpload(SmsScanDao.UPLOAD_STATE_WAIT);
		mAdapter = new EditSmsAdapter(this, mDataList,
				mEditListView.getRightViewWidth());
		mEditListView.setAdapter(mAdapter);
		// 电话号码改为数字输入模式
		mPhoneEt.setInputType(InputType.TYPE_CLASS_NUMBER);

		setSmsCount();
		// 自动填写地点
		SharedPreferences mSharedPreferences = getSharedPreferences("Location",
				Context.MODE_PRIVATE);
		// The last saved location, default "". It is filled in only while the location lock is
		// off, so a locked location field stays empty.
		String location = mSharedPreferences.getString("location", "");
		if (!isLockLocation)
		{
			mPositionEt.setText(location);
		}

		// Locked means a lock icon, a line background, a disabled field and the lock colour.
		// Unlocked reverses each of these. The same four steps appear in the toggle cases of
		// onClick.
		if (isLockBillCode)
		{
			mBillCodeLock.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.lock));
			mBillCodeLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.edit_sms_line));
			mBillCodeEt.setEnabled(false);
			mBillCodeLockText.setTextColor(getResources().getColor(R.color.lock));
		} else
		{
			mBillCodeLock.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.lock_open));
			mBillCodeLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.click_default));
			mBillCodeEt.setEnabled(true);
			mBillCodeLockText.setTextColor(getResources().getColor(R.color.lock_open));
		}
		
		if (isLockLocation)
		{
			mLocationLock.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.lock));
			mLocationLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.edit_sms_line));
			mPositionEt.setEnabled(false);
			mLocationLockText.setTextColor(getResources().getColor(R.color.lock));
		} else
		{
			mLocationLock.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.lock_open));
			mLocationLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.click_default));
			mPositionEt.setEnabled(true);
			mLocationLockText.setTextColor(getResources().getColor(R.color.lock_open));
		}

		// position indexes mDataList directly, so the list and the adapter rows must stay in the
		// same order.
		mAdapter.setOnRightItemClickListener(new EditSmsAdapter.onRightItemClickListener()
		{
			@Override
			public void onRightItemClick(View v, final int position)
			{
				switch (v.getId())
				{
				case R.id.sums_item_compile_edit:
	
					MobclickAgent.onEvent(EditSmsActivity.this, "sums_item_compile_edit");
					// Opens the edit popup for this record in NOT_UPLOAD mode.
					EditPopwindow.showPopwindow(
							v,mDataList.get(position),
									EditPopwindow.NOT_UPLOAD,
									EditPopwindow.showEditPop, EditSmsActivity.this);
					break;

				case R.id.item_type_layout:
					// The double-click guard stops a quick second tap from uploading the same
					// record twice.
					if (!Util.isFastDoubleClick())
					{
						MobclickAgent.onEvent(EditSmsActivity.this, "item_type_layout");
						// A one-element list makes sendSms upload just this record and not the
						// whole list.
						List<EditSmsInfo> listData = new ArrayList<EditSmsInfo>();
						listData.add(mDataList.get(position));
						sendSms(listData);
					}
					break;

				case R.id.item_delete_layout_edit:
					EditSmsInfo editSmsInfo = mDataList.get(position);
					String token = editSmsInfo.getToken();
					String phone = editSmsInfo.getPhone();
					// The database row is matched by token plus phone, the same pair set when the
					// record was stored in addDataList.
					boolean deleteScanData = mSmsDao.deleteScanData(token,
							phone);
					if (deleteScanData)
					{
						// The row leaves the list only after the database delete succeeds, which
						// keeps the list and the table in step. A failure leaves both unchanged.
						mDataList.remove(position);
						mAdapter.notifyDataSetChanged();
						if (MyApplication.getInstance().m_refreshUploadNumberHandler != null)
						{
							// 发送消息到刷新等待数
							Message msg = new Message();
							msg.what = REFRESH_WAIT_DATA;
							MyApplication.getInstance().m_refreshUploadNumberHandler
									.sendMessage(msg);
						}

						// 设置发送按钮条数
						setSmsCount();

						CommandTools.showToast(EditSmsActivity.this, "删除成功");
					} else
					{
						CommandTools.showToast(EditSmsActivity.this, "删除失败");
					}
					// The swipe panel is closed whether the delete worked or not.
					mEditListView.hiddenRight(mEditListView.getRightView());
					break;
				}
			}
		});

		/** 手机号码监听 */
		mPhoneEt.addTextChangedListener(new TextWatcher()
		{
	
			// Auto-adds as soon as the typed text becomes a valid mobile number, but only while
			// the waybill lock is on. Both branches below require that, whatever the location
			// lock. Example: waybill locked and location unlocked, and typing the last digit of a
			// valid number stores the entry at once. The guard on voiceType skips this during
			// voice input, because printResult sets the text and then calls addDataList itself.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{

				/** 语音不执行该方法 */
				if (voiceType != 1)
				{
					isLockLocation = mEditSmsSp.getBoolean("location", false);
					isLockBillCode = mEditSmsSp.getBoolean("billcode", false);
					// 判断手机号码是否正确
					boolean mobileNO = CommandTools.isMobileNO(mPhoneEt
							.getText().toString());
					if (mobileNO)
					{
						// A successful add clears mPhoneEt, which calls this method again with
						// empty text. That text is not a mobile number, so nothing is added twice.
						String billcode = mBillCodeEt.getText().toString();
						String location = mPositionEt.getText().toString();
						String time = CommandTools.getTime();
						String phone = mPhoneEt.getText().toString();
						// 添加号码
						if (isLockLocation && isLockBillCode)
						{
							addDataList(location, phone, time, billcode);
						} else if (!isLockLocation && isLockBillCode)
						{
							addDataList(location, phone, time, billcode);
						}
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});

		// 监听发送按钮
		mSubmitSms.setOnClickListener(this);
		// 短信模板
		mTemplateLayout.setOnClickListener(this);
		//货位
		mLocationLock.setOnClickListener(this);
		// 运单号锁
		mBillCodeLock.setOnClickListener(this);
		// 运单号
		billCodeImg.setOnClickListener(this);
		// 手机号码
		phoneImg.setOnClickListener(this);
		
		//货位和运单号锁的文字
		mLocationLockText.setOnClickListener(this);
		mBillCodeLockText.setOnClickListener(this);
		// 选择快递公司
		mExpressLayout.setOnClickListener(this);
		// A keyboard action in any of these fields submits through onEditorAction.
		mBillCodeEt.setOnEditorActionListener(this);
		mPhoneEt.setOnEditorActionListener(this);
		mPositionEt.setOnEditorActionListener(this);

		mPhoneEt.setOnClickListener(this);

	}

	// For users whose verifyStatus is 2 the button text is left as it is. Otherwise the remaining
	// balance is m_userSmsCount minus the pending entries. Example: 50 − 12 shows "(38)", and 50 −
	// 50 = 0 shows the insufficient-balance text.
	private void setSmsCount()
	{
		if (MyApplication.getInstance().m_userInfo.verifyStatus != 2)
		{
			// 如果已认证不显示条数
			if (MyApplication.getInstance().m_userInfo.m_userSmsCount
					- mDataList.size() > 0)
			{
				mSubmitSms.setText("短信生成("
						+ (MyApplication.getInstance().m_userInfo.m_userSmsCount - mDataList
								.size()) + ")");
			} else
			{
				mSubmitSms.setText("短信生成(余额不足)");
			}
		}
	}

	// 当前Activity得到焦点的时候出现的触发的时间
	@Override
	protected void onResume()
	{
		// Runs each time the screen returns to the foreground, so the express company and template
		// read from preferences are shown again after the user comes back from the picker screens.
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
		
		// Makes this the application's current base activity, then asks SenSmsMainActivity to
		// refresh its upload state.
		MyApplication.baseActivity = this;
		SenSmsMainActivity.changeUpload();

		// 显示选择快递的公司
		if ("".equals(mExpressSP
				.getString("express_name", "请选择快递公司")))
		{
			// Both an empty stored name and a missing key (through the default) end up showing the
			// prompt.
			mExpressNameText.setText("请选择快递公司");
		} else
		{
			mExpressNameText.setText(mExpressSP.getString("express_name",
					"请选择快递公司"));
		}
		// 快递图片
		if (mExpressSP.getString("express_url", "")
				.equals(""))
		{
			// With no logo URL the image is hidden instead of loading an empty address.
			mExpressImg.setVisibility(View.GONE);
		} else
		{
			mExpressImg.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					mExpressSP.getString("express_url", ""), mExpressImg,
					options);
		}
		

		// 显示模板
		if ("".equals(mTemplateSp
				.getString("content", "")))
		{
			mTemplateText.setText("请选择短信模版");
		} else
		{
			mTemplateText.setText(mTemplateSp.getString("content",
					""));
		}

		setSmsCount();

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	/**
	 * 创建一个刷新列表的Handler
	 */

	@SuppressLint("HandlerLeak")
	private void createRefreshHandler()
	{
		// REFRESH_WAIT_DATA reloads the waiting records. Other message codes are ignored.
		mRefreshHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what)
				{
				case REFRESH_WAIT_DATA:

					// The list is cleared and refilled in place, so the list object itself does
					// not change.
					mDataList.clear();

					List<EditSmsInfo> selectDataList = mSmsDao
							.selectAllNotUpload(SmsScanDao.UPLOAD_STATE_WAIT);
					for (int i = 0; i < selectDataList.size(); i++)
					{
						EditSmsInfo editSmsInfo = selectDataList.get(i);
						mDataList.add(editSmsInfo);
					}
					mAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		};
		// requestUpLoad sends to this slot after a successful upload, so the records marked as
		// sent drop out of this list.
		MyApplication.getInstance().m_refreshWaitNumberHandler = mRefreshHandler;
	}

	@Override
	public void onClick(View v)
	{
		Intent intent;
		switch (v.getId())
		{

		// 切换货位锁
		case  R.id.huowei:
		// Flips the persisted location lock. Locking clears the location field, disables it and
		// moves focus to the phone field, so each later entry is stored with whatever the field
		// holds then.
		case R.id.location_lock:
		
			isLockLocation = mEditSmsSp.getBoolean("location", false);
			if (isLockLocation)
			{
				Util.saveLockLocation(EditSmsActivity.this, false);
				// 默认显示开锁的
				mLocationLock.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.lock_open));
				mLocationLayout.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.click_default));
				mPositionEt.setEnabled(true);
				mLocationLockText.setTextColor(getResources().getColor(R.color.lock_open));
			} else
			{
				Util.saveLockLocation(EditSmsActivity.this, true);
				mLocationLock.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.lock));
				mPositionEt.setText("");
				mAdapter.notifyDataSetChanged();
				mLocationLayout.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.edit_sms_line));
				// 把光标移动到电话
				mPhoneEt.requestFocus();
				mPhoneEt.requestFocusFromTouch();
				
				mPositionEt.setEnabled(false);
				mLocationLockText.setTextColor(getResources().getColor(R.color.lock));
				
			}
			break;

		// 选择快递
		case R.id.express_layout:
			MobclickAgent.onEvent(EditSmsActivity.this, "express_layout");
			intent = new Intent(EditSmsActivity.this,
					SelectExpressActivity.class);
			startActivity(intent);
			break;
		// 手机语音
			
		case R.id.phone_img:
			
			MobclickAgent.onEvent(EditSmsActivity.this, "phone_img");
			// 动态判断是否有录音权限
			PackageManager pm = getPackageManager();
			// The permission is checked against the package name given as a literal. Without it a
			// toast is shown and listening never starts.
			boolean permission = (PackageManager.PERMISSION_GRANTED == pm
					.checkPermission("android.permission.RECORD_AUDIO",
							"com.example.zbclient"));
			if (permission)
			{
				isLockLocation = mEditSmsSp.getBoolean("location", false);
				isLockBillCode = mEditSmsSp.getBoolean("billcode", false);

				// Clears the fragments of the previous session, because printResult joins every
				// stored fragment into the phone number.
				mIatResults.clear();
				// 设置参数
				setParam();
				// 根据货位运单号状态识别语音
				if (!isLockLocation && isLockBillCode)
				{
					voiceStop = 2;
				} else if (isLockLocation && isLockBillCode)
				{
					voiceStop = 2;
				} else
				{
					voiceStop = 1;
				}
				// voiceType 1 turns off the phone text watcher's auto-add while the recognizer
				// fills the field.
				voiceType = 1;
				ret = mIat.startListening(mRecognizerListener);

				// The dialog's back callback stops the recognizer. The dismissal then reaches
				// onDismiss through the listener set below.
				dialog = new MyCustomDialog(EditSmsActivity.this, "",
						new MyCustomDialog.OnCustomDialogListener()
						{
							@Override
							public void back(String name)
							{
								mIat.stopListening();
							}
						});
				WindowManager.LayoutParams attributes = dialog.getWindow()
						.getAttributes();
				// Makes the recording dialog 80% opaque.
				attributes.alpha = 0.8f;
				dialog.getWindow().setAttributes(attributes);
				// 设置对话框的透明度
				attributes.dimAmount = 0f; // 黑暗度
				dialog.show();
				dialog.setOnDismissListener(this);
			} else
			{
				CommandTools.showToast(EditSmsActivity.this, "没有录音权限，请去设置中打开!");
			}

			break;
		// 切换运单号锁
			
		case R.id.huoweii:	
		// Mirrors the location toggle. Locking also clears the waybill field, so entries are then
		// stored with an empty waybill.
		case R.id.bill_code_lock:

			isLockBillCode = mEditSmsSp.getBoolean("billcode", false);
			if (isLockBillCode)
			{
				Util.saveLockBillCode(EditSmsActivity.this, false);
				mBillCodeLock.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.lock_open));
				mBillCodeLayout.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.click_default));
				mBillCodeEt.setEnabled(true);
				mBillCodeLockText.setTextColor(getResources().getColor(R.color.lock_open));
			} else
			{
				Util.saveLockBillCode(EditSmsActivity.this, true);
				mBillCodeLock.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.lock));
				mBillCodeEt.setText("");
				mAdapter.notifyDataSetChanged();
				mBillCodeLayout.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.edit_sms_line));
				mBillCodeEt.setEnabled(false);
				mBillCodeLockText.setTextColor(getResources().getColor(R.color.lock));
			}
			break;

		// 运单号的扫描
		case R.id.bill_code_img:
			// With the waybill locked, tapping the scan icon does nothing.
			isLockBillCode = mEditSmsSp.getBoolean("billcode", false);
			if (!isLockBillCode)
			{
				MobclickAgent.onEvent(EditSmsActivity.this, "bill_code_img");

				// 扫描二维码/条形码
				Intent openCameraIntent = new Intent(this, CaptureActivity.class);
				startActivityForResult(openCameraIntent, CAPTURE_BILLCODE);
			}

			break;	

		// 选择短信模板
		case R.id.template_layout:

			MobclickAgent.onEvent(EditSmsActivity.this, "template_layout");

			Intent templateIntent = new Intent(this, TemplateActivity.class);

			startActivity(templateIntent);
			break;

		// 短信生成
		case R.id.sms_submit_btn:
		    // Submits using the current waybill text. onScanResult decides, from the locks, which
		    // fields are required.
		    String billcode = mBillCodeEt.getText().toString();
			onScanResult(billcode);
			MobclickAgent.onEvent(EditSmsActivity.this, "sms_submit_btn");
			
			break;
		}
	}

	/**
	 * 接收运单号
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// resultCode is not checked. Any returned intent under request code 0 is treated as a scan
		// result.
		super.onActivityResult(requestCode, resultCode, data);

		// 处理扫描结果（在界面上显示）
		if (null != data)
		{
			// 处理二维码
			if (requestCode == CAPTURE_BILLCODE)
			{
				Bundle bundle = data.getExtras();
				String scanResult = bundle.getString("result");
				mBillCodeEt.setText(scanResult);
				// The scanned code is put in the field first, so it is kept even when no phone
				// number has been entered yet.
				if (mPhoneEt.getText().toString().length() > 0)
				{
					onScanResult(scanResult);
				} else
				{
					CommandTools.showToast(EditSmsActivity.this, "请输入手机号");
				}
			}
		}
	}

	/**
	 * 添加到数据库中
	 * 
	 * @param location
	 * @param phone
	 * @param time
	 * @param billcode
	 */
	public void addDataList(String location, String phone, String time,
			String billcode)
	{
		// Built up front but filled in only on the final branch, after every check has passed.
		EditSmsInfo info = new EditSmsInfo();
		// A null waybill makes the whole method do nothing. The callers here pass field text,
		// which is not null.
		if (billcode != null)
		{

			// 判断手机号码是否正确
			boolean mobileNO = CommandTools.isMobileNO(phone);
			if (!mobileNO)
			{
				VoiceHint.playErrorSounds();
				CommandTools.showToast(EditSmsActivity.this, "手机格式不对");
				mPhoneEt.requestFocus();
			}
			// 判断快递公司id是否为空，为空提示选择
			else if ((mExpressSP.getString("express_id", "").equals("")))
			{
				VoiceHint.playErrorSounds();
				CommandTools.showToast(EditSmsActivity.this, "请选择快递公司");
			} else
			{

				// Read again because the lock decides whether an empty waybill or location is
				// allowed.
				isLockLocation = mEditSmsSp.getBoolean("location", false);
				isLockBillCode = mEditSmsSp.getBoolean("billcode", false);
				// 判断运单号是否为空,如果输入为空，提示输入运单号
				if (!isLockBillCode && billcode.equals(""))
				{
					VoiceHint.playErrorSounds();
					CommandTools.showToast(EditSmsActivity.this, "请输入运单号");
					mBillCodeEt.requestFocus();
				} else if(billcode.length() > 0 && (billcode.length() < 7 || billcode.length() > 21))
				{
					// An empty waybill passes this check (the lock allows it). A non-empty one
					// must be 7 to 21 characters long. Example: 6 is rejected, 7 and 21 are
					// accepted, 22 is rejected.
					VoiceHint.playErrorSounds();
					CommandTools.showToast(EditSmsActivity.this, "运单号格式不对");
					mBillCodeEt.requestFocus();
				}

				// 判断货位号是否为空
				else if (!isLockLocation && mPositionEt.getText().toString().equals(""))
				{
					CommandTools.showToast(EditSmsActivity.this, "请输入货位号");
					mPositionEt.requestFocus();
				} else
				{
					// An empty template id stops the add, so a template must be picked before
					// anything is stored.
					String templateId = mTemplateSp.getString(
							"templateId", "");
					// 是否选着模版
					if (templateId.equals(""))
					{
						VoiceHint.playErrorSounds();

						CommandTools
								.showToast(EditSmsActivity.this, "请选择短信模版");
					} else if(MyApplication.getInstance().m_userInfo.verifyStatus != 2 && mDataList.size() >= MyApplication.getInstance().m_userInfo.m_userSmsCount)
					{
						// Unverified users cannot hold more pending entries than their balance.
						// Example: a balance of 20 with 20 pending refuses the 21st entry.
						VoiceHint.playErrorSounds();
						CommandTools
								.showToast(EditSmsActivity.this, "免费短信已用完,请完善资料获取免费短信!");
					}
					// 添加到数据库中
					else
					{

						// The stored token identifies the row. Deleting from the list
						// later matches on this token together with the phone number.
						info.setToken(NetUtil.getToken());
						// Stored in upper case, e.g. "a12" becomes "A12".
						info.setLocation(location.toUpperCase());
						info.setPhone(phone);
						info.setTime(time);
						info.setBillCode(billcode);
						info.setType(0);
						info.setTemplateId(templateId);
						info.setTemplateName(mTemplateText.getText()
								.toString());
						info.setExpress_code(mExpressSP.getString(
								"express_id", ""));
						info.setExpress_url(mExpressSP.getString(
								"express_url", ""));

						// 添加到数据库中
						boolean addDataList = mSmsDao.addDataList("SCANDATA",
								info);

						// If the insert fails, nothing below runs except moving focus to the phone
						// field, and the fields keep their text.
						if (addDataList)
						{
							/** 判断运单号是否重复 */
							if (!billcode.equals(""))
							{
								// Runs after the insert, so a true result only plays the error
								// sound. The new record stays stored and listed.
								boolean repeated = mSmsDao.getRepeatCount(
										SmsScanDao.UPLOAD_STATE_WAIT,
										billcode,
										mExpressSP.getString(
												"express_id", ""));
								if (repeated)
								{
									VoiceHint.playErrorSounds();
									
								} else
								{
									VoiceHint.playSounds();
								}
							} else
							{
								VoiceHint.playSounds();
							}

							// New entries go to the top. The row is then set to the waiting state
							// that the refresh query loads.
							mDataList.add(0, info);
							mSmsDao.updateUploadStatus(info.getToken(), SmsScanDao.UPLOAD_STATE_WAIT);
							// May start an automatic upload of the whole list before the fields
							// are cleared.
							setSmsStrip(mDataList);
							// 刷新数据源
							mAdapter.notifyDataSetChanged();

							// 清空运单号
							mBillCodeEt.setText("");
							// Clearing the phone field calls the text watcher again with empty
							// text, which adds nothing.
							mPhoneEt.setText("");

							// 设置发送条数
							setSmsCount();
							CommandTools.showToast(EditSmsActivity.this, "添加成功");
							// 地点加方位
							String locationAdd = SharedPreferencesUtils.getParam(this, "location_add", "0").toString();
							// When the "location_add" setting is "1", the location is passed
							// through checkPosition and saved, ready for the next entry.
							if(locationAdd.equals("1"))
							{
								String strPos = CommandTools.checkPosition(mPositionEt.getText().toString());
								mPositionEt.setText(strPos);
								Util.saveLocation(this, strPos);
							}
							// 判断刷新数据库
							if (MyApplication.getInstance().m_refreshUploadNumberHandler != null)
							{
								// 发送消息到刷新等待数
								Message msg = new Message();
								msg.what = REFRESH_WAIT_DATA;
								MyApplication.getInstance().m_refreshUploadNumberHandler
										.sendMessage(msg);
							}
						}

						// 把光标移动到号码框
						mPhoneEt.requestFocus();
					}

				}
			}

		}
	}

	/**
	 * 注册接收扫描运单号的Handler
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		// Replaced on every onStart, so scans go to whichever screen started most recently. what 0
		// carries the scanned code in obj.
		MyApplication.scanHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// 获取扫的运单号
				String lValue = (String) msg.obj;
				if (msg.what == 0)
				{
					isLockBillCode = mEditSmsSp.getBoolean("billcode", false);

					// 如果运单号锁是不锁数据
					if (!isLockBillCode)
					{
						// With the waybill locked the code is not shown in the field, but it is
						// still passed on to onScanResult below.
						mBillCodeEt.setText(lValue);
					}
					// 得到输入框的手机号码文本
					String mPhoneEtText = mPhoneEt.getText().toString();
					// 判断手机号码是否为空
					if (mPhoneEtText != "" && !mPhoneEtText.isEmpty())
					{
						onScanResult(lValue);
					}
				}
			}
		};
	}

	@Override
	protected void onDestroy()
	{
		// Releases the recognizer, cancels any upload in flight and drops the task reference.
		super.onDestroy();
		// 释放语音识别对象
		mIat.destroy();
		if (mTaskRequestCode != null)
		{
			mTaskRequestCode.cancel(true);
			mTaskRequestCode = null;
		}
	}

	// Any of the three fields submits with the current waybill text. Returning true consumes the
	// action, so the keyboard's default action does not run.
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		switch (v.getId())
		{
		case R.id.bill_code_et:
		case R.id.position_et:
		case R.id.phone_et:

			
			String billcode = mBillCodeEt.getText().toString();
			onScanResult(billcode);

			break;
		}
		return true;
	}

	/**
	 * 请求添加短信
	 * 
	 * @param dataList
	 * @return
	 */
	public LoadTextNetTask requestUpLoad(final List<EditSmsInfo> dataList)
	{
		// Runs when the upload finishes. It always closes the progress dialog and clears the task
		// reference before looking at the result.
		AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener() {
			@Override
			public void onPostExecute(AsyncNetTask task, NetTaskResult result,
					Object tag) {
				CustomProgress.dismissDialog();
				mTaskRequestCode = null;
				// A result code of 0 means the request completed. Any other code goes to the
				// network error message below.
				if (result.m_nResultCode == 0) {
					LoadTextResult mresult = (LoadTextResult) result;

					JSONObject jsonObj;
					try {
						// 进行json解析
						jsonObj = new JSONObject(mresult.m_strContent);
						Logs.i("devlog---", jsonObj + "--");
						// 判断返回的结果
						int success = jsonObj.getInt("success");
						// success 0: the server's smsCount becomes the local balance, the uploaded
						// records are marked as sent, and both refresh handlers are notified so
						// they reload from the database.
						if (success == 0) {

							// 得到剩余短信
							int smsCount = jsonObj.getJSONObject("data")
									.getInt("smsCount");
							// 更新
							MyApplication.getInstance().m_userInfo.m_userSmsCount = smsCount;

							/** 修改状态 */
							mSmsDao.updateUploadStatus(dataList, SmsScanDao.UPLOAD_STATE_SUCCESS);

							if (MyApplication.getInstance().m_refreshWaitNumberHandler != null) {
								// 发送消息到刷新等待数
								Message msg = new Message();
								msg.what = REFRESH_WAIT_DATA;
								MyApplication.getInstance().m_refreshWaitNumberHandler
										.sendMessage(msg);
							}

							if (MyApplication.getInstance().m_refreshUploadNumberHandler != null) {
								// 发送消息到刷新等待数
								Message msg = new Message();
								msg.what = REFRESH_WAIT_DATA;
								MyApplication.getInstance().m_refreshUploadNumberHandler
										.sendMessage(msg);
							}
						} else {
							String message = jsonObj.getString("message");
							String code = jsonObj.getString("code");
							// code ==09001时，已用完免费短信
							if (code.equals("100")) {
								CommandTools.showToast(EditSmsActivity.this, message);
								startActivity(new Intent(EditSmsActivity.this, LoginActivity.class));
							} else if (code.equals("09001")) {
								CommandTools.showToast(EditSmsActivity.this,
										"免费短信已用完,请完善资料获取免费短信!");
							} else {

								CommandTools.showToast(EditSmsActivity.this,
										message);
							}

						}
					} catch (JSONException e) {
						// A malformed body, or one missing a required key, ends here, and no
						// records change state.
						Util.showJsonParseErrorMessage(EditSmsActivity.this);
						e.printStackTrace();
					}

				} else {
					Util.showNetErrorMessage(EditSmsActivity.this,
							result.m_nResultCode);

				}

			}
		};

		// A non-cancelable progress dialog is shown before the request starts. The listener above
		// closes it.
		CustomProgress.showDialog(this, "", false, null);
		// The returned task is kept by sendSms so that onDestroy can cancel it.
		return SmsService.uploadData(dataList, listener, null);

	}

	/**
	 * 扫描返回的数据，添加
	 * 
	 * @param scanResult
	 */
	public void onScanResult(String scanResult)
	{
		// 得到货位锁和运单号锁
		isLockLocation = mEditSmsSp.getBoolean("location", false);
		// Decision table. If the waybill is unlocked and the scan text is non-empty, the location
		// lock decides what addData requires. Otherwise, with the location unlocked, the waybill
		// lock decides. With the location locked, the phone number is checked first and then the
		// waybill lock decides.
		isLockBillCode = mEditSmsSp.getBoolean("billcode", false);

		// 根据状态来判断更新数据源
		// 还有运单号锁的判断
		if (!isLockBillCode && scanResult.length() > 0)
		{
			addData(isLockLocation);

		} else
		{
			if (!isLockLocation)
			{
				addData(isLockBillCode);
			} else
			{
				if (isLockLocation && isLockLocation)
				{
					// 判断手机号码是否正确
					boolean mobileNO = CommandTools.isMobileNO(mPhoneEt
							.getText().toString());
					if (!mobileNO)
					{
						VoiceHint.playErrorSounds();
						CommandTools.showToast(EditSmsActivity.this,
								"手机号格式不正确");
					} else
					{
						addData(isLockBillCode);
					}

				}
			}
		}

	}

	/**
	 * 根据锁定状态判断加号码
	 * 
	 * @param isLock
	 */
	public void addData(boolean isLock)
	{
		// Reads every field afresh. With isLock true the fields go straight to addDataList for its
		// own checks. With false, both location and waybill must be non-empty first.
		String location = mPositionEt.getText().toString();
		String phone = mPhoneEt.getText().toString();
		String time = CommandTools.getTime();
		String billcode = mBillCodeEt.getText().toString();

		// 已锁定
		if (isLock)
		{
			addDataList(location, phone, time, billcode);
		} else
		{
			if (location.equals(""))
			{
				VoiceHint.playErrorSounds();
				CommandTools.showToast(EditSmsActivity.this, "货位号不能为空!");
				mPositionEt.requestFocus();
			}
			// 运单锁
			else if (billcode.equals(""))
			{
				VoiceHint.playErrorSounds();

				CommandTools.showToast(EditSmsActivity.this, "运单号不能为空!");
				mBillCodeEt.requestFocus();
			} else
			{
				addDataList(location, phone, time, billcode);
			}
		}
	}

	// 到达N条，自动上传
	public void setSmsStrip(List<EditSmsInfo> list)
	{
		// A threshold of 0 turns this off. The whole list is uploaded once its size reaches or
		// passes the threshold. Example: a threshold of 10 with 10 entries uploads all 10.
		int size = list.size();
		if (mSmsStrip != 0)
		{
			if (mSmsStrip == size)
			{
				sendSms(list);
				mSmsStrip = sharedPreferences.getInt("data", 0);
				return;
			}
			if (mSmsStrip < size)
			{
				sendSms(list);
				mSmsStrip = sharedPreferences.getInt("data", 0);
			}
		}

	}

	/**
	 * 点击短信生成，进入上传
	 * 
	 * @param list
	 */
	public void sendSms(List<EditSmsInfo> list)
	{
		// null means the full pending list. An empty list only shows a toast.
		if (list == null)
		{
			list = mDataList;
		}

		int len = list.size();
		// 共选择了多少个运单
		if (len == 0)
		{
			CommandTools.showToast(EditSmsActivity.this, "没有需要上传的数据");
		} else
		{
			// 进行上传数据: a copy, since entries added or reloaded before the answer were not sent
			mTaskRequestCode = requestUpLoad(new ArrayList<EditSmsInfo>(list));
		}

	}

	// Holds the return code of the latest startListening call.
	int ret = 0;
	// 语音听写监听器。
	private RecognizerListener mRecognizerListener = new RecognizerListener()
	{
		@Override
		public void onBeginOfSpeech()
		{
			// 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
		}

		@Override
		public void onError(SpeechError error)
		{
			// On an error the dialog closes, and onDismiss then leaves voice mode.
			if (dialog != null)
			{
				dialog.dismiss();
			}
		}

		@Override
		public void onEndOfSpeech()
		{
			// 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast)
		{
			Logs.d("result", "语音返回结果: " + results.getResultString());

			Logs.d("result", "voiceStop: " + voiceStop);

			// Only results that are not final are handled. The final callback is only logged.
			if (!isLast)
			{
				// Continuous mode restarts listening, with fresh parameters, before handling the
				// text so the next number can be spoken. Single mode closes the dialog and then
				// handles the text.
				if (voiceStop == 2)
				{
					// 循环监听
					setParam();
					ret = mIat.startListening(mRecognizerListener);
					printResult(results);
				} else if (voiceStop == 1)
				{
					// 取消
					dialog.dismiss();
					printResult(results);
				}

			} else
			{
				Logs.v("result", "isLast");
			}

		}

		@Override
		public void onVolumeChanged(int volume, byte[] data)
		{
			// 本地动画处理
			Message msg = new Message();
			// Volume above 5 sends the "three" drawable id and exactly 0 sends "one". Example: a
			// volume of 3 sends no message.
			if (volume > 5)
			{
				msg.getData().putInt("id", R.drawable.three);
				handler.sendMessage(msg);
			} else if (volume == 0)
			{
				msg.getData().putInt("id", R.drawable.one);
				handler.sendMessage(msg);
			}

		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj)
		{
		}
	};

	/**
	 * 初始化Listener。
	 */
	private InitListener mInitListener = new InitListener()
	{
		@Override
		public void onInit(int code)
		{
			Logs.d("devlog", "SpeechRecognizer init() code = " + code);
			// Any code other than SUCCESS shows a toast with the code.
			if (code != ErrorCode.SUCCESS)
			{
				CommandTools.showToast(EditSmsActivity.this, "初始化失败，错误码" + code);
			}
		}
	};

	// Clears every parameter and sets them again. It runs before each startListening, including
	// the restarts in continuous mode.
	public void setParam()
	{
		// 清空参数
		mIat.setParameter(SpeechConstant.PARAMS, null);

		// 设置听写引擎
		mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
		// 设置返回结果格式
		mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");

		// With lag set to "mandarin", the Chinese branch runs: language zh_cn, accent mandarin.
		String lag = "mandarin";
		if (lag.equals("en_us"))
		{
			// 设置语言
			mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
		} else
		{
			// 设置语言
			mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
			// 设置语言区域
			mIat.setParameter(SpeechConstant.ACCENT, lag);
		}

		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter(SpeechConstant.VAD_BOS, "4000");
		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
		// 自动停止录音
		mIat.setParameter(SpeechConstant.VAD_EOS, "1000");

		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter(SpeechConstant.ASR_PTT, "0");
		mIat.setParameter(SpeechConstant.ASR_DWA, "1");
	}

	/**
	 * 处理返回语音结果
	 * 
	 * @param results
	 */
	private void printResult(RecognizerResult results)
	{
		// Each fragment is stored under its "sn" value. The LinkedHashMap keeps arrival order, so
		// the joined text follows the order of speech. If parsing fails, sn stays null and the
		// fragment is stored under the null key.
		String text = JsonParser.parseIatResult(results.getResultString());
		Log.v("result", text);

		String sn = null;
		// 读取json结果中的sn字段
		try
		{
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		mIatResults.put(sn, text);

		StringBuffer resultBuffer = new StringBuffer();
		for (String key : mIatResults.keySet())
		{
			resultBuffer.append(mIatResults.get(key));
		}

		// 识别的如果是手机号
		boolean mobileNO = CommandTools.isMobileNO(resultBuffer.toString());
		if (mobileNO)
		{
			// 语音第几次执行
			if (voiceType == 1)
			{

				String billcode = mBillCodeEt.getText().toString();

				String location = mPositionEt.getText().toString();
				String time = CommandTools.getTime();
				isLockLocation = mEditSmsSp.getBoolean("location", false);
				isLockBillCode = mEditSmsSp.getBoolean("billcode", false);
				// 根据锁定情况进行识别添加
				if (isLockLocation && isLockBillCode)
				{
					// The text watcher skips this setText because voiceType is 1, so the entry is
					// added only once, by addDataList. When neither branch applies, the number is
					// only placed in the field and the user submits it.
					mPhoneEt.setText(resultBuffer.toString());
					addDataList(location, resultBuffer.toString(), time,
							billcode);
				} else if (!isLockLocation && isLockBillCode)
				{
					mPhoneEt.setText(resultBuffer.toString());
					addDataList(location, resultBuffer.toString(), time,
							billcode);
				} else
				{
					mPhoneEt.setText(resultBuffer.toString());
				}

			}
		}

		else
		{
			VoiceHint.playErrorSounds();
			CommandTools.showToast(EditSmsActivity.this, "手机号码格式不对");
		}

	}

	/**
	 * 停止执行语音
	 * 
	 */
	public void stopVoice()
	{
		mIat.stopListening();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	/**
	 * 取消语音执行
	 */
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// Any dismissal, whether by the back callback, onError or the user, sets single-shot mode.
		// This lets a continuous session started with voiceStop 2 end after its next result. The
		// voice session is over, so a typed phone number adds its entry again.
		voiceStop = 1;
		voiceType = 0;
	}


	/**
	 * 当Activity被回收的时候调用,保存数据
	 */

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// 保存全局对象实例
		super.onSaveInstanceState(outState);

		// 调用保存
		GlobalInstanceStateHelper.saveInstanceState(outState);
		// Saves the cached locks, voice state and auto-upload threshold.
		outState.putBoolean("isLockLocation", isLockLocation);
		outState.putBoolean("isLockBillCode", isLockBillCode);
		outState.putInt("voiceStop", voiceStop);
		outState.putInt("voiceType", voiceType);
		outState.putInt("mSmsStrip", mSmsStrip);

	}

	/**
	 * 还原数据(重绘)
	 * 
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// 恢复全局对象实例
		super.onRestoreInstanceState(savedInstanceState);
		GlobalInstanceStateHelper.restoreInstanceState(this, savedInstanceState);

		// initView runs again and reads the lock flags from preferences. The saved values read
		// below then overwrite those flags and the voice fields.
		initView();
		// 读出数据
		isLockLocation = savedInstanceState.getBoolean("isLockLocation");
		voiceStop = savedInstanceState.getInt("voiceStop");
		voiceType = savedInstanceState.getInt("voiceType");
		mSmsStrip = savedInstanceState.getInt("mSmsStrip");
		isLockBillCode = savedInstanceState.getBoolean("isLockBillCode");

	}
}
