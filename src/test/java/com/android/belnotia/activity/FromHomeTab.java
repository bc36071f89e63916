/*
 * Shared steps for activity tests that begin at the tab bar. start writes the install marker and,
 * when given a phone, a registered account's cached credentials, then runs SplashActivity until it
 * finishes and builds the MainActivity it started. next, nextForResult and follow turn the intents
 * a screen queued into built screens. search, teacher and book chain taps from a home tile through
 * the teacher list and teacher page to the booking screen, and the list helpers drive and read the
 * teacher list. start resets the static BelnotiaApplication fields that its wait depends on, so a
 * test must enter through start for that wait to mean anything.
 */
package com.android.belnotia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.SplashActivity;
import com.android.belnotia.StandInTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The steps that begin at the home tab: the app's start (subjects, and the cached account's login),
 * the tab bar, and what the user taps from there.
 */
abstract class FromHomeTab extends StandInTest {

	/**
	 * Starts the app as a later run does (the guide was seen: its install marker is there) and
	 * returns the tab bar that the splash opens. With a phone, that user is registered on the
	 * stand-in and was logged in on an earlier run (the credentials file that the me tab's login
	 * leaves), so the splash logs in again.
	 */
	static MainActivity start(String phone) throws Exception {
		// Group 1 is the pupil group, as the overload's comment gives it.
		return start(phone, 1);
	}

