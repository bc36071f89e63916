/*
 * Holds the setup and steps shared by the me tab's tests. start() runs SplashActivity until it
 * finishes and the version list has arrived. It then builds a fresh MainActivity, so it must run
 * before tapMe, page, logIn or any use of main. The fragment helpers read whatever page the tab
 * bar's container holds, and next() turns the next intent an activity starts into a built
 * activity.
 */
package com.android.belnotia.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.SplashActivity;
import com.android.belnotia.StandInTest;
import com.android.belnotia.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The me tab's tests: the app started as Android starts it, and the steps a user takes there. */
public abstract class MeTestBase extends StandInTest {
	/**
	 * Set by start(); its login fields are cleared by the tests to simulate a new process.
	 */
	protected BelnotiaApplication app;
	/**
	 * Replaced on every start(); all tab helpers act on the latest one.
	 */
	protected MainActivity main;

	/**
	 * The splash (cache folder, version check, login from the cached credentials) until it moves on
	 * by itself, then the tab bar (the guide, which a first run shows in between, is Helpwelcome's).
	 */
	protected MainActivity start() {
		app = (BelnotiaApplication) RuntimeEnvironment.getApplication();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Finishing alone is not enough: the version list, read through getVisonlist, must also
		// have been fetched.
		waitFor(() -> splash.isFinishing() && app.getVisonlist() != null);
		// The screens the splash started are read off and dropped; the test builds MainActivity
		// itself instead of following them.
		while (shadowOf(splash).getNextStartedActivity() != null) {
		}
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return main;
	}

	/** Taps 我 and returns the page it shows. */
	protected Fragment tapMe() {
		main.findViewById(R.id.home_bottom_aboutMe).performClick();
		// The page change may be committed after the click returns, hence the wait.
		waitFor(() -> page() != null);
		return page();
	}

	protected Fragment page() {
		return main.getFragmentManager().findFragmentById(R.id.fragment);
	}

	/** Logs in on the me tab's login page and waits for the personal centre. */
	protected Personcenter logIn(String phone, String password) {
		View login = tapMe().getView();
		type(login, R.id.uesrname, phone);
		type(login, R.id.password, password);
		login.findViewById(R.id.loginBtn).performClick();
		waitFor(() -> page() instanceof Personcenter);
		return (Personcenter) page();
	}

	/**
	 * Sets the text directly, with no key events, so every field gets the whole value in one
	 * change.
	 */
	protected static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	protected static void type(Activity a, int id, String text) {
		type(a.getWindow().getDecorView(), id, text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * This is the latest toast of the whole run, possibly left over from an earlier step, so
	 * callers that need a fresh one wait for the exact text.
	 */
	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the next screen that the activity starts, checks its class and builds it as Android would. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		// A one-element array lets the lambda hand the intent it read back to the method.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		// The activity is built with the started intent, so it sees the same extras it would get
		// on a device.
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}
}
