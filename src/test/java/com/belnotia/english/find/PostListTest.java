/*
 * Checks MainActivity's post lists against posts made through the API. It covers a post's row, its
 * useful, praise and play counts, its picture pager and its detail screen with replies, then
 * paging each kind ten posts at a time, the sign-in demand when signed out, and a recording bubble
 * emptied while it plays. The screen-size qualifier fixes the layout so rows get measured. Each
 * test posts first and opens the app afterwards, so the lists load those posts.
 */
package com.belnotia.english.find;

import static com.android.belnotia.Asking.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.belnotia.R;
import com.android.belnotia.activity.ImagePagerActivity;
import com.belnotia.english.PostTest;
import com.belnotia.english.application.MyApplication;
import com.belnotia.english.login_register.Login;
import com.belnotia.english.home.MainActivity;
import com.belnotia.english.postdetail.QuestionDetailActivity;
import com.belnotia.english.utils.Util;
import com.belnotia.english.view.AudioViewLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "w360dp-h640dp")
public class PostListTest extends PostTest {

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void aPostIsListedMarkedPlayedAndOpenedWithItsReplies() throws Exception {
		// Two accounts are made with group ids 2 and 1. The first posts with a picture and a 2 s
		// recording, and the second replies with a 3 s recording.
		String teacher = person("13990000101", 2, "Mr Smith");
		String student = person("13990000102", 1, "Lucy");
		String id = post(teacher, 1, "How do you greet a friend?", picture("greet.png", 0xff3366cc), mp3(2));
		reply(student, id, null, "Hello, how are you?", mp3(3));

		MainActivity main = signedIn("13990000102");
		ListView list = (ListView) main.findViewById(R.id.find_latest_listV);
		// More than two rows means the adapter holds the header, at least one post and the footer.
		waitDrawn(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		// Position 1 is the first post, just after the header row.
		View row = row(list, 1);
		assertEquals("Mr Smith", text(row, R.id.post_list_item_userNameTv));
		assertEquals("How do you greet a friend?", text(row, R.id.post_list_item_content));
		// This label reads 1 after the useful tap below, so it follows the useful count rather
		// than the reply made above.
		assertEquals("0", text(row, R.id.post_list_item_replyCountTv));

		// Useful, praise and a play of its recording count on the stand-in and on the row.
		row.findViewById(R.id.useful).performClick();
		// The row is fetched again after each tap, because the list may redraw it with a new view.
		row = row(list, 1);
		assertEquals("1", text(row, R.id.post_list_item_replyCountTv));
		row.findViewById(R.id.zanLayout).performClick();
		row = row(list, 1);
		assertEquals("1", text(row, R.id.post_list_item_praiseCountTv));
		row.findViewById(R.id.findask_audio_dialog_audioV).performClick();
		assertTrue(Util.audioPath.endsWith(".mp3"));
		// Waits until the server has counted the play. The kind-1 list, asked with this token,
		// then also reports the useful and praise marks.
		waitFor(() -> get(API + "t=ShowList&Type=1&Page=0&Line=10&Token=" + student).contains("\"listen\":1"));
		String listed = get(API + "t=ShowList&Type=1&Page=0&Line=10&Token=" + student);
		assertTrue(listed, listed.contains("\"IsUseful\":1") && listed.contains("\"IsDiggTop\":1"));

		// Its picture opens the image pager.
		row = row(list, 1);
		GridView pictures = (GridView) row.findViewById(R.id.post_imgsV);
		// Tapping the first picture starts ImagePagerActivity with the image URLs.
		pictures.performItemClick(pictures.getChildAt(0), 0, 0);
		Intent pager = shadowOf(main).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertTrue(pager.getStringArrayExtra("image_urls")[0].endsWith(".png"));

		// The row opens the post with its replies.
		row.performClick();
		QuestionDetailActivity detail = next(main, QuestionDetailActivity.class);
		ListView replies = (ListView) detail.findViewById(R.id.replysLv);
		waitDrawn(() -> replies.getAdapter().getCount() > 3);
		// The reply section header shows the reply count, 1.
		assertEquals("跟读 (1)", text(detail.findViewById(R.id.replys), R.id.comment));
		assertEquals(1, ((GridView) detail.findViewById(R.id.quetion_gridview)).getAdapter().getCount());
		// Reply rows begin at position 2, after the detail list's header rows.
		View first = row(replies, 2);
		assertEquals("Lucy", text(first, R.id.userNameTv));
		assertEquals("Hello, how are you?", text(first, R.id.reply_contentTv));
		// A reply that has no grade shows the no-grade text.
		assertEquals("暂无评分", text(first, R.id.replyFloorTv));
	}

	@Test
	public void eachKindListsItsOwnPostsTenAPageAndMarksNeedASignIn() throws Exception {
		String teacher = person("13990000111", 2, "Ms Brown");
		// Eleven posts of kind 2 make one full page of ten and a second page of one.
		for (int i = 1; i <= 11; i++)
			post(teacher, 2, "Travel phrase " + i);
		post(teacher, 3, "At the office");

		MainActivity main = openMain();
		ListView list = (ListView) main.findViewById(R.id.find_latest_listV);
		main.findViewById(R.id.vv2).performClick();
		// header, ten posts, footer; the last row loads the next page and adds it.
		waitDrawn(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
		// The list is newest first, so the eleventh post is at the top.
		assertEquals("Travel phrase 11", text(row(list, 1), R.id.post_list_item_content));
		// Showing row 10, the last post of the first page, makes the list load the next page and
		// add its one post.
		row(list, 10);
		waitDrawn(() -> list.getAdapter().getCount() == 13);
		assertEquals("Travel phrase 1", text(row(list, 11), R.id.post_list_item_content));
		// The second page came back short, so the kind-2 has-more flag is now false.
		assertTrue(!MyApplication.hasMorePost_2);

		main.findViewById(R.id.vv3).performClick();
		// Kind 3 has one post, so its list is header, post and footer.
		waitDrawn(() -> list.getAdapter().getCount() == 3);
		assertEquals("At the office", text(row(list, 1), R.id.post_list_item_content));

		// Signed out, useful asks for a sign-in and counts nothing.
		row(list, 1).findViewById(R.id.useful).performClick();
		assertEquals("请先登陆", prompt());
		// The sign-in screen is started for a result, so it shows up among activities started for
		// result.
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// The server still counts no useful mark for that post.
		assertTrue(get(API + "t=ShowList&Type=3&Page=0&Line=10").contains("\"useful\":0"));
	}

	@Test
	public void aBubbleEmptiedWhileItsClipPlaysLetsTheNextClipStart() throws Exception {
		MainActivity main = openMain();
		// Builds a bubble directly around a 2 s clip, without going through a list row.
		AudioViewLayout.AudioInfo clip = new AudioViewLayout.AudioInfo();
		clip.audioUrl = mp3(2).getAbsolutePath();
		clip.duration = 2;
		AudioViewLayout bubble = new AudioViewLayout(main, clip);
		Util.playAudioPath(clip, bubble);
		// Its row is reused for a post without a recording; then another clip is tapped.
		bubble.refresh();
		Util.stopPlaying();
		// Stopping after the refresh still clears the current path, so the next clip can start.
		assertNull(Util.audioPath);
	}
}
