/*
 * Confirms delivery of one waybill whose number, express id and brand name arrive as the intent
 * extras "number", "express_id" and "fullName". The confirm button is enabled only while the typed
 * or scanned number equals the intent's number exactly. The user picks self signing (type 2),
 * signing for someone else (type 3) or photo signing (type 1). For types 2 and 3, confirm sends
 * the request at once; for type 1 it first opens the camera, writing to a file on external
 * storage, and sends only after RESULT_OK. A successful reply returns the number, type, photo path
 * and time to the caller with result code 12, then closes the screen.
 */
package com.example.zbclient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.zbclient.camera.CaptureActivity;
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextNetTask;
import com.example.zbclient.net.LoadTextResult;
import com.example.zbclient.net.NetTaskResult;
import com.example.zbclient.service.UserService;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.Logs;
import com.example.zbclient.util.Util;
import com.example.zbclient.util.VoiceHint;
import com.example.zbclient.view.CustomProgress;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SignForToActivity extends Activity implements View.OnClickListener {
	private EditText mEtSignNumber;
	private ImageView mIvScan;
	private TextView mTvCancel;
	private TextView mTvText;
	private TextView mTvPinPai;
	private TextView mTvSelfSign;
	private TextView mTvOtherSign;
	private TextView mTvPicSign;
	private String express_id;
	private Button mBtSelect;
	private LoadTextNetTask task;
	/**
	 * Sign type sent to the server: 1 photo, 2 self, 3 on behalf of someone else; it starts as
	 * self.
	 */
	private int type = 2;
	/**
	 * Request codes that let onActivityResult tell the photo capture apart from a barcode scan.
	 */
	private final int TAKE_PHOTO_SIGN = 1;
	private final int CAMERA_SCAN = 17;
	/**
	 * filePath and fileName are set by sign() only for photo signing, then read after the camera
	 * returns; base64 is filled from that photo.
	 */
	private String filePath;
	private String fileName;
	private String base64;
	private String fullName;
	/** the scan handler of the screen that opened this one, given back when this one closes */
	private Handler mLastScanHandler = MyApplication.scanHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sign_for_to);
		MyApplication.getInstance().addActivity(this);
		initView();
		initListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.baseActivity = this;
	}

	private void initView() {
		mEtSignNumber = (EditText) findViewById(R.id.signfor_to_et_signnumber2);
		mIvScan = (ImageView) findViewById(R.id.signfor_to_iv_scan);
		mTvCancel = (TextView) findViewById(R.id.signfor_to_tv_cancel);
		mTvText = (TextView) findViewById(R.id.signfor_to_tv_text);
		mTvPinPai = (TextView) findViewById(R.id.signfor_to_tv_pinpai);
		mTvSelfSign = (TextView) findViewById(R.id.signfor_to_tv_self_sign);
		mTvOtherSign = (TextView) findViewById(R.id.signfor_to_tv_other_sign);
		mTvPicSign = (TextView) findViewById(R.id.signfor_to_tv_pic_sign);
		mBtSelect = (Button) findViewById(R.id.signfor_to_bt_select);
	}

	private void initListener() {
		Intent intent = getIntent();
		// Captured by the text watcher below as the value the box must match.
		String number = intent.getStringExtra("number");
		express_id = intent.getStringExtra("express_id");
		fullName = intent.getStringExtra("fullName");

		mTvText.setText("运单号：" + number);
		mTvPinPai.setText(fullName);
		mIvScan.setOnClickListener(this);
		mTvCancel.setOnClickListener(this);
		mTvSelfSign.setOnClickListener(this);
		mTvOtherSign.setOnClickListener(this);
		mTvPicSign.setOnClickListener(this);
		mBtSelect.setOnClickListener(this);
		// The button starts disabled until the box matches the intent's number.
		buttonNoClick();
		mEtSignNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					buttonNoClick();
				}
				// The match is exact, so "123 " with a trailing space does not equal "123" and
				// keeps the button disabled.
				if (!TextUtils.equals(s, number)) {
					buttonNoClick();
				} else {
					buttonYesClick();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Takes over the application-wide scan handler, whose previous value was saved in
		// mLastScanHandler. Message 0 plays a sound and puts the code in the box, which triggers
		// the watcher's check.
		MyApplication.scanHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				String lValue = (String) msg.obj;
				if (msg.what==0) {
					VoiceHint.playSounds();
					mEtSignNumber.setText(lValue);
				}
			};
		};
	}

	@Override
	public void onClick(View v) {
		// White marks the selected sign type and grey the others.
		int white = Color.rgb(255, 255, 255);
		int grey = Color.rgb(183, 183, 183);
		switch (v.getId()) {
		// 扫一扫
		case R.id.signfor_to_iv_scan:
			Intent openCameraIntent = new Intent(SignForToActivity.this, CaptureActivity.class);
			startActivityForResult(openCameraIntent,CAMERA_SCAN);
			break;
		// 取消
		case R.id.signfor_to_tv_cancel:
			SignForToActivity.this.finish();
			break;
		// 本人签收
		case R.id.signfor_to_tv_self_sign:
			type = 2;
			mTvSelfSign.setBackgroundResource(R.drawable.selected);
			mTvOtherSign.setBackgroundResource(R.drawable.select);
			mTvPicSign.setBackgroundResource(R.drawable.select);
			mTvSelfSign.setTextColor(white);
			mTvOtherSign.setTextColor(grey);
			mTvPicSign.setTextColor(grey);
			break;
		// 代人签收
		case R.id.signfor_to_tv_other_sign:
			type = 3;
			mTvSelfSign.setBackgroundResource(R.drawable.select);
			mTvOtherSign.setBackgroundResource(R.drawable.selected);
			mTvPicSign.setBackgroundResource(R.drawable.select);
			mTvSelfSign.setTextColor(grey);
			mTvOtherSign.setTextColor(white);
			mTvPicSign.setTextColor(grey);
			break;
		// 拍照签收
		case R.id.signfor_to_tv_pic_sign:
			type = 1;
			mTvSelfSign.setBackgroundResource(R.drawable.select);
			mTvOtherSign.setBackgroundResource(R.drawable.select);
			mTvPicSign.setBackgroundResource(R.drawable.selected);
			mTvSelfSign.setTextColor(grey);
			mTvOtherSign.setTextColor(grey);
			mTvPicSign.setTextColor(white);
			break;
		// 确定
		case R.id.signfor_to_bt_select:
			// The button is clickable only while the box equals the intent's number, so this is
			// that number.
			String number = mEtSignNumber.getText().toString();
			sign(number);
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handled by request code whatever the result code is, which is why the data is checked
		// before use.
		if (requestCode==CAMERA_SCAN) {
			// a cancelled scan returns no data
			if (data != null && data.getExtras() != null) {
				Bundle bundle = data.getExtras();
		    	String scanResult = bundle.getString("result");
		    	mEtSignNumber.setText(scanResult);
			}
		} else if (requestCode == TAKE_PHOTO_SIGN && resultCode == RESULT_OK) {
			try {
				Bitmap map = CommandTools.showBitmap(filePath);
				// Loads the saved photo from filePath and converts it to a string, passing 50 to
				// CommandTools.bitmap2String, for upload.
				base64 = CommandTools.bitmap2String(map, 50);
				int white = Color.rgb(255, 255, 255);
				int grey = Color.rgb(183, 183, 183);
				// Selects photo signing again, with the same styling as tapping that option, so
				// the type sent matches the photo.
				type = 1;
				mTvSelfSign.setBackgroundResource(R.drawable.select);
				mTvOtherSign.setBackgroundResource(R.drawable.select);
				mTvPicSign.setBackgroundResource(R.drawable.selected);
				mTvSelfSign.setTextColor(grey);
				mTvOtherSign.setTextColor(grey);
				mTvPicSign.setTextColor(white);
				waybillSignForData();
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while reading or converting the photo asks for a new picture and
				// sends nothing.
				CommandTools.showToast(SignForToActivity.this, "照片有误，请重新拍照!");
			}
		}
	}

	private void buttonNoClick() {
		mBtSelect.setClickable(false);
		mBtSelect.setBackgroundResource(R.drawable.fast_freigh_button_no);
	}

	private void buttonYesClick() {
		mBtSelect.setClickable(true);
		mBtSelect.setBackgroundResource(R.drawable.fast_freigh_button);
	}

	private void sign(String strSign) {
		// 拍照签收
		if (type == 1) {
			// The name is the waybill number plus a time-based part; the folder is SignPhotos
			// under external storage, followed by a dated subfolder.
			fileName = strSign + "_" + CommandTools.getBillNoByNowTime()+ ".jpg";
			String PHOTO_FOLDER = new File(Environment.getExternalStorageDirectory(), "").getPath() + "/SignPhotos/" + CommandTools.getPhotoDirDate() + "/";
			File file = new File(PHOTO_FOLDER);
			if (!file.exists() && !file.isDirectory()) {
				// mkdirs also creates any missing parent folders.
				file.mkdirs();
			}
			filePath = PHOTO_FOLDER + fileName;
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera app write the full-size picture to filePath, which
			// onActivityResult later reads instead of intent data.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(filePath)));
			startActivityForResult(intent, TAKE_PHOTO_SIGN);
		}
		// 本人签收
		if (type == 2) {
			waybillSignForData();
		}
		// 代人签收
		if (type == 3) {
			waybillSignForData();
		}
	}

	// 发送运单签收请求
	private void waybillSignForData() {
		// Read when the request starts and captured final, so the result extras carry the number
		// that was actually sent.
		final String number = mEtSignNumber.getText().toString();
		AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener() {
			@Override
			public void onPostExecute(AsyncNetTask netTask, NetTaskResult result, Object tag) {
				if (result.m_nResultCode == 0) {
					LoadTextResult mresult = (LoadTextResult) result;
					try {
						JSONObject jsonObj = new JSONObject(mresult.m_strContent);
						Logs.i("zd", jsonObj.toString()+ "---");
						int res = jsonObj.getInt("success");
						if (res == 0) {
							String message = jsonObj.getString("message");
							CommandTools.showToast(SignForToActivity.this,message);
							Intent data = new Intent();
							data.putExtra("data", number);
							// The type is passed back as a string, for example "3" for signing on
							// someone else's behalf.
							data.putExtra("type", type + "");// 签收方式
							data.putExtra("filePath", filePath);// 签收图片路徑
							data.putExtra("time", CommandTools.getTime());// 签收时间
							// Result code 12 tells the caller that signing succeeded; the extras
							// describe how and when.
							SignForToActivity.this.setResult(12, data);
							SignForToActivity.this.finish();
						} else {
							String strMsg = jsonObj.getString("message");
							CommandTools.showToast(SignForToActivity.this,strMsg);
							// This exact server message closes all activities registered with
							// MyApplication.
							if ("用户未登录，请重新登陆".equals(strMsg)) {
								MyApplication.getInstance().finishAllActivities();
							}
						}
					} catch (JSONException e) {
						Util.showJsonParseErrorMessage(SignForToActivity.this);
						e.printStackTrace();
					}
				} else {
					Util.showNetErrorMessage(SignForToActivity.this,
							result.m_nResultCode);
				}
				// Dismissed after every branch, including parse and network errors.
				CustomProgress.dismissDialog();
			}
		};
		CustomProgress.showDialog(this, "上传中", false, null);
		// The label "本人签收" and the constant 111L are sent whatever the type; fileName and base64
		// are set only on the photo path.
		task = UserService.waybillSignForData(number, express_id, "本人签收", type,111L, fileName, base64, listener,null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Gives the scan handler back to the screen that opened this one.
		MyApplication.scanHandler = mLastScanHandler;
		// Cancels a pending upload so its listener does not run after the activity is gone.
		if (task != null) {
			task.cancel(true);
			task = null;
		}
	}
}
