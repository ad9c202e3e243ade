/*
 * Full-screen camera that takes one signing photo. The camera opens when the preview surface is
 * created and is released when the surface or the activity is destroyed. takePhoto, called by the
 * shutter button, writes the JPEG bytes to the path in the "filePath" extra, then returns
 * RESULT_OK and finishes. If the write fails, it shows a toast and restarts the preview so the
 * user can try again.
 */
package com.example.zbclient.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.example.zbclient.MyApplication;
import com.example.zbclient.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 签收拍照：照片写入 extra "filePath" 指定的文件，成功后返回 RESULT_OK
 */
public class MyCameraDemo extends Activity {

	private Camera camera;
	private String filePath;
	/**
	 * Blocks a second takePicture until the picture callback has run.
	 */
	private boolean isTakingPhoto = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_camera);
		MyApplication.getInstance().addActivity(this);
		filePath = getIntent().getStringExtra("filePath");
		SurfaceView sv = (SurfaceView) findViewById(R.id.sv);
		sv.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				try {
					camera = Camera.open();
					Camera.Parameters parameters = camera.getParameters();
					// Sets JPEG quality to 80 on a 0–100 scale and asks the camera to mark or turn
					// the saved picture by 90 degrees.
					parameters.setJpegQuality(80);
					parameters.setRotation(90);
					camera.setParameters(parameters);
					camera.setPreviewDisplay(holder);
					camera.setDisplayOrientation(TakePhotoActivity.getPreviewDegree(MyCameraDemo.this));
					camera.startPreview();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(MyCameraDemo.this, "无法打开相机", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				releaseCamera();
			}
		});
	}

	/** 拍照（btn_takephoto 的 onClick） */
	public void takePhoto(View v) {
		if (camera == null || isTakingPhoto) {
			return;
		}
		isTakingPhoto = true;
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera c) {
				try {
					File file = new File(filePath);
					// Creates any missing parent directories so the stream can open a new file.
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					out.write(data);
					out.close();
					setResult(RESULT_OK);
					finish();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(MyCameraDemo.this, "拍照失败！", Toast.LENGTH_SHORT).show();
					isTakingPhoto = false;
					// The preview stops after takePicture, so it is restarted for the retry.
					c.startPreview();
				}
			}
		});
	}

	private void releaseCamera() {
		if (camera != null) {
			// Both surfaceDestroyed and onDestroy call this; the null check makes the second call
			// do nothing.
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseCamera();
	}
}
