/*
 * Tests sign-in through Login against users added to server.store. A good password signs in, fills
 * MyApplication's index and user data, and writes the credentials cache. A user with no name is
 * then sent on to Personcenter_set. Bad input and refused answers keep Login open, each with its
 * own toast. A WeChat callback signs in an account already bound to a phone and saves its nickname
 * intact. cached is shared with RegisterTest for reading back the cache.
 */
package com.belnotia.english.login_register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;

import com.android.belnotia.R;
import com.belnotia.english.EnglishTest;
import com.belnotia.english.application.MyApplication;
import com.belnotia.english.home.MainActivity;
import com.belnotia.english.personcenter.Personcenter_set;
import com.belnotia.english.utils.Internet;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends EnglishTest {

	/** The credentials Login caches for Welcome, decoded. */
	static String cached() throws Exception {
		// The file holds one serialized byte array, the Base64 of phone, a slash and password; a
		// phone P with password S reads back as "P/S".
		File f = new File(MyApplication.cachepath + "/user/u.belnotia");
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
			return new String(Base64.decode((byte[]) in.readObject(), Base64.DEFAULT));
		}
	}

	@Test
	public void signingInCachesTheCredentialsAndAsksANewUserForAName() throws Exception {
		// The third argument comes back as MyApplication's index once the user has signed in.
		server.store.addUser("13980000011", "secret11", 2);
		MainActivity main = openMain();
		Login login = signIn(main, "13980000011", "secret11");
		waitFor(login::isFinishing);
		assertTrue(MyApplication.mApplication.isIslogin());
		assertEquals(2, MyApplication.mApplication.getIndex());
		assertEquals("13980000011", MyApplication.mApplication.getData_user().get(0).get("Phone"));
		assertEquals("13980000011/secret11", cached());

		// Returning to MainActivity is what sends a nameless user on to Personcenter_set, with the
		// isback extra set to 1.
		backTo(login, main);
		Personcenter_set profile = next(main, Personcenter_set.class);
		assertEquals(1, profile.getIntent().getIntExtra("isback", 0));
		assertEquals("13980000011", text(profile, R.id.phone));
	}

	@Test
	public void wrongInputAndWrongAnswersKeepTheUserOnLogin() {
		server.store.addUser("13980000012", "secret12", 1);
		MainActivity main = openMain();
		// Each row is phone, password and the expected toast: a ten-digit phone, a five-character
		// password, an empty password, an unregistered phone and a wrong password.
		String[][] cases = { { "1398000001", "secret12", "您输入的手机号有误，请重新输入" },
				{ "13980000012", "12345", "您输入的密码有误，请重新输入6-18位的密码" }, { "13980000012", "", "您还没有输入密码，请输入" },
				{ "13980000013", "secret12", "该手机号未注册" }, { "13980000012", "secret99", "密码错误" } };
		for (String[] c : cases) {
			// Reset for every case, so prompt returns only the toast raised by this case's
			// attempt.
			ShadowToast.reset();
			Login login = signIn(main, c[0], c[1]);
			waitFor(() -> prompt() != null);
			assertEquals(c[2], prompt());
			assertFalse(login.isFinishing());
			assertFalse(MyApplication.mApplication.isIslogin());
		}

		// QQ: the sign-in service reports an error and nobody is signed in.
		Login login = signIn(main, "", "");
		login.findViewById(R.id.qq_login).performClick();
		// No activity is started, not even Register for binding, when the sign-in service reports
		// an error.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		assertFalse(MyApplication.mApplication.isIslogin());
	}

	@Test
	public void aWeChatNicknameWithSpacesAndAnAmpersandIsSavedWhole() throws Exception {
		server.store.addUser("13980000014", "secret14", 1);
		// The user bound this WeChat account (LoginClass 2) to the phone earlier.
		Internet.getJson("http://service.example/e/extend/android/?t=login&phone=13980000014&password=secret14&LoginClass=2&PassId=wx-8014");
		MainActivity main = openMain();
		main.findViewById(R.id.main_me).performClick();
		Login login = next(main, Login.class);
		login.findViewById(R.id.wechat_login).performClick();
		// What WeChat reports for the account once the user has signed in there.
		Platform wechat = ShareSDK.getPlatform(login, Wechat.NAME);
		String[][] account = { { "userName", "Tom & Jerry" }, { "userId", "wx-8014" }, { "userIcon", "http://service.example/files/t1.png" } };
		for (String[] a : account) {
			Field f = wechat.getDb().getClass().getDeclaredField(a[0]);
			f.setAccessible(true);
			f.set(wechat.getDb(), a[1]);
		}
		// Login's callback is called directly with the platform filled in above.
		login.onComplete(wechat, 8, new HashMap<String, Object>());
		waitFor(login::isFinishing);
		assertTrue(MyApplication.mApplication.isIslogin());
		// The nickname reaches the server after Login has finished, so the test polls server.store
		// rather than asserting at once; the spaces and ampersand show the value arrives unsplit.
		waitFor(() -> !server.store.profile("13980000014").get("nickname").isEmpty());
		assertEquals("Tom & Jerry", server.store.profile("13980000014").get("nickname"));
	}
}
