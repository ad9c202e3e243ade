/*
 * Wallet collection and top-up tests, all run after logging in. They drive the screens with
 * WalletTest's helpers and check the orders and bills the local server's wallet records. Amounts
 * typed in yuan travel as whole hundredths: "12.3" becomes 1230. Several tests replace a server
 * route to force a refusal, a slow answer or a body that is not JSON.
 */
package com.example.zbclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.zbclient.camera.CaptureActivity;
import com.example.zbclient.wallet.AccountTopUpActivity;
import com.example.zbclient.wallet.GatheringActivity;
import com.example.zbclient.wallet.MyWalletActivity;
import com.example.zbclient.wallet.PaySuccessActivity;
import com.example.zbclient.wallet.TopUpSucceedActivity;
import com.example.zbclient.wallet.TwoDimensionCodeActivity;
import com.example.zbclient.wallet.TwoDimensionCodeTopUpActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

/** Collecting money by QR code or by the payer's code, topping up, the payment result. */
public class GatheringTest extends AppTestBase {

	@Before
	public void logIn() {
		login();
	}

	/** the only order on the server */
	JSONObject order() {
		// Every test here creates at most one order, so exactly one must exist before it is
		// returned.
		assertEquals(1, server.wallet.orders.size());
		return server.wallet.orders.values().iterator().next();
	}

