/*
 * Drives MainActivity through its tabs and its connectivity receiver. The first test checks
 * several things in order. The home list gets an adapter once loading is hidden. The grading tab
 * fills or reports no data. A touch on the me tab opens Login when nobody is signed in. A swipe
 * leaves the content unscaled. Back goes home first and then shows an exit popup. The second test
 * empties the shadow ConnectivityManager, broadcasts a connectivity change and expects
 * MyApplication's connect value to fall to 0.
 */
package com.belnotia.english.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.belnotia.R;
import com.belnotia.english.EnglishTest;
import com.belnotia.english.application.MyApplication;
import com.belnotia.english.login_register.Login;
import com.belnotia.english.view.ResideMenu;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends EnglishTest {

	@Test
	public void theTabsShowThePostsTheGradingListAndTheAccount() {
		MainActivity main = openMain();
		// Home: the post list, loaded from the stand-in.
		waitFor(() -> main.findViewById(R.id.loading) != null && main.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertEquals("首页", text(main, R.id.titles));
		assertNotNull(((ListView) main.findViewById(R.id.find_latest_listV)).getAdapter());

		// Find: the replies to grade (none, or those that other tests left on the stand-in).
		ShadowToast.reset();
		main.findViewById(R.id.main_find).performClick();
		// Either outcome passes because server.store may still hold replies left by earlier tests;
		// resetting toasts above means any prompt seen here came from this click.
		waitFor(() -> "暂无数据".equals(prompt()) || ((ListView) main.findViewById(R.id.find_latest_listV)).getAdapter() != null);
		assertEquals("先听后评", text(main, R.id.titles));
		assertEquals(View.VISIBLE, main.findViewById(R.id.title_bar_right_tv).getVisibility());

		// Me: nobody is signed in, so Login opens. Touches reach the tabs through the side menus' view.
		View me = main.findViewById(R.id.main_me);
		// The tap is sent through dispatchTouchEvent at the view's centre in window coordinates,
		// not performClick, so it has to pass through the ResideMenu wrapper. For a view at (288,
		// 1200) sized 144 by 96, it lands at (360, 1248).
		int[] at = new int[2];
		me.getLocationInWindow(at);
		float x = at[0] + me.getWidth() / 2f, y = at[1] + me.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The next activity is started after the touch has been handled, so the test waits for it
		// before checking its class.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		next(main, Login.class);
		// Both side menus have swiping turned off: a swipe leaves the screen as it is.
		t = SystemClock.uptimeMillis();
		// A drag from x 20 to x 300 at one height is the gesture that would pull a side menu open
		// if swiping were allowed.
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 300, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 300, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 300, 0));
		// Walks up from the fragment container to the direct child of ResideMenu, which is the
		// view whose scale is checked; a scale of exactly 1 means no menu opened.
		View content = main.findViewById(R.id.main_fragment);
		while (!(content.getParent() instanceof ResideMenu))
			content = (View) content.getParent();
		assertEquals(1f, content.getScaleX(), 0f);

		// Back on another tab returns home; back on home asks before leaving.
		main.findViewById(R.id.main_find).performClick();
		// The first back only switches from the grading tab to home; the second, on home, is the
		// one that raises the popup.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> "首页".equals(text(main, R.id.titles)));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		PopupWindow exit = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(exit.isShowing());
		// Clicking R.id.liu has to close the popup and leave the activity running.
		exit.getContentView().findViewById(R.id.liu).performClick();
		assertTrue(!exit.isShowing() && !main.isFinishing());
	}

	@Test
	public void aLostConnectionIsNoticed() {
		MainActivity main = openMain();
		// Starting from a nonzero value makes the later 0 show that the receiver actually ran.
		assertTrue(MyApplication.mApplication.getConnect() != 0);
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE));
		// Both the active network and each per-type entry are set to disconnected, so the receiver
		// sees no connection whichever of them it reads.
		network.setActiveNetworkInfo(null);
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE })
			network.setNetworkInfo(type, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The broadcast is delivered on the main looper, so idling it runs the receiver before the
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, MyApplication.mApplication.getConnect());
	}
}
