/*
 * Collects a manager's real name, ID number and two photos, uploads each photo as soon as it is
 * cropped, and then submits the text fields together with the registration data passed in the
 * launching intent. The photos live in the static fields Constant.mSelfPhoto and
 * Constant.mFrontPhoto, so they outlast this activity and are shared by initLeftImage, checkStatus
 * and the image-loading callback. Choosing a photo runs from the popup to the camera or gallery,
 * then to the crop activity, then back to onActivityResult; Constant.PHOTO_INDEX is set first so
 * the cropped result lands in the right slot. When verifyStatus is 3, earlier audit data is
 * fetched to prefill the screen. After a submit, a dialog clears both photos and logs in again
 * with the stored credentials.
 */
package com.example.zbclient.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.zbclient.MyApplication;
import com.example.zbclient.R;
import com.example.zbclient.data.RegisterInfo;
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextNetTask;
import com.example.zbclient.net.LoadTextResult;
import com.example.zbclient.net.NetTaskResult;
import com.example.zbclient.service.UserService;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.Constant;
import com.example.zbclient.util.GlobalInstanceStateHelper;
import com.example.zbclient.util.LoginUtil;
import com.example.zbclient.util.Logs;
import com.example.zbclient.util.RequestUtilNet;
import com.example.zbclient.util.SharedPreferencesUtils;
import com.example.zbclient.util.Util;
import com.example.zbclient.util.VoiceHint;
import com.example.zbclient.view.AuthTipsDialog;
import com.example.zbclient.view.CustomProgress;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证
 */
public class ManagerAuthActivity extends Activity {

