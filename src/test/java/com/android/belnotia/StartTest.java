/*
 * Checks how the app starts: splashThrough runs the splash until it finishes and the version and
 * subject lists have loaded, then returns the screen it opened, which the first test follows
 * through the guide. The other tests cover back during the splash, the measuring helper on a row
 * not yet laid out, and the body of a posted JSON request.
 */
package com.android.belnotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.android.belnotia.activity.MainActivity;
import com.android.belnotia.network.BaseJsonObjectRequest;
import com.android.volley.Request;
import com.garrozo.belnotia.help.Helpwelcome;
import com.garrozo.belnotia.util.ViewTreeObserverForMeasure;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends StandInTest {
	/** The splash timer's next screen, after the version and subjects have come from the stand-in. */
	private static Intent splashThrough() {
		// Clearing the static subject list makes the wait below see a list loaded by this splash,
		// not one left by an earlier test.
		BelnotiaApplication.sonClassList = null;
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		BelnotiaApplication app = (BelnotiaApplication) splash.get().getApplication();
		// The finishing and the lists are waited for separately, so either may come first.
		waitFor(() -> splash.get().isFinishing());
		waitFor(() -> app.getVisonlist() != null && BelnotiaApplication.sonClassList != null);
		assertEquals("1", app.getVisonlist().get(0).get("visoncode"));
		assertEquals("小学", BelnotiaApplication.sonClassList.get(0).name);
		assertEquals("语文", BelnotiaApplication.sonClassList.get(0).sonList.get(0).name);
		// Returns the first screen the splash started, leaving any others recorded.
		return shadowOf(splash.get()).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsTheGuideThenLaterRunsGoStraightToTheTabs() {
		Intent next = splashThrough();
		assertEquals(Helpwelcome.class.getName(), next.getComponent().getClassName());

		// The guide lets the user page; a left swipe on its last page enters the app.
		Helpwelcome guide = Robolectric.buildActivity(Helpwelcome.class, next).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.welcome);
		assertEquals(3, pager.getAdapter().getCount());
		// This drag on page 0 must only turn the page.
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 300, 0));
		assertTrue("a swipe before the last page only pages", !guide.isFinishing());
		// Jumping straight to index 2, the third of three pages, sets up the swipe that enters the
		// app.
		pager.setCurrentItem(2, false);
		t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 300, 0));
		assertTrue(guide.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		// A second splash in the same test, after the guide has been gone through, goes to
		// MainActivity instead.
		assertEquals(MainActivity.class.getName(), splashThrough().getComponent().getClassName());
	}

	/** Back during the countdown leaves the app: no screen opens afterwards. */
	@Test
	public void backDuringTheSplashOpensNothingLater() throws Exception {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		splash.get().onBackPressed();
		// The controller then takes the Activity through pause, stop and destroy, as leaving it
		// would.
		splash.pause().stop().destroy();
		// The main looper keeps running for 4.5 seconds of real time, so any delayed start still
		// pending would run and be recorded.
		long end = System.currentTimeMillis() + 4500;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	/** A list row not yet laid out: its layout params are a list's, which have no margins. */
	@Test
	public void measuringARowWithPlainLayoutParamsLeavesItAlone() {
		View row = new View(RuntimeEnvironment.getApplication());
		row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		// onPreDraw must return true so drawing goes on, and must not mark the row as measured.
		assertTrue(new ViewTreeObserverForMeasure(row).onPreDraw());
		assertNull(row.getTag(R.id.tag_has_measure));
	}

	@Test
	public void aPostedJsonRequestCarriesItsBody() throws Exception {
		JSONObject body = new JSONObject().put("phone", "13900000001");
		BaseJsonObjectRequest request = new BaseJsonObjectRequest(Request.Method.POST, "t=login", body, new Handler(Looper.getMainLooper()), 1);
		// The body is the JSON text in UTF-8, byte for byte.
		assertEquals(body.toString(), new String(request.getBody(), "UTF-8"));
	}
}
