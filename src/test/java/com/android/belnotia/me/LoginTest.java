/*
 * Tests the me tab's login and the automatic login at the next start, using the helpers of
 * MeTestBase. A wrong password leaves the login page and writes no credential file. The right one
 * opens the personal centre, stores the token and user data in the application, and writes the
 * file. Clearing the application's login state and running start() again must log in from that
 * file alone, which the second test repeats with a password containing &.
 */
package com.android.belnotia.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.view.View;

import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import org.junit.Test;

public class LoginTest extends MeTestBase {
	@Test
	public void logInWithRightAndWrongPasswordAndNextStartLogsInAgain() throws Exception {
		server.store.addUser("13950000101", "secret101", 1);
		start();
		View login = tapMe().getView();
		assertTrue(page() instanceof Login);
		assertEquals("请登录", text(login, R.id.titles));

		type(login, R.id.uesrname, "13950000101");
		type(login, R.id.password, "wrong101");
		login.findViewById(R.id.loginBtn).performClick();
		// The failure is reported only by the toast, so the test waits for it before checking the
		// page.
		waitFor(() -> "密码错误".equals(toast()));
		assertTrue(page() instanceof Login);
		File cached = new File(BelnotiaApplication.cachepath + "/user", "u.belnotia");
		// A failed login must not cache anything.
		assertFalse(cached.exists());

		type(login, R.id.password, "secret101");
		login.findViewById(R.id.loginBtn).performClick();
		waitFor(() -> page() instanceof Personcenter);
		assertTrue(app.isIslogin());
		String token = app.getTokenuser();
		assertEquals("13950000101", app.getData_user().get(0).get("phone"));
		// The user has no nickname, so the name shows 未填写.
		assertEquals("未填写", text(page().getView(), R.id.main_userName));
		// The cached credentials: a serialized byte[] holding Base64 of "phone/password".
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(cached))) {
			assertEquals("13950000101/secret101", new String(Base64.decode((byte[]) in.readObject(), Base64.DEFAULT)));
		}

		// The next start: a fresh process knows nothing but the cached file, and the splash logs in with it.
		app.setIslogin(false);
		app.setTokenuser(null);
		app.setData_user(null);
		start();
		waitFor(() -> app.isIslogin());
		// A new token shows that the splash really logged in again and did not reuse the old one.
		assertNotEquals(token, app.getTokenuser());
		assertEquals("13950000101", app.getData_user().get(0).get("phone"));
		assertTrue(tapMe() instanceof Personcenter);
	}

	/** A password with & in it (ForgotPasswordActivity takes any 6 characters): the me tab logs in with it, and so does the next start. */
	@Test
	public void aPasswordWithAnAmpersandLogsInNowAndAtTheNextStart() {
		server.store.addUser("13950000102", "ab&12345", 1);
		start();
		// logIn returns only once the personal centre is shown, so this passes only if the &
		// password was accepted.
		assertTrue(logIn("13950000102", "ab&12345") instanceof Personcenter);

		app.setIslogin(false);
		app.setTokenuser(null);
		app.setData_user(null);
		start();
		waitFor(() -> app.isIslogin());
		assertEquals("13950000102", app.getData_user().get(0).get("phone"));
	}
}