    private EditText edtName, edtId;
    private LinearLayout layout, layoutMyself, layoutFront,layoutMyself_1,layoutFront_1;
    private Context mContext;
    private static final String TAG = "huang";
    private Button btnNext;
    private TextView tv_one_error,tv_two_error,tv_three_error;
    private ImageView iv_self_photo,iv_front_photo;
    /**
     * Taken from the application singleton when the field is initialized; onCreate and
     * GetAuditInfo read the current user from its m_userInfo.
     */
    private MyApplication myApp = MyApplication.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_auth_manager);
        MyApplication.getInstance().addActivity(this);
        // Views must be bound before GetAuditInfo runs, because its callback writes into them.
        findViewById();
        // Only status 3 triggers the prefill request; every other status starts with empty fields
        // or with whatever photos Constant still holds.
        if(myApp.m_userInfo.verifyStatus==3){
            GetAuditInfo();
        }

    }

    private void findViewById() {
        mContext = this;
        iv_self_photo = (ImageView) findViewById(R.id.iv_self_photo);
        iv_front_photo = (ImageView) findViewById(R.id.iv_front_photo);
        edtName = (EditText) findViewById(R.id.edt_name_auth_manager);
        edtId = (EditText) findViewById(R.id.edt_id_auth_manager);
        tv_one_error = (TextView) findViewById(R.id.tv_one_error);
        tv_two_error = (TextView) findViewById(R.id.tv_two_error);
        tv_three_error = (TextView) findViewById(R.id.tv_three_error);
        layout = (LinearLayout) findViewById(R.id.layout_auth);
        layoutMyself = (LinearLayout) findViewById(R.id.layout_auth_manager_myself);
        layoutMyself_1 = (LinearLayout) findViewById(R.id.layout_auth_manager_myself_1);
        layoutFront = (LinearLayout) findViewById(R.id.layout_auth_manager_front);
        layoutFront_1 = (LinearLayout) findViewById(R.id.layout_auth_manager_front_1);
        btnNext = (Button) findViewById(R.id.auth_manager_btn_next);

        // A keystroke in either field reruns checkStatus, so the button tracks the input live.
        setEditableListener(edtName);
        setEditableListener(edtId);

        // Runs last, after the watchers are attached, so any photos left in Constant from an
        // earlier visit are drawn and the button state is set on first display.
        initLeftImage();
    }

    /**
     * Shows a blocking progress dialog and requests the audit record for the current user id. The
     * listener dismisses the dialog before it branches, so every outcome closes it. A "success"
     * value of 0 fills the screen; any other value shows the server message as a toast. Returns
     * the network task.
     */
    private LoadTextNetTask GetAuditInfo() {
        AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener() {
            @Override
            public void onPostExecute(AsyncNetTask task, NetTaskResult result,
                                      Object tag) {
                CustomProgress.dismissDialog();
                // A result code of 0 means the request itself succeeded; any other code is passed
                // to showNetErrorMessage and nothing is parsed.
                if (result.m_nResultCode == 0) {
                    LoadTextResult mresult = (LoadTextResult) result;
                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(mresult.m_strContent);
                        // getInt and getString throw JSONException when a key is missing; the
                        // catch below reports that as a parse error.
                        int res = jsonObj.getInt("success");
                        String strRemark = jsonObj.getString("message");
                        Logs.i(TAG, jsonObj.toString());
                        if (res == 0) {
                            JSONObject person_data=jsonObj.getJSONObject("data");
                            // auditResultInfo holds a JSON string inside data, so it is parsed a
                            // second time. If the key is absent, optString gives an empty string,
                            // new JSONObject throws, and control jumps to the catch, so none of
                            // the fields below get filled.
                            JSONObject resultinfo = new JSONObject(person_data.optString("auditResultInfo"));
                            if(resultinfo!=null && resultinfo.toString()!=""){
                                String realName_f1 = resultinfo.optString("f1");
                                // A value of "-1" under f1 flags the name field and under f2 the
                                // ID field; setAuditError draws the icon.
                                setAuditError(realName_f1,edtName);
                                String identity_f2 = resultinfo.optString("f2");

                                setAuditError(identity_f2,edtId);
                                // For f7, f8 and f9, only "-1" shows the matching error label; any
                                // other value leaves the label's visibility as it is.
                                String one_error = resultinfo.optString("f7");
                                if(one_error.equals("-1")){
                                    tv_one_error.setVisibility(View.VISIBLE);
                                }
                                String two_error = resultinfo.optString("f8");
                                if(two_error.equals("-1")){
                                    tv_two_error.setVisibility(View.VISIBLE);
                                }
                                String three_error = resultinfo.optString("f9");
                                if(three_error.equals("-1")){
                                    tv_three_error.setVisibility(View.VISIBLE);
                                }
                            }
                            // setText fires the text watchers, so checkStatus runs once for each
                            // field here.
                            edtName.setText(person_data.optString("realName"));
                            edtId.setText(person_data.optString("identityNumber"));
                            // photoList is also a JSON string. Each entry's url and type go to
                            // Get_Image, which loads asynchronously, so the photos appear after
                            // this method returns.
                            JSONArray photo_array=new JSONArray(person_data.optString("photoList"));
                            Log.i(TAG,"photo_array=="+photo_array.length());
                            for(int i=0;i<photo_array.length();i++){
                                JSONObject photo = photo_array.getJSONObject(i);
                                Get_Image(photo.optString("url"),photo.optInt("type"));
                            }
                        } else {
                            CommandTools.showToast(mContext, strRemark);
                        }
                    } catch (JSONException e) {
                        Util.showJsonParseErrorMessage(ManagerAuthActivity.this);
                        e.printStackTrace();
                    }
                } else {
                    Util.showNetErrorMessage(ManagerAuthActivity.this,
                            result.m_nResultCode);
                }
            }
        };
        CustomProgress.showDialog(this, "个人审核信息获取中...", false, null);
        return UserService.getAuditInfo(listener, null,
                myApp.m_userInfo.m_strUserId);
    }


    /**
     * Only the exact value "-1" adds the icon; any other value leaves the field's existing
     * drawables alone, so this method never removes an icon. setBounds is needed because
     * setCompoundDrawables uses the drawable's own bounds, and without them the icon would draw at
     * zero size.
     */
    public void setAuditError(String info, EditText textview) {
        if(info.equals("-1")){
            Drawable errorIcon = getResources().getDrawable(R.drawable.error_icon);
            errorIcon.setBounds(0, 0, errorIcon.getMinimumWidth(), errorIcon.getMinimumHeight());
            textview.setCompoundDrawables(errorIcon, null, null, null);
        }
    }

    /**
     * Loads the bitmap through ImageLoader. Type 1 fills the self-photo slot and type 2 the front
     * slot; any other type is ignored. Failed or cancelled loads do nothing, so the slot keeps its
     * earlier value.
     */
    private void Get_Image(String img_url, final int type){

        ImageLoader.getInstance().loadImage(img_url,new ImageLoadingListener(){
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                switch(type){
                    case 1:
                        layoutMyself.setBackgroundDrawable(new BitmapDrawable(bitmap));
                        Constant.mSelfPhoto =  bitmap;
                        iv_self_photo.setVisibility(View.GONE);
                        Log.i(TAG,"bit1=="+Constant.mSelfPhoto);
                        break;
                    case 2:
                        layoutFront.setBackgroundDrawable(new BitmapDrawable(bitmap));
                            Constant.mFrontPhoto =  bitmap;
                        iv_front_photo.setVisibility(View.GONE);
                        Log.i(TAG,"bit2=="+Constant.mFrontPhoto);
                        break;

                }
                // The button is re-checked only once both slots are filled. For example, if type 2
                // arrives first, nothing is checked until type 1 also lands.
                if(Constant.mSelfPhoto!=null&&Constant.mFrontPhoto!=null){
                    checkStatus();
                }

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    /**
     * Builds a JSON body with the type as a string, the bitmap compressed by
     * CommandTools.bitmap2String at 80 and then URL-encoded, and posts it with the token. Type 1
     * is the self photo and type 2 the front photo, matching onActivityResult. The callback toasts
     * the server message and redraws the slots from Constant.
     */
    private void uploadPic(int type, Bitmap bitmap) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("type", type+"");
                jsonObject.put("fileName", ".JPEG");
                // The one-argument URLEncoder.encode uses the platform default charset.
                jsonObject.put("file", URLEncoder.encode(CommandTools.bitmap2String(bitmap, 80)));
                jsonObject.put("sourceId", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String strUrl = "user/exp/uploadcredentials.htm";
            RequestUtilNet.MyCallback callback = new RequestUtilNet.MyCallback() {

                @Override
                public void callback(JSONObject jsonObject) {
                    try {

                        String strRemark = jsonObject.getString("message");
                        CommandTools.showToast(mContext, strRemark);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Outside the try, so the slots are redrawn even when the response has no
                    // message.
                    initLeftImage();
                }
            };
            RequestUtilNet.postDataToken(mContext, strUrl, "图片上传中", true, jsonObject,
                    callback);

    }

    /**
     * Reads the RegisterInfo extra, checks the ID with personIdValidation, and either posts the
     * profile or plays an error sound and shows a toast without sending anything.
     */
    public void submit(View v) {
        RegisterInfo registerInfo = (RegisterInfo) getIntent().getSerializableExtra("RegisterInfo");
        String strName = edtName.getText().toString();
        String strId = edtId.getText().toString();
        if (CommandTools.personIdValidation(strId)) {
            // collegeList is comma-separated and becomes a JSON array of strings: "3,7" gives
            // ["3","7"], and an empty string gives [""], because split on "" yields one empty
            // element.
            String[] strArr=registerInfo.getCollegeList().split(",");
            JSONArray jsonArray=new JSONArray();
            for(int i=0;i<strArr.length;i++){
                jsonArray.put(strArr[i]);
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("storeCode", registerInfo.getStoreCode());
                jsonObject.put("storeName", registerInfo.getStoreName());
                jsonObject.put("realName", strName);
                jsonObject.put("identityNumber", strId);
                jsonObject.put("expressCompanyId", registerInfo.getExpressCompanyId());
                jsonObject.put("collegeList", jsonArray);
                jsonObject.put("location", registerInfo.getLocation());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String strUrl = "user/exp/headprefectinfo.htm";
            RequestUtilNet.MyCallback callback = new RequestUtilNet.MyCallback() {

                @Override
                public void callback(JSONObject jsonObject) {
                    try {

                        // The message is shown in the audit dialog whatever it says; if the key is
                        // missing, the JSONException is only printed and no dialog appears.
                        String strRemark = jsonObject.getString("message");
                        //认证审核弹出框
                        showAuthDialog(strRemark);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            RequestUtilNet.postDataToken(mContext, strUrl, "实名认证中", true, jsonObject,
                    callback);
        } else {
            VoiceHint.playErrorSounds();
            CommandTools.showToast(mContext, "身份证无效");
        }
    }

    public void back(View v) {
        finish();
    }


    /**
     * PHOTO_INDEX is static and is read later in onActivityResult, after the camera or gallery and
     * the crop activity return; index 0 routes the result to the self-photo slot.
     */
    public void photoMySelf(View v) {
        Constant.PHOTO_INDEX = 0;
        CommandTools.hideKeyboard(mContext, v);
        new PopupWindows(mContext, layout);
    }

    public void photoFront(View v) {
        // Index 1 routes the cropped result to the front-photo slot.
        Constant.PHOTO_INDEX = 1;
        CommandTools.hideKeyboard(mContext, v);
        new PopupWindows(mContext, layout);
    }

    public void photoLicence(View v) {
        // Index 2 is stored before the same popup is shown.
        Constant.PHOTO_INDEX = 2;
        CommandTools.hideKeyboard(mContext, v);
        new PopupWindows(mContext, layout);
    }

    /*获取弹出框*/
    public class PopupWindows extends PopupWindow {
        /**
         * A full-screen chooser that shows itself from its constructor. Camera and album start
         * their request and then dismiss; tapping the backdrop or Cancel only dismisses.
         */
        @SuppressWarnings("deprecation")
        public PopupWindows(Context mContext, View parent) {
            super(mContext);
            View view = View.inflate(mContext, R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.fade_in));
            LinearLayout ll_popup = (LinearLayout) view
                    .findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.fade_out));

            // An alpha of 80 out of 255 makes the default popup background mostly see-through.
            getBackground().setAlpha(80);

            setWidth(LayoutParams.FILL_PARENT);
            setHeight(LayoutParams.FILL_PARENT);
            // Focusable, so the popup takes touches and the back key; outside touches do not
            // dismiss it.
            setFocusable(true);
            setOutsideTouchable(false);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            RelativeLayout layout = (RelativeLayout) view
                    .findViewById(R.id.layout_pop_window);
            Button btnCamera = (Button) view
                    .findViewById(R.id.item_popupwindows_camera);
            Button btnAlbum = (Button) view
                    .findViewById(R.id.item_popupwindows_Photo);
            Button btnCancel = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);
            // Listeners are attached right after showAtLocation on the same thread, so they are in
            // place before any touch can be handled.
            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dismiss();
                }
            });
            btnCamera.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getFromCamera();
                    dismiss();
                }
            });
            btnAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFromFolder();
                    dismiss();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

    }

    /**
     * Three independent blocks each test their own request code, so only one acts per call. A
     * gallery pick or a camera shot is forwarded to the crop activity; the crop result is decoded
     * into the slot chosen by PHOTO_INDEX and uploaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent resultData) {
        if (requestCode == GET_FROM_FOLDER && resultCode == Activity.RESULT_OK) {
            if (null != resultData) {
                /**
                 * uri 没有 Authority 时直接使用其路径
                 */
                Uri uri = resultData.getData();
                // A URI with an authority is a content URI, so the file path comes from the DATA
                // column; otherwise the URI path is used directly.
                if (!TextUtils.isEmpty(uri.getAuthority())) {
                    Cursor cursor = getContentResolver().query(uri,
                            new String[]{MediaStore.Images.Media.DATA}, null,
                            null, null);
                    if (null == cursor) {
                        CommandTools.showToast(mContext, "图片没找到");
                        return;
                    }
                    // An empty cursor, or one without the DATA column, gives no path either.
                    if (!cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) == -1) {
                        cursor.close();
                        CommandTools.showToast(mContext, "图片没找到");
                        return;
                    }
                    String path = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    cursor.close();
                    startCropImageActivity(path);
                } else {
                    startCropImageActivity(uri.getPath());
                }
            }
        }
        // Only a successful TAKE_PHOTO result reaches the else branch.
        if (requestCode != TAKE_PHOTO || resultCode != Activity.RESULT_OK) {

        } else {
            // This path must match the EXTRA_OUTPUT file given in getFromCamera, since the camera
            // wrote the image there; resultData is not read here.
            startCropImageActivity(Environment.getExternalStorageDirectory()
                    + "/" + TMP_PATH);
        }
        if (requestCode == FLAG_MODIFY_FINISH && resultCode == RESULT_OK) {
            if (null != resultData) {
                String path = resultData.getStringExtra("path");
                Log.v("result", "PHOTO_INDEX = " + Constant.PHOTO_INDEX);
                if (Constant.PHOTO_INDEX == 0) {
                    // BitmapFactory.decodeFile returns null when the file cannot be decoded, and
                    // that null is stored in the slot.
                    Constant.mSelfPhoto = BitmapFactory.decodeFile(path);
                    uploadPic(1, Constant.mSelfPhoto);
                    // INVISIBLE hides the label but keeps its layout space, unlike GONE.
                    tv_one_error.setVisibility(View.INVISIBLE);
                } else if (Constant.PHOTO_INDEX == 1) {
                    Constant.mFrontPhoto = BitmapFactory.decodeFile(path);
                    uploadPic(2, Constant.mFrontPhoto);
                    tv_two_error.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * The gallery and camera results both meet here; the FLAG_MODIFY_FINISH code sends the crop
     * result to the third block of onActivityResult, which reads it back from the "path" extra.
     */
    private void startCropImageActivity(String path) {
        Intent intent = new Intent(this, CutPictureActivity.class);
        intent.putExtra("path", path);
        startActivityForResult(intent, FLAG_MODIFY_FINISH);
    }

    // 调用相机拍照
    protected void getFromCamera() {
        // With EXTRA_OUTPUT set, the camera writes the full image to temp.jpg in external storage
        // rather than returning it in the intent.
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri imageUri = Uri.fromFile(new File(Environment
                .getExternalStorageDirectory(), TMP_PATH));
        i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(i, TAKE_PHOTO);
    }

    // 从文件夹中获取照片
    private void getFromFolder() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*"); // 查看类型
        startActivityForResult(intent, GET_FROM_FOLDER);
    }

    private void setEditableListener(EditText edt) {
        edt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            // Only onTextChanged does work; the other two callbacks are required by TextWatcher.
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                checkStatus();
            }
        });
    }
    /**
     * Enables and colors the button only when the name has at least 1 character, the ID at least
     * 15, and both static photos are set. For example, "A" with an 18-character ID and both photos
     * enables it, while a 14-character ID turns it gray and unclickable. The real ID check happens
     * only in submit.
     */
    private void checkStatus(){
        String name=edtName.getText().toString();
        String id=edtId.getText().toString();
        if(name.length()>=1 && id.length()>=15 && Constant.mSelfPhoto!=null&&Constant.mFrontPhoto!=null){
            btnNext.setBackgroundResource(R.drawable.register_next);
            btnNext.setClickable(true);
        }else{
            btnNext.setBackgroundResource(R.drawable.register_next_gray);
            btnNext.setClickable(false);
        }
    }
    @SuppressLint("NewApi")
    private void initLeftImage() {
        ImageView img1=(ImageView)findViewById(R.id.auth_manager_left_1);
        ImageView img2=(ImageView)findViewById(R.id.auth_manager_left_2);
        ImageView view=(ImageView)findViewById(R.id.auth_manager_left_3); //废

        if (Constant.mSelfPhoto != null) {
            layoutMyself.setBackground(new BitmapDrawable(Constant.mSelfPhoto));
            img1.setImageResource(R.drawable.img_register_left_down);
            iv_self_photo.setVisibility(View.GONE);
            layoutMyself_1.setVisibility(View.VISIBLE);

        }else if(Constant.mSelfPhoto==null){
            img1.setImageResource(R.drawable.img_register_left);
            layoutMyself_1.setVisibility(View.GONE);
        }
        if (Constant.mFrontPhoto != null) {
            layoutFront.setBackground(new BitmapDrawable(Constant.mFrontPhoto));
            img2.setImageResource(R.drawable.img_register_left_down);
            layoutFront_1.setVisibility(View.VISIBLE);
            iv_front_photo.setVisibility(View.GONE);
        }else if(Constant.mFrontPhoto==null){
            img2.setImageResource(R.drawable.img_register_left);
            layoutFront_1.setVisibility(View.GONE);
        }
        checkStatus();
    }

    /**
     * These request codes tell the three onActivityResult branches apart; TMP_PATH is the file
     * name in the external storage root shared by getFromCamera and the TAKE_PHOTO branch.
     */
    private final int TAKE_PHOTO = 1;
    private final int GET_FROM_FOLDER = 2;
    private final int FLAG_MODIFY_FINISH = 3;
    private final String TMP_PATH = "temp.jpg";

    /**
     * Whatever boolean the dialog reports, both static photos are cleared so a later visit starts
     * empty, and the user is logged in again with login_name and login_psd from preferences, each
     * defaulting to an empty string.
     */
    private void showAuthDialog(String strMsg) {
        AuthTipsDialog.showMyDialog(mContext, strMsg, new AuthTipsDialog.ResultCallback() {
            @Override
            public void callback(boolean result) {
                //结束认证，或清空imageView
                Constant.mSelfPhoto=null;
                Constant.mFrontPhoto=null;
                String loginName=(String) SharedPreferencesUtils.getParam(MyApplication.getInstance(), "login_name", "");
                String loginPwd=(String) SharedPreferencesUtils.getParam(MyApplication.getInstance(), "login_psd", "");
                LoginUtil.login(ManagerAuthActivity.this, loginName, loginPwd,false,null);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Both orientation branches below are empty, so a handled configuration change only runs
        // the superclass.
        super.onConfigurationChanged(newConfig);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Global state is saved through GlobalInstanceStateHelper alongside the three request
        // codes.
        GlobalInstanceStateHelper.saveInstanceState(outState);
        outState.putInt("TAKE_PHOTO", TAKE_PHOTO);
        outState.putInt("GET_FROM_FOLDER", GET_FROM_FOLDER);
        outState.putInt("FLAG_MODIFY_FINISH", FLAG_MODIFY_FINISH);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Global state is restored with this activity before the saved codes are read back.
        GlobalInstanceStateHelper.restoreInstanceState(this, savedInstanceState);
        int TAKE_PHOTO = savedInstanceState.getInt("TAKE_PHOTO", 0);
        int GET_FROM_FOLDER = savedInstanceState.getInt("GET_FROM_FOLDER", 1);
        int FLAG_MODIFY_FINISH = savedInstanceState.getInt("FLAG_MODIFY_FINISH", 2);
    }

}
