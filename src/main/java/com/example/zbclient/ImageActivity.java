/*
 * Shows one photo full screen, decoded by CommandTools.showBitmap from the file path passed in the
 * "path" extra; tapping the image closes the screen.
 */
package com.example.zbclient;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.example.zbclient.util.CommandTools;

/**
 * 查看签收照片：extra "path" 为照片文件，点击关闭
 */
public class ImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_one_image);
		MyApplication.getInstance().addActivity(this);
		ImageView image = (ImageView) findViewById(R.id.image);
		image.setImageBitmap(CommandTools.showBitmap(getIntent().getStringExtra("path")));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
