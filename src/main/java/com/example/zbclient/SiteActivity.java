package com.example.zbclient;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.example.zbclient.data.AxpsInfo;

/**
 * 站点界面
 */
public class SiteActivity extends BaseActivity {
    private TextView tvName,tvCode,tvExpress,tvAddress;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        setContentViewId(R.layout.activity_site,this);
    }
    @Override
    public void initView() {
        hideUploadBtn();
        setTitle("站点");
        tvCode=(TextView) findViewById(R.id.tv_site_code);
        tvName=(TextView) findViewById(R.id.tv_site_name);
        tvExpress=(TextView) findViewById(R.id.tv_site_express);
        tvAddress=(TextView) findViewById(R.id.tv_site_address);
    }

    @Override
    public void initData() {

        Intent intent=getIntent();
        AxpsInfo axpsInfo=new AxpsInfo();

        axpsInfo.collegeId=intent.getStringExtra("storeCode");
        axpsInfo.collegeName=intent.getStringExtra("storeName");
        axpsInfo.stoAxpName=intent.getStringExtra("location");
        String expressCompanyName=intent.getStringExtra("expressCompanyName");

        tvCode.setText(axpsInfo.collegeId);
        tvName.setText(axpsInfo.collegeName);
        tvExpress.setText(expressCompanyName);
        tvAddress.setText(axpsInfo.stoAxpName);

    }

}
