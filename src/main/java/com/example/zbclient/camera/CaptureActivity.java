/*
 * Scans a barcode from the live camera preview and returns its text to the caller. onResume opens
 * the camera and onPause releases it, and the preview starts once both the camera and the surface
 * exist, whichever comes second. Frames are fetched one at a time with a one-shot callback and
 * decoded with ZXing on a HandlerThread created for each resume. Results come back through the
 * main-thread handler: a failure clears mDecoding and asks for the next frame, and a success beeps
 * and finishes. Auto-focus re-arms itself through the same handler after each focus completes.
 */
package com.example.zbclient.camera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.example.zbclient.R;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.Logs;
import com.example.zbclient.util.Util;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫一扫：相机预览帧交给后台线程用 zxing 解码，识别成功后响一声，
 * 以 CAMERA_SCAN 返回，extra "result" 为条码内容。
 * Each preview frame arrives in onPreviewFrame; one frame is decoded at a time and the next one is
 * requested only after a failed decode.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	/** Result code of a successful scan; callers test it before their request codes. */
	public static final int CAMERA_SCAN = 161;

	/**
	 * Delay in milliseconds between the end of one auto-focus and the start of the next.
	 */
	private static final long AUTO_FOCUS_DELAY = 1500L;

	private Camera mCamera;
	private boolean mHasSurface = false;
	private boolean mPreviewing = false;
	/**
	 * Set on the main thread when a frame is sent for decoding, and cleared only by a
	 * decode_failed message. At most one frame is in flight at a time.
	 */
	private boolean mDecoding = false;
	private int mPreviewWidth;
	private int mPreviewHeight;

	private HandlerThread mDecodeThread;
	private Handler mDecodeHandler;
	/**
	 * Used only on the decode thread and reset after every attempt.
	 */
	private final MultiFormatReader mReader = new MultiFormatReader();

	/** Main-thread handler: decode results and the auto-focus loop. */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Resource ids serve as message codes. The decode thread sends decode_succeeded and
			// decode_failed, and the focus callback sends auto_focus.
			if (msg.what == R.id.decode_succeeded) {
				handleResult((String) msg.obj);
			} else if (msg.what == R.id.decode_failed) {
				mDecoding = false;
				requestFrame();
			} else if (msg.what == R.id.auto_focus) {
				autoFocus();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		SurfaceView preview = (SurfaceView) findViewById(R.id.capture_preview);
		preview.getHolder().addCallback(this);

		// the scan line sweeps down the crop frame
		View cropView = findViewById(R.id.capture_crop_view);
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0.9f);
		anim.setDuration(2000);
		anim.setRepeatCount(Animation.INFINITE);
		cropView.findViewById(R.id.capture_scan_line).startAnimation(anim);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new thread is created on every resume because onPause ends the previous thread's
		// looper with the quit message.
		mDecodeThread = new HandlerThread("decode");
		mDecodeThread.start();
		mDecodeHandler = new Handler(mDecodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.decode) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				} else if (msg.what == R.id.quit) {
					getLooper().quit();
				}
			}
		};
		// onPause drops any pending decode_failed message, so without this reset mDecoding could
		// stay true and every later frame would be ignored.
		mDecoding = false;
		try {
			mCamera = Camera.open();
			// The preview size is read once here, and decode relies on each frame having this
			// width and height.
			Camera.Size size = mCamera.getParameters().getPreviewSize();
			mPreviewWidth = size.width;
			mPreviewHeight = size.height;
		} catch (RuntimeException e) {
			Logs.e("CaptureActivity", "open camera: " + e);
			mCamera = null;
			CommandTools.showToast(this, "无法打开相机，请检查相机权限");
			// Finishing here returns without a result, so the caller does not receive CAMERA_SCAN.
			finish();
			return;
		}
		// If the surface already exists, surfaceCreated will not fire again, so the preview is
		// started here instead.
		if (mHasSurface) {
			startPreview(((SurfaceView) findViewById(R.id.capture_preview)).getHolder());
		}
	}

	@Override
	protected void onPause() {
		// Removes pending focus and decode messages so none of them touch the camera after it is
		// released.
		mHandler.removeCallbacksAndMessages(null);
		if (mCamera != null) {
			mCamera.setOneShotPreviewCallback(null);
			if (mPreviewing) {
				mCamera.stopPreview();
				mPreviewing = false;
			}
			mCamera.release();
			mCamera = null;
		}
		// The quit message is queued behind any decode message already sent, so the thread
		// finishes that frame and then stops its looper.
		Message.obtain(mDecodeHandler, R.id.quit).sendToTarget();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// If the camera is not open yet, startPreview returns at once, and onResume starts the
		// preview later because mHasSurface is now true.
		if (!mHasSurface) {
			mHasSurface = true;
			startPreview(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
	}

	private void startPreview(SurfaceHolder holder) {
		if (mCamera == null || mPreviewing) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.setDisplayOrientation(TakePhotoActivity.getPreviewDegree(this));
			mCamera.startPreview();
			mPreviewing = true;
			// Requests the first frame and starts the focus loop. Both do nothing unless
			// mPreviewing is true.
			requestFrame();
			autoFocus();
		} catch (Exception e) {
			Logs.e("CaptureActivity", "start preview: " + e);
		}
	}

	private void requestFrame() {
		if (mCamera != null && mPreviewing) {
			mCamera.setOneShotPreviewCallback(this);
		}
	}

	private void autoFocus() {
		if (mCamera == null || !mPreviewing) {
			return;
		}
		try {
			mCamera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					mHandler.sendEmptyMessageDelayed(R.id.auto_focus, AUTO_FOCUS_DELAY);
				}
			});
		} catch (RuntimeException e) {
			// fixed-focus cameras refuse autoFocus; they simply keep previewing
		}
	}

	/** A preview frame (NV21, preview size of the open camera) goes to the decode thread. */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// A zero width means the preview size was never read. A frame that arrives while another
		// is being decoded is dropped.
		if (data == null || mDecoding || mDecodeHandler == null || mPreviewWidth == 0) {
			return;
		}
		mDecoding = true;
		// The frame size travels in arg1 and arg2, so the decode thread never reads the fields the
		// main thread writes.
		mDecodeHandler.obtainMessage(R.id.decode, mPreviewWidth, mPreviewHeight, data).sendToTarget();
	}

	/** Runs on the decode thread: the frame as it is, then turned a quarter (portrait screens). */
	private void decode(byte[] data, int width, int height) {
		String text = null;
		// a frame smaller than the preview size is skipped
		if (data.length >= width * height) {
			text = decode(data, width, height, false);
			if (text == null) {
				text = decode(data, width, height, true);
			}
		}
		if (text != null) {
			// A failed frame sends decode_failed, and that message is what requests the next
			// frame.
			Message.obtain(mHandler, R.id.decode_succeeded, text).sendToTarget();
		} else {
			Message.obtain(mHandler, R.id.decode_failed).sendToTarget();
		}
	}

	private String decode(byte[] data, int width, int height, boolean rotate) {
		if (rotate) {
			// turn the luminance plane 90 degrees clockwise
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Source pixel (x, y) goes to row x, column height-1-y of a frame that is
					// height wide. With width 4 and height 3, pixel (0,0) goes to index 2, the
					// top-right corner of the 3-wide result.
					rotated[x * height + height - y - 1] = data[x + y * width];
				}
			}
			data = rotated;
			int tmp = width;
			width = height;
			height = tmp;
		}
		try {
			// The crop covers the whole frame and the image is not mirrored.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
					width, height, false);
			// Any ReaderException (not found, checksum or format) counts as a failed attempt.
			Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// Resets the reader after success or failure so the next attempt starts from a clean
			// state.
			mReader.reset();
		}
	}

	private void handleResult(String text) {
		// A second success that arrives after finish() is ignored.
		if (isFinishing()) {
			return;
		}
		Util.playMusic(this, R.raw.beep);
		Intent intent = new Intent();
		intent.putExtra("result", text);
		// The result code is CAMERA_SCAN rather than RESULT_OK, so callers must check for that
		// value.
		setResult(CAMERA_SCAN, intent);
		finish();
	}
}
