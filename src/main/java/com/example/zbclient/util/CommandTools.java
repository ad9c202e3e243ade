/*
 * Static helpers shared across the client: dialogs and toasts, date text in fixed patterns,
 * version and device lookups, field checks, shelf-number stepping, QR drawing, and photo scaling,
 * compression and Base64 encoding. Date helpers go through format and parse, which build a new
 * SimpleDateFormat with Locale.CHINA on every call, so no formatter is shared between threads. The
 * image helpers chain together: showBitmap feeds showRoundCornerBitmap, and ratio feeds
 * compressImage and then bitmap2String.
 */
package com.example.zbclient.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zbclient.MyApplication;
import com.example.zbclient.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 常用工具方法
 */
public class CommandTools {

	/** 拍照图片保存目录 */
	public static final String SDPATH = Environment.getExternalStorageDirectory()
			+ "/ZBClient/photo/";

	/** 二维码边长 */
	private static final int QR_SIZE = 400;

	/** 二维码中间图标的半宽，调用方把图标缩放为 40x40 */
	private static final int LOGO_HALF_WIDTH = 20;

	/**
	 * 确定/取消 回调
	 */
	public interface OkAndCancelListener {
		void ok();

		void cancel();
	}

	/**
	 * 显示 Toast，context 为空时使用 Application
	 */
	public static void showToast(Context context, String msg) {
		// Falls back to the application context, so a caller with no Activity can still show a
		// toast.
		Context ctx = context != null ? context : MyApplication.getInstance();
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 只有一个确定按钮的提示框
	 */
	public static void showDialog(Context context, String msg) {
		showConfirm(context, "提示", msg, false, null);
	}

	/**
	 * 确定、取消两个按钮的提示框
	 */
	public static void showDialogListener(Context context, String msg, OkAndCancelListener listener) {
		showConfirm(context, "提示", msg, true, listener);
	}

	/**
	 * 提示框（布局 dialog_confirm）：单按钮时用 btn_confirm，双按钮时用 btn_ok / btn_cancel
	 */
	static void showConfirm(Context context, String title, String msg, boolean twoButtons,
			final OkAndCancelListener listener) {
		final Dialog dialog = new Dialog(context, R.style.dialog);
		View view = dialog.getLayoutInflater().inflate(R.layout.dialog_confirm, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
		View btnConfirm = view.findViewById(R.id.btn_confirm);
		View twoButtonArea = view.findViewById(R.id.ll_two_button_area);
		// A null or empty title hides the title row, but showDialog and showDialogListener always
		// pass a non-empty title.
		if (title == null || title.length() == 0) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setText(title);
		}
		tvMsg.setText(msg);
		View.OnClickListener okClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.ok();
				}
			}
		};
		if (twoButtons) {
			btnConfirm.setVisibility(View.GONE);
			twoButtonArea.setVisibility(View.VISIBLE);
			view.findViewById(R.id.btn_ok).setOnClickListener(okClick);
			view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (listener != null) {
						listener.cancel();
					}
				}
			});
		} else {
			twoButtonArea.setVisibility(View.GONE);
			btnConfirm.setVisibility(View.VISIBLE);
			btnConfirm.setOnClickListener(okClick);
		}
		dialog.setContentView(view);
		// Touches outside are ignored, but the dialog stays cancelable, so the back key still
		// closes it without calling ok or cancel.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/** 随机 6 位字母串 */
	public static String randomLetters() {
		// Each character is drawn from 52 upper- and lower-case letters by a fresh Random, giving
		// 52^6 possible strings, and uniqueness is not checked.
		String letters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			sb.append(letters.charAt(random.nextInt(letters.length())));
		}
		return sb.toString();
	}

	/** 当前时间，精确到毫秒的 17 位数字串 */
	public static String initDataTime() {
		// Seventeen digits: four for the year, two each for month, day, hour (0-23), minute and
		// second, and three for milliseconds. getBillNoByNowTime gives the same text, so two calls
		// in the same millisecond collide.
		return format("yyyyMMddHHmmssSSS", new Date());
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getTime() {
		return format("yyyy-MM-dd HH:mm:ss", new Date());
	}

	/** 当天日期 yyyy-MM-dd（查询日） */
	public static String getToday() {
		return format("yyyy-MM-dd", new Date());
	}

	/** 当天日期 yyyyMMdd，用作照片目录名 */
	public static String getPhotoDirDate() {
		return format("yyyyMMdd", new Date());
	}

	/** 当天日期 yyyy-MM-dd（日历） */
	public static String getDate() {
		return format("yyyy-MM-dd", new Date());
	}

	/** 由当前时间生成的编号，用于图片文件名 */
	public static String getBillNoByNowTime() {
		return format("yyyyMMddHHmmssSSS", new Date());
	}

	/** 当天日期 yyyy年MM月dd日 */
	public static String getTimeChinese() {
		return format("yyyy年MM月dd日", new Date());
	}

	/** yyyy-MM-dd HH:mm:ss 转为 MM月dd日 HH:mm，无法解析时原样返回 */
	public static String getTimeChinese(String time) {
		try {
			// A parse failure, including null input, returns the input unchanged, whereas
			// exchangeStringTime does the same conversion but lets ParseException escape.
			Date date = parse("yyyy-MM-dd HH:mm:ss", time);
			return format("MM月dd日 HH:mm", date);
		} catch (ParseException e) {
			return time;
		}
	}

	/** yyyy-MM-dd 转为 yyyy年MM月dd日，无法解析时原样返回 */
	public static String getTimeto(String date) {
		try {
			return format("yyyy年MM月dd日", parse("yyyy-MM-dd", date));
		} catch (ParseException e) {
			return date;
		}
	}

	/** yyyy-MM-dd HH:mm:ss 转为所在月份 yyyy年MM月 */
	public static String exchangeStringDate(String time) throws ParseException {
		// Unlike getTimeto, this throws ParseException on null or unparseable input, so callers
		// must catch it.
		return format("yyyy年MM月", parse("yyyy-MM-dd HH:mm:ss", time));
	}

	/** yyyy-MM-dd HH:mm:ss 转为 MM月dd日 HH:mm */
	public static String exchangeStringTime(String time) throws ParseException {
		return format("MM月dd日 HH:mm", parse("yyyy-MM-dd HH:mm:ss", time));
	}

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	private static Date parse(String pattern, String text) throws ParseException {
		// Turning null into a ParseException lets the callers' catch blocks treat null like any
		// other bad text.
		if (text == null) {
			throw new ParseException("null", 0);
		}
		// The formatter is lenient and need not consume the whole text, so out-of-range fields
		// roll over and trailing characters are ignored.
		return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
	}

	/** 分转为元，保留两位小数 */
	public static String longToString(long fen) {
		// Example: 12345 becomes 123.45, 5 becomes 0.05 and -250 becomes -2.50.
		return new DecimalFormat("0.00").format(fen / 100.0);
	}

	/** 版本名 */
	public static String getVersionName(Context context) {
		// Both lookups read the app's own PackageInfo; if it is not found, the name falls back to
		// empty text and the code to 0.
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/** 版本号 */
	public static int getVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 设备标识 */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String GenerateGUID() {
		return UUID.randomUUID().toString();
	}

	/** 创建图片目录 */
	public static void initFile() {
		// Nothing is created when external storage is not mounted, and an existing directory is
		// left alone.
		if (existSDCard()) {
			File dir = new File(SDPATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
	}

	public static boolean existSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 11 位手机号：1 开头，第二位 3-9 */
	public static boolean isMobileNO(String mobiles) {
		// The whole string must be exactly 11 digits, with 1 first and 3-9 second. A second digit
		// of 2 fails, as do 10 or 12 digits.
		return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
	}

	/** 18 位身份证号校验：出生日期与校验位 */
	public static boolean personIdValidation(String id) {
		if (id == null || !id.matches("^\\d{17}[0-9Xx]$")) {
			return false;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		// Strict parsing makes impossible birth dates such as month 13 or day 32 fail instead of
		// rolling over, and a birth date after today also fails.
		sdf.setLenient(false);
		try {
			Date birth = sdf.parse(id.substring(6, 14));
			if (birth.after(new Date())) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		char[] codes = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * weights[i];
		}
		// The sum of the first 17 digits times their weights, mod 11, indexes codes. For example,
		// a sum of 189 gives 189 % 11 = 2, so the last character must be X, and lower-case x is
		// also accepted.
		return codes[sum % 11] == Character.toUpperCase(id.charAt(17));
	}

	/** 货位号末尾的数字加一（保持位数），没有数字时原样返回 */
	public static String checkPosition(String position) {
		// A lazy prefix with greedy digits splits off the whole trailing number, so A-09 becomes
		// A-10. 99 becomes 100, because padding only adds leading zeros and never trims.
		// BigInteger avoids overflow on long digit runs.
		Matcher m = Pattern.compile("^(.*?)(\\d+)$").matcher(position);
		if (!m.matches()) {
			return position;
		}
		String digits = m.group(2);
		String next = new java.math.BigInteger(digits).add(java.math.BigInteger.ONE).toString();
		while (next.length() < digits.length()) {
			next = "0" + next;
		}
		return m.group(1) + next;
	}

	public static int dip2px(Context context, int dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to nearest: 10 dp at density 2.75
		// gives 27.5 + 0.5 = 28.
		return (int) (dp * scale + 0.5f);
	}

	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Does nothing without an input service or a view; the view only supplies the window
		// token.
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void closeKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			hideKeyboard(activity, focus);
		}
	}

	public static Activity getGlobalActivity() {
		return MyApplication.baseActivity;
	}

	/** 列表网络图片的显示参数 */
	public static DisplayImageOptions GetDisplayImageOptions() {
		return new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 生成二维码，logo 放在正中间（调用方已缩放为 40x40）
	 */
	public static Bitmap createQrCodeBitmap(String content, Bitmap logo) throws WriterException {
		// Highest error correction keeps the code readable with its centre covered by the logo,
		// and margin 1 leaves a one-module quiet zone.
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE,
				QR_SIZE, hints);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// The logo window is the 40x40 square centred on halfW and halfH, so on a 400-pixel matrix
		// x and y run from 180 to 219.
		int halfW = width / 2;
		int halfH = height / 2;
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				boolean inLogo = logo != null && x >= halfW - LOGO_HALF_WIDTH
						&& x < halfW + LOGO_HALF_WIDTH && y >= halfH - LOGO_HALF_WIDTH
						&& y < halfH + LOGO_HALF_WIDTH;
				int lx = x - halfW + LOGO_HALF_WIDTH;
				int ly = y - halfH + LOGO_HALF_WIDTH;
				// inLogo is false when logo is null, so logo is never dereferenced then. lx and ly
				// are the logo's own coordinates, and the bounds check leaves QR modules around a
				// logo smaller than 40x40. A larger logo shows only its top-left 40x40.
				if (inLogo && lx < logo.getWidth() && ly < logo.getHeight()) {
					pixels[y * width + x] = logo.getPixel(lx, ly);
				} else {
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * 按 ww x hh 缩小图片、压缩后转为 Base64；文件无法解析时抛出 IllegalArgumentException
	 */
	public static String ratio(String path, float ww, float hh) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int w = options.outWidth;
		int h = options.outHeight;
		int be = 1;
		// One integer factor comes from the longer side: 4000x3000 with ww 800 gives be = 5, which
		// the decoder rounds down to a power of two, so 4. A square image, one within bounds, or a
		// failed bounds read (sizes of -1) keeps be at 1.
		if (w > h && w > ww) {
			be = (int) (w / ww);
		} else if (w < h && h > hh) {
			be = (int) (h / hh);
		}
		if (be <= 0) {
			be = 1;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = be;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IllegalArgumentException("图片无法读取：" + path);
		}
		// compressImage's size target applies to its own intermediate JPEG, and the Base64
		// returned comes from a second encoding at quality 100.
		return bitmap2String(compressImage(bitmap), 100);
	}

	/**
	 * 读取图片，边长超过 1024 时按比例缩小；文件无法解析时返回 null
	 */
	public static Bitmap showBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample until both sides fit within 1024, so 3000x2000 needs 4 (750x500). A
		// failed bounds read leaves sizes of -1, so sample stays 1 and the final decode returns
		// null.
		while (options.outWidth / sample > 1024 || options.outHeight / sample > 1024) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 质量压缩到 100KB 以内
	 */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Lowers quality by 10 while the JPEG is over the limit, stopping at 10 whatever the size.
		// Integer division by 1024 lets anything below 101 KB pass.
		while (baos.toByteArray().length / 1024 > 100 && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		// Returns a new bitmap decoded from the compressed bytes, with the JPEG's quality loss but
		// the same pixel size; the input bitmap is not recycled here.
		return BitmapFactory.decodeStream(isBm, null, null);
	}

	/** JPEG 压缩后转为 Base64 */
	public static String bitmap2String(Bitmap bitmap, int quality) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// NO_WRAP keeps the Base64 on one line with no inserted newlines, so it fits in a single
		// JSON string value.
		return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
	}

	/** 读取图片并做成圆角；文件无法解析时返回 null */
	public static Bitmap showRoundCornerBitmap(String path, float roundPx) {
		Bitmap bitmap = showBitmap(path);
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// After the opaque rounded rectangle, SRC_IN keeps the photo's pixels only where that
		// rectangle was drawn, so the corners stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
