/*
 * Shared steps for tests of the com.belnotia.english screens: building MainActivity with the
 * application prepared, following started activities, passing results back, signing in through the
 * me tab, and reading texts and prompts. Under the test runner a started activity is only
 * recorded, not run. So next builds it from the recorded intent, and backTo delivers results by
 * hand.
 */
package com.belnotia.english;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.belnotia.R;
import com.android.belnotia.StandInTest;
import com.belnotia.english.application.MyApplication;
import com.belnotia.english.home.MainActivity;
import com.belnotia.english.login_register.Login;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Base of the other version's tests: its main screen as Welcome leaves it, and the user's steps. */
public abstract class EnglishTest extends StandInTest {

	/** This version's MainActivity, with the application set up as Welcome does (no one signed in). */
	protected static MainActivity openMain() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// Sets the static application reference and a cache path inside the app's cache directory,
		// both of which the screens read.
		MyApplication.mApplication = app;
		MyApplication.cachepath = app.getCacheDir().getAbsolutePath() + "/belnotia";
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The Activity that from started last, built with that Intent; fails if it is another one. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails on a class name mismatch when a different activity was started. A null intent,
		// meaning nothing was started, ends here in a NullPointerException.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Builds the new activity with the recorded intent and takes it through create, start and
		// resume.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the result of the finished Activity back to the one that started it. */
	protected static void backTo(Activity finished, Activity starter) {
		// The finished activity's own intent serves as the request, together with its result code
		// and result data.
		shadowOf(starter).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** The me tab, then Login with phone and password; returns the Login screen after its answer. */
	protected static Login signIn(MainActivity main, String phone, String password) {
		main.findViewById(R.id.main_me).performClick();
		Login login = next(main, Login.class);
		type(login, R.id.uesrname, phone);
		type(login, R.id.password, password);
		login.findViewById(R.id.loginBtn).performClick();
		// Returns right after the click, so callers wait for the answer themselves.
		return login;
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of the last prompt (MainActivity.showtishi, or Util.Toast which goes through it). */
	protected static String prompt() {
		// Prompts are toasts with a custom view, so the text comes from its R.id.tv child. The
		// method returns null when there is no toast or no custom view.
		View v = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
		return v == null ? null : ((TextView) v.findViewById(R.id.tv)).getText().toString();
	}
}
