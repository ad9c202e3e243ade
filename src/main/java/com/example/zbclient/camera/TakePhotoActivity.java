/*
 * Shows a live camera preview, takes one JPEG on request and hands it back to the calling
 * activity. The SurfaceHolder callback owns the camera: surfaceCreated opens it and starts the
 * preview, surfaceChanged sizes the preview and the picture to the surface, and surfaceDestroyed
 * stops and releases it. takePhoto stores the JPEG in the static bytPhoto and slides in the
 * save/retake bar, and retake hides the bar and restarts the preview. save checks the size, puts a
 * Base64 copy in the static photoBase64 and calls back(), which returns the bytes as a result and
 * finishes.
 */
package com.example.zbclient.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.zbclient.MyApplication;
import com.example.zbclient.R;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.Logs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @ClassName: TakePhotoActivity
 * @Description: 拍照页面
 */
public class TakePhotoActivity extends Activity {

	private LinearLayout layout;
	private Context mContext;
	/**
	 * Open only between surfaceCreated and surfaceDestroyed (or onDestroy). The button handlers
	 * use it without a null check, so they need the preview surface to exist.
	 */
	private Camera camera = null;
	private SurfaceView sv = null;
	/**
	 * Last parameters applied by surfaceChanged.
	 */
	private Camera.Parameters parameters = null;

	private boolean isTakingPhoto = false;

	private Animation anim_up;
	private Animation anim_down;

	// 对焦回调函数
	private Camera.AutoFocusCallback myAutoFocusCallback = null;

	/**
	 * Base64 text (NO_WRAP) of the accepted JPEG. It is public static so it outlives this
	 * activity; onCreate clears it and only savePhoto fills it.
	 */
	public static String photoBase64 = "";

