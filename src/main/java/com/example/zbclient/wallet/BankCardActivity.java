/*
 * Shows the user's bound bank cards in a list and opens AddCardActivity when the add-card row is
 * tapped. The list holds at most one card. That card is built from the "name", "type" and "card"
 * intent extras, and only when "card" is present. initData creates the adapter over that list, and
 * the add-card row is the only click handled.
 */
package com.example.zbclient.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.R;
import com.example.zbclient.adapter.BankCardAdapter;
import com.example.zbclient.data.CardInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: BankCardActivity
 * @Description: 我的钱包--绑定银行卡Activity
 */

public class BankCardActivity extends BaseActivity implements View.OnClickListener{

    private Context mContext;
    private ListView mLv;
    private BankCardAdapter adapter;
    /**
     * Created with the field so initData can append to it before the adapter exists.
     */
    private List<CardInfo> dataList = new ArrayList<>();
    private RelativeLayout mRlAddCard;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        mContext = this;
        setContentViewId(R.layout.activity_bankcard, this);
    }

    @Override
    public void initView() {
        mRlAddCard = (RelativeLayout) findViewById(R.id.rel_bankcard);
        mLv = (ListView) findViewById(R.id.listview_bankcard);
        // Must run after the lookups above, since it uses mRlAddCard.
        initListener();
    }

    private void initListener() {
        mRlAddCard.setOnClickListener(this);
    }

    @Override
    public void initData() {
        setTitle("银行卡");
        hideUploadBtn();
        showRLRight();

        //Model: the card just bound (PhoneActivity passes it on)
        if (getIntent().getStringExtra("card") != null) {
            // The picture is left empty. Bank name and type are read from the same intent and stay
            // null if those extras are missing.
            CardInfo card = new CardInfo();
            card.setPic("");
            card.setBank(getIntent().getStringExtra("name"));
            card.setType(getIntent().getStringExtra("type"));
            card.setCard(getIntent().getStringExtra("card"));
            dataList.add(card);
        }
        //Adapter
        adapter = new BankCardAdapter(mContext,dataList);
        // Without a "card" extra, the adapter wraps an empty list and the view shows no rows.
        mLv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Any view id other than the add-card row falls through and does nothing.
        switch (v.getId()){
            //  添加银行卡
            case R.id.rel_bankcard:
                Intent intent = new Intent(BankCardActivity.this,AddCardActivity.class);
                startActivity(intent);
                break;
        }
    }
}
