/*
 * These tests cover the Welcome splash. With cached credentials it signs in again, and on the
 * first run it shows the Helpwelcome guide, whose last page opens the main screen. The guide
 * records in the "help" preferences that it was seen, so a later run goes straight to
 * MainActivity. When a newer version is published, the main screen opens Update. Pressing back
 * during the splash finishes it and no next screen is started.
 */
package com.belnotia.english.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.android.belnotia.R;
import com.android.belnotia.help.Helpwelcome;
import com.android.belnotia.me.Update;
import com.belnotia.english.EnglishTest;
import com.belnotia.english.application.MyApplication;
import com.belnotia.english.home.MainActivity;
import com.belnotia.english.login_register.Login;
import com.belnotia.english.utils.Internet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class WelcomeTest extends EnglishTest {

	/**
	 * Waits until the splash finishes, since it starts its next screen only then; callers read
	 * that screen from it afterwards.
	 */
	private static Welcome welcome() {
		Welcome w = Robolectric.buildActivity(Welcome.class).setup().get();
		waitFor(w::isFinishing);
		return w;
	}

	@Test
	public void firstRunShowsTheGuideLaterRunsSignInAgainAndOpenTheMainScreen() throws Exception {
		server.store.addUser("13980000001", "secret1", 2);
		Login login = signIn(openMain(), "13980000001", "secret1");
		waitFor(login::isFinishing);
		// The teacher completes the profile (the fields Personcenter_set asks a teacher for).
		Internet.getJson("http://service.example/e/extend/android/?t=ModifyData&Token=" + MyApplication.mApplication.getTokenuser()
				+ "&Nickname=Anna&Gender=%E5%A5%B3&Birthday=1990-01-02&Country=%E8%8B%B1%E5%9B%BD&Language=%E8%8B%B1%E8%AF%AD"
				+ "&Address=%E5%8C%97%E4%BA%AC&Introduction=IELTS");
		// Clears the application's sign-in state, so Welcome can only sign in from what Login
		// cached.
		MyApplication.mApplication.reset();

		Welcome first = welcome();
		assertTrue("signed in again from the credentials Login cached", MyApplication.mApplication.isIslogin());
		waitFor(MyApplication.mApplication::isIscomplete);
		Helpwelcome guide = next(first, Helpwelcome.class);
		((ViewPager) guide.findViewById(R.id.welcome)).setCurrentItem(2, false);
		guide.findViewById(R.id.img3).performClick();
		next(guide, MainActivity.class);
		// The guide stores 1 under "aready", which makes the next run skip it.
		assertEquals(1, guide.getSharedPreferences("help", Context.MODE_PRIVATE).getInt("aready", 0));

		MyApplication.mApplication.reset();
		MainActivity main = next(welcome(), MainActivity.class);
		assertTrue(MyApplication.mApplication.isIslogin());
		main.findViewById(R.id.main_me).performClick();
		waitFor(() -> main.findViewById(R.id.main_userName) != null);
		assertEquals("Anna", text(main, R.id.main_userName));
	}

	@Test
	public void aNewerVersionFoundAtTheStartOpensTheUpdateScreen() {
		// Marks the guide as seen, so the splash leads straight to the main screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("help", Context.MODE_PRIVATE).edit().putInt("aready", 1).commit();
		server.store.publishVersion(2, "新增口语评分");
		try {
			MainActivity main = next(welcome(), MainActivity.class);
			assertTrue(MyApplication.mApplication.isIsupdate());
			Update update = next(main, Update.class);
			// Version 2 is shown as 2.0 in the update title.
			assertEquals("当前可用更新2.0", text(update, R.id.update_title));
			assertEquals("新增口语评分", text(update, R.id.update_content));
		} finally {
			// Version 1 is published again even when an assertion fails, so later tests sharing
			// the server find no newer version.
			server.store.publishVersion(1, "首个版本");
		}
	}

	@Test
	public void backDuringTheSplashLeavesTheAppWithoutOpeningTheNextScreen() {
		ActivityController<Welcome> splash = Robolectric.buildActivity(Welcome.class).setup();
		splash.get().onBackPressed();
		assertTrue(splash.get().isFinishing());
		splash.pause().stop().destroy();
		long end = System.currentTimeMillis() + 4000;
		// Waits four seconds of real time, so that any delayed start the splash had set up would
		// have happened.
		waitFor(() -> System.currentTimeMillis() > end);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