	/** the text of the QR code the screen shows */
	static String qr(Activity a) throws Exception {
		ImageView iv = a.findViewById(R.id.two_dimension_code_iv_code);
		// nothing in front of the code
		assertNull(iv.getDrawable());
		// The code is drawn as the view's background, so that bitmap is read and its ARGB pixels
		// are copied for ZXing.
		Bitmap bm = ((BitmapDrawable) iv.getBackground()).getBitmap();
		int[] px = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		RGBLuminanceSource src = new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px);
		// the bitmap itself, not a photo of it: the finder-pattern search misreads some such pixel-exact codes
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(src)),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
	}

	GatheringActivity gathering(String money) {
		GatheringActivity g = WalletTest.start(GatheringActivity.class);
		// The amount is typed in but nothing is pressed, so each test picks its own button.
		WalletTest.type(g, R.id.gathering_et_money, money);
		return g;
	}

	/** "扫码收款": the camera screen hands back the payer's code */
	static void scan(GatheringActivity g, Intent result) {
		g.findViewById(R.id.gathering_bt_scancode).performClick();
		// WalletTest.started takes the camera intent, and the scan result is answered to it with
		// CAMERA_SCAN.
		shadowOf(g).receiveResult(WalletTest.started(CaptureActivity.class), CaptureActivity.CAMERA_SCAN, result);
	}

	@Test
	public void qrCodeShowsTheServersOrder() throws Exception {
		gathering("12.3").findViewById(R.id.gathering_bt_gathering).performClick();
		Intent i = WalletTest.started(TwoDimensionCodeActivity.class);
		// "12.3" travels as 1230, in hundredths.
		assertEquals(1230, i.getIntExtra("money", 0));
		TwoDimensionCodeActivity code = WalletTest.start(TwoDimensionCodeActivity.class, i);
		// The background is only set once the order answer has arrived and the code is drawn.
		waitFor(() -> ((ImageView) code.findViewById(R.id.two_dimension_code_iv_code)).getBackground() != null);
		assertEquals(order().getString("code_url"), qr(code));
		assertEquals(1230, order().getLong("total_fee"));
		assertEquals("￥12.30", WalletTest.text(code, R.id.two_dimension_code_tv_money));
	}

	@Test
	public void scannedPayerCodeIsUnpaidUntilMarkedPaid() throws Exception {
		GatheringActivity g = gathering("5");
		Intent result = new Intent().putExtra("result", "134567890123456789");
		scan(g, result);
		// The first scan creates an unpaid order, and the screen waits in a dialog for the payer
		// to confirm.
		waitFor(() -> server.wallet.orders.size() == 1 && WalletTest.dialogText().contains("等待付款方确认支付"));
		assertFalse(order().getBoolean("paid"));
		// While the order is unpaid no result screen is started.
		assertNull(nextStarted());

		server.wallet.markPaid(order().getString("out_trade_no"));
		// Scanning the same payer code after the order is paid leads on to the result screen.
		scan(g, result);
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		assertEquals(order().getString("out_trade_no"), next[0].getStringExtra("number"));
		// The amount is handed on as text with two decimals, "5.00".
		assertEquals("5.00", next[0].getStringExtra("money"));

		// The result screen asks the server for the amount and pay way
		PaySuccessActivity ok = WalletTest.start(PaySuccessActivity.class, next[0]);
		// The result screen shows the amount the server reports, formatted as "￥5.0", not the
		// "5.00" it was handed.
		waitFor(() -> WalletTest.text(ok, R.id.pay_success_tv_money).equals("￥5.0"));
		assertEquals("微信支付", WalletTest.text(ok, R.id.pay_success_tv_payway));
		assertEquals("收款完成", WalletTest.text(ok, R.id.pay_success_tv_wancheng));
		// The wallet balance read back from the server includes this collection.
		assertEquals(10500, server.wallet.wallet(server.users.get(WalletTest.PHONE)).balance);
		// "完成" in the title bar goes back to the wallet
		ok.findViewById(R.id.title_right_text).performClick();
		assertEquals(MyWalletActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void codeScreensShowARefusalsRemarkOrAParseErrorAndBackDropsTheAnswer() throws Exception {
		CountDownLatch closing = new CountDownLatch(1);
		boolean[] answered = new boolean[1];
		// The route holds its answer until the latch opens or 20 seconds pass, and records that it
		// answered. The remark echoes the request's tradeType, so each screen can be told apart.
		server.route("pay/nativeorder.htm", req -> {
			closing.await(20, TimeUnit.SECONDS);
			answered[0] = true;
			return new JSONObject().put("res", 0).put("remark", "暂停收款 " + req.body.optString("tradeType"));
		});
		Intent code = new Intent(MyApplication.getInstance(), TwoDimensionCodeActivity.class).putExtra("money", 100);
		Intent topUp = new Intent(MyApplication.getInstance(), TwoDimensionCodeTopUpActivity.class).putExtra("money", 100);
		// back before the answer: the closed screen shows nothing
		ActivityController<TwoDimensionCodeActivity> closed = Robolectric.buildActivity(TwoDimensionCodeActivity.class, code).setup();
		closed.get().findViewById(R.id.two_dimension_code_title_back).performClick();
		// The screen is destroyed before the answer comes.
		closed.pause().stop().destroy();
		closing.countDown();
		waitFor(() -> answered[0]);
		// The answer is then let through and given time to reach the destroyed screen, which must
		// show no dialog.
		idleFor(500);
		assertEquals("", WalletTest.dialogText());
		// a refusal with its remark alone
		WalletTest.start(TwoDimensionCodeActivity.class, code);
		// The collect screen sends tradeType "collect", the top-up screen "topup", and each shows
		// only the remark.
		waitFor(() -> WalletTest.dialogText().equals("暂停收款 collect"));
		WalletTest.start(TwoDimensionCodeTopUpActivity.class, topUp);
		waitFor(() -> WalletTest.dialogText().equals("暂停收款 topup"));
		// an answer that is not JSON
		server.route("pay/nativeorder.htm", req -> new LocalServer.Raw("服务器维护中".getBytes(StandardCharsets.UTF_8), "text/plain"));
		// Counting toasts makes sure the message checked next is a new one and not left from
		// earlier.
		int toasts = ShadowToast.shownToastCount();
		WalletTest.start(TwoDimensionCodeActivity.class, code);
		waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
		assertEquals("数据解析错误", ShadowToast.getTextOfLatestToast());
		WalletTest.start(TwoDimensionCodeTopUpActivity.class, topUp);
		waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
		assertEquals("数据解析错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void collectAnswerWithoutARemarkStillShowsTheResultAndOneNotJsonAParseError() {
		// An answer of res 1 with no remark still opens the result screen, carrying the returned
		// trade number.
		server.route("pay/micropay.htm", req -> new JSONObject().put("res", 1).put("out_trade_no", "20260101000001"));
		GatheringActivity g = gathering("5");
		Intent result = new Intent().putExtra("result", "134567890123456789");
		scan(g, result);
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		assertEquals("20260101000001", next[0].getStringExtra("number"));
		server.route("pay/micropay.htm", req -> new LocalServer.Raw("服务器维护中".getBytes(StandardCharsets.UTF_8), "text/plain"));
		scan(g, result);
		waitFor(() -> "数据解析错误".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void amountAndPayerCodeAreChecked() {
		GatheringActivity g = gathering("");
		g.findViewById(R.id.gathering_bt_gathering).performClick();
		assertEquals("请输入准备支付的金额！", ShadowToast.getTextOfLatestToast());
		WalletTest.type(g, R.id.gathering_et_money, "3");
		// A 13-digit product barcode is refused as a payer code before any order is created.
		scan(g, new Intent().putExtra("result", "6901234567892"));
		waitFor(() -> WalletTest.dialogText().contains("付款码无效"));
		assertTrue(server.wallet.orders.isEmpty());
	}

	@Test
	public void payWayIsPickedFromTheDrawer() {
		GatheringActivity g = gathering("");
		g.findViewById(R.id.gathering_ll_modeofpayment).performClick();
		// The wheel's first child holds its items, and item 2 is the choice picked here.
		ViewGroup wheel = (ViewGroup) ((ViewGroup) g.findViewById(R.id.sms_purchase_wl_select)).getChildAt(0);
		wheel.getChildAt(2).performClick();
		g.findViewById(R.id.sms_purchase_tv_yes).performClick();
		assertEquals("支付宝", WalletTest.text(g, R.id.gathering_tv_modeofpayment));
	}

	@Test
	public void topUpShowsItsCodeAndEndsInTopUpSucceeded() throws Exception {
		AccountTopUpActivity a = WalletTest.start(AccountTopUpActivity.class);
		WalletTest.type(a, R.id.account_top_up_et_money, "30");
		a.findViewById(R.id.account_top_up_tv_next).performClick();
		Intent i = WalletTest.started(TwoDimensionCodeTopUpActivity.class);
		// "30" travels as 3000, in hundredths.
		assertEquals(3000, i.getIntExtra("money", 0));
		TwoDimensionCodeTopUpActivity code = WalletTest.start(TwoDimensionCodeTopUpActivity.class, i);
		waitFor(() -> ((ImageView) code.findViewById(R.id.two_dimension_code_iv_code)).getBackground() != null);
		assertEquals(order().getString("code_url"), qr(code));

		server.wallet.markPaid(order().getString("out_trade_no"));
		// Going back after the order is paid opens the top-up success screen and closes the code
		// screen.
		code.findViewById(R.id.two_dimension_code_title_back).performClick();
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		TopUpSucceedActivity done = WalletTest.start(TopUpSucceedActivity.class, next[0]);
		assertEquals(order().getString("out_trade_no"), WalletTest.text(done, R.id.top_up_succeed_tv_number));
		assertTrue(code.isFinishing());
		// The bill is stored with payType 1, which the income details screen shows as a top-up.
		assertEquals(1, server.wallet.bills.get(0).getInt("payType"));
	}
}
