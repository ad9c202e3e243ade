/*
 * Collects the card type and phone number typed on this screen and sends them to PhoneActivity,
 * together with the holder name and card number received in this activity's own intent. initView
 * looks up the views and wires the button. The inputs are read only when the button is pressed, so
 * they reflect the text at that moment.
 */
package com.example.zbclient.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.R;

/**
 * @ClassName: CardInfomationActivity
 * @Description: 添加银行卡--填写信息
 */

public class CardInfomationActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private Button mBtn;
    private EditText mType,mPhone;


    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        mContext = this;
        setContentViewId(R.layout.activity_cardinfomation, this);
    }

    @Override
    public void initView() {
        mBtn = (Button) findViewById(R.id.btn_cardInfomation);
        mType = (EditText) findViewById(R.id.edt_type_cardInfomation);
        mPhone = (EditText) findViewById(R.id.edt_phone_cardInfomation);

        mBtn.setOnClickListener(this);
    }

    @Override
    public void initData() {
        setTitle("填写银行卡信息");
        hideUploadBtn();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cardInfomation:
                //填写信息跳转Activity
                String strType = mType.getText().toString().trim();
                // Both values are trimmed and forwarded even when empty, since nothing here
                // validates them.
                String strPhone = mPhone.getText().toString().trim();
                Intent intent = new Intent(CardInfomationActivity.this,PhoneActivity.class);
                intent.putExtra("phone",strPhone);
                // 持卡人、卡号（AddCardActivity 传来）与卡类型一并带到绑定结束
                intent.putExtra("name", getIntent().getStringExtra("name"));
                intent.putExtra("card", getIntent().getStringExtra("card"));
                // Unlike name and card, the type is taken from this screen's input rather than
                // passed through from the incoming intent.
                intent.putExtra("type", strType);
                startActivity(intent);
                break;
        }
    }
}
