/*
 * Drives the account screens against the stub server: users and SMS codes are put in or read from
 * server.store, fields are filled through type and submitted by a click, and results are read from
 * toasts, the finishing state, the result intent and BelnotiaApplication's static login fields.
 * Server answers arrive on the main looper, so checks on them go through waitFor or waitForToast,
 * while the input checks show their toast during the click itself. After every answer the progress
 * dialog with BaseActivity.COMMON_DIALOG_IDENTITY must be gone.
 */
package com.android.belnotia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.StandInTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** LoginActivity, RegisterActivity -> MessageAuthenticationActivity, ForgotPasswordActivity. */
public class AccountTest extends StandInTest {

	@Before
	public void loggedOut() {
		BelnotiaApplication.isLogin = false;
		BelnotiaApplication.token = "";
		BelnotiaApplication.userInfo = null;
	}

	@Test
	public void loginAcceptsTheRightPasswordAndRefusesAWrongOne() {
		server.store.addUser("13970000001", "secret1", 1);
		LoginActivity login = login("13970000001", "secret1");
		waitFor(login::isFinishing);
		// A successful login finishes with result code 1000 and an isLogin extra of true, and
		// fills the static token and userInfo.
		assertEquals(1000, shadowOf(login).getResultCode());
		assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("isLogin", false));
		assertTrue(BelnotiaApplication.isLogin);
		assertFalse(BelnotiaApplication.token.isEmpty());
		assertEquals("13970000001", BelnotiaApplication.userInfo.phone);

