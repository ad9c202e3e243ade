package com.example.zbclient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.example.zbclient.adapter.MessageAdapter;
import com.example.zbclient.data.HeadInfo;
import com.example.zbclient.data.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity {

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
        List<HeadInfo> headList=new ArrayList<HeadInfo>();
        List<MessageInfo> dataList=new ArrayList<MessageInfo>();
        HeadInfo head1 = new HeadInfo();
        head1.setData("2016年1月");
        head1.setMoney("350.00");
        HeadInfo head2 = new HeadInfo();
        head2.setData("2016年2月");
        head2.setMoney("50.00");
        headList.add(head1);
        headList.add(head2);

        MessageInfo message1 =new MessageInfo();
        message1.setData("1月25日 14点25分");
        message1.setType("账户充值");
        message1.setState("充值成功");
        message1.setMoney("20.00");

        MessageInfo message2 =new MessageInfo();
        message2.setData("1月26日 9点45分");
        message2.setType("提现");
        message2.setState("提现已成功");
        message2.setMoney("30.00");

        dataList.add(message1);
        dataList.add(message2);

        MessageAdapter adapter=new MessageAdapter(mContext,headList,dataList);
        mLv.setAdapter(adapter);
        // 隐去默认的箭头图标
        mLv.setGroupIndicator(null);
        adapter.notifyDataSetChanged();
        mLv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {
                Intent intent=new Intent(MessageActivity.this,DetailsActivity.class);
                startActivity(intent);
                return true;
            }
        });

    }
}
