/*
 * Tests Register and ForgetPassword against server.store. It covers a student registering with a
 * texted code and then being signed in. It covers a QQ account bound to an existing phone, which
 * caches that phone's password. It covers resetting a password and signing in with the new one. It
 * also covers a refused sign-in after registering and a forgotten-password screen that stays open
 * after a wrong phone or code. The fill helper makes every submission read its own toast through
 * prompt.
 */
package com.belnotia.english.login_register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.belnotia.R;
import com.belnotia.english.EnglishTest;
import com.belnotia.english.application.MyApplication;
import com.belnotia.english.home.MainActivity;
import com.belnotia.english.personcenter.Personcenter_set;
import com.belnotia.english.utils.Internet;
import com.belnotia.english.utils.Myjson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends EnglishTest {

	/**
	 * Register is reached the way a user reaches it: me tab, then Login, then its register button.
	 */
	private static Register openRegister(MainActivity main) {
		main.findViewById(R.id.main_me).performClick();
		Login login = next(main, Login.class);
		login.findViewById(R.id.registBtn).performClick();
		return next(login, Register.class);
	}

	/**
	 * The toasts are reset after typing and just before the click, so a following prompt comes
	 * only from this submission.
	 */
	private static void fill(Register r, String phone, String code, String p1, String p2) {
		type(r, R.id.user_phone, phone);
		type(r, R.id.user_yzm, code);
		type(r, R.id.password1, p1);
		type(r, R.id.password2, p2);
		ShadowToast.reset();
		r.findViewById(R.id.register_Btn).performClick();
	}

	@Test
	public void aStudentRegistersWithTheTextedCodeAndIsSignedIn() throws Exception {
		MainActivity main = openMain();
		Register register = openRegister(main);
		// With no role chosen, the identity check fires before the phone, code or passwords are
		// looked at.
		fill(register, "13980000021", "", "", "");
		assertEquals("您还没有选择身份！", prompt());
		register.findViewById(R.id.radio1).performClick();

		type(register, R.id.user_phone, "13980000021");
		register.findViewById(R.id.getyzm).performClick();
		// Waits both for server.store to hold the code and for the button to turn disabled, so the
		// request has gone through before the code is read.
		waitFor(() -> server.store.smsCode("13980000021") != null && !register.findViewById(R.id.getyzm).isEnabled());
		String code = server.store.smsCode("13980000021");

		// The passwords differ, so this is rejected even though the code is right.
		fill(register, "13980000021", code, "secret21", "secret22");
		assertEquals("两次输入的密码不一样", prompt());
		// Picks a code sure to differ from the real one: "111111" if the real code is "000000",
		// otherwise "000000".
		fill(register, "13980000021", code.equals("000000") ? "111111" : "000000", "secret21", "secret21");
		waitFor(() -> prompt() != null);
		assertEquals("验证码错误", prompt());
		// The correct submission registers, signs in and caches the credentials, with index 1 from
		// radio1.
		fill(register, "13980000021", code, "secret21", "secret21");
		waitFor(register::isFinishing);
		assertTrue(MyApplication.mApplication.isIslogin());
		assertEquals(1, MyApplication.mApplication.getIndex());
		assertEquals("13980000021/secret21", LoginTest.cached());
	}

	@Test
	public void bindingAnExistingAccountCachesItsPasswordAndBindsTheSignInAccount() throws Exception {
		server.store.addUser("13980000022", "secret22", 1);
		openMain();
		// As Login opens it when a QQ account (LoginClass 1) has no phone bound yet.
		Intent bind = new Intent().putExtra("register", 1).putExtra("myclass", 1).putExtra("PassId", "qq-8022");
		Register register = Robolectric.buildActivity(Register.class, bind).setup().get();
		// In binding mode the panel for an existing account is shown.
		assertEquals(View.VISIBLE, register.findViewById(R.id.yibangding).getVisibility());
		type(register, R.id.yiyou_user_phone, "13980000022");
		type(register, R.id.password_yiyou, "secret22");
		register.findViewById(R.id.register_Btn_yi).performClick();
		waitFor(register::isFinishing);
		assertEquals("13980000022/secret22", LoginTest.cached());

		// After binding, the QQ id signs in to the phone under LoginClass 1 but not under
		// LoginClass 2, so the binding is kept per sign-in platform.
		String qq = Internet.getJson("http://service.example/e/extend/android/?t=login&LoginClass=1&PassId=qq-8022");
		assertTrue(Myjson.jsonSccuess(qq));
		assertEquals("13980000022", Myjson.jsondata(qq).get(0).get("Phone"));
		assertFalse(Myjson.jsonSccuess(Internet.getJson("http://service.example/e/extend/android/?t=login&LoginClass=2&PassId=qq-8022")));
	}

	@Test
	public void aForgottenPasswordIsResetWithTheTextedCode() {
		server.store.addUser("13980000023", "secret23", 1);
		MainActivity main = openMain();
		main.findViewById(R.id.main_me).performClick();
		Login login = next(main, Login.class);
		login.findViewById(R.id.forgotPassword).performClick();
		ForgetPassword forget = next(login, ForgetPassword.class);
		type(forget, R.id.fupdate_phone, "13980000023");
		forget.findViewById(R.id.update_getyzm).performClick();
		waitFor(() -> server.store.smsCode("13980000023") != null);
		type(forget, R.id.update_input_yzm, server.store.smsCode("13980000023"));
		type(forget, R.id.update_password1, "newpass23");
		type(forget, R.id.update_password2, "newpass23");
		ShadowToast.reset();
		forget.findViewById(R.id.update_queding_Btn).performClick();
		// The success toast follows the server's answer, so the test waits for it.
		waitFor(() -> "密码修改成功,请重新登陆".equals(prompt()));

		Login again = signIn(main, "13980000023", "newpass23");
		waitFor(again::isFinishing);
		assertTrue(MyApplication.mApplication.isIslogin());
		backTo(again, main);
		// The new password has worked, and as the user has no name MainActivity goes on to the
		// profile screen.
		next(main, Personcenter_set.class);
	}

	@Test
	public void aRefusedSignInAfterRegisteringLeavesTheUserSignedOut() throws Exception {
		server.store.addUser("13980000024", "secret24", 1);
		openMain();
		Register register = Robolectric.buildActivity(Register.class).setup().get();
		// The server's answer to the sign-in that follows a registration, when it refuses it.
		String refused = Internet.getJson("http://service.example/e/extend/android/?phone=13980000024&password=secret99&t=login");
		// The message is posted straight to Register's handler so the refusal path runs without a
		// real registration first.
		register.handler.sendMessage(register.handler.obtainMessage(500, refused));
		// Handler messages run on the main looper; idling it delivers the message before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(MyApplication.mApplication.isIslogin());
		assertFalse(register.isFinishing());
	}

	@Test
	public void aWrongCodeOrPhoneKeepsTheForgottenPasswordScreenOpenToTryAgain() {
		server.store.addUser("13980000025", "secret25", 1);
		openMain();
		ForgetPassword forget = Robolectric.buildActivity(ForgetPassword.class).setup().get();
		// This phone has no user in server.store, so asking for a code is refused.
		type(forget, R.id.fupdate_phone, "13980000026");
		ShadowToast.reset();
		forget.findViewById(R.id.update_getyzm).performClick();
		waitFor(() -> prompt() != null);
		assertEquals("该手机号未注册", prompt());

		type(forget, R.id.fupdate_phone, "13980000025");
		forget.findViewById(R.id.update_getyzm).performClick();
		// This toast shows the code request was accepted, so server.store has a code to read on
		// the next line.
		waitFor(() -> "短信发送中".equals(prompt()));
		String code = server.store.smsCode("13980000025");
		type(forget, R.id.update_input_yzm, code.equals("000000") ? "111111" : "000000");
		type(forget, R.id.update_password1, "newpass25");
		type(forget, R.id.update_password2, "newpass25");
		ShadowToast.reset();
		forget.findViewById(R.id.update_queding_Btn).performClick();
		waitFor(() -> prompt() != null);
		assertEquals("验证码错误", prompt());
		// A wrong code leaves the screen open with its fields, ready for another try.
		assertFalse(forget.isFinishing());

		// Only the code is retyped; the phone and both passwords from the failed try are reused.
		type(forget, R.id.update_input_yzm, code);
		forget.findViewById(R.id.update_queding_Btn).performClick();
		waitFor(forget::isFinishing);
		assertEquals("密码修改成功,请重新登陆", prompt());
	}
}