		// A token is held now: a wrong password must still be refused.
		BelnotiaApplication.isLogin = false;
		LoginActivity again = login("13970000001", "wrong12");
		waitForToast("密码错误");
		// A refusal leaves the screen open, the login flag false and the progress dialog closed.
		assertFalse(again.isFinishing());
		assertFalse(BelnotiaApplication.isLogin);
		assertFalse(progressShowing(again));
	}

	@Test
	public void registeringWithTheSmsCodeCreatesTheAccount() {
		String phone = "13970000002";
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		assertEquals("注册", title(register));
		type(register, R.id.personalcenter_account_charge_input_et, phone);
		// The code request's success both finishes the register screen and opens
		// MessageAuthenticationActivity with the phone as an extra.
		register.findViewById(R.id.getMessageBtn).performClick();
		waitFor(register::isFinishing);
		Intent next = shadowOf(register).getNextStartedActivity();
		assertEquals(MessageAuthenticationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(phone, next.getStringExtra("phone"));

		MessageAuthenticationActivity auth = Robolectric.buildActivity(MessageAuthenticationActivity.class, next).setup().get();
		// The code is read straight from the server's store, as a user would read it from the SMS.
		type(auth, R.id.authCode, server.store.smsCode(phone));
		type(auth, R.id.password, "regpass1");
		auth.findViewById(R.id.recommendedBtn).performClick();
		waitFor(auth::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// A used code is removed, so smsCode returns null afterwards.
		assertNull(server.store.smsCode(phone));

		// The new account must then accept its password on the normal login screen.
		LoginActivity login = login(phone, "regpass1");
		waitFor(login::isFinishing);
		assertTrue(BelnotiaApplication.isLogin);
	}

	@Test
	public void aResetPasswordIsTheOneTheNextLoginUses() {
		String phone = "13970000003";
		server.store.addUser(phone, "oldpass1", 1);
		ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		assertEquals("忘记密码", title(forgot));
		type(forgot, R.id.uesrName, phone);
		forgot.findViewById(R.id.submitAuthenticationBtn).performClick();
		// The code's answer closes the progress bar, as on the other account screens.
		waitFor(() -> server.store.smsCode(phone) != null && !progressShowing(forgot));
		// The code typed is the one the server stored for this phone.
		type(forgot, R.id.message, server.store.smsCode(phone));
		type(forgot, R.id.newPassWord, "newpass1");
		forgot.findViewById(R.id.recommendedBtn).performClick();
		waitForToast("密码修改成功");
		assertFalse(progressShowing(forgot));

		// The old password now gets the wrong-password toast, and only the new one logs in.
		login(phone, "oldpass1");
		waitForToast("密码错误");
		LoginActivity login = login(phone, "newpass1");
		waitFor(login::isFinishing);
		assertTrue(BelnotiaApplication.isLogin);
	}

	/** These screens take any password of six characters or more, & and = included. */
	@Test
	public void aPasswordWithAnAmpersandIsKeptWhole() {
		String phone = "13970000007";
		server.store.addUser(phone, "oldpass1", 1);
		ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		type(forgot, R.id.uesrName, phone);
		forgot.findViewById(R.id.submitAuthenticationBtn).performClick();
		waitFor(() -> server.store.smsCode(phone) != null && !progressShowing(forgot));
		type(forgot, R.id.message, server.store.smsCode(phone));
		// The new password holds both & and =; the login with the same text must then succeed.
		type(forgot, R.id.newPassWord, "ab&c=1234");
		forgot.findViewById(R.id.recommendedBtn).performClick();
		waitForToast("密码修改成功");

		LoginActivity login = login(phone, "ab&c=1234");
		waitFor(login::isFinishing);
		assertTrue(BelnotiaApplication.isLogin);
	}

	@Test
	public void inputChecksSendNothing() {
		// Each submit's toast comes during the click, before any request; each input fails one
		// check and passes the ones before it.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("请输入用户名", submit(login, R.id.loginBtn, R.id.uesrName, "", R.id.password, "secret1"));
		// Ten digits fail the length check that an eleven-digit phone passes.
		assertEquals("用户名输入有误", submit(login, R.id.loginBtn, R.id.uesrName, "1397000000", R.id.password, "secret1"));
		// A single space counts as no password.
		assertEquals("请输入密码", submit(login, R.id.loginBtn, R.id.uesrName, "13970000001", R.id.password, " "));
		// Five characters are one short of the six-character minimum.
		assertEquals("密码最少6位", submit(login, R.id.loginBtn, R.id.uesrName, "13970000001", R.id.password, "12345"));

		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		assertEquals("请输入手机号码", submit(register, R.id.getMessageBtn, R.id.personalcenter_account_charge_input_et, "", 0, null));
		// Six digits are not taken as a phone number.
		assertEquals("请输入正确的手机号码", submit(register, R.id.getMessageBtn, R.id.personalcenter_account_charge_input_et, "139700", 0, null));

		Intent withPhone = new Intent().putExtra("phone", "13970000009");
		MessageAuthenticationActivity auth = Robolectric.buildActivity(MessageAuthenticationActivity.class, withPhone).setup().get();
		assertEquals("请输入验证码", submit(auth, R.id.recommendedBtn, R.id.authCode, "", R.id.password, "regpass1"));
		assertEquals("请输入密码", submit(auth, R.id.recommendedBtn, R.id.authCode, "123456", R.id.password, ""));
		assertEquals("密码最少6位", submit(auth, R.id.recommendedBtn, R.id.authCode, "123456", R.id.password, "12345"));

		ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		// The new password is typed first, so the phone and code checks below are reached with it
		// filled.
		type(forgot, R.id.newPassWord, "newpass1");
		assertEquals("手机号码位数有误", submit(forgot, R.id.recommendedBtn, R.id.uesrName, "1397000000", R.id.message, "123456"));
		assertEquals("验证码位数有误", submit(forgot, R.id.recommendedBtn, R.id.uesrName, "13970000009", R.id.message, "12345"));
		// Here field1 is the code field, so the phone typed by the previous submit stays in place
		// and only the new password is too short.
		assertEquals("新密码码位数有误", submit(forgot, R.id.recommendedBtn, R.id.message, "123456", R.id.newPassWord, "12345"));

		// No dialog was shown at all, so none of these clicks got as far as opening the progress
		// dialog.
		assertNull("no check may start a request", ShadowDialog.getLatestDialog());
	}

	@Test
	public void failingAnswersKeepTheScreen() {
		// Only this phone is registered, so the register screen refuses it, while the code check,
		// the reset and the login below each meet a phone or code the server does not know.
		server.store.addUser("13970000004", "secret1", 1);
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.personalcenter_account_charge_input_et, "13970000004");
		register.findViewById(R.id.getMessageBtn).performClick();
		waitForToast("该手机号已注册");
		assertFalse(register.isFinishing());
		assertFalse(progressShowing(register));

		Intent withPhone = new Intent().putExtra("phone", "13970000005");
		MessageAuthenticationActivity auth = Robolectric.buildActivity(MessageAuthenticationActivity.class, withPhone).setup().get();
		type(auth, R.id.authCode, "000000");
		type(auth, R.id.password, "regpass1");
		auth.findViewById(R.id.recommendedBtn).performClick();
		waitForToast("验证码错误");
		assertFalse(auth.isFinishing());
		assertFalse(progressShowing(auth));

		ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		type(forgot, R.id.uesrName, "13970000006");
		forgot.findViewById(R.id.submitAuthenticationBtn).performClick();
		waitForToast("该手机号未注册");
		assertFalse(progressShowing(forgot));
		// The reset is tried on the registered phone with a code never sent for it.
		type(forgot, R.id.uesrName, "13970000004");
		type(forgot, R.id.message, "000000");
		type(forgot, R.id.newPassWord, "newpass1");
		forgot.findViewById(R.id.recommendedBtn).performClick();
		waitForToast("验证码错误");
		assertFalse(progressShowing(forgot));

		LoginActivity login = login("13970000006", "secret1");
		waitForToast("该手机号未注册");
		assertFalse(login.isFinishing());
		assertFalse(BelnotiaApplication.isLogin);
	}

	/**
	 * Opens a fresh login screen, checks its title, fills both fields and clicks; it does not
	 * wait, so callers wait for the finish or the toast themselves.
	 */
	static LoginActivity login(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("隔壁老师账户登陆", title(login));
		type(login, R.id.uesrName, phone);
		type(login, R.id.password, password);
		login.findViewById(R.id.loginBtn).performClick();
		return login;
	}

	/** Fills up to two fields, clicks the button, and returns the toast the click showed at once. */
	private static String submit(Activity a, int button, int field1, String text1, int field2, String text2) {
		// Resetting first makes a null return mean the click showed no toast; passing 0 as field2
		// fills only field1.
		ShadowToast.reset();
		type(a, field1, text1);
		if (field2 != 0) {
			type(a, field2, text2);
		}
		a.findViewById(button).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private static void waitForToast(String text) {
		// The reset drops earlier toasts, so only a toast shown while the looper runs inside
		// waitFor can match; one shown during the click itself is already gone.
		ShadowToast.reset();
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Whether the screen's progress bar is up (closeProgressBar removes it). */
	private static boolean progressShowing(Activity a) {
		return shadowOf(a).getDialogById(BaseActivity.COMMON_DIALOG_IDENTITY) != null;
	}

	/**
	 * Any TextView works, EditText included, and the text set replaces what is there.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Reads the header text, which tells which account screen opened.
	 */
	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.title_DText)).getText().toString();
	}
}
