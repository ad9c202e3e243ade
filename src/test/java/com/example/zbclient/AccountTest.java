/*
 * Drives registration, password reset and password change through the real activities against the
 * local server. Each test checks both the toast the user sees and the state the server and the
 * saved preferences end up in. A test first submits a wrong value and asserts nothing changed,
 * then submits the right one.
 */
package com.example.zbclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.example.zbclient.fragment.UpdateUserPwdActivity;
import com.example.zbclient.register.DealActivity;
import com.example.zbclient.register.RegisterActivity;
import com.example.zbclient.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Registering, resetting and changing the login password. */
public class AccountTest extends AppTestBase {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Waits until the local server has sent an SMS to this phone, then strips every non-digit so
	 * only the code is left.
	 */
	private String code(String phone) {
		waitFor(() -> server.sms.last(phone) != null);
		return server.sms.last(phone).replaceAll("\\D", "");
	}

	@Test
	public void newPhoneRegistersWithTheSmsCodeAndIsLoggedIn() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.edt_phone_register, "13912345678");
		a.findViewById(R.id.btn_number_register).performClick();
		String code = code("13912345678");
		// A disabled send button means the countdown has started, so the code request has been
		// handled.
		waitFor(() -> !a.findViewById(R.id.btn_number_register).isEnabled());
		type(a, R.id.edt_password_register, "abcdef");

		// This picks a code that is surely wrong: 111111 if the real code happens to be 000000,
		// otherwise 000000.
		type(a, R.id.edt_number_register, "000000".equals(code) ? "111111" : "000000");
		a.findViewById(R.id.btn_register).performClick();
		// Without the agreement tick the screen refuses at once with a toast, before any request
		// is sent.
		assertEquals("请阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.textView1).performClick();
		Intent deal = shadowOf(a).getNextStartedActivity();
		assertEquals(DealActivity.class.getName(), deal.getComponent().getClassName());
		// The agreement screen answering RESULT_OK with "flag" "1" is what ticks the checkbox.
		shadowOf(a).receiveResult(deal, Activity.RESULT_OK, new Intent().putExtra("flag", "1"));
		assertTrue(((CheckBox) a.findViewById(R.id.checkBox1)).isChecked());
		a.findViewById(R.id.btn_register).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The wrong code must not create the account on the server.
		assertFalse(server.users.containsKey("13912345678"));

		type(a, R.id.edt_number_register, code);
		a.findViewById(R.id.btn_register).performClick();
		// The app counts as logged in once its user info carries the new phone.
		waitFor(() -> "13912345678".equals(MyApplication.getInstance().m_userInfo.m_strUserPhone));
		assertEquals(0, server.users.get("13912345678").optInt("verifyStatus"));
		// The password is kept in preferences under "login_psd", which other screens read to log
		// in again.
		assertEquals("abcdef", SharedPreferencesUtils.getParam(a, "login_psd", ""));
		Intent next;
		// The loop drains started intents until MainActivity turns up or none are left. A null
		// here fails the assert below.
		while ((next = nextStarted()) != null && !next.getComponent().getClassName().equals(MainActivity.class.getName()))
			;
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// findPSD takes a View but ignores it here, so null is enough to open the reset screen.
		login.findPSD(null);
		Intent reset = nextStarted();
		assertEquals(ResetPasswordActivity.class.getName(), reset.getComponent().getClassName());
		ResetPasswordActivity a = Robolectric.buildActivity(ResetPasswordActivity.class, reset).setup().get();
		type(a, R.id.et_pho_num, "13800000000");
		a.findViewById(R.id.time_password).performClick();
		String code = code("13800000000");
		type(a, R.id.et_new_psw, "newpass1");
		type(a, R.id.et_et_yanzheng, "000000".equals(code) ? "111111" : "000000");
		a.findViewById(R.id.bt_submit).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// After the wrong code the server still holds the seeded password.
		assertEquals("123456", server.users.get("13800000000").getString("password"));

		type(a, R.id.et_et_yanzheng, code);
		a.findViewById(R.id.bt_submit).performClick();
		// Only a successful reset finishes the screen.
		waitFor(a::isFinishing);
		assertEquals("newpass1", server.users.get("13800000000").getString("password"));
	}

	@Test
	public void loginPasswordIsChangedWithTheOldOne() throws Exception {
		login();
		UpdateUserPwdActivity a = Robolectric.buildActivity(UpdateUserPwdActivity.class).setup().get();
		type(a, R.id.old_password_et, "123456");
		// A five-character new password is refused locally, before any request.
		type(a, R.id.new_password_et, "12345");
		a.findViewById(R.id.update_password_btn).performClick();
		assertEquals("新密码不能小于6位", ShadowToast.getTextOfLatestToast());
		// A wrong old password with a valid new one does reach the server, and only its answer
		// refuses it.
		type(a, R.id.old_password_et, "654321");
		type(a, R.id.new_password_et, "abcdefg");
		a.findViewById(R.id.update_password_btn).performClick();
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());

		type(a, R.id.old_password_et, "123456");
		a.findViewById(R.id.update_password_btn).performClick();
		waitFor(a::isFinishing);
		// The change has to reach both the server and the locally saved password.
		assertEquals("abcdefg", server.users.get("13800000000").getString("password"));
		assertEquals("abcdefg", SharedPreferencesUtils.getParam(a, "login_psd", ""));
	}
}
