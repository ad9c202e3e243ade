/*
 * Runs the waybill sign-off screen: a waybill number arrives by typing, by the camera scanner or
 * through the application-wide scan handler. A number of at least 7 characters is looked up with
 * UserService.getSignForData, and any matches are handed to SelectSignForActivity, whose chosen
 * record comes back with result code 13 and goes to the top of the signed list. Signing itself
 * runs through sign and waybillSignForData, which upload the number, the express id from the
 * "Express" preferences, the sign type and, for photo signing, a Base64 picture taken through a
 * camera activity. The fields type, typex, fileName, filePath and base64 are shared by the mode
 * buttons, the camera result and the upload, so they must be set before an upload starts. The list
 * mDatas drives the adapter, the signed count and the leave dialog.
 */
package com.example.zbclient;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zbclient.adapter.CommonAdapter;
import com.example.zbclient.adapter.ViewHolder;
import com.example.zbclient.camera.CaptureActivity;
import com.example.zbclient.camera.MyCameraDemo;
import com.example.zbclient.data.SignForSelectInfo;
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextResult;
import com.example.zbclient.net.NetTaskResult;
import com.example.zbclient.register.SelectExpressActivity;
import com.example.zbclient.service.UserService;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.DeleteThread;
import com.example.zbclient.util.GlobalInstanceStateHelper;
import com.example.zbclient.util.Logs;
import com.example.zbclient.util.Util;
import com.example.zbclient.util.VoiceHint;
import com.example.zbclient.view.CustomProgress;
import com.example.zbclient.view.SignForBackDialog;
import com.example.zbclient.view.SignForHintDialog;
import com.example.zbclient.view.SignForOkDialog;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignForActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * Request code for the photo capture started in sign; onActivityResult compares requestCode
     * against it, and it is saved and restored with the instance state.
     */
    private int TAKE_PHOTO_SIGN = 1;
    private TextView tvSelfSign, tvOtherSign, tvPicSign;// 本人、他人、拍照
    /**
     * Sign mode sent to the server and stored as text in each new row's type; typex holds the
     * matching label, and the three mode buttons change both together.
     */
    private int type = 2;// 2本人 3他人 1拍照
    /**
     * Rows signed while this screen is open, newest first because every add uses index 0; it backs
     * the adapter, the signed count text and the back-key check.
     */
    private ArrayList<SignForSelectInfo> mDatas = new ArrayList<SignForSelectInfo>();// 已扫列表
    private String typex = "本人签收";

    /**
     * Results of the latest number lookup, cleared on each parsed successful reply and passed
     * whole to SelectSignForActivity.
     */
    private ArrayList<SignForSelectInfo> mData = new ArrayList<SignForSelectInfo>();

    private ImageView IvScan;
    private EditText EtSignNumber;
    private ImageView btAdd;
    private CommonAdapter<SignForSelectInfo> mAdapter;
    /**
     * sign sets fileName and filePath just before the camera starts; base64 is filled from the
     * photo in onActivityResult and cleared when self or other signing is chosen, and
     * waybillSignForData sends all three.
     */
    private File file; // 图片目录
    private String fileName, base64, filePath;
    private ListView lvListView;
    private TextView tvQianShou;
    /** the scan handler of the screen that opened this one, given back when this one closes */
    private Handler mLastScanHandler = MyApplication.scanHandler;

    /**
     * Empty; the views, adapter and listeners are all set up in initView.
     */
    @Override
    public void initData() {

    }


    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        setContentViewId(R.layout.fragment_sign, this);
    }

    @Override
    public void initView() {
        tvSelfSign = (TextView) findViewById(R.id.fragment_sign_tv_self_sign);
        tvOtherSign = (TextView) findViewById(R.id.fragment_sign_tv_other_sign);
        tvPicSign = (TextView) findViewById(R.id.fragment_sign_tv_pic_sign);
        EtSignNumber = (EditText) findViewById(R.id.fragment_sign_et_signnumber2);
        IvScan = (ImageView) findViewById(R.id.fragment_sign_iv_scan);
        btAdd = (ImageView) findViewById(R.id.fragment_sign_bt_add);
        lvListView = (ListView) findViewById(R.id.fragment_sign_lv_ListView);
        tvQianShou = (TextView) findViewById(R.id.fragment_sign_tv_yiqianshou);
        // initListener also builds the adapter and replaces the global scan handler, so it must
        // run after every view above has been found.
        initListener();
        hideUploadBtn();
        setTitle("签收");
        // The right side of the title bar ends up showing only its text, which starts as '选择快递'
        // and later holds the chosen express name; afterTextChanged reads this text to tell
        // whether a company has been picked.
        showRLRight();
        showImageRight();
        showTextRight();
        hideImageRight();
        setRightText("选择快递");
        setOnBackClickListener(new BaseActivity.BackClickListener() {

            @Override
            public boolean onBack() {
                // Returning true stops the normal back action: with at least one signed row the
                // leave dialog is shown instead, while an empty list returns false and lets the
                // screen close.
                boolean flag = false;
                if (mDatas.size() != 0) {
                    showDialog();
                    flag = true;
                }
                return flag;
            }
        });
    }

    private void initListener() {
        tvSelfSign.setOnClickListener(this);
        tvOtherSign.setOnClickListener(this);
        tvPicSign.setOnClickListener(this);
        IvScan.setOnClickListener(this);
        btAdd.setOnClickListener(this);
        EtSignNumber.setOnEditorActionListener(this);
        // Shows 0 at start, since mDatas is still empty here; every later change to mDatas is
        // followed by the same text update.
        tvQianShou.setText("已签收：" + mDatas.size());
        mAdapter = new CommonAdapter<SignForSelectInfo>(mContext, mDatas, R.layout.item_signfragment) {
            @Override
            public void convert(ViewHolder helper, final SignForSelectInfo item) {
                helper.setText(R.id.item_signfragment_tv_time, item.time);
                helper.setText(R.id.item_signfragment_tv_type, item.typex);
                helper.setText(R.id.item_signfragment_tv_number, "运单号：" + item.waybillNo);
                helper.setText(R.id.item_signfragment_tv_name, item.fullName);
                // Rows whose type text is "1" (photo signing) show the saved picture at filePath
                // with corner radius 30, and tapping it opens ImageActivity on that path; every
                // other row shows a fixed icon.
                if ("1".equals(item.type)) {
                    helper.setBackgroundBitmap(R.id.item_signfragment_iv_pic,
                            CommandTools.showRoundCornerBitmap(
                                    item.filePath,
                                    30f));
                    helper.getView(R.id.item_signfragment_iv_pic).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent pic_show = new Intent(mContext, ImageActivity.class);
                            pic_show.putExtra("path", item.filePath);
                            startActivity(pic_show);
                        }
                    });
                } else {
                    helper.setBackgroundResource(R.id.item_signfragment_iv_pic, R.drawable.signfor);
                }
                // position is filled only from the lookup reply; when it is empty or null both
                // artno views are hidden, otherwise they show its text.
                if (TextUtils.isEmpty(item.position)) {
                    helper.hideView(R.id.item_signfragment_iv_artno, true);
                    helper.hideView(R.id.item_signfragment_tv_artno, true);
                } else {
                    helper.hideView(R.id.item_signfragment_iv_artno, false);
                    helper.hideView(R.id.item_signfragment_tv_artno, false);
                    helper.setText(R.id.item_signfragment_tv_artno, item.position);
                }
            }
        };
        lvListView.setAdapter(mAdapter);
        // Takes over the application-wide scan handler so hardware scans land here, and onDestroy
        // puts back the handler kept in mLastScanHandler. A message with what 0 carries the
        // scanned text in obj; other what values are ignored.
        MyApplication.scanHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String lValue = (String) msg.obj;
                if (msg.what == 0) {
                    VoiceHint.playSounds();
                    EtSignNumber.setText(lValue);
                    String s = EtSignNumber.getText().toString();
                    // Same length rule as the add button and the camera result: fewer than 7
                    // characters, e.g. the 6-character '123456', gives the error sound and toast
                    // and no lookup.
                    if (s.length() < 7) {
                        Util.playMusic(mContext, R.raw.error);
                        CommandTools.showToast(mContext, "请输入正确的运单号");
                    } else {
                        getSignForData();// 获取签收数据
                    }
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Colours for the mode buttons: white text on the selected one, grey on the other two.
        int white = Color.rgb(255, 255, 255);
        int grey = Color.rgb(183, 183, 183);
        switch (v.getId()) {
            case R.id.fragment_sign_tv_self_sign:
                type = 2;
                typex = "本人签收";
                // Clearing base64 keeps an earlier photo from going out with a self or other
                // signing; photo mode leaves base64 as it is until a new picture replaces it.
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
                type = 1;
                typex = "图片签收";
                tvSelfSign.setBackgroundResource(R.drawable.select);
                tvOtherSign.setBackgroundResource(R.drawable.select);
                tvPicSign.setBackgroundResource(R.drawable.selected);
                tvSelfSign.setTextColor(grey);
                tvOtherSign.setTextColor(grey);
                tvPicSign.setTextColor(white);
                break;
            case R.id.fragment_sign_iv_scan:// 扫描按钮
                Intent openCameraIntent = new Intent(mContext, CaptureActivity.class);
                // Request code 0 is not checked later; the scan result is recognised by resultCode
                // CAMERA_SCAN instead.
                startActivityForResult(openCameraIntent, 0);
                break;
            case R.id.fragment_sign_bt_add:// 添加
                String s = EtSignNumber.getText().toString();
                if (s.length() < 7) {
                    Util.playMusic(mContext, R.raw.error);
                    CommandTools.showToast(mContext, "请输入正确的运单号");
                } else {
                    getSignForData();// 获取签收数据
                }
                break;

            default:
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches are tested in this order, mixing result codes and request codes: scan result
        // first, then the photo request, then the express choice request 12, then result code 13
        // from SelectSignForActivity.
        if (resultCode == CaptureActivity.CAMERA_SCAN) {// 扫描结果
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            EtSignNumber.setText(scanResult);
            String s = EtSignNumber.getText().toString();
            if (s.length() < 7) {
                Util.playMusic(mContext, R.raw.error);
                CommandTools.showToast(mContext, "请输入正确的运单号");
            } else {
                getSignForData();//获取签收数据
            }
        } else if (requestCode == TAKE_PHOTO_SIGN) {// 拍照
            //判断是否拍照
            if (resultCode == RESULT_OK) {
                try {
                    // The picture at filePath is scaled against 400 by 600 and its Base64 text is
                    // what the upload sends; on any exception here nothing is uploaded and the
                    // user is asked to take the photo again.
                    base64 = CommandTools.ratio(filePath, 400f, 600f);
                    Logs.e(".....", base64.length() + "");
                    int white = Color.rgb(255, 255, 255);
                    int grey = Color.rgb(183, 183, 183);
                    // Photo mode and its button look are forced here because waybillSignForData
                    // sends type as it is at the moment of the upload.
                    type = 1;
                    tvSelfSign.setBackgroundResource(R.drawable.select);
                    tvOtherSign.setBackgroundResource(R.drawable.select);
                    tvPicSign.setBackgroundResource(R.drawable.selected);
                    tvSelfSign.setTextColor(grey);
                    tvOtherSign.setTextColor(grey);
                    tvPicSign.setTextColor(white);
                    // Uploads with the number still in the edit box, together with fileName and
                    // the base64 just computed.
                    waybillSignForData();
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.playMusic(mContext, R.raw.error);
                    CommandTools.showToast(mContext, "照片有误，请重新拍照!");
                }
            }
        } else if (requestCode == 12) {
            // Back from SelectExpressActivity (request 12), whatever its result code: refresh the
            // label and possibly retry signing.
            selectExpressText();
        } else if (resultCode == 13) {
            if (data != null) {
                String message = data.getStringExtra("message");
                // SelectSignForActivity returns the signed record as the Serializable extra "mm";
                // when it is missing, the list and the box stay as they were.
                SignForSelectInfo signed = (SignForSelectInfo) data.getSerializableExtra("mm");
                if (signed != null) {
                    CommandTools.showToast(mContext, message);
                    mDatas.add(0, signed);//将签收的数据添加到界面上
                    EtSignNumber.setText("");
                    mAdapter.notifyDataSetChanged();
                    tvQianShou.setText("已签收：" + mDatas.size());
                }
            }
        }
    }


    /**
     * 值改变是否进行签收的操作。
     *
     * @param silent
     */
    public void afterTextChanged(boolean silent) {
        String strSign = EtSignNumber.getText().toString();
        // The silent path, used when signing is retried after choosing an express company, returns
        // without the error sound or toast for an invalid number.
        if (silent) {
            if ("".equals(strSign) || strSign.length() < 7 || strSign.length() > 20) return;
        }
        // Only numbers of 7 to 20 characters go on; anything else plays the error sound, except in
        // the silent case above, which has already returned silently.
        if (!strSign.equals("") && strSign.length() >= 7 && strSign.length() <= 20) {
            // 未选择快递 再次选择
            if (TextUtils.equals(getRightText(), "选择快递") || TextUtils.equals(getRightText(), "")) {
                // No company chosen yet, as the label is still the default or empty: ask the user,
                // and on add open SelectExpressActivity under request 12, whose return calls
                // selectExpressText and so comes back here.
                SignForHintDialog.showDialog(this, new SignForHintDialog.SignForHintListener() {
                    @Override
                    public void cancel() {
                    }

                    @Override
                    public void add() {
                        Intent intent = new Intent(mContext, SelectExpressActivity.class);
                        startActivityForResult(intent, 12);
                    }
                });
            } else if (MyApplication.getInstance().mIsShowDialog) {

                // While the application flag mIsShowDialog is set, signing waits for this dialog:
                // ok signs and clears the flag so later numbers skip the dialog, and change
                // reopens the express choice.
                SignForOkDialog.showDialog(this, new SignForOkDialog.SignForOkListener() {
                    @Override
                    public void change() {
                        Intent intent1 = new Intent(mContext, SelectExpressActivity.class);
                        startActivityForResult(intent1, 12);
                    }

                    @Override
                    public void ok() {
                        sign(strSign);
                        MyApplication.getInstance().mIsShowDialog = false;
                    }
                },
                        EtSignNumber.getText().toString(),
                        getRightText()
                );
            }
            // Signs at once only when the confirm flag is off; when the confirm dialog was just
            // shown the flag is still on, so signing is left to its ok.
            if (!MyApplication.getInstance().mIsShowDialog) {
                sign(strSign);//没有弹框在进行签收的操作。
            }

        } else {
            // Reached only when silent is false, for example with an empty box or a 21-character
            // number.
            Util.playMusic(mContext, R.raw.error);
            CommandTools.showToast(mContext, "运单号格式错误");
        }


    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The send key starts the lookup with no length check; returning true consumes every
        // editor action, send or not.
        if (actionId == EditorInfo.IME_ACTION_SEND) {// 判断发送键是否按下
            getSignForData();
        }
        return true;

    }

    /**
     * Hides the soft keyboard tied to the number box's window.
     */
    public void closeKeyboard() {
        // 得到InputMethodManager的实例
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // 隐藏键盘
        imm.hideSoftInputFromWindow(EtSignNumber.getWindowToken(), 0);

    }


    /**
     * Starts signing for strSign by the current type: photo mode first opens a camera and uploads
     * later from onActivityResult, while self and other modes upload at once. A type outside 1 to
     * 3 does nothing.
     */
    private void sign(String strSign) {
        // 拍照
        if (type == 1) {
            // 判断签收的运单号不能重复
            for (int i = 0; i < mDatas.size(); i++) {
                SignForSelectInfo signForSelectInfo = mDatas.get(i);
                String waybillNo = signForSelectInfo.waybillNo;
                if (EtSignNumber.getText().toString().equals(waybillNo)) {
                    Util.playMusic(mContext, R.raw.error);
                    Toast.makeText(mContext, "该运单已签收", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            // The name is the waybill number, an underscore, the text from getBillNoByNowTime and
            // .jpg, e.g. 1234567_<that text>.jpg.
            fileName = strSign + "_" + CommandTools.getBillNoByNowTime() + ".jpg";
            String PHOTO_FOLDER;
            // External storage when CommandTools reports an SD card, else the app cache; both use
            // the AiXuePai folder with a dated subfolder from getPhotoDirDate, the same path
            // onDestroy rebuilds when deleting photos.
            if (CommandTools.existSDCard()) {
                PHOTO_FOLDER = new File(Environment.getExternalStorageDirectory(), "").getPath()
                        + "/AiXuePai/" + CommandTools.getPhotoDirDate() + "/";
            } else {
                PHOTO_FOLDER = new File(getCacheDir(), "").getPath()
                        + "/AiXuePai/" + CommandTools.getPhotoDirDate() + "/";
            }

            file = new File(PHOTO_FOLDER);
            // mkdirs also creates any missing parent folders.
            if (!file.exists() && !file.isDirectory()) {// 目录不存在
                file.mkdirs(); // 创建目录
            }
            filePath = PHOTO_FOLDER + fileName; // 文件路径


            // 三星机型使用自带相机界面，其余启动系统相机
            Intent intent;
            // The standard capture intent writes the full image to filePath through EXTRA_OUTPUT;
            // on devices whose Build.MANUFACTURER contains the tested text, MyCameraDemo gets the
            // path as the "filePath" extra instead.
            if (!Build.MANUFACTURER.contains("samsung")) {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(filePath)));
            } else {
                intent = new Intent(this, MyCameraDemo.class);
                intent.putExtra("filePath", filePath);
            }


            // The result comes back to onActivityResult under TAKE_PHOTO_SIGN.
            startActivityForResult(intent, TAKE_PHOTO_SIGN);
        }
        // 本人签收
        if (type == 2) {
            waybillSignForData();
        }
        // 他人签收
        if (type == 3) {
            waybillSignForData();
        }
    }

    // 上传签收信息
    private void waybillSignForData() {
        // The number is read when the upload starts and kept for the reply, since the box may
        // change while the request runs.
        final String number = EtSignNumber.getText().toString();
        AsyncNetTask.OnPostExecuteListener onPostExecuteListener = new AsyncNetTask.OnPostExecuteListener() {
            @Override
            public void onPostExecute(AsyncNetTask t, NetTaskResult result, Object tag) {
                // m_nResultCode 0 means the request got a reply; the JSON success field then
                // decides: 0 adds a row, and any other value shows the server message.
                if (result.m_nResultCode == 0) {
                    LoadTextResult mresult = (LoadTextResult) result;
                    try {
                        JSONObject jsonObj = new JSONObject(mresult.m_strContent);
                        Logs.i("zd", jsonObj.toString() + "---");
                        int res = jsonObj.getInt("success");
                        if (res == 0) {
                            String message = jsonObj.getString("message");
                            // The new row takes type, filePath and the express label as they are
                            // when the reply arrives, not when the request was sent.
                            SignForSelectInfo s = new SignForSelectInfo();
                            s.waybillNo = number;
                            s.fullName = getRightText();
                            s.type = "" + type;
                            s.filePath = filePath;
                            s.time = CommandTools.getTime();
                            if (type == 2) {
                                s.typex = "本人签收";
                            } else if (type == 3) {
                                s.typex = "他人签收";
                            } else if (type == 1) {
                                s.typex = "图片签收";
                            }
                            mDatas.add(0, s);//将签收的数据添加到界面上
                            Util.playMusic(mContext, R.raw.scan);
                            CommandTools.showToast(mContext, message);
                            EtSignNumber.setText("");
                        } else {
                            String strMsg = jsonObj.getString("message");
                            Util.playMusic(mContext, R.raw.error);
                            CommandTools.showToast(mContext, strMsg);
                            String code = jsonObj.getString("code");
                            // Code "100" in a refused reply also calls finishToLogin on the
                            // application, after the message is shown.
                            if (code.equals("100")) {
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
                // Runs after every outcome (success, refusal, bad JSON or network error): the
                // progress dialog closes and the list and count refresh.
                CustomProgress.dismissDialog();
                mAdapter.notifyDataSetChanged();
                tvQianShou.setText("已签收：" + mDatas.size());
            }
        };
        // Blocking progress dialog that cannot be cancelled, dismissed in the listener above.
        CustomProgress.showDialog(mContext, "上传中", false, null);
        //读取用户当前选择的快递公司
        String strId = getSharedPreferences("Express", MODE_PRIVATE).getString("express_id", "");
        // fileName and base64 are whatever was last stored, so after a self or other mode button
        // was pressed base64 is empty.
        UserService.waybillSignForData(number, strId, typex, type, 111L, fileName, base64, onPostExecuteListener, null);
    }

    // 根据运单号获取签收数据
    private void getSignForData() {
        AsyncNetTask.OnPostExecuteListener onPostExecuteListener = new AsyncNetTask.OnPostExecuteListener() {
            @Override
            public void onPostExecute(AsyncNetTask t, NetTaskResult result, Object tag) {
                if (result.m_nResultCode == 0) {
                    LoadTextResult mresult = (LoadTextResult) result;
                    try {
                        JSONObject jsonObj = new JSONObject(mresult.m_strContent);
                        Logs.i("zd", jsonObj.toString() + "---");
                        int res = jsonObj.getInt("success");
                        // Cleared only once the reply parses and has a success field, so a network
                        // or JSON error keeps the previous lookup results.
                        mData.clear();
                        if (res == 0) {
                            JSONArray data = jsonObj.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject s = data.getJSONObject(i);
                                SignForSelectInfo signForSelectInfo = new SignForSelectInfo();
                                signForSelectInfo.searchParame = s.getString("searchParame");
                                signForSelectInfo.position = s.getString("position");
                                signForSelectInfo.phone = s.getString("phone");
                                signForSelectInfo.scanTime = s.getString("scanTime");
                                signForSelectInfo.beSigned = s.getString("beSigned");
                                // Reads the reply key spelled expresCompanyId into
                                // expressCompanyId; each of these getString calls throws
                                // JSONException when its key is missing, which abandons the whole
                                // reply.
                                signForSelectInfo.expressCompanyId = s.getString("expresCompanyId");
                                signForSelectInfo.fullName = s.getString("fullName");
                                signForSelectInfo.waybillNo = s.getString("waybillNo");
                                mData.add(signForSelectInfo);
                            }
                            // An empty array counts as no result; one or more matches, even a
                            // single one, go to SelectSignForActivity under request 3 with the
                            // current type and typex, and the chosen row returns with result code
                            // 13.
                            if (data.length() == 0) {
                                Util.playMusic(mContext, R.raw.error);
                                CommandTools.showToast(mContext, "未查询到有效数据");
                            } else {
                                CustomProgress.dismissDialog();
                                Intent intent = new Intent(mContext, SelectSignForActivity.class);
                                intent.putExtra("datas", mData);
                                intent.putExtra("type", type);
                                intent.putExtra("typex", typex);
                                startActivityForResult(intent, 3);
                            }
                        } else {
                            // On failure, code "100" calls finishToLogin with no sound or toast;
                            // any other code shows the generic no-data toast rather than the
                            // server message.
                            String code = jsonObj.getString("code");
                            if (code.equals("100")) {
                                MyApplication.getInstance().finishToLogin();
                            } else {
                                Util.playMusic(mContext, R.raw.error);
                                CommandTools.showToast(mContext, "未查询到有效数据");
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
                CustomProgress.dismissDialog();

            }
        };
        // Sends whatever is in the box; the callers check the 7-character minimum, except the send
        // key.
        String number = EtSignNumber.getText().toString();
        CustomProgress.showDialog(mContext, "查询中", false, null);
        UserService.getSignForData(number + "", onPostExecuteListener, null);
    }

    @Override
    protected void onClickRight() {
        //选择快递
        Intent intent = new Intent(this, SelectExpressActivity.class);
        // Same request 12 as the dialogs, so on return onActivityResult refreshes the label
        // through selectExpressText.
        startActivityForResult(intent, 12);
    }

    /**
     * Reads the choice made in SelectExpressActivity: mExpressSelect "0" resets the label to the
     * default; otherwise the name saved under express_name (default '选择快递') becomes the label, and
     * a real name marks the express type as set and silently retries signing for the number still
     * in the box.
     */
    public void selectExpressText() {
        String mExpressSelect = MyApplication.getInstance().mExpressSelect;
        if ("0".equals(mExpressSelect)) {
            setRightText("选择快递");
        } else {
            SharedPreferences prefs = getSharedPreferences("Express", MODE_PRIVATE);
            String strName = prefs.getString("express_name", "选择快递");
            setRightText(strName);
            if (!strName.equals("选择快递")) {
                Util.saveExpressType(mContext, true);
                afterTextChanged(true);//重新调用签收

            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // When Util reports a chosen company, the label is set again from the saved express_name
        // each time the screen returns to the front.
        if (Util.isExpressType(mContext)) {
            SharedPreferences prefs = getSharedPreferences("Express", MODE_PRIVATE);
            String strName = prefs.getString("express_name", "选择快递");
            setRightText(strName);
        }
    }

    /**
     * Leave confirmation showing how many rows were signed; close finishes the screen and change
     * leaves it open.
     */
    private void showDialog() {
        SignForBackDialog.SignForBackListener listen = new SignForBackDialog.SignForBackListener() {
            @Override
            public void change() {
            }

            @Override
            public void close() {
                finish();
            }
        };
        SignForBackDialog.showDialog(this, listen, mDatas.size());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back with a non-empty list shows the leave dialog and returns false without
        // passing the key on; other keys, and back with an empty list, get the default handling.
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDatas.size() != 0) {
                showDialog();
            } else {
                flag = super.onKeyDown(keyCode, event);
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Gives the global scan handler back to the screen that was active before this one.
        MyApplication.scanHandler = mLastScanHandler;
        // Rebuilds the photo folder path the same way as sign, using getPhotoDirDate at this
        // moment.
        String PHOTO_FOLDER;
        if (CommandTools.existSDCard()) {
            PHOTO_FOLDER = new File(Environment.getExternalStorageDirectory(), "").getPath()
                    + "/AiXuePai/" + CommandTools.getPhotoDirDate() + "/";
        } else {
            PHOTO_FOLDER = new File(getCacheDir(), "").getPath()
                    + "/AiXuePai/" + CommandTools.getPhotoDirDate() + "/";
        }
        //删除照片异步线程
        // Only when the screen is closed: a screen destroyed to be recreated (rotation, low
        // memory) may have the camera saving into this folder.
        file = new File(PHOTO_FOLDER);
        if (file != null && isFinishing()) {
            // DeleteThread gets the folder and runs on its own thread, off the main thread.
            new DeleteThread(file).start();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves what the photo flow needs if the screen is recreated while the camera is open: the
        // rebuilt screen's onActivityResult still finds filePath to read the picture, and type,
        // typex and fileName still go into the upload. base64 is not saved because it is rebuilt
        // from the file.
        super.onSaveInstanceState(outState);
        GlobalInstanceStateHelper.saveInstanceState(outState);
        Log.i("tester----", "onSaveInstanceState");
        outState.putInt("TAKE_PHOTO_SIGN", TAKE_PHOTO_SIGN);
        outState.putInt("type", type);
        outState.putString("typex", typex);
        outState.putString("fileName", fileName);
        outState.putString("filePath", filePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        GlobalInstanceStateHelper.restoreInstanceState(this, savedInstanceState);
        Log.i("tester----", "onRestoreInstanceState");
        // Keys match onSaveInstanceState; an absent key gives 0 for the ints and null for the
        // strings.
        this.TAKE_PHOTO_SIGN = savedInstanceState.getInt("TAKE_PHOTO_SIGN");
        this.type = savedInstanceState.getInt("type");
        this.typex = savedInstanceState.getString("typex");
        this.fileName = savedInstanceState.getString("fileName");
        this.filePath = savedInstanceState.getString("filePath");
    }

}