	/**
	 * Static JPEG bytes of the last shot, read by the caller after a RESULT_OK; onCreate clears
	 * it, and only onPictureTaken fills it.
	 */
	public static byte[] bytPhoto;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_take_photo);
		mContext = this;
		// Both statics are cleared first so a photo from an earlier visit is never returned as
		// this one.
		photoBase64 = "";
		bytPhoto = null;

		anim_up = AnimationUtils.loadAnimation(mContext,
				R.anim.anim_takephoto_in);
		anim_down = AnimationUtils.loadAnimation(mContext,
				R.anim.anim_takephoto_out);

		layout = (LinearLayout) findViewById(R.id.layout_save);// 保存图片，重拍布局
		sv = (SurfaceView) findViewById(R.id.sv);

		// 设置surfaceView不管理的缓冲区
		SurfaceHolder surfaceHolder = sv.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// 获取竖屏分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 设置分辨率
		surfaceHolder.setFixedSize(500, 350);

		// The camera is not opened here; MyCallBack opens it once the surface exists.
		surfaceHolder.addCallback(new MyCallBack());
	}

	/**
	 * Ties the camera's lifetime to the preview surface.
	 */
	class MyCallBack implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			try {
				// Uses the surface's own width and height for both preview and picture size. Any
				// exception here, including a size that setParameters rejects, is caught and
				// dropped, so the settings from surfaceCreated stay in force.
				parameters = camera.getParameters(); // 获取各项参数
				parameters.setPreviewSize(width, height);
				parameters.setPreviewFrameRate(5); // 设置预览帧率
				parameters.setPictureSize(width, height); // 设置分辨率
				parameters.setJpegQuality(80);
				camera.setParameters(parameters);
			} catch (Exception e) {
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Camera.open() with no id opens the first back-facing camera.
			camera = Camera.open();

			/** 定义和开启相机 **/
			Camera.Parameters mParameters = camera.getParameters(); // 获取各项参数
			mParameters.setJpegQuality(80); // 设置图片质量，
			// setRotation applies to the saved JPEG only; the on-screen preview is turned
			// separately by setDisplayOrientation below.
			mParameters.setRotation(90); // 设置镜头旋转角度
			mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
			camera.setParameters(mParameters); // 调参数

			try {
				int degree = getPreviewDegree(TakePhotoActivity.this);
				Logs.v("jsondata", "degree = " + degree);
				camera.setPreviewDisplay(holder); // 通过surfaceview显示取景画面
				camera.setDisplayOrientation(degree);// 按屏幕方向旋转预览画面
				camera.startPreview();// 开始预览
				camera.autoFocus(myAutoFocusCallback);
				myAutoFocusCallback = new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						if (success) {
							Logs.i("zd", "myAutoFocusCallback: success...");
						} else {
							Logs.i("zd", "myAutoFocusCallback: 失败了...");
						}
					}
				};
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// camera is nulled after release so onDestroy skips a second release.
			if (camera != null) {
				camera.stopPreview(); // 停止预览
				camera.release(); // 一定要释放
				camera = null;
			}
		}
	}

	// 根据屏幕方向计算预览角度
	public static int getPreviewDegree(Activity activity) {
		// 获得手机的方向
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		// Maps the display rotation to the angle passed to setDisplayOrientation. An upright phone
		// (ROTATION_0) gets 90, ROTATION_90 gets 0, ROTATION_180 gets 270 and ROTATION_270 gets
		// 180; any other value leaves 0.
		int degree = 0;
		// 根据手机的方向计算相机预览画面应该选择的角度
		switch (rotation) {
		case Surface.ROTATION_0:
			degree = 90;
			break;
		case Surface.ROTATION_90:
			degree = 0;
			break;
		case Surface.ROTATION_180:
			degree = 270;
			break;
		case Surface.ROTATION_270:
			degree = 180;
			break;
		}
		return degree;
	}

	@Override
	protected void onStart() {
		super.onStart();
		MyApplication.scanHandler = new Handler() {
			public void handleMessage(Message msg) {
				String str = (String) msg.obj;
				int nType = msg.what;

			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the camera if the surface callback has not already done so.
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	/** 返回 **/
	public void back(View btn) {
		try {
			sv.destroyDrawingCache();
			sv = null;

			Intent intent = new Intent();
			// The result carries the raw JPEG bytes as "imgByte"; the Base64 text stays in the
			// static photoBase64. RESULT_OK only when a photo was taken here.
			intent.putExtra("imgByte", bytPhoto);
			setResult(bytPhoto != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
			finish();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void focus(View btn) {
		// A null callback starts focusing without reporting the result; like the other handlers,
		// this needs an open camera.
		camera.autoFocus(null);
	}

	public void toPreview(View v) {
	}

	/** 拍照 **/
	public void takePhoto(View btn) {
		isTakingPhoto = true;
		// Only the JPEG callback is given, with no shutter or raw callback. takePicture leaves the
		// preview stopped, so the frozen frame stays on screen until reTakephoto or a rejected
		// save restarts it.
		camera.takePicture(null, // 快门响声
				null, // 拍摄原始图像
				new Camera.PictureCallback() { // 拍摄jpg格式照片
					@Override
					public void onPictureTaken(byte[] data, Camera camera) {
						// The bytes are kept as delivered; nothing is encoded until save is
						// pressed.
						TakePhotoActivity.bytPhoto = data;
						layout.startAnimation(anim_up);
						layout.setVisibility(View.VISIBLE);
						anim_up.setAnimationListener(
                                new Animation.AnimationListener() {

                                    @Override
                                    public void onAnimationStart(
                                            Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(
                                            Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(
                                            Animation animation) {

                                    }
                                });
					}
				});
	}

	/** 保存图片 **/
	public void save(View v) {
		// Hands the stored shot to savePhoto, which either rejects it and stays open or returns it
		// and finishes.
		savePhoto(bytPhoto);
	}

	/** 重新拍摄 **/
	public void reTakephoto(View v) {
		isTakingPhoto = false;
		// The bar is hidden only when the slide-out animation ends, so it stays visible while it
		// moves away.
		layout.startAnimation(anim_down);
		anim_down.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				layout.setVisibility(View.GONE);
			}
		});
		// The preview is restarted because takePicture stopped it.
		camera.startPreview();
		camera.autoFocus(null);
	}

	public void auto_focus(View v) {
		camera.autoFocus(null);
	}

	/** 将照片转为Base64字符串后返回，照片过小则重新拍摄 **/
	public void savePhoto(byte[] data) {
		try {
			// A shot under 10240 bytes counts as bad: a message is shown, preview and focus
			// restart, and the activity stays open. From save(), a null array passes this check
			// and still reaches back(), which sees bytPhoto null and reports RESULT_CANCELED.
			if (data != null && data.length < 10240) {
				Toast.makeText(this, "照片有误，请重新拍照!", Toast.LENGTH_LONG).show();
				camera.startPreview();
				camera.autoFocus(null);
				isTakingPhoto = false;
				return;
			}
			// Only a large enough shot gets here. Any exception during encoding is printed, and
			// back() still runs afterwards.
			photoBase64 = Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		back(null);
	}

	// 保存在文件路径 CommandTools.SDPATH, 需要在磁卡添加读写磁卡的权限android.permission.WRITE_EXTERNAL_STORAGE
	public void saveBitmap(Bitmap b, String picName) {
		try {
			// Creates the SDPATH folder if needed, then writes the bitmap under picName as a
			// full-quality JPEG; an IOException is only logged.
			File folder = new File(CommandTools.SDPATH);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			File f = new File(folder, picName);
			FileOutputStream fOut = null;
			fOut = new FileOutputStream(f);

			b.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();

		} catch (IOException e) {
			Logs.i("拍照", "saveBitmap:失败");
			e.printStackTrace();
		}
	}

	private void save(Bitmap bitmap, String filePath, String fileName) {
		// filePath is the full target file, and its parent folders are created. fileName appears
		// only in the success message.
		File file = new File(filePath);
		if (!file.getParentFile().exists())
			file.getParentFile().mkdirs();

		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos); // 80为压缩质量
			bos.flush();
			bos.close();
			Toast.makeText(this, "拍照成功，照片已保存在" + fileName + "文件之中！",
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is printed and shown as a short failure toast.
			Toast.makeText(this, "拍照失败！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 将byte数组转换为Bitmap
	 * 
	 * @param img 图片数据
	 * @return 解码后的Bitmap，img为null时返回null
	 */
	public static Bitmap byteToBitmap(byte[] img) {
		if (img != null) {
			// decodeByteArray returns null for bytes it cannot decode.
			return BitmapFactory.decodeByteArray(img, 0, img.length);
		} else {
			return null;
		}
	}

}
