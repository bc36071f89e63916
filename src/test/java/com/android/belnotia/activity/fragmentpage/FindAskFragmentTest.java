/*
 * Checks the find tab's composition list end to end with Robolectric. It signs in a user, posts
 * twelve questions (one with a picture and a voice clip) and opens the list. It then checks the
 * first page's rows, plays the clip, opens the picture pager and a question's detail page. Finally
 * the footer loads the second page until there is no more, and a student's 发布 is refused. The
 * helpers row and footer locate list children, so both expect the list to be laid out first.
 */
package com.android.belnotia.activity.fragmentpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.belnotia.Asking;
import com.android.belnotia.R;
import com.android.belnotia.StandInTest;
import com.android.belnotia.activity.ImagePagerActivity;
import com.android.belnotia.activity.MainActivity;
import com.android.belnotia.activity.QuestionDetailActivity;
import com.garrozo.belnotia.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A fixed phone-sized screen, so the list lays out real rows whose children the helpers can find.
 */
@Config(qualifiers = "w360dp-h640dp")
public class FindAskFragmentTest extends StandInTest {
	/** Rows of the find list (the XListView's header is child 0 while the list is at its top). */
	private static View row(ListView list, int i) {
		// Turns a data position into a child index: at the top, row 0 is child 1, after the
		// header; once the list has scrolled to position 5, row 7 is child 3.
		return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
	}

	/** The list's footer, where a tap loads the next page ("查看更多"). */
	private static View footer(MainActivity main) {
		// The clickable footer is two levels above the view that holds its content.
		return (View) main.findViewById(R.id.xlistview_footer_content).getParent().getParent();
	}

	@Test
	public void compositionListPagesPlaysShowsPicturesAndOpensQuestions() throws Exception {
		Asking.freshApp();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String asker = Asking.logIn(main, "13940000101", 1);
		for (int i = 1; i <= 11; i++)
			Asking.ask(asker, 6, "作文 " + i);
		Asking.ask(asker, 6, "作文 带图和语音", Asking.picture("q.png", 0xff3366cc), Asking.mp3(440, 2500));

		main.findViewById(R.id.home_bottom_find).performClick();
		waitFor(() -> main.findViewById(R.id.compositionTv) != null);
		// Switching back and forth before the first answer comes fetches the composition page twice.
		main.findViewById(R.id.compositionTv).performClick();
		main.findViewById(R.id.englishTv).performClick();
		main.findViewById(R.id.compositionTv).performClick();
		ListView list = (ListView) main.findViewById(R.id.find_ask_listV);
		// The first page: the newest ten, the newest first, with header and footer around them.
		Asking.waitDrawn(() -> list.getAdapter().getCount() >= 12 && row(list, 1) != null);
		// The second answer must not add rows: the count below is still twelve, ten questions plus
		// header and footer.
		Thread.sleep(300); // the second answer too
		Asking.waitDrawn(() -> true);
		assertEquals(12, list.getAdapter().getCount());
		View first = row(list, 0), second = row(list, 1);
		assertEquals("作文 带图和语音", ((TextView) first.findViewById(R.id.findask_list_item_content)).getText().toString());
		// The middle four digits of the asker's phone number are masked.
		assertEquals("139****0101", ((TextView) first.findViewById(R.id.findask_list_item_userNameTv)).getText().toString());
		assertEquals("0", ((TextView) first.findViewById(R.id.findask_list_item_commentCountTv)).getText().toString());
		assertEquals("作文 11", ((TextView) second.findViewById(R.id.findask_list_item_content)).getText().toString());
		// The stand-in sends "" for no pictures and no voice: such a row shows neither.
		assertEquals(View.GONE, second.findViewById(R.id.imgsV).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.findask_audioV).getVisibility());
		assertEquals(View.VISIBLE, first.findViewById(R.id.findask_audioV).getVisibility());
		// The clip lasts 2500 ms, and the duration text shows whole seconds, so 2''.
		assertEquals("2''", ((TextView) first.findViewById(R.id.findask_audio_dialog_durationTv)).getText().toString());

		// The voice clip plays from the stand-in's URL, its row animating while it plays.
		first.findViewById(R.id.findask_audio_dialog_audioV).performClick();
		// The row is looked up again on each check instead of reusing first, so a redraw that
		// rebinds it is still seen.
		Asking.waitDrawn(() -> Util.audioPath != null && ((AnimationDrawable) ((ImageView) row(list, 0)
				.findViewById(R.id.find_audio_dialog_playingV)).getDrawable()).isRunning());
		assertTrue(Util.audioPath, Util.audioPath.endsWith(".mp3"));
		// The file at the played URL is fetched and decoded, and its length must be within 200 ms
		// of 2500.
		assertEquals(2500, Asking.decode(Asking.fetch(Util.audioPath)).seconds() * 1000, 200);

		// The picture opens the pager at it.
		GridView pictures = (GridView) first.findViewById(R.id.imgsV);
		assertEquals(1, pictures.getAdapter().getCount());
		Asking.waitDrawn(() -> pictures.getChildCount() == 1);
		pictures.performItemClick(pictures.getChildAt(0), 0, 0);
		Intent pager = shadowOf(main).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		// The pager opens at the tapped picture (index 0) and gets the row's only picture URL.
		assertEquals(0, pager.getIntExtra("image_index", -1));
		String url = pager.getStringArrayExtra("image_urls")[0];
		assertEquals(1, pager.getStringArrayExtra("image_urls").length);
		assertTrue(url, url.endsWith(".png"));
		ImagePagerActivity shown = Robolectric.buildActivity(ImagePagerActivity.class, pager).setup().get();
		assertEquals("1/1", ((TextView) shown.findViewById(R.id.indicator)).getText().toString());

		// A row opens its question.
		second.performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(QuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
		QuestionDetailActivity page = Robolectric.buildActivity(QuestionDetailActivity.class, detail).setup().get();
		assertEquals("作文 11", ((TextView) page.findViewById(R.id.findask_list_item_content)).getText().toString());

		// The server says there are more: the footer loads the next page, then there is no more.
		list.setSelection(11);
		Asking.waitDrawn(() -> main.findViewById(R.id.xlistview_footer_content) != null);
		footer(main).performClick();
		waitFor(() -> list.getAdapter().getCount() == 14);
		// After the second page the adapter holds the header, twelve questions and the footer;
		// position 12 is the last question, the oldest, 作文 1.
		assertEquals("作文 1", ((com.android.belnotia.model.Question) list.getAdapter().getItem(12)).content);
		list.setSelection(13);
		Asking.waitDrawn(() -> main.findViewById(R.id.xlistview_footer_content) != null);
		footer(main).performClick();
		// A tap with nothing left shows the toast and adds no rows.
		assertEquals("没有更多了。", ShadowToast.getTextOfLatestToast());
		assertEquals(14, list.getAdapter().getCount());

		// A student may only answer: 发布 does not open the ask screen.
		main.findViewById(R.id.findask_release).performClick();
		assertEquals("学生用户暂时只能回复问题", ShadowToast.getTextOfLatestToast());
	}
}
