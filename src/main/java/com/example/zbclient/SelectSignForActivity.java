/*
 * Shows the waybills passed in the launching intent as a list, each row with its own sign button.
 * A tap either uploads the sign-for record at once or, for type 1, first opens a camera and
 * uploads when the photo comes back. The tapped row, photo path, file name and photo data sit in
 * fields shared between the tap handler, onActivityResult and the upload callback. On a successful
 * upload the result goes back through setResult with code 13 and the global activity is finished.
 * The same fields are saved and restored so a photo upload can still finish if the activity is
 * recreated.
 */
package com.example.zbclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.zbclient.adapter.CommonAdapter;
import com.example.zbclient.adapter.ViewHolder;
import com.example.zbclient.camera.MyCameraDemo;
import com.example.zbclient.data.SignForSelectInfo;
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextResult;
import com.example.zbclient.net.NetTaskResult;
import com.example.zbclient.service.UserService;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.GlobalInstanceStateHelper;
import com.example.zbclient.util.Logs;
import com.example.zbclient.util.Util;
import com.example.zbclient.view.CustomProgress;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that lists waybills awaiting signature and uploads one sign-for record per tapped row.
 */
public class SelectSignForActivity extends Activity implements View.OnClickListener {

	private TextView mTvCancel;
	private ListView mLv;
	private RelativeLayout mRlExpress;
	/**
	 * Starts empty, but initData replaces it with the "datas" extra before the adapter is built.
	 */
	private ArrayList<SignForSelectInfo> mDatas = new ArrayList<SignForSelectInfo>();
	private Context mContext;
	/**
	 * fileName names the photo file and is sent with the upload; base64 holds the photo data built
	 * from that file.
	 */
	private String fileName, base64;
	/**
	 * Request code matched in onActivityResult; it is saved and restored with the other state.
	 */
	private int TAKE_PHOTO_SIGN = 1;
	/**
	 * 1 means photo sign; 2 and 3 upload at once. Other values make a tap do nothing.
	 */
	private int type ;
	private String typex;
	private String filePath;
	private File file;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_signfor);
		mContext = this;
		MyApplication.getInstance().addActivity(this);
		initData();
		initView();
		initListener();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Kept so code outside this class can reach the activity in front.
		MyApplication.baseActivity = this;
	}
	private void initData() {
		Intent intent = getIntent();
		mDatas = (ArrayList<SignForSelectInfo>) intent.getSerializableExtra("datas");
		// Without a "type" extra the value is 2, so each tap uploads straight away with no photo.
		type = intent.getIntExtra("type", 2);
		typex = intent.getStringExtra("typex");
	}

	private void initView() {
		mTvCancel = (TextView) findViewById(R.id.select_signfor_tv_cancel);
		mLv = (ListView) findViewById(R.id.select_signfor_lv);
		mRlExpress = (RelativeLayout) findViewById(R.id.select_signfor_rl_express);
	}

	private void initListener() {
		mTvCancel.setOnClickListener(this);
		mRlExpress.setOnClickListener(this);
		// The adapter keeps the list held by mDatas at this moment.
		mLv.setAdapter(new CommonAdapter<SignForSelectInfo>(this, mDatas, R.layout.item_select_signfor) {

			@Override
			public void convert(ViewHolder helper, final SignForSelectInfo item) {
				helper.setText(R.id.item_select_signfor_tv_airwaybillno, "运单号：" + item.waybillNo);
				helper.setText(R.id.item_select_signfor_tv_time, item.scanTime);
				// The typex label is the same on every row; it comes from the intent, not the
				// item.
				helper.setText(R.id.item_select_signfor_tv_type, typex);
				helper.setText(R.id.item_select_signfor_tv_expressage, item.fullName);
				helper.setText(R.id.item_select_signfor_tv_artno, item.position);
				final Button signfor = (Button) helper.getView(R.id.item_select_signfor_bt_signfor);
				signfor.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						signfor.setEnabled(false);
						// The upload callback reads the info field, not this item, so it must be
						// set before sign runs.
						info = item;
						sign(item);
						signfor.setEnabled(true);
					}
					
				});
			};
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_signfor_tv_cancel:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Shows a non-cancellable progress dialog, then starts the upload; the listener dismisses it
	 * whatever the outcome.
	 */
	private void waybillSignForData(final SignForSelectInfo item) {
		AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener() {
			public void onPostExecute(AsyncNetTask t, NetTaskResult result, Object tag) {
				CustomProgress.dismissDialog();
				// A result code of 0 means the request got a response; any other code shows a
				// network error with that code.
				if (result.m_nResultCode == 0) // 服务器连接成功
				{
					LoadTextResult mresult = (LoadTextResult) result;
					try {
						JSONObject jsonObj = new JSONObject(mresult.m_strContent);
						Logs.i("zd",jsonObj.toString() + "---");
						int res = jsonObj.getInt("success");
						// The server reports success with 0 in "success"; anything else is treated
						// as a failure with a message.
						if (res == 0) {
							String message = jsonObj.getString("message");
							Intent data = new Intent();
							// Fills in the tapped item with time, photo path and type details so
							// the caller receives the full record under "mm".
							info.time = CommandTools.getTime();
							info.filePath = filePath;
							info.type = type + "";
							info.typex = typex;
							data.putExtra("message", message);
							data.putExtra("mm", info);
							// The result and finish go to the activity given by getGlobalActivity,
							// not necessarily this instance.
							CommandTools.getGlobalActivity().setResult(13, data);
							Util.playMusic(mContext, R.raw.scan);
							CommandTools.getGlobalActivity().finish();
						} else {
							String strMsg = jsonObj.getString("message");
							CommandTools.showToast(mContext, strMsg);
							Util.playMusic(mContext, R.raw.error);
							// If "code" is missing, getString throws and the catch below shows the
							// parse error after the toast.
							if (jsonObj.getString("code").equals("100")) {
								// Code "100" sends the user back to login.
								MyApplication.getInstance().finishToLogin();
							}
						}
					} catch (JSONException e) {
						Util.playMusic(mContext, R.raw.error);
						Util.showJsonParseErrorMessage(mContext);
						e.printStackTrace();
					}
				} else {
					Util.playMusic(mContext, R.raw.error);
					Util.showNetErrorMessage(mContext, result.m_nResultCode);
				}
			}
		};
		CustomProgress.showDialog(mContext, "上传中", false, null);
		UserService.waybillSignForData(item.waybillNo, item.expressCompanyId, typex, type, 111, fileName, base64, listener, null);
	}
	SignForSelectInfo info;
	private void sign(final SignForSelectInfo item) {
		if(type == 1){//拍照签收
			// Each photo gets its own name: the waybill number plus a time-based suffix. Photos
			// are grouped in one folder per getPhotoDirDate() value.
			fileName = item.waybillNo + "_"+CommandTools.getBillNoByNowTime()+ ".jpg";
			String PHOTO_FOLDER;

			// The photo goes to external storage when present, otherwise to the app cache, in the
			// same SignPhotos/<date> layout.
			if (CommandTools.existSDCard()) {
				PHOTO_FOLDER = new File(Environment.getExternalStorageDirectory(), "").getPath() + "/SignPhotos/" + CommandTools.getPhotoDirDate() + "/";
			} else {
				PHOTO_FOLDER = new File(getCacheDir(), "").getPath() + "/SignPhotos/" + CommandTools.getPhotoDirDate() + "/";
			}
			file = new File(PHOTO_FOLDER);
			// mkdirs runs only when the folder is missing.
			if (!file.exists() && !file.isDirectory()) {
				file.mkdirs();
			}
			info = item;
			filePath = PHOTO_FOLDER + fileName;
			// The path is recorded against the waybill before the photo exists.
			Util.saveFilePath(mContext, filePath, item.waybillNo, item.expressCompanyId, fileName);
			Intent intent = null;
			// Samsung devices use the in-app camera instead of the system capture intent
			if(!Build.MANUFACTURER.contains("samsung")){
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
			}else{
				intent = new Intent(this,MyCameraDemo.class);
				intent.putExtra("filePath", filePath);
			}
			// No upload happens here; it starts in onActivityResult once the camera returns.
			startActivityForResult(intent, TAKE_PHOTO_SIGN);
		}
		if(type == 2){
			// Cleared so photo data from an earlier tap is not sent with a no-photo upload.
			base64 = "";
			waybillSignForData(item);
		}
		if(type == 3){/**免拍收货*/
			base64 = "";
			waybillSignForData(item);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// a cancelled camera uploads nothing
		if (requestCode == TAKE_PHOTO_SIGN && resultCode == RESULT_OK) {
			try {
				// The photo upload only starts here, once the capture activity returns. The string
				// sent as base64 is built from the file at filePath. If that step throws, nothing
				// is uploaded and the user is asked to take the photo again.
				base64 = CommandTools.ratio(filePath, 400f, 600f);
				waybillSignForData(info);
			} catch (Exception e) {
				e.printStackTrace();
				Util.playMusic(mContext, R.raw.error);
				CommandTools.showToast(mContext, "照片有误，请重新拍照!");
			}
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		GlobalInstanceStateHelper.saveInstanceState(outState);
		Log.i("signfor----", "onSaveInstanceState");
		// filePath, type, typex and the tapped row are saved so the upload can still run if this
		// activity is recreated while the camera is in front.
		outState.putInt("TAKE_PHOTO_SIGN", TAKE_PHOTO_SIGN);
		outState.putInt("type", type);
		outState.putString("typex", typex);
		outState.putString("fileName", fileName);
		outState.putString("filePath", filePath);
		outState.putSerializable("mDatas", mDatas);
		outState.putSerializable("info", info);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		GlobalInstanceStateHelper.restoreInstanceState(this, savedInstanceState);
		Log.i("signfor----", "onRestoreInstanceState");
		// Runs after onCreate, so these saved values replace those read from the intent. base64 is
		// not saved; onActivityResult rebuilds it from filePath.
		TAKE_PHOTO_SIGN = savedInstanceState.getInt("TAKE_PHOTO_SIGN");
		type = savedInstanceState.getInt("type");
		typex = savedInstanceState.getString("typex");
		fileName = savedInstanceState.getString("fileName");
		filePath = savedInstanceState.getString("filePath");
		mDatas = (ArrayList<SignForSelectInfo>) savedInstanceState.getSerializable("mDatas");
		// Restoring info lets onActivityResult upload for the right waybill after recreation.
		info = (SignForSelectInfo) savedInstanceState.getSerializable("info");
	}
}
