/*
 * Tests the my-questions screen (Merelease) opened from the personal centre. Another user's
 * question and two of the signed-in user's are posted, and the list must show only the latter,
 * newest first. A row opens its detail page, a pull-down refresh brings in a question posted
 * later, and a refresh with a token the server does not know shows a toast and keeps the old rows.
 * shown() reads questions straight from the adapter, and pullDown() drives the refresh with
 * synthesized touches.
 */
package com.android.belnotia.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.belnotia.Asking;
import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.StandInTest;
import com.android.belnotia.activity.MainActivity;
import com.android.belnotia.activity.QuestionDetailActivity;
import com.android.belnotia.model.Question;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@Config(qualifiers = "w360dp-h640dp")
public class MereleaseTest extends StandInTest {
	/**
	 * Keeps only Question items, skipping the header and footer the adapter also returns.
	 */
	private static List<String> shown(ListView list) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof Question) l.add(((Question) list.getAdapter().getItem(i)).content);
		return l;
	}

	/** At the top of the list the user pulls it down and lets go. */
	private static void pullDown(ListView list) {
		// Scrolls up by a full height on every check until the first position is 0, so the pull
		// always starts at the top.
		Asking.waitDrawn(() -> {
			list.scrollListBy(-list.getHeight());
			return list.getFirstVisiblePosition() == 0;
		});
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 50, moves to 440 in 30 px steps and lifts at 450, a 400 px
		// drag; every event uses t as its down time, and each move is stamped y ms later.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 80; y <= 450; y += 30)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
	}

	@Test
	public void myQuestionsOnlyRefreshedAndOpened() throws Exception {
		BelnotiaApplication app = Asking.freshApp();
		// Posted by a different user before anyone logs in; it must never appear in this list.
		Asking.ask(Asking.token("13940000402", 2), 5, "别人的问题");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String mine = Asking.logIn(main, "13940000401", 2);
		Asking.ask(mine, 5, "我的问题 1");
		Asking.ask(mine, 6, "我的问题 2");
		// The personal centre's 我的发布 opens the screen in my-questions mode.
		shadowOf((ListView) main.findViewById(R.id.personcenter_listview)).performItemClick(1);
		Merelease screen = Robolectric.buildActivity(Merelease.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.find_ask_listV);
		// More than two children means at least one question row is drawn besides the header and
		// footer.
		Asking.waitDrawn(() -> shown(list).size() >= 2 && list.getChildCount() > 2);
		assertEquals("我的发布", ((TextView) screen.findViewById(R.id.main_titleTv)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.find_title).getVisibility());
		assertEquals(List.of("我的问题 2", "我的问题 1"), shown(list));

		// A row opens that question.
		Asking.shownRow(list, 2).performClick();
		QuestionDetailActivity page = Robolectric
				.buildActivity(QuestionDetailActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals("我的问题 1", ((TextView) page.findViewById(R.id.findask_list_item_content)).getText().toString());

		// A pull refreshes my questions.
		Asking.ask(mine, 5, "我的问题 3");
		pullDown(list);
		Asking.waitDrawn(() -> shown(list).size() == 3);
		assertEquals(List.of("我的问题 3", "我的问题 2", "我的问题 1"), shown(list));

		// A token the server no longer knows gets no list.
		app.setTokenuser("0123456789abcdef");
		// Child 0, the header, must have shrunk back to zero height after the last refresh before
		// a second pull can start a new one.
		Asking.waitDrawn(() -> list.getChildAt(0).getHeight() == 0);
		pullDown(list);
		waitFor(() -> "暂无数据，请稍候重试。".equals(ShadowToast.getTextOfLatestToast()));
		// A failed refresh keeps the three rows already shown.
		assertEquals(3, shown(list).size());
	}
}
