/*
 * onCreate decodes the picture once into mBitmap and closes at once if it cannot be decoded. save
 * reuses that bitmap. The caller receives RESULT_OK only after the file is written; otherwise the
 * activity stays open or ends with the default result.
 */
package com.example.zbclient.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.example.zbclient.util.CommandTools;
import com.example.zbclient.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 裁剪照片：显示 "path" 指向的图片，保存时取中间的正方形（边长最多 MAX_SIZE），
 * 写入新文件并以 "path" 返回
 */
public class CutPictureActivity extends Activity {

	private static final int MAX_SIZE = 600;
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cut_image);
		mBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
		if (mBitmap == null) {
			CommandTools.showToast(this, "图片没找到");
			finish();
			return;
		}
		((ImageView) findViewById(R.id.img)).setImageBitmap(mBitmap);
		findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		// For a 1200x800 bitmap, side is 800 and the crop starts at x=200, y=0. Because 800
		// exceeds MAX_SIZE, the crop is then scaled to 600x600.
		int side = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - side) / 2,
				(mBitmap.getHeight() - side) / 2, side, side);
		if (side > MAX_SIZE) {
			square = Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true);
		}
		// The timestamp puts each save in a new file, so an earlier result is not overwritten.
		File file = new File(getCacheDir(), "cut_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			// If the write fails, the activity stays open so the user can retry or cancel.
			CommandTools.showToast(this, "图片保存失败");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("path", file.getAbsolutePath());
		setResult(RESULT_OK, intent);
		finish();
	}
}
