/*
 * Drives the security settings reached from the personal centre: changing the password or the
 * phone number with an SMS code, plus the checks on codes, numbers and passwords. openSafeSet logs
 * in, closes the profile page the personal centre opens, and picks item 4 of its list. Each change
 * page shows an alert dialog once a code is sent, and a successful change shows a popup whose
 * button clears the cached login. Activity results are not delivered on their own here, so
 * logInAgain passes each result up by hand, from the change page to SafeSet and then to main,
 * until main shows Login.
 */
package com.android.belnotia.me.safeset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.me.Login;
import com.android.belnotia.me.MeTestBase;
import com.android.belnotia.me.Personcenter;
import com.android.belnotia.me.Personcenter_set;
import com.android.belnotia.me.SafeSet;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SafeSetTest extends MeTestBase {
	/** Logs in and opens 安全设置 from the personal centre. */
	private SafeSet openSafeSet(String phone, String password) {
		start();
		Personcenter centre = logIn(phone, password);
		// Logging in opens Personcenter_set first. It is closed so the next started activity is
		// the one the list item opens.
		next(main, Personcenter_set.class).finish();
		shadowOf((ListView) centre.getView().findViewById(R.id.personcenter_listview)).performItemClick(4);
		return next(main, SafeSet.class);
	}

	/** Waits for the server's "code sent": the button counts down and the dialog tells so. */
	private static void codeSent(Activity page, int button) {
		waitFor(() -> !page.findViewById(button).isEnabled());
		// The latest alert dialog carries the confirmation, and its exact text is checked.
		assertEquals("验证码已发送，请注意查收短信", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** The log-in-again popup: its button drops the cached credentials and goes back to the login page. */
	private void logInAgain(Activity page, SafeSet safe) {
		waitFor(() -> {
			PopupWindow p = shadowOf(app).getLatestPopupWindow();
			// Waits until the popup is both showing and laid out, because its width is zero before
			// layout.
			return p != null && p.isShowing() && p.getContentView().getWidth() > 0;
		});
		// The popup is as wide as the screen.
		assertEquals(page.getResources().getDisplayMetrics().widthPixels, shadowOf(app).getLatestPopupWindow().getContentView().getWidth());
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.li_login).performClick();
		// The popup's button deletes the cached user file and clears the login flag before the
		// page finishes.
		assertFalse(new File(BelnotiaApplication.cachepath + "/user", "u.belnotia").exists());
		assertFalse(app.isIslogin());
		assertTrue(page.isFinishing());
		// Hands the change page's result code to SafeSet, which then finishes. SafeSet's own
		// result code goes to main, which switches to the login page.
		shadowOf(safe).receiveResult(new Intent(safe, page.getClass()), shadowOf(page).getResultCode(), null);
		assertTrue(safe.isFinishing());
		shadowOf(main).receiveResult(new Intent(main, SafeSet.class), shadowOf(safe).getResultCode(), null);
		waitFor(() -> page() instanceof Login);
	}

	@Test
	public void passwordChangedWithTheSmsCode() {
		server.store.addUser("13950000501", "secret501", 1);
		SafeSet safe = openSafeSet("13950000501", "secret501");
		assertEquals("安全设置", text(safe, R.id.titles));
		click(safe, R.id.update_password);
		Update_password page = next(safe, Update_password.class);
		// The number is shown with its middle four digits masked: 13950000501 becomes 1395****501.
		assertEquals("1395****501", text(page, R.id.show_phone));
		click(page, R.id.update_getyzm);
		codeSent(page, R.id.update_getyzm);
		// The code is read from the store after codeSent has waited, so it is the one just sent.
		type(page, R.id.update_yanzhengma, server.store.smsCode("13950000501"));
		type(page, R.id.update_password, "newpass501");
		click(page, R.id.queding);
		logInAgain(page, safe);
		// The new password works for a fresh login.
		assertTrue(logIn("13950000501", "newpass501") instanceof Personcenter);
	}

	@Test
	public void phoneChangedWithTheSmsCode() {
		server.store.addUser("13950000502", "secret502", 1);
		SafeSet safe = openSafeSet("13950000502", "secret502");
		click(safe, R.id.update_phnoe);
		Update_phone page = next(safe, Update_phone.class);
		type(page, R.id.update_phone, "13950000503");
		click(page, R.id.update_phone_getyzm);
		codeSent(page, R.id.update_phone_getyzm);
		type(page, R.id.update__phnoe_yanzhengma, server.store.smsCode("13950000503"));
		click(page, R.id.queding_phone);
		logInAgain(page, safe);
		// The account now answers to the new number with the old password.
		assertTrue(logIn("13950000503", "secret502") instanceof Personcenter);
	}

	@Test
	public void codesAndNumbersAreChecked() {
		server.store.addUser("13950000504", "secret504", 1);
		server.store.addUser("13950000505", "secret505", 1);
		SafeSet safe = openSafeSet("13950000504", "secret504");
		click(safe, R.id.update_phnoe);
		Update_phone phone = next(safe, Update_phone.class);
		// Confirming with no code is refused before any number check runs.
		click(phone, R.id.queding_phone);
		assertEquals("您还没有输入验证码，请输入", toast());
		// A five-digit number is refused on the page; the toast is read without waiting.
		type(phone, R.id.update_phone, "12345");
		click(phone, R.id.update_phone_getyzm);
		assertEquals("您输入的手机号有误，请重新输入", toast());
		type(phone, R.id.update_phone, "13950000505");
		click(phone, R.id.update_phone_getyzm);
		// A number that already has an account is refused by the server, and the button stays
		// usable.
		waitFor(() -> "该手机号已注册".equals(toast()));
		assertTrue(phone.findViewById(R.id.update_phone_getyzm).isEnabled());
		type(phone, R.id.update_phone, "13950000506");
		click(phone, R.id.update_phone_getyzm);
		waitFor(() -> !phone.findViewById(R.id.update_phone_getyzm).isEnabled());
		String sent = server.store.smsCode("13950000506");
		// As in registration, any six digits other than the sent code count as wrong.
		type(phone, R.id.update__phnoe_yanzhengma, sent.equals("000000") ? "111111" : "000000");
		click(phone, R.id.queding_phone);
		waitFor(() -> "验证码错误".equals(toast()));
		assertFalse(phone.isFinishing());
		// The server has no profile under the new number, so the change did not happen.
		assertNull(server.store.profile("13950000506"));

		click(safe, R.id.update_password);
		Update_password password = next(safe, Update_password.class);
		// The password page checks the code, then an empty password, then the length, with one
		// toast for each.
		click(password, R.id.queding);
		assertEquals("请输入验证码", toast());
		type(password, R.id.update_yanzhengma, "123456");
		click(password, R.id.queding);
		assertEquals("您还没有输入密码，请输入", toast());
		type(password, R.id.update_password, "abc");
		click(password, R.id.queding);
		assertEquals("您输入的密码有误，请重新输入6-18位的密码", toast());
	}
}
