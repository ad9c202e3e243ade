/*
 * Drives the wallet screens against the local server as user PHONE, who is logged in before each
 * test. Most steps click a view, take the intent the app started through started or waitStarted,
 * and build that activity from it, so each screen gets exactly the extras the previous one sent.
 * Server state is read and changed through the WalletRoutes.Wallet that wallet() returns, where
 * balance is in cents, payPwd holds the trade password and activeState the activation. Results are
 * checked on screen text, toasts, dialogs and that state.
 */
package com.example.zbclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zbclient.wallet.AccreditBindingActivity;
import com.example.zbclient.wallet.AccreditBindingSucceedActivity;
import com.example.zbclient.wallet.AddCardActivity;
import com.example.zbclient.wallet.BankCardActivity;
import com.example.zbclient.wallet.CardInfomationActivity;
import com.example.zbclient.wallet.ChangeAccountActivity;
import com.example.zbclient.wallet.MyWalletActivity;
import com.example.zbclient.wallet.PaySuccessActivity;
import com.example.zbclient.wallet.PaymentManagerActivity;
import com.example.zbclient.wallet.PhoneActivity;
import com.example.zbclient.wallet.PurchaseRecordsActivity;
import com.example.zbclient.wallet.SettingPassWordActivity;
import com.example.zbclient.wallet.SmsPurchaseActivity;
import com.example.zbclient.wallet.UpdateWalletPassWordActivity;
import com.example.zbclient.wallet.WithdrawDepositDetailActivity;
import com.example.zbclient.wallet.WithdrawDepositDetailsActivity;
import com.example.zbclient.wallet.WithdrawDepositScheduleActivity;
import com.example.zbclient.wallet.WithdrawDepositTowActivity;
import com.example.zbclient.view.DropDownListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import localserver.LocalServer;
import localserver.WalletRoutes;

/** The wallet, its passwords, withdrawals, bills, cards, bindings and SMS credits. */
public class WalletTest extends AppTestBase {

	static final String PHONE = "13800000000";

	@Before
	public void logIn() {
		login();
	}

	/**
	 * The server's wallet record for the test user, found through server.users by PHONE; tests set
	 * its fields to shape what the app loads next.
	 */
	WalletRoutes.Wallet wallet() throws Exception {
		return server.wallet.wallet(server.users.get(PHONE));
	}

	static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/**
	 * Starts c with a plain explicit intent, for screens that need no extras.
	 */
	static <T extends Activity> T start(Class<T> c) {
		return start(c, new Intent(MyApplication.getInstance(), c));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** the next started activity, which must be of class c */
	static Intent started(Class<?> c) {
		// No waiting: meant for clicks that start the next activity at once.
		Intent i = nextStarted();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	static String dialogText() {
		// Returns the text of the latest dialog's tv_msg, or an empty string when there is no
		// dialog or no such view, so contains checks never throw.
		Dialog d = ShadowDialog.getLatestDialog();
		TextView msg = d == null ? null : d.findViewById(R.id.tv_msg);
		return msg == null ? "" : msg.getText().toString();
	}

	void waitForToast(String part) {
		// String.valueOf turns a missing toast into the text null, so the check keeps polling
		// instead of throwing.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(part));
	}

	/** waits for the next started activity, which must be of class c */
	Intent waitStarted(Class<?> c) {
		// Polls because these activities start only after a server answer; the lambda keeps the
		// intent that ended the wait.
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = nextStarted()) != null);
		assertEquals(c.getName(), i[0].getComponent().getClassName());
		return i[0];
	}

	/** A withdrawal through the wallet's withdraw screen, as the wallet hands it its balance. */
	WithdrawDepositTowActivity withdraw(String amount) throws Exception {
		// Activation is set on the server first, and the wait covers both
		// MyApplication.Wallet_Activate and the loaded 100.00 balance before the withdraw button
		// is clicked.
		wallet().activeState = 1;
		MyWalletActivity w = start(MyWalletActivity.class);
		waitFor(() -> MyApplication.Wallet_Activate == 1 && text(w, R.id.mywallet_tv_balance).equals("100.00"));
		w.findViewById(R.id.mywallet_ll_withdraw_deposit).performClick();
		WithdrawDepositTowActivity tow = start(WithdrawDepositTowActivity.class, started(WithdrawDepositTowActivity.class));
		type(tow, R.id.withdaw_deposit2_et_money, amount);
		tow.findViewById(R.id.withdaw_deposit2_bt_ok).performClick();
		return tow;
	}

