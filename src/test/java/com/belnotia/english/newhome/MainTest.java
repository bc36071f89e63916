/*
 * Checks Main's wheel of icons. Before the wheel turns, the front icon starts nothing. Clicking
 * v2_1 turns the wheel, and once the frames have run, that icon is in front and opens
 * MainActivity. The choreographer is paused so the endless highlight animation advances only as
 * the looper clock is moved.
 */
package com.belnotia.english.newhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.android.belnotia.R;
import com.belnotia.english.EnglishTest;
import com.belnotia.english.application.MyApplication;
import com.belnotia.english.home.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

public class MainTest extends EnglishTest {

	/**
	 * Returns the drawable resource an ImageView was created from, so icons can be compared by
	 * resource id.
	 */
	private static int icon(Main main, int id) {
		return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theFrontIconOpensTheTabsOnceTheWheelHasTurnedToIt() {
		// The highlight blinks for ever: frames run as the clock moves, not all at once.
		ShadowChoreographer.setPaused(true);
		// Main is built without openMain, so the application instance it reads is set here.
		MyApplication.mApplication = (MyApplication) RuntimeEnvironment.getApplication();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals("隔壁老师", text(main, R.id.titles));
		assertEquals(R.drawable.hema_2x, icon(main, R.id.title_bar_left_menu));

		main.findViewById(R.id.v1_1).performClick();
		// Before the turn, clicking the front slot starts no activity.
		assertNull(shadowOf(main).getNextStartedActivity());

		main.findViewById(R.id.v2_1).performClick();
		// The turn takes about 1.2 s of frames.
		for (int frame = 0; frame < 120; frame++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		assertEquals(R.drawable.icon2, icon(main, R.id.img1_1));
		assertEquals(R.drawable.icon2, icon(main, R.id.img1));
		main.findViewById(R.id.v1_1).performClick();
		next(main, MainActivity.class);
	}
}