	/** As start(phone), for an account of that group (1 pupil, 2 teacher: the listed teacher with that phone). */
	static MainActivity start(String phone, int groupid) throws Exception {
		// Written on every start, before the splash is built; write creates the user directory
		// first, because a fresh test's files dir need not have it.
		write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "user"), "install.belnotia", "belnotia");
		if (phone != null) {
			// The account goes into server.store with a fixed password, and the same phone and
			// password, joined by a slash, go into the cached credentials file, so the pair the
			// splash reads matches what the store holds.
			server.store.addUser(phone, "secret6", groupid);
			write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "user"), "u.belnotia", phone + "/secret6");
		}
		// Both fields are static and can still hold values from an earlier test, which would let
		// the wait below pass before this splash had loaded subjects or logged in.
		BelnotiaApplication.sonClassList = null;
		((BelnotiaApplication) RuntimeEnvironment.getApplication()).setIslogin(false);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// With no phone the login flag is not awaited, so a logged-out start only needs the splash
		// finished and the subject list loaded.
		waitFor(() -> splash.isFinishing() && BelnotiaApplication.sonClassList != null
				&& (phone == null || BelnotiaApplication.mApplication.isIslogin()));
		return follow(splash, MainActivity.class);
	}

	/** A file as the app writes its markers: the Base64 of the text, serialized. */
	private static void write(File dir, String name, String text) throws Exception {
		dir.mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, name)))) {
			// Base64.encode returns bytes, and that byte array is written as one serialized
			// object, so the file holds a serialized array of Base64 text rather than the plain
			// text.
			out.writeObject(Base64.encode(text.getBytes(), Base64.DEFAULT));
		}
	}

	/**
	 * The screen that `from` started next. The splash's one-second timer can queue a tick more
	 * while a test holds the main thread and open the tab bar twice: those are skipped.
	 */
	static Intent next(Activity from) {
		// Each getNextStartedActivity call removes the intent it returns, so the loop drops every
		// MainActivity intent at the head of the queue. From the splash nothing is skipped,
		// because MainActivity is the screen expected there. For example, a queue of MainActivity,
		// MainActivity, SearchTheTeacherActivity taken from the tab bar yields the search intent.
		// An intent with no component is returned as it stands.
		Intent next;
		do {
			next = shadowOf(from).getNextStartedActivity();
		} while (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(MainActivity.class.getName())
				&& !(from instanceof SplashActivity));
		return next;
	}

	/** The screen that `from` started next for a result (skipping the splash's, as next does). */
	static ShadowActivity.IntentForResult nextForResult(Activity from) {
		ShadowActivity.IntentForResult next;
		do {
			next = shadowOf(from).getNextStartedActivityForResult();
		} while (next != null && next.intent.getComponent().getClassName().equals(MainActivity.class.getName()));
		return next;
	}

	/** The screen that `from` started next, created as Android creates it. */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		// The queued intent is passed to buildActivity, so the extras the tapped screen put in
		// reach the new screen, and setup takes it through create, start and resume.
		Intent next = next(from);
		assertNotNull("nothing started", next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Taps a home tile and waits for the teacher list that it opens. */
	static SearchTheTeacherActivity search(MainActivity main, int tile) {
		main.findViewById(tile).performClick();
		// The wait holds until the screen's adapter field is set, so callers can read rows at
		// once.
		SearchTheTeacherActivity s = follow(main, SearchTheTeacherActivity.class);
		waitFor(() -> s.adapter != null);
		return s;
	}

	/** Taps the search row showing that teacher and waits for the teacher page to fill. */
	static TeacherActivity teacher(SearchTheTeacherActivity s, String name) {
		ListView list = (ListView) s.findViewById(R.id.ptr_list);
		// i counts data rows only; performItemClick needs the ListView position, which puts header
		// views first, so the header count is added, while the id argument stays i. With one
		// header, data row 2 is position 3.
		int i = rows(s).indexOf(name);
		// A fresh row view is built only because performItemClick takes a view argument.
		View row = s.adapter.getView(i, null, list);
		list.performItemClick(row, i + list.getHeaderViewsCount(), i);
		TeacherActivity t = follow(s, TeacherActivity.class);
		// The name view matching is taken as the sign that the teacher page has loaded.
		waitFor(() -> text(t, R.id.teacher_profile_nameTv).equals(name));
		return t;
	}

	/** From the tab bar (logged in) to 王明's booking screen (初中数学 150/120/130, 高中数学 180/150/160). */
	static BookTeacherActivity book(MainActivity main) {
		TeacherActivity t = teacher(search(main, R.id.imgV1), "王明");
		// On the teacher page the view with id loginBtn opens the booking screen, as the follow
		// below asserts.
		t.findViewById(R.id.loginBtn).performClick();
		BookTeacherActivity b = follow(t, BookTeacherActivity.class);
		// A non-empty subject line means the booking screen's subjects have been filled.
		waitFor(() -> text(b, R.id.book_subjectTv).length() > 0);
		return b;
	}

	/** The names that the search list's rows show, top to bottom. */
	static List<String> rows(SearchTheTeacherActivity s) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < s.adapter.getCount(); i++)
			names.add(text(s.adapter.getView(i, null, null), R.id.name));
		return names;
	}

	/** Taps the list's footer (查看更多) and waits until the rows change. */
	static void loadMore(SearchTheTeacherActivity s) {
		ListView list = (ListView) s.findViewById(R.id.ptr_list);
		// The ListView's own adapter is the header/footer wrapper around s.adapter, so its last
		// position is the footer.
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		int before = s.adapter.getCount();
		a.getView(a.getCount() - 1, null, list).performClick();
		// A load that leaves the row count as it was never satisfies this wait.
		waitFor(() -> s.adapter.getCount() != before);
	}

	/** Pulls the list down from its top and lets go; waits until the rows change. */
	static void pullToRefresh(SearchTheTeacherActivity s) {
		// As with loadMore, the wait needs a change in the row count; a refresh that returns as
		// many rows as before does not end it.
		int before = s.adapter.getCount();
		pull((ListView) s.findViewById(R.id.ptr_list));
		waitFor(() -> s.adapter.getCount() != before);
	}

	/** Pulls the list down from its top and lets go. */
	static void pull(ListView list) {
		// Until the list has been laid out it has no height, and the touch points below would fall
		// outside it.
		waitFor(() -> list.getHeight() > 0);
		// The gesture runs from a down at y 20 through nine moves (y 60, 100 … 380, each y
		// milliseconds after the down) to an up at y 380 after 400 ms, a steady 360-pixel drag
		// down.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int y = 60; y <= 380; y += 40)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 380, 0));
	}

	/** The content of the window opened last over the screen (a popup). */
	static View topWindow(Activity a) {
		// The window manager shadow lists views in the order they were added, so the last is the
		// newest window. With no window open, get(-1) throws.
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(a.getSystemService(Context.WINDOW_SERVICE))).getViews();
		return views.get(views.size() - 1);
	}

	/**
	 * Throws if the id finds no view or the view is not a TextView; the View overload below
	 * behaves the same.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Lets answers arrive that leave the screen as it was (the empty ones). */
	static void settle() throws InterruptedException {
		// The bound is wall-clock time. Each call hands waitFor a condition that is already met,
		// so the loop only keeps calling it until two seconds have passed.
		long end = System.currentTimeMillis() + 2000;
		while (System.currentTimeMillis() < end)
			waitFor(() -> true);
	}
}
