/*
 * Records waybill sign-offs. A waybill number arrives in one of three ways: typed, returned by the
 * in-app scanner, or sent as a scan through the shared application handler. The number is
 * length-checked, then uploaded at once for own-person or other-person sign. For photo sign it
 * first goes to the camera and is uploaded once the photo comes back as Base64. The chosen courier
 * is read from shared preferences and the activity's right-hand text, and if none is chosen a hint
 * dialog opens instead. Each accepted upload is put at the top of the list under a running count,
 * and one cached instance is kept in a static field.
 */
package com.example.zbclient.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zbclient.ImageActivity;
import com.example.zbclient.MyApplication;
import com.example.zbclient.R;
import com.example.zbclient.SignforAndSelectActivity;
import com.example.zbclient.adapter.CommonAdapter;
import com.example.zbclient.adapter.ViewHolder;
import com.example.zbclient.camera.CaptureActivity;
import com.example.zbclient.data.SignForSelectInfo;
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextResult;
import com.example.zbclient.net.NetTaskResult;
import com.example.zbclient.register.SelectExpressActivity;
import com.example.zbclient.service.UserService;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.DeleteThread;
import com.example.zbclient.util.Logs;
import com.example.zbclient.util.Util;
import com.example.zbclient.util.VoiceHint;
import com.example.zbclient.view.CustomProgress;
import com.example.zbclient.view.SignForHintDialog;
import com.example.zbclient.view.SignForOkDialog;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class SignFragment extends Fragment implements View.OnClickListener,TextView.OnEditorActionListener {
	
	/**
	 * Cached instance handed out by newInstance until empty() clears it, so the same object and
	 * its list survive between screens.
	 */
	private static SignFragment fragment;
	private TextView tvSelfSign,tvOtherSign,tvPicSign,tvQianShou;
	private ImageView IvScan,btAdd;
	/**
	 * Static, so the latest newInstance call sets it for the shared instance; when non-empty,
	 * afterTextChanged accepts only this exact number.
	 */
	private static String code;
	private View view;
	private EditText EtSignNumber;
	private ListView lvListView;
	private String strCode,strId,strName,strUri;
	/**
	 * Request code for the camera capture; onActivityResult picks the photo branch by it.
	 */
	private int TAKE_PHOTO_SIGN = 1;
	private int  type = 2; // 1为拍照签收    2为本人签收  3为他人签收
	private ArrayList<SignForSelectInfo> mDatas = new ArrayList<SignForSelectInfo>();
	private CommonAdapter<SignForSelectInfo> mAdapter;
	/**
	 * filePath is set in sign() before the camera opens, read back in onActivityResult and stored
	 * in the new list item.
	 */
	private File file;
	private String fileName,filePath;
	private String eC_GCODE;
	/**
	 * Filled only in onActivityResult from the returned photo and sent with the upload; null until
	 * a photo is taken.
	 */
	private String base64;
	/** the scan handler set before this view's, given back when the view goes */
	private Handler mLastScanHandler;
	
	/**
	 * Reuses the cached instance if there is one and always overwrites code, so passing null or ""
	 * removes the exact-number check for later entries.
	 */
	public static SignFragment newInstance(String arg){
		if(fragment==null){
			fragment=new SignFragment();
		}
		code=arg;
		return fragment;
	}	
	 // 清除缓存的实例
    public static void empty()
    {
    	fragment=null;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Takes over items gathered by the activity, then empties the activity's list so a
		// recreated view does not add them a second time to this retained list.
		mDatas.addAll(((SignforAndSelectActivity) getActivity()).mData);
		((SignforAndSelectActivity) getActivity()).mData.clear();
		view=inflater.inflate(R.layout.fragment_sign, container, false);
		tvSelfSign = (TextView) view.findViewById(R.id.fragment_sign_tv_self_sign);
		tvOtherSign = (TextView) view.findViewById(R.id.fragment_sign_tv_other_sign);
		tvPicSign = (TextView) view.findViewById(R.id.fragment_sign_tv_pic_sign);
		EtSignNumber = (EditText) view.findViewById(R.id.fragment_sign_et_signnumber2);
		IvScan = (ImageView) view.findViewById(R.id.fragment_sign_iv_scan);
		btAdd = (ImageView) view.findViewById(R.id.fragment_sign_bt_add);
		lvListView = (ListView) view.findViewById(R.id.fragment_sign_lv_ListView);
		tvQianShou = (TextView) view.findViewById(R.id.fragment_sign_tv_yiqianshou);
		initListener();
		return view;
	}

	private void initListener() {
		tvSelfSign.setOnClickListener(this);
		tvOtherSign.setOnClickListener(this);
		tvPicSign.setOnClickListener(this);
		IvScan.setOnClickListener(this);
		btAdd.setOnClickListener(this);
		EtSignNumber.setOnEditorActionListener(this);
		// Starts from the items taken over above; waybillSignForData updates it after each upload.
		tvQianShou.setText("已签收："+mDatas.size());
		mAdapter = new CommonAdapter<SignForSelectInfo>(getActivity(), mDatas,R.layout.item_signfragment) {
			@Override
			public void convert(ViewHolder helper, final SignForSelectInfo item) {
				helper.setText(R.id.item_signfragment_tv_time, item.time);
				helper.setText(R.id.item_signfragment_tv_type, item.typex);
				helper.setText(R.id.item_signfragment_tv_number, item.waybillNo);
				helper.setText(R.id.item_signfragment_tv_name, item.fullName);
				// Only photo-signed items (type "1") show a rounded thumbnail of their saved photo
				// that opens full screen on tap; all others show the fixed signing icon.
				if ("1".equals(item.type)) {
					helper.setBackgroundBitmap(R.id.item_signfragment_iv_pic,
							CommandTools.showRoundCornerBitmap(item.filePath, 30.0f));
					helper.getView(R.id.item_signfragment_iv_pic).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent pic_show = new Intent(getActivity(), ImageActivity.class);
							pic_show.putExtra("path", item.filePath);
							startActivity(pic_show);
						}
					});
				} else {
					helper.setBackgroundResource(R.id.item_signfragment_iv_pic, R.drawable.signfor);
				}
			}
		};
		lvListView.setAdapter(mAdapter);
		// Replaces any earlier global scan handler until the view goes. Only what == 0 is handled,
		// and obj must be a String.
		mLastScanHandler = MyApplication.scanHandler;
		// The number is put in the field first so that afterTextChanged and the checks read it
		// from there, the same as for a typed number.
		MyApplication.scanHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				String lValue = (String) msg.obj;
				if (msg.what == 0) {
					VoiceHint.playSounds();
					EtSignNumber.setText(lValue);
					String s = EtSignNumber.getText().toString();
					// Scans, the add button and the camera-scan result need at least 7 characters,
					// and afterTextChanged then allows 5 to 20; for example, "123456" is stopped
					// here but passes when sent from the keyboard.
					if (s.length() < 7) {
						CommandTools.showToast(getActivity(), "请输入正确的运单号");
					} else {
						afterTextChanged();
						closeKeyboard();
					}
				}
			}
		};
	}

	
	
	@Override
	public void onClick(View v) {
		// The chosen option gets the selected background and white text, the other two get grey.
		int white = Color.rgb(255, 255, 255);
		int grey = Color.rgb(183, 183, 183);;
		switch (v.getId()) {
		case R.id.fragment_sign_tv_self_sign:
			// typex is kept in step with type because both go in the upload.
			type = 2;
			typex = "本人签收";
			// a photo taken for an earlier photo sign is not sent with this one
			base64 = "";
			tvSelfSign.setBackgroundResource(R.drawable.selected);
			tvOtherSign.setBackgroundResource(R.drawable.select);
			tvPicSign.setBackgroundResource(R.drawable.select);
			tvSelfSign.setTextColor(white);
			tvOtherSign.setTextColor(grey);
			tvPicSign.setTextColor(grey);
			break;
		case R.id.fragment_sign_tv_other_sign:
			type = 3;
			typex = "他人签收";
			base64 = "";
			tvSelfSign.setBackgroundResource(R.drawable.select);
			tvOtherSign.setBackgroundResource(R.drawable.selected);
			tvPicSign.setBackgroundResource(R.drawable.select);
			tvSelfSign.setTextColor(grey);
			tvOtherSign.setTextColor(white);
			tvPicSign.setTextColor(grey);
			break;
		case R.id.fragment_sign_tv_pic_sign:
			// Only selects photo sign; the camera is opened later by sign() once a valid number is
			// entered.
			type = 1;
			typex = "图片签收";
			tvSelfSign.setBackgroundResource(R.drawable.select);
			tvOtherSign.setBackgroundResource(R.drawable.select);
			tvPicSign.setBackgroundResource(R.drawable.selected);
			tvSelfSign.setTextColor(grey);
			tvOtherSign.setTextColor(grey);
			tvPicSign.setTextColor(white);
			break;
		case R.id.fragment_sign_iv_scan:
			Intent openCameraIntent = new Intent(getActivity(),CaptureActivity.class);
			// The scanner's answer is recognised by its result code CAMERA_SCAN, not by this
			// request code 0.
			startActivityForResult(openCameraIntent, 0);
			break;
		case R.id.fragment_sign_bt_add:
				String s = EtSignNumber.getText().toString();
				if(s.length()<7){
					CommandTools.showToast(getActivity(), "请输入正确的运单号");
				}else{
					afterTextChanged();
					closeKeyboard();
				}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is checked before the request code, so a scanner result is handled here
		// whatever request it answers.
		if (resultCode == CaptureActivity.CAMERA_SCAN) {
			String scanResult = data.getExtras().getString("result");
			EtSignNumber.setText(scanResult);
			String s = EtSignNumber.getText().toString();
			if(s.length()<7){
				CommandTools.showToast(getActivity(), "请输入正确的运单号");
			}else{
				afterTextChanged();
				closeKeyboard();
			}
		}else if(requestCode ==TAKE_PHOTO_SIGN){
			if(resultCode==getActivity().RESULT_OK){
				try {
					// Loads the photo the camera wrote to filePath, compresses it and encodes it
					// at quality 70; any failure lands in the catch, shows a retake toast and
					// uploads nothing.
					Bitmap bitmap = CommandTools.showBitmap(filePath);
					bitmap=CommandTools.compressImage(bitmap);
					base64 = CommandTools.bitmap2String(bitmap, 70);
					int white = Color.rgb(255, 255, 255);
					int grey = Color.rgb(183, 183, 183);;
					// Sets photo sign explicitly so the upload that follows is sent as type 1 with
					// the photo.
					type = 1;
					typex = "图片签收";
					tvSelfSign.setBackgroundResource(R.drawable.select);
					tvOtherSign.setBackgroundResource(R.drawable.select);
					tvPicSign.setBackgroundResource(R.drawable.selected);
					tvSelfSign.setTextColor(grey);
					tvOtherSign.setTextColor(grey);
					tvPicSign.setTextColor(white);
					waybillSignForData();
				} catch (Exception e) {
					e.printStackTrace();
					CommandTools.showToast(getActivity(), "照片有误，请重新拍照!");
				}
			}
		}
	}
	
	/**
	 * Shared check for the add button, the scanner result, the scan handler and the keyboard send
	 * action, in this order: length 5 to 20, match with code, courier chosen, then a confirm
	 * dialog or a direct sign.
	 */
	public void afterTextChanged() {
		final String strSign =EtSignNumber.getText().toString() ;
		// For example, "1234" (4 characters) or any 21-character text fails here; the empty string
		// already fails the length test.
		if(strSign.equals("")||strSign.length()<5||strSign.length()>20){
			VoiceHint.playErrorSounds();
			CommandTools.showToast(getActivity(), "运单号格式错误");
		}else if(!TextUtils.isEmpty(code)&&(!code.equals(strSign))){
			VoiceHint.playErrorSounds();
			CommandTools.showToast(getActivity(), "运单号格式错误");
		}else {
			// Loads courier name, id, url and code from preferences; strId is sent with the upload
			// and strName is shown and stored in list items.
			strName = setCompany();
			// A placeholder or empty right-hand text means no courier is chosen; the dialog only
			// offers to pick one, and the number is not signed.
			if(TextUtils.equals(((SignforAndSelectActivity)getActivity()).getRightText(), "请选择快递公司")||
					TextUtils.equals(((SignforAndSelectActivity)getActivity()).getRightText(), "")){
				SignForHintDialog.showDialog(getActivity(), new SignForHintDialog.SignForHintListener() {
					@Override
					public void cancel() {
						
					}
					@Override
					public void add() {
						Intent intent = new Intent(getActivity(),SelectExpressActivity.class);
						startActivityForResult(intent,1);
					}
				});
			}else{
				// While the flag is on, the confirm dialog shows the number and courier. ok()
				// signs and turns the flag off, so later numbers sign without asking, and change()
				// opens courier selection without signing.
				if(MyApplication.getInstance().mIsShowDialog){
					SignForOkDialog.showDialog(getActivity(), new SignForOkDialog.SignForOkListener() {
						@Override
						public void change() {
							Intent intent = new Intent(getActivity(), SelectExpressActivity.class);
							startActivity(intent);
						}
						@Override
						public void ok() {
							sign(strSign);
							MyApplication.getInstance().mIsShowDialog = false;
						}
					}, EtSignNumber.getText().toString(), strName);
				}
				// With the flag on, sign waits for ok().
				if(!MyApplication.getInstance().mIsShowDialog){
				sign(strSign);
				}
			}
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		
		if(actionId==EditorInfo.IME_ACTION_SEND){
			afterTextChanged();
			closeKeyboard();
		}
		// Returns true for every action, so the editor treats each one as handled.
		return true;
	}
	
	public void closeKeyboard(){
  		 InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
  		    imm.hideSoftInputFromWindow(EtSignNumber.getWindowToken(), 0);
	}

	/**
	 * Only reads the saved courier; each field is "" when nothing was saved.
	 */
	public String setCompany() {
		SharedPreferences sp = getActivity().getSharedPreferences("Express",
				Context.MODE_PRIVATE);
		strName = sp.getString("express_name", "");
		strId = sp.getString("express_id", "");
		strUri = sp.getString("express_url", "");
		strCode = sp.getString("express_code", "");
		return strName;
	}

	private void sign(String strSign) {
		// Photo sign refuses a number already in the list. Otherwise it names the file after the
		// number plus a time-based id and has the camera write there, and the upload waits for
		// onActivityResult.
		if (type == 1) {
			for (int i = 0; i < mDatas.size(); i++) {
				SignForSelectInfo signForSelectInfo = mDatas.get(i);
				String waybillNo = signForSelectInfo.waybillNo;
				if (EtSignNumber.getText().toString().equals(waybillNo)) {
					Toast.makeText(getActivity(), "该运单已签收", Toast.LENGTH_LONG)
							.show();
					return;
				}
			}
			fileName = strSign + "_" + CommandTools.getBillNoByNowTime() + ".jpg";
			String PHOTO_FOLDER = new File(Environment
					.getExternalStorageDirectory(), "").getPath()
					+ "/AiXuePai/" + CommandTools.getPhotoDirDate() + "/";
			file = new File(PHOTO_FOLDER);
			// Creates the per-day folder if needed so the camera has a place to write the file.
			if(!file.exists()&& !file.isDirectory()){
				file.mkdirs();
			}
			if (!TextUtils.equals(((SignforAndSelectActivity)getActivity()).getRightText(), "请选择快递公司")) {
					filePath = PHOTO_FOLDER + fileName;
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
					startActivityForResult(intent, TAKE_PHOTO_SIGN);
			}
		}
		// Own-person and other-person sign upload at once, with no check against numbers already
		// in the list.
		if(type == 2){
			waybillSignForData();
		}
		if(type ==3 ){
			waybillSignForData();
		}
	}
	
	/** 签收类型名称，随 type 设置，上传时发送 */
	private String typex="本人签收";
	
	private void waybillSignForData() {
		// Read once and captured, so the list entry keeps the number after the field is cleared on
		// success.
		final String number = EtSignNumber.getText().toString();
		AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener() {
			@Override
			public void onPostExecute(AsyncNetTask t, NetTaskResult result, final Object tag) {
				int res;
				// Result code 0 means the request got through; the JSON "success" value 0 then
				// means the server accepted the sign.
				if (result.m_nResultCode == 0) {
					LoadTextResult mresult = (LoadTextResult) result;
					try {
						JSONObject jsonObj = new JSONObject(mresult.m_strContent);
						Logs.i("zd", jsonObj.toString() + "---");
						res = jsonObj.getInt("success");
						if (res == 0) {
							String message = jsonObj.getString("message");
							SignForSelectInfo s = new SignForSelectInfo();
							s.waybillNo = number;
							s.fullName = strName;
							s.type = type+"";
							s.filePath = filePath;
							s.time = CommandTools.getTime();
							// The list entry's label comes from type as it is when the reply
							// arrives.
							if(type==2)s.typex="本人签收";
							else if(type==3)s.typex="他人签收";
							else if(type==1)s.typex="图片签收";
							mDatas.add(0,s);
							CommandTools.showToast(getActivity(), message);
							EtSignNumber.setText("");
						}else{
							String strMsg = jsonObj.getString("message");
							CommandTools.showToast(getActivity(), strMsg);
							// This exact server message means the session has ended, so the user
							// is sent to log in again.
							if ("用户未登录，请重新登陆".equals(strMsg)) {
								MyApplication.getInstance().finishToLogin();
							}
						}
					}catch (JSONException e) {
						Util.showJsonParseErrorMessage(getActivity());
						e.printStackTrace();
					}
				} else {
					Util.showNetErrorMessage(getActivity(), result.m_nResultCode);
				}
				// Runs for every outcome: closes the progress dialog, refreshes the list and
				// updates the count.
				CustomProgress.dismissDialog();
				mAdapter.notifyDataSetChanged();
				tvQianShou.setText("已签收："+mDatas.size());
			}
		};
		CustomProgress.showDialog(getActivity(), "上传中", false, null);
		UserService.waybillSignForData(number, strId,typex, type, 111L, fileName, base64, listener,null);
	}

	/**
	 * Bitmap size in bytes: getByteCount on API 12 and up, otherwise bytes per row times rows; for
	 * example, 400 bytes × 100 rows gives 40000.
	 */
	public long getBitmapsize(Bitmap bitmap) {
		// API 12
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
			return bitmap.getByteCount();
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Puts back the handler saved in initListener so scans no longer reach this destroyed
		// view.
		MyApplication.scanHandler = mLastScanHandler;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Rebuilds the same per-day photo folder path used in sign() and deletes it on a
		// background thread, but only when external storage is present and the fragment is
		// removed or its screen closed: a screen recreated meanwhile may have the camera saving
		// into this folder.
		String PHOTO_FOLDER = new File(Environment
				.getExternalStorageDirectory(), "").getPath()
				+ "/AiXuePai/" + CommandTools.getPhotoDirDate() + "/";
		file = new File(PHOTO_FOLDER);
		if(file != null && (isRemoving() || getActivity().isFinishing())){
			if(CommandTools.existSDCard()){
				new DeleteThread(file).start();
			}
		}
	}
	/**
	 * Recursive delete: files and empty folders are removed, but a folder that still has entries
	 * only has its contents deleted on this call and stays itself.
	 */
	public void deleteFile(File oldPath) {
		if (oldPath.isDirectory()) {
			System.out.println(oldPath + "是文件夹--");
			File[] files = oldPath.listFiles();
			if(files.length==0){
				oldPath.delete();
			}else{
				for (File file : files) {
					deleteFile(file);
				} 
			}
		} else {
			oldPath.delete();
		}
	} 
}
