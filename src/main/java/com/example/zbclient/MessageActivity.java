/*
 * Message list screen that posts an empty JSON request to MESSAGE_PATH and shows the reply in an
 * ExpandableListView. showMessages turns the reply's "data" array into message rows plus one
 * header per day, and each header carries that day's money total. mLv is assigned in initView and
 * used in initData, so initView must have run first. Tapping any child row opens DetailsActivity.
 */
package com.example.zbclient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.example.zbclient.adapter.MessageAdapter;
import com.example.zbclient.data.HeadInfo;
import com.example.zbclient.data.MessageInfo;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.RequestUtilNet;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity {

    /** 登录用户的消息，按时间倒序 */
    public static final String MESSAGE_PATH = "user/message/list.htm";

    private Context mContext;
    private ExpandableListView mLv;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        mContext = this;
        setContentViewId(R.layout.activity_message, this);
    }

    @Override
    public void initView() {
        mLv=(ExpandableListView)findViewById(R.id.listview);
    }

    @Override
    public void initData() {
        setTitle("消息");
        hideUploadBtn();
        // The callback gets the whole response object, and showMessages reads its "data" array.
        RequestUtilNet.postDataToken(mContext, MESSAGE_PATH, "加载中...", true, new JSONObject(),
                new RequestUtilNet.MyCallback() {
                    @Override
                    public void callback(JSONObject jsonObject) {
                        showMessages(jsonObject);
                    }
                });
        mLv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {
                // No extras are passed, so every child row opens the same details screen;
                // returning true marks the click as handled.
                Intent intent=new Intent(MessageActivity.this,DetailsActivity.class);
                startActivity(intent);
                return true;
            }
        });

    }

    /** 服务器的消息（按时间倒序）按日期分组，表头是当日金额合计 */
    private void showMessages(JSONObject jsonObject) {
        List<HeadInfo> headList=new ArrayList<HeadInfo>();
        List<MessageInfo> dataList=new ArrayList<MessageInfo>();
        JSONArray array = jsonObject.optJSONArray("data");
        BigDecimal sum = BigDecimal.ZERO;
        HeadInfo head = null;
        // A missing "data" array gives two empty lists, so the adapter is set with no groups.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject jo = array.optJSONObject(i);
            MessageInfo message = new MessageInfo();
            message.setTime(jo.optString("time"));
            message.setType(jo.optString("type"));
            message.setState(jo.optString("state"));
            message.setMoney(jo.optString("money"));
            dataList.add(message);
            // The day key is the text before the first space in the time; a time with no space
            // becomes a key in full.
            String day = message.getTime().split(" ")[0];
            // A new header starts only when the day differs from the previous row's day, so the
            // grouping depends on the server's order; one day split by another day gets two
            // headers, and the sum resets at each one.
            if (head == null || !head.getDate().equals(day)) {
                head = new HeadInfo();
                head.setDate(day);
                headList.add(head);
                sum = BigDecimal.ZERO;
            }
            // optString gives "" for a missing money field, and new BigDecimal throws
            // NumberFormatException on that or on any non-numeric text.
            sum = sum.add(new BigDecimal(message.getMoney()));
            // The header is rewritten on every row, so after a day's last row it holds that day's
            // total: 1.5 then 2.25 gives "3.75". setScale(2) has no rounding mode, so an amount
            // such as 1.005 throws ArithmeticException.
            head.setMoney(sum.setScale(2).toPlainString());
        }
        // dataList holds every row in server order and is not split per header.
        MessageAdapter adapter=new MessageAdapter(mContext,headList,dataList);
        mLv.setAdapter(adapter);
        // 隐去默认的箭头图标
        mLv.setGroupIndicator(null);
        adapter.notifyDataSetChanged();
    }
}
