/*
 * Screen that looks up parcels by waybill number. The number is typed into the edit text or filled
 * in by a scan message that arrives through MyApplication.scanHandler. Pressing the button sends
 * it to UserService.getFastFreightSelect while a progress dialog is shown. The reply listener
 * rebuilds mData from the JSON "data" array and refreshes the adapter. The adapter's convert
 * colours the sign state and hides the sign-time line when it is empty.
 */
package com.example.zbclient.statistics;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.MyApplication;
import com.example.zbclient.R;
import com.example.zbclient.adapter.CommonAdapter;
import com.example.zbclient.adapter.ViewHolder;
import com.example.zbclient.data.ExpressageSelectInfo;
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextResult;
import com.example.zbclient.net.NetTaskResult;
import com.example.zbclient.service.UserService;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.Logs;
import com.example.zbclient.util.Util;
import com.example.zbclient.util.VoiceHint;
import com.example.zbclient.view.CustomProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码查询快递页
 */
public class ExpressageSelectActivity extends BaseActivity {

    private EditText mEtNumber;
    private Button mBtSelect;
    private ListView mLv;
    /**
     * The adapter holds this same list, which is cleared and refilled in place, so
     * notifyDataSetChanged is enough to show new results.
     */
    private List<ExpressageSelectInfo> mData = new ArrayList<>();
    private CommonAdapter<ExpressageSelectInfo> mAdapter;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        setContentViewId(R.layout.activity_expressage_select,this);
    }

    @Override
    public void initView() {
        mEtNumber = (EditText) findViewById(R.id.expressage_select_et_number);
        mBtSelect = (Button) findViewById(R.id.expressage_select_bt_select);
        mLv = (ListView) findViewById(R.id.expressage_select_lv);
        // Must come after the findViewById calls, because it attaches listeners to those views.
        initListener();
        setTitle("快件查询");
        hideUploadBtn();

    }

    private void initListener() {
        mBtSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = mEtNumber.getText().toString();
                // Only an empty field is refused with a toast; any other text, even blanks, starts
                // a query.
                if (number.length() < 1){
                    CommandTools.showToast(mContext, "请输入查询条件");
                }else {
                    getFastFreightSelect(number);
                }
            }
        });
        // Kept in mAdapter so the reply listener can call notifyDataSetChanged on it.
        mLv.setAdapter(mAdapter = new CommonAdapter<ExpressageSelectInfo>(mContext,mData,R.layout.item_expressage_select) {
            @Override
            public void convert(ViewHolder helper, ExpressageSelectInfo item) {
                helper.setText(R.id.item_expressage_select_tv_number,"运单号："+item.wayBillNo);
                TextView textview = (TextView) helper.getView(R.id.item_expressage_select_tv_type);
                // "未签收" (not signed for) is shown in grey; every other state is shown in green.
                if (TextUtils.equals(item.signState,"未签收")){
                    textview.setTextColor(Color.rgb(134, 134, 134));
                }else {
                    textview.setTextColor(Color.rgb(35, 213, 66));
                }
                helper.setText(R.id.item_expressage_select_tv_type,""+item.signState);
                helper.setText(R.id.item_expressage_select_tv_phone,""+item.phone);
                helper.setText(R.id.item_expressage_select_tv_expressage,""+item.expressCompanyName);
                helper.setText(R.id.item_expressage_select_tv_artno,""+item.position);
                helper.setText(R.id.item_expressage_select_tv_arrive_time,"到件时间："+item.scanTime);
                // Rows are reused, so the sign-time line is explicitly shown again when a time
                // exists; otherwise a row hidden earlier would stay hidden.
                if (TextUtils.isEmpty(item.signTime)){
                    helper.hideView(R.id.item_expressage_select_tv_signfor_time,true);
                }else {
                    helper.setText(R.id.item_expressage_select_tv_signfor_time,"签收时间："+item.signTime);
                    helper.hideView(R.id.item_expressage_select_tv_signfor_time,false);
                }
                helper.setText(R.id.item_expressage_select_tv_signfor_type,""+item.signType);
            }
        });
        // A single static handler on the application: setting it here replaces whatever handler
        // was there before. A message with what 0 plays a sound and fills the field, but the user
        // must still press the button to query. Other what values are ignored.
        MyApplication.scanHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String lValue = (String) msg.obj;
                if (msg.what == 0) {
                    VoiceHint.playSounds();
                    mEtNumber.setText(lValue);
                }
            }
        };
    }

    @Override
    public void initData() {

    }

    /**
     *  按单号查询快件
     */
    private void getFastFreightSelect(String number) {
        AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener() {
            @Override
            public void onPostExecute(AsyncNetTask task, NetTaskResult result, Object param) {
                if (result.m_nResultCode == 0) {
                    LoadTextResult mresult = (LoadTextResult) result;
                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(mresult.m_strContent);
                        Logs.i("zd", jsonObj.toString() + "---");
                        int res = jsonObj.getInt("success");
                        // Cleared before the success check, so a rejected reply also empties the
                        // list. A reply without "success" throws before this line and leaves the
                        // old rows in place.
                        mData.clear();
                        if (res == 0) {
                            JSONArray data = jsonObj.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject s = data.getJSONObject(i);
                                ExpressageSelectInfo expressageSelectInfo = new ExpressageSelectInfo();
                                // Each getString throws when its key is missing. That ends the
                                // loop in the catch block, and the rows parsed before it stay in
                                // mData.
                                expressageSelectInfo.wayBillNo = s.getString("wayBillNo");
                                expressageSelectInfo.phone = s.getString("phone");
                                expressageSelectInfo.position = s.getString("position");
                                expressageSelectInfo.scanTime = s.getString("scanTime");
                                expressageSelectInfo.signTime = s.getString("signTime");
                                expressageSelectInfo.signState = s.getString("signState");
                                expressageSelectInfo.signType = s.getString("signType");
                                expressageSelectInfo.expressCompanyName = s.getString("expressCompanyName");
                                mData.add(expressageSelectInfo);
                            }
                            // A non-empty "message" is shown even on success. The "no data" toast
                            // follows when the array was empty.
                            String strMsg = jsonObj.getString("message");
                            if (!TextUtils.isEmpty(strMsg)) {
                                CommandTools.showToast(mContext, strMsg);
                            }
                            if (data.length() == 0) {
                                CommandTools.showToast(mContext, "未查询到有效数据");
                            }
                        } else {
                            String strMsg = jsonObj.getString("message");
                            if (!TextUtils.isEmpty(strMsg)) {
                                CommandTools.showToast(mContext, strMsg);
                            }
                            String strCode = jsonObj.getString("code");
                            // Code "100" sends the user back to the login screen through the
                            // application.
                            if (strCode.equals("100")) {
                                MyApplication.getInstance().finishToLogin();
                            }
                        }
                    } catch (JSONException e) {
                        Util.showJsonParseErrorMessage(mContext);
                        e.printStackTrace();
                    }
                } else {
                    Util.showNetErrorMessage(mContext, result.m_nResultCode);
                }
                // Runs on every path, including network and parse errors, so the dialog always
                // closes and the list matches mData.
                CustomProgress.dismissDialog();
                mAdapter.notifyDataSetChanged();
            }
        };
        // Passing false makes the dialog non-cancelable until the reply dismisses it.
        CustomProgress.showDialog(mContext, "查询中", false, null);
        UserService.getFastFreightSelect(number, listener, null);
    }
}