	@Test
	public void walletShowsPhoneAndServerBalance() {
		MyWalletActivity w = start(MyWalletActivity.class);
		waitFor(() -> text(w, R.id.mywallet_tv_balance).equals("100.00"));
		assertEquals(PHONE, text(w, R.id.mywallet_tv_username));
		// The title's right button opens a popup menu; with the wallet not yet active its activate
		// entry is visible, and its record entry opens PurchaseRecordsActivity.
		w.findViewById(R.id.base_title_right_camera).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.popup_mywallet_tv_activate).getVisibility());
		menu.findViewById(R.id.popup_mywallet_tv_record).performClick();
		started(PurchaseRecordsActivity.class);
	}

	@Test
	public void activationFollowsVerifyStatus() throws Exception {
		MyWalletActivity w = start(MyWalletActivity.class);
		waitFor(() -> text(w, R.id.mywallet_tv_balance).equals("100.00"));
		w.findViewById(R.id.mywallet_ll_withdraw_deposit).performClick();
		// With activeState 0 and verifyStatus 0, withdraw asks for activation, and confirming
		// opens SettingPassWordActivity. Once the server reports verifyStatus 1, a new wallet
		// screen loads it into m_userInfo, and withdraw shows the verification-in-progress message
		// instead.
		assertTrue(dialogText().contains("请先激活钱包"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		started(SettingPassWordActivity.class);

		server.users.get(PHONE).put("verifyStatus", 1);
		MyWalletActivity w2 = start(MyWalletActivity.class);
		waitFor(() -> MyApplication.getInstance().m_userInfo.verifyStatus == 1);
		w2.findViewById(R.id.mywallet_ll_withdraw_deposit).performClick();
		assertTrue(dialogText().contains("正在实名认证中"));
	}

	@Test
	public void tradePasswordIsSetWithTheSmsCode() throws Exception {
		start(PaymentManagerActivity.class).findViewById(R.id.setting_password_layout).performClick();
		SettingPassWordActivity a = start(SettingPassWordActivity.class, started(SettingPassWordActivity.class));
		type(a, R.id.input_phone_text, PHONE);
		a.findViewById(R.id.get_yzm_text).performClick();
		waitFor(() -> server.sms.last(PHONE) != null);
		// The code is the digits of the last SMS sent to PHONE.
		String code = server.sms.last(PHONE).replaceAll("\\D", "");
		type(a, R.id.input_sfz_text, "11010519491231002X");
		type(a, R.id.input_password_1, "123456");
		type(a, R.id.input_password_2, "123456");

		// Any six digits other than the real code: 111111 when the real code happens to be 000000.
		type(a, R.id.yzm_input_text, "000000".equals(code) ? "111111" : "000000");
		a.findViewById(R.id.commit_btn).performClick();
		waitForToast("验证码错误");

		type(a, R.id.yzm_input_text, code);
		// The code is now right, but the four-digit password is refused, and activeState staying 0
		// shows nothing was saved.
		type(a, R.id.input_password_1, "1234");
		type(a, R.id.input_password_2, "1234");
		a.findViewById(R.id.commit_btn).performClick();
		waitForToast("6位数字");
		assertEquals(0, wallet().activeState);

		type(a, R.id.input_password_1, "123456");
		type(a, R.id.input_password_2, "123456");
		a.findViewById(R.id.commit_btn).performClick();
		// Only the fully valid request stores payPwd and sets activeState to 1.
		waitForToast("设置成功");
		assertEquals("123456", wallet().payPwd);
		assertEquals(1, wallet().activeState);
	}

	@Test
	public void tradePasswordIsChanged() throws Exception {
		wallet().payPwd = "123456";
		start(PaymentManagerActivity.class).findViewById(R.id.update_password_layout).performClick();
		UpdateWalletPassWordActivity a = start(UpdateWalletPassWordActivity.class, started(UpdateWalletPassWordActivity.class));
		// A three-digit old password is refused with a toast right away, without waiting on the
		// server.
		type(a, R.id.dialog_input_password_7, "123");
		a.findViewById(R.id.next_btn_1).performClick();
		assertEquals("密码最少为6位数字", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.forget_password).performClick();
		started(SettingPassWordActivity.class);

		type(a, R.id.dialog_input_password_7, "123456");
		a.findViewById(R.id.next_btn_1).performClick();
		// The correct old password moves on to the new-password step, which saves 654321 on the
		// server.
		idle();
		type(a, R.id.new_input_password_7, "654321");
		a.findViewById(R.id.next_btn_2).performClick();
		waitForToast("修改成功");
		assertEquals("654321", wallet().payPwd);
	}

	@Test
	public void withdrawalLowersTheBalance() throws Exception {
		// 200 exceeds the 100.00 balance, so the insufficient-balance dialog appears; 12.5 then
		// succeeds.
		WithdrawDepositTowActivity tow = withdraw("200");
		waitFor(() -> dialogText().contains("余额不足"));
		type(tow, R.id.withdaw_deposit2_et_money, "12.5");
		tow.findViewById(R.id.withdaw_deposit2_bt_ok).performClick();
		Intent done = waitStarted(PaySuccessActivity.class);
		assertEquals("提现完成", done.getStringExtra("type_title"));
		// The balance is in cents: 10000 - 1250 = 8750, while the withdraw screen still shows the
		// 100.00 it was started with.
		assertEquals(8750, wallet().balance);
		assertEquals("100.00", text(tow, R.id.withdaw_deposit2_tv_balance));
	}

	@Test
	public void withdrawalAnswerWithoutARemarkStillShowsTheResult() throws Exception {
		// The replaced route answers with res 1 and a trade number but no remark; the success
		// screen must still get that number as its number extra.
		server.route("pay/withdraw.htm", req -> new JSONObject().put("res", 1).put("partner_trade_no", "20260101000002"));
		withdraw("12.5");
		assertEquals("20260101000002", waitStarted(PaySuccessActivity.class).getStringExtra("number"));
	}

	@Test
	public void billsOfTheDayShowTotalsAndOpenTheirDetail() throws Exception {
		WithdrawDepositTowActivity tow = withdraw("12.5");
		waitStarted(PaySuccessActivity.class);
		JSONObject bill = server.wallet.bills.get(0);

		PurchaseRecordsActivity r = start(PurchaseRecordsActivity.class);
		ListView lv = r.findViewById(R.id.purchase_records_Lv);
		// Three rows: position 1 is the withdrawal bill, and position 2 holds the load-more
		// footer.
		waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals("提现金额：12.50元", text(r, R.id.purchase_records_tv_deposit));
		// the next page is empty: load-more turns off
		View more = lv.getAdapter().getView(2, null, lv).findViewById(R.id.refresh_footer_content);
		more.performClick();
		waitFor(() -> more.getVisibility() == View.GONE);
		assertEquals(3, lv.getAdapter().getCount());
		lv.performItemClick(null, 1, 0);
		Intent i = started(WithdrawDepositScheduleActivity.class);
		// Clicking the bill passes its detailId to the schedule screen, which then loads the
		// bill's number and amount from the server.
		assertEquals(bill.getLong("detailId"), i.getLongExtra("detailId", 0));
		WithdrawDepositScheduleActivity s = start(WithdrawDepositScheduleActivity.class, i);
		waitFor(() -> text(s, R.id.withdraw_deposit_schedule_tv_number).equals(bill.optString("number")));
		assertEquals("12.50", text(s, R.id.withdraw_deposit_schedule_tv_money));

		// The withdrawal screen's "明细"
		tow.findViewById(R.id.base_title_right_rl).performClick();
		// The detail list's row 1 passes the bill to the details screen, which shows its number
		// and amount as soon as it is set up.
		WithdrawDepositDetailActivity d = start(WithdrawDepositDetailActivity.class, started(WithdrawDepositDetailActivity.class));
		ListView dl = d.findViewById(R.id.purchase_records_Lv);
		waitFor(() -> dl.getAdapter().getCount() == 3);
		dl.performItemClick(null, 1, 0);
		WithdrawDepositDetailsActivity dd = start(WithdrawDepositDetailsActivity.class, started(WithdrawDepositDetailsActivity.class));
		assertEquals(bill.getString("number"), text(dd, R.id.withdraw_deposit_detail_tv_number));
		assertEquals("12.50", text(dd, R.id.withdraw_deposit_detail_tv_money));
	}

	@Test
	public void billsRefreshThatTheServerRefusesStops() {
		PurchaseRecordsActivity r = start(PurchaseRecordsActivity.class);
		DropDownListView lv = r.findViewById(R.id.purchase_records_Lv);
		waitFor(() -> text(r, R.id.purchase_records_tv_deposit).equals("提现金额：0.00元"));
		// The first load succeeds with 0.00, and only the pull-to-refresh hits the failing route;
		// after its toast, the header must be back to its idle hint rather than stuck refreshing.
		server.route("wallet/billrecord.htm", req -> LocalServer.fail("查询失败"));
		CrowdTest.pull(lv);
		waitForToast("查询失败");
		assertEquals("下拉刷新", CrowdTest.headerHint(lv));
	}

	@Test
	public void bankCardIsBoundThroughItsScreens() {
		// Each step starts the next screen with the entered name, card number, card type and
		// phone; choosing item 0 in the submit dialog's list lands on the card list showing the
		// new card.
		start(BankCardActivity.class).findViewById(R.id.rel_bankcard).performClick();
		AddCardActivity add = start(AddCardActivity.class, started(AddCardActivity.class));
		type(add, R.id.edt_name_addcard, "张三");
		type(add, R.id.edt_card_addcard, "6222020200112233445");
		add.findViewById(R.id.btn_addcard).performClick();
		CardInfomationActivity info = start(CardInfomationActivity.class, started(CardInfomationActivity.class));
		type(info, R.id.edt_type_cardInfomation, "储蓄卡");
		type(info, R.id.edt_phone_cardInfomation, PHONE);
		info.findViewById(R.id.btn_cardInfomation).performClick();
		PhoneActivity phone = start(PhoneActivity.class, started(PhoneActivity.class));
		assertEquals(PHONE, text(phone, R.id.number_phone));
		phone.findViewById(R.id.bt_submit_phone).performClick();
		ListView choice = ShadowDialog.getLatestDialog().findViewById(R.id.listView_dialog);
		shadowOf(choice).performItemClick(0);
		BankCardActivity cards = start(BankCardActivity.class, started(BankCardActivity.class));
		ListView lv = cards.findViewById(R.id.listview_bankcard);
		assertEquals(1, lv.getAdapter().getCount());
		TextView number = lv.getAdapter().getView(0, null, lv).findViewById(R.id.card_item_backcard);
		assertEquals("6222020200112233445", number.getText().toString());
	}

	@Test
	public void payAccountIsBoundFromTheWithdrawalScreen() {
		WithdrawDepositTowActivity tow = start(WithdrawDepositTowActivity.class);
		tow.findViewById(R.id.withdaw_deposit2_tv_change).performClick();
		ChangeAccountActivity c = start(ChangeAccountActivity.class, started(ChangeAccountActivity.class));
		ListView lv = c.findViewById(R.id.change_account_lv_pay);
		// Item 1 of the pay list is the one named 支付宝 in the binding intent, and binding it leads
		// to a success screen naming it.
		shadowOf(lv).performItemClick(1);
		c.findViewById(R.id.bt_change_ok).performClick();
		Intent i = started(AccreditBindingActivity.class);
		assertEquals("支付宝", i.getStringExtra("name"));
		AccreditBindingActivity b = start(AccreditBindingActivity.class, i);
		b.findViewById(R.id.accredit_bind_bt_bind).performClick();
		AccreditBindingSucceedActivity ok = start(AccreditBindingSucceedActivity.class, started(AccreditBindingSucceedActivity.class));
		assertEquals("您的账户成功绑定支付宝!", text(ok, R.id.accredit_binding_succeed_tv));
	}

	@Test
	public void smsPurchaseShowsPriceAndCountAndConvertsAnAmount() {
		SmsPurchaseActivity a = start(SmsPurchaseActivity.class);
		EditText money = a.findViewById(R.id.sms_purchase_et_money);
		// The price hint and the SMS count 100 both come from the server, so the wait covers both.
		waitFor(() -> String.valueOf(money.getHint()).contains("500条/10元") && text(a, R.id.sms_purchase_tv_smsnumber).equals("100"));
		assertEquals(PHONE, text(a, R.id.sms_purchase_et_user));
		money.setText("20");
		// At 500 messages per 10 yuan, 20 gives 20 / 10 * 500 = 1000.
		assertEquals("1000", text(a, R.id.sms_purchase_et_number));
		// the pay way picked in the drawer
		a.findViewById(R.id.sms_purchase_tv_change).performClick();
		((ViewGroup) ((ViewGroup) a.findViewById(R.id.sms_purchase_wl_select)).getChildAt(0)).getChildAt(2).performClick();
		a.findViewById(R.id.sms_purchase_tv_yes).performClick();
		// After confirming, sms_purchase_tv_userbalance shows the chosen pay way's name rather
		// than a balance.
		assertEquals("支付宝", text(a, R.id.sms_purchase_tv_userbalance));
	}
}
