/*
 * Drives the app screen by screen under Robolectric. run builds an Activity from a class name,
 * lets the main looper run, then builds whichever Activity the current one started, until none is
 * started. shoot lays out each window at a fixed 480 by 800 and numbers its file from one static
 * counter shared by both runs, so the PNGs sort in the order they were taken. swipeOnLastPage is
 * polled from run's wait loop and turns the guide one page per poll. The optional login sits
 * between the two runs and needs the first run to end on MainActivity.
 */
package com.android.belnotia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.belnotia.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, as Android would start the app (README: mvn test -Dtest=Launch). It launches the
 * manifest's launcher Activity, or the one named by -Dactivity=<class> as `am start -n` would,
 * follows the screens that the app opens by itself (the splash timer, the guide's last page),
 * prints which Activity is in front and writes a PNG of each screen under target/screens/. With
 * -Dphone=<11 digits> -Dpassword=<6 or more> that user, known to the stand-in, logs in on the me
 * tab at the end of the first run. Then it starts the app a second time, as a later run does,
 * which logs in again with the credentials that the login cached.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends StandInTest {
	/**
	 * Counts every shot across both runs; ++shots makes the first file 01, and past 99 the number
	 * simply grows to three digits.
	 */
	private static int shots;

	@Test
	public void launch() throws Exception {
		// The default and any -Dactivity value go to Class.forName, so they must be fully
		// qualified class names.
		String name = System.getProperty("activity", SplashActivity.class.getName());
		Activity front = run(name, "first run");
		String phone = System.getProperty("phone");
		// Only a first run that ended on MainActivity, with -Dphone given, gets the login;
		// otherwise the test goes straight to the later run.
		if (phone != null && front instanceof MainActivity) {
			server.store.addUser(phone, System.getProperty("password"), 1);
			// The tab click is processed by the idle that follows, and only then are the login
			// fields in the window.
			front.findViewById(R.id.home_bottom_aboutMe).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			View login = front.getWindow().getDecorView();
			((TextView) login.findViewById(R.id.uesrname)).setText(phone);
			((TextView) login.findViewById(R.id.password)).setText(System.getProperty("password"));
			shoot(front);
			login.findViewById(R.id.loginBtn).performClick();
			// Either sign of success ends the wait: the tab tag turning to personcenter or the
			// application's login flag; waitFor fails the test after ten seconds.
			waitFor(() -> ((MainActivity) front).tag.equals("personcenter") || ((BelnotiaApplication) front.getApplication()).isIslogin());
			// The pause lets answers from other threads post to the main looper, and the idle
			// after it runs them before the screenshot.
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
			shoot(front);
			// Each call removes one recorded intent, so the loop empties the queue and reports
			// every screen the login asked for.
			for (Intent opened; (opened = shadowOf(front).getNextStartedActivity()) != null;) {
				System.out.println("The login also opened " + opened.getComponent().getClassName());
			}
		}
		run(name, "later run");
		BelnotiaApplication app = (BelnotiaApplication) RuntimeEnvironment.getApplication();
		// Reads the phone from the first entry of getData_user, only when the application reports
		// a login.
		System.out.println(app.isIslogin() ? "Logged in as " + app.getData_user().get(0).get("phone") : "Not logged in");
	}

	private Activity run(String name, String label) throws Exception {
		// Prints the equivalent command, then builds the same explicit intent that command would
		// send.
		System.out.println("== " + label + ": am start -n " + RuntimeEnvironment.getApplication().getPackageName() + "/" + name);
		Intent intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication().getPackageName(), name));
		// setup() takes the Activity through create, start and resume; asSubclass fails at once if
		// the name is not an Activity.
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
		while (true) {
			shoot(activity);
			// Lets the app's timers and requests run for up to six seconds, or until it moves on.
			long end = System.currentTimeMillis() + 6000;
			// The wait ends on whichever comes first: the Activity finishing, six seconds passing,
			// or, on the guide screen, the swipe on the last page finishing it; swipeOnLastPage is
			// called once per 50 ms pass and turns a page on each call.
			while (!activity.isFinishing() && System.currentTimeMillis() < end
					&& !(activity.findViewById(R.id.welcome) instanceof ViewPager && swipeOnLastPage(activity))) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			// A finishing Activity is not shot a second time.
			if (!activity.isFinishing()) {
				shoot(activity);
			}
			// Only the first started intent is followed each time round; null means the current
			// Activity stays in front and is returned.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				break;
			}
			// The next Activity is built from the started intent itself, so its extras reach it.
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		}
		System.out.println("In front: " + activity.getClass().getName());
		return activity;
	}

	/** A user pages to the guide's last page (either version's Helpwelcome) and swipes left there. */
	private static boolean swipeOnLastPage(Activity guide) {
		ViewPager pager = (ViewPager) guide.findViewById(R.id.welcome);
		// Pages 0 and 1 only advance, one page per call, with a shot of each; with three pages the
		// swipe comes on the third call, at index 2.
		if (pager.getCurrentItem() < 2) {
			pager.setCurrentItem(pager.getCurrentItem() + 1, false);
			shoot(guide);
			return false;
		}
		// A drag from x 400 to x 200 at y 300 within 100 ms is a leftward swipe; the guide's own
		// handling decides whether it finishes.
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 300, 0));
		return guide.isFinishing();
	}

	/** Writes the Activity's window as target/screens/NN-Name.png. */
	static void shoot(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// Measuring and laying out at exactly 480 by 800 gives every shot the same size; the
		// class's native graphics mode is what makes draw produce real pixels.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		// An existing directory is fine since mkdirs's result is ignored; a failed write becomes
		// an AssertionError that fails the test.
		dir.mkdirs();
		File file = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		System.out.println("Screen: " + file);
	}
}
