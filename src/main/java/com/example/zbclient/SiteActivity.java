/*
 * Shows a site's code, name, express company and address, filled once from the launching intent's
 * extras and replaced by the values SiteAddActivity returns after an edit.
 */
package com.example.zbclient;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.example.zbclient.data.AxpsInfo;
import com.example.zbclient.register.SiteAddActivity;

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
        showFl();
        setFLRight("修改");
    }

    // 修改站点信息
    @Override
    protected void onFLClickRight() {
        // The text on screen is sent as the starting values; these extra keys differ from the ones
        // read back in onActivityResult.
        Intent intent = new Intent(this, SiteAddActivity.class);
        intent.putExtra("site_code", tvCode.getText().toString());
        intent.putExtra("site_name", tvName.getText().toString());
        intent.putExtra("location", tvAddress.getText().toString());
        startActivityForResult(intent, EDIT_SITE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful reply to the edit request updates the fields, read under code, name,
        // express_name and address; a cancelled edit leaves the old text.
        if (requestCode == EDIT_SITE && resultCode == RESULT_OK) {
            tvCode.setText(data.getStringExtra("code"));
            tvName.setText(data.getStringExtra("name"));
            tvExpress.setText(data.getStringExtra("express_name"));
            tvAddress.setText(data.getStringExtra("address"));
        }
    }

    private static final int EDIT_SITE = 1;

    @Override
    public void initData() {

        // Extras storeCode, storeName and location pass through an AxpsInfo before display; a
        // missing extra yields null, which shows as empty text in the views found in initView.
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
