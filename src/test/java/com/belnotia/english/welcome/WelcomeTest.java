package com.belnotia.english.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.android.belnotia.R;
import com.android.belnotia.help.Helpwelcome;
import com.android.belnotia.me.Update;
import com.belnotia.english.EnglishTest;
import com.belnotia.english.application.MyApplication;
import com.belnotia.english.home.MainActivity;
import com.belnotia.english.login_register.Login;
import com.belnotia.english.personcenter.Personcenter_set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WelcomeTest extends EnglishTest {

	private static Welcome welcome() {
		Welcome w = Robolectric.buildActivity(Welcome.class).setup().get();
		waitFor(w::isFinishing);
		return w;
	}

	@Test
	public void firstRunShowsTheGuideLaterRunsSignInAgainAndOpenTheMainScreen() {
		server.store.addUser("13980000001", "secret1", 1);
		Login login = signIn(openMain(), "13980000001", "secret1");
		waitFor(login::isFinishing);
		MyApplication.mApplication.reset();

		Welcome first = welcome();
		assertTrue("signed in again from the credentials Login cached", MyApplication.mApplication.isIslogin());
		Helpwelcome guide = next(first, Helpwelcome.class);
		((ViewPager) guide.findViewById(R.id.welcome)).setCurrentItem(2, false);
		guide.findViewById(R.id.img3).performClick();
		next(guide, MainActivity.class);
		assertEquals(1, guide.getSharedPreferences("help", Context.MODE_PRIVATE).getInt("aready", 0));

		MyApplication.mApplication.reset();
		MainActivity main = next(welcome(), MainActivity.class);
		assertTrue(MyApplication.mApplication.isIslogin());
		// Signed in with no name yet: the me tab asks for the profile, to come back to the tabs.
		main.findViewById(R.id.main_me).performClick();
		Personcenter_set profile = next(main, Personcenter_set.class);
		assertEquals(1, profile.getIntent().getIntExtra("isback", 0));
	}

	@Test
	public void aNewerVersionFoundAtTheStartOpensTheUpdateScreen() {
		RuntimeEnvironment.getApplication().getSharedPreferences("help", Context.MODE_PRIVATE).edit().putInt("aready", 1).commit();
		server.store.publishVersion(2, "新增口语评分");
		try {
			MainActivity main = next(welcome(), MainActivity.class);
			assertTrue(MyApplication.mApplication.isIsupdate());
			Update update = next(main, Update.class);
			assertEquals("当前可用更新2.0", text(update, R.id.update_title));
			assertEquals("新增口语评分", text(update, R.id.update_content));
		} finally {
			server.store.publishVersion(1, "首个版本");
		}
	}
}
