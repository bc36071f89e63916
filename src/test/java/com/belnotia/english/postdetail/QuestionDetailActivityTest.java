/*
 * Tests a post's detail screen, QuestionDetailActivity. A praise made through the server shows as
 * a count. Praising while signed out sends the user to Login, and after the sign-in the post shows
 * it as already praised. A recorded reading of about two seconds is sent and then appears among
 * the post's readings. A separate test holds the server busy while the post opens and checks that
 * the picture grid appears within three seconds.
 */
package com.belnotia.english.postdetail;

import static com.android.belnotia.Asking.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.belnotia.R;
import com.belnotia.english.PostTest;
import com.belnotia.english.application.MyApplication;
import com.belnotia.english.home.MainActivity;
import com.belnotia.english.login_register.Login;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@Config(qualifiers = "w360dp-h640dp")
public class QuestionDetailActivityTest extends PostTest {

	@Test
	public void signingInFromThePostShowsItsPraiseAndAReadingWithVoiceJoinsIt() throws Exception {
		String teacher = person("13990000601", 2, "Mr Blue");
		String student = person("13990000602", 1, "Nina");
		String id = post(teacher, 4, "Read: red lorry, yellow lorry.");
		// She praised it on her other phone.
		assertTrue(new JSONObject(get(API + "t=Digg&Id=" + id + "&Token=" + student)).getBoolean("Sccuess"));
		// Gives the microphone a sound for the recording made later in this test.
		microphoneHears(440);

		MainActivity main = openMain();
		ListView posts = (ListView) main.findViewById(R.id.find_latest_listV);
		waitDrawn(() -> posts.getAdapter() != null && posts.getAdapter().getCount() > 2);
		row(posts, 1).performClick();
		QuestionDetailActivity detail = next(main, QuestionDetailActivity.class);
		// The count comes from the server at once, although nobody is signed in.
		assertEquals("1", text(detail, R.id.post_list_item_praiseCountTv));

		// Signed out, praise asks for a sign-in; once signed in the post asks whether she praised it.
		detail.findViewById(R.id.zanLayout).performClick();
		assertEquals("请先登陆", prompt());
		Login login = next(detail, Login.class);
		type(login, R.id.uesrname, "13990000602");
		type(login, R.id.password, PASSWORD);
		login.findViewById(R.id.loginBtn).performClick();
		waitFor(login::isFinishing);
		// Whether she praised it is fetched after the sign-in and kept on the static post, so the
		// test waits for that flag.
		waitFor(() -> QuestionDetailActivity.post.isPraise);
		assertEquals(R.drawable.zan_pressed,
				shadowOf(((ImageView) detail.findViewById(R.id.zan)).getDrawable()).getCreatedFromResId());

		// A reading of about two seconds, sent: it joins the post's readings.
		TextView mic = (TextView) detail.findViewById(R.id.reply_micPromptTv);
		detail.findViewById(R.id.reply_record).performClick();
		// The first press starts recording; the test waits until the prompt shows two seconds of
		// the 120 allowed before the second press stops it.
		waitFor(() -> "2''/120''".equals(mic.getText().toString()));
		detail.findViewById(R.id.reply_record).performClick();
		// The recording dialog has to close before the reply can be sent.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		detail.findViewById(R.id.reply_releaseV).performClick();
		waitFor(() -> "回复成功。".equals(prompt()));
		assertTrue(MyApplication.refreshRank);
		ListView replies = (ListView) detail.findViewById(R.id.replysLv);
		// More than three entries means the new reading has joined the list.
		waitDrawn(() -> replies.getAdapter().getCount() > 3);
		assertEquals("跟读 (1)", text(detail, R.id.comment));
		assertEquals("Nina", ((TextView) row(replies, 2).findViewById(R.id.userNameTv)).getText().toString());
		// The server stores the reply's audio as digits, a pipe, and then the file's address.
		assertTrue(get(API + "t=ShowInfo&Id=" + id + "&Page=0&Line=10").matches("(?s).*\"audio\":\"\\d+\\|http.*"));
	}

	@Test
	public void aPostOpensAtOnceWhileItsPictureIsStillComing() throws Exception {
		String teacher = person("13990000611", 2, "Mr Red");
		post(teacher, 1, "What colour is it?", picture("red.png", 0xffcc0000));
		MainActivity main = openMain();
		ListView posts = (ListView) main.findViewById(R.id.find_latest_listV);
		waitDrawn(() -> posts.getAdapter() != null && posts.getAdapter().getCount() > 2);
		row(posts, 1).performClick();
		long took;
		// The server is busy and answers nothing while the post opens (no copy of the picture kept yet).
		synchronized (server.store) {
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiskCache();
			long start = System.currentTimeMillis();
			QuestionDetailActivity detail = next(main, QuestionDetailActivity.class);
			GridView pictures = (GridView) detail.findViewById(R.id.post_imgsV);
			waitDrawn(() -> pictures.getChildCount() == 1);
			took = System.currentTimeMillis() - start;
		}
		// The grid gets its cell within three seconds even though the picture itself has not
		// arrived.
		assertTrue("took " + took + " ms", took < 3000);
	}
}
