/*
 * These tests cover the reply talk screen (ReplyActivity), opened from a post's replies and from
 * 我的回复, and the paging of 我的回复. Each test seeds people, a post and replies through server.store,
 * calling age between messages so each is newer than the one before. The talk screen polls on its
 * own timer. stopPolling cancels that timer after the first fetch, so later changes to the list
 * come only from its own loading. In shown rows, L marks the other party's messages and R the
 * viewer's own.
 */
package com.belnotia.english.reply;

import static com.android.belnotia.Asking.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.belnotia.R;
import com.belnotia.english.PostTest;
import com.belnotia.english.home.MainActivity;
import com.belnotia.english.login_register.Login;
import com.belnotia.english.personcenter.MyReplay;
import com.belnotia.english.postdetail.QuestionDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@Config(qualifiers = "w360dp-h640dp")
public class ReplyActivityTest extends PostTest {

	/**
	 * The talk that from started, drawn before its first answer comes in (the stand-in waits), as
	 * on a phone: the answer scrolls the list smoothly, which only moves on as the clock does.
	 */
	private static ReplyActivity openTalk(Activity from) {
		synchronized (server.store) {
			return next(from, ReplyActivity.class);
		}
	}

	/** 我的回复, opened from the personal centre of the student signed in with that phone. */
	private static MyReplay myReplies(String phone) {
		MainActivity main = openMain();
		Login login = signIn(main, phone, PASSWORD);
		waitFor(login::isFinishing);
		backTo(login, main);
		waitDrawn(() -> main.findViewById(R.id.personcenter_listview) != null);
		((ListView) main.findViewById(R.id.personcenter_listview)).performItemClick(null, 1, 1);
		return next(main, MyReplay.class);
	}

	@Test
	public void theTeacherAnswersAReplyAndSeesTheStudentsAnswerComeIn() throws Exception {
		String teacher = person("13990000201", 2, "Mr Green");
		String student = person("13990000202", 1, "Amy");
		String id = post(teacher, 4, "Say: the cat sat on the mat.");
		// A null parent makes this a reply to the post itself. Its returned id keys the talk: it
		// is the PlId queried below and the repid every answer carries.
		String first = reply(student, id, null, "The cat sat on the mat.", mp3(2));
		// Ages the seeded reply, so whatever the screen sends later comes clearly after it.
		server.store.age(10);

		MainActivity main = signedIn("13990000201");
		ListView posts = (ListView) main.findViewById(R.id.find_latest_listV);
		waitDrawn(() -> posts.getAdapter() != null && posts.getAdapter().getCount() > 2);
		row(posts, 1).performClick();
		QuestionDetailActivity detail = next(main, QuestionDetailActivity.class);
		ListView replies = (ListView) detail.findViewById(R.id.replysLv);
		waitDrawn(() -> replies.getAdapter().getCount() > 3);
		// The student's reply is row 2 of the post's replies.
		row(replies, 2).performClick();
		ReplyActivity talk = openTalk(detail);
		assertEquals("Amy", text(talk, R.id.titles));
		ListView messages = (ListView) talk.findViewById(R.id.content);
		waitDrawn(() -> shown(messages).size() == 1);
		// The teacher sees the student's reply on the left.
		assertEquals("[L:The cat sat on the mat.]", shown(messages).toString());

		// Switches the input from voice to text, so the text field can be typed in.
		talk.findViewById(R.id.reply_changeInputImgV).performClick();
		type(talk, R.id.replyEt, "Good! Mind the vowel in cat.");
		talk.findViewById(R.id.reply_releaseV).performClick();
		waitDrawn(() -> shown(messages).size() == 2);
		assertEquals("回复成功。", prompt());
		assertEquals("[L:The cat sat on the mat., R:Good! Mind the vowel in cat.]", shown(messages).toString());
		String onServer = get(API + "t=ShowReText&PlId=" + first + "&Page=0&Line=10");
		// The server must hold the answer under the talk of the first reply, shown by its repid.
		assertTrue(onServer, onServer.contains("Good! Mind the vowel in cat.") && onServer.contains("\"repid\":\"" + first + "\""));

		// The student answers from her phone: the screen's polling brings it in.
		server.store.age(2);
		reply(student, id, first, "Thank you!");
		waitDrawn(() -> shown(messages).size() == 3);
		assertEquals("L:Thank you!", shown(messages).get(2));
	}

	@Test
	public void myRepliesOpenTheirTalkAndEarlierMessagesAddOnTop() throws Exception {
		String teacher = person("13990000211", 2, "Mrs White");
		String student = person("13990000212", 1, "Ben");
		String id = post(teacher, 4, "Read: thirteen, thirty.");
		String first = reply(student, id, null, "m1");
		// Messages m2 to m12 alternate, with the even ones from the teacher, so the student wrote
		// m1, m3 and so on up to m11.
		for (int i = 2; i <= 12; i++) {
			server.store.age(1);
			reply(i % 2 == 0 ? teacher : student, id, first, "m" + i);
		}
		// The static post is cleared, so the title checked below can only come from the post the
		// opened reply is under.
		QuestionDetailActivity.post = null;

		// My replies (我的回复) from the personal centre: the newest is an answer in the talk.
		MyReplay mine = myReplies("13990000212");
		ListView replies = (ListView) mine.findViewById(R.id.myrepaly_listview);
		// Ben wrote six of the twelve messages, m1 and the odd ones up to m11, and the adapter
		// counts two items more than that. That makes 8, with his newest, m11, at position 1.
		waitDrawn(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == 8);
		assertEquals("m11", ((TextView) row(replies, 1).findViewById(R.id.reply_contentTv)).getText().toString());

		// Its talk opens with the post it is under.
		row(replies, 1).performClick();
		ReplyActivity talk = openTalk(mine);
		// Its polling stops after its first fetch, so that only the list's own loading changes the list
		// from then on.
		stopPolling(talk);
		// The title names the other party, here the teacher who wrote the post.
		assertEquals("Mrs White", text(talk, R.id.titles));
		assertEquals(View.VISIBLE, talk.findViewById(R.id.bottomLayout).getVisibility());
		ListView messages = (ListView) talk.findViewById(R.id.content);
		HeaderViewListAdapter shownAdapter = (HeaderViewListAdapter) messages.getAdapter();
		// The first ten come, shown from the newest; at the top of the list the two before them are
		// added, not put in their place.
		waitDrawn(() -> shownAdapter.getWrappedAdapter().getCount() >= 10);
		// Scrolling to the top asks for the messages before the first page of ten. The count then
		// grows from 10 to 12.
		messages.setSelection(0);
		waitDrawn(() -> shownAdapter.getWrappedAdapter().getCount() == 12);
		messages.setSelection(0);
		// After the earlier two are added at the top, the list starts with her own m1 and the
		// teacher's m2.
		assertEquals("[R:m1, L:m2]", shown(messages).subList(0, 2).toString());
	}

	/**
	 * The student's talk with a teacher from 我的回复 (m1 her reply, then m2 to m<count> in turns),
	 * its polling stopped after its first fetch as above.
	 */
	private static ReplyActivity talkFromMyReplies(String teacherPhone, String studentPhone, int count) throws Exception {
		String teacher = person(teacherPhone, 2, "Mrs Grey");
		String student = person(studentPhone, 1, "Ann");
		String id = post(teacher, 4, "Read: fifteen, fifty.");
		String first = reply(student, id, null, "m1");
		for (int i = 2; i <= count; i++) {
			server.store.age(1);
			reply(i % 2 == 0 ? teacher : student, id, first, "m" + i);
		}
		// The talk keeps one message a second, so a message sent now must come a second after the last.
		server.store.age(1);
		QuestionDetailActivity.post = null;
		MyReplay mine = myReplies(studentPhone);
		ListView replies = (ListView) mine.findViewById(R.id.myrepaly_listview);
		// More than two items means at least one reply is listed, so row 1 exists to be opened.
		waitDrawn(() -> replies.getAdapter() != null && replies.getAdapter().getCount() > 2);
		row(replies, 1).performClick();
		ReplyActivity talk = openTalk(mine);
		stopPolling(talk);
		return talk;
	}

	/** A last task on the talk's timer runs once a poll under way (or due now) has ended, and cancels it. */
	private static void stopPolling(ReplyActivity talk) throws InterruptedException {
		CountDownLatch stopped = new CountDownLatch(1);
		// A java.util.Timer runs its tasks one at a time on one thread. This task therefore starts
		// only after a poll already running has ended, and cancelling from inside it drops every
		// later run.
		talk.timer.schedule(new TimerTask() {
			@Override
			public void run() {
				talk.timer.cancel();
				stopped.countDown();
			}
		}, 0);
		// Ten seconds is the limit for a poll already under way to end, and the test fails if the
		// timer is not stopped by then.
		assertTrue(stopped.await(10, TimeUnit.SECONDS));
	}

	@Test
	public void aMessageSentAfterEarlierOnesWereAddedJoinsThemAll() throws Exception {
		ReplyActivity talk = talkFromMyReplies("13990000221", "13990000222", 12);
		ListView messages = (ListView) talk.findViewById(R.id.content);
		HeaderViewListAdapter shownAdapter = (HeaderViewListAdapter) messages.getAdapter();
		waitDrawn(() -> shownAdapter.getWrappedAdapter().getCount() >= 10);
		messages.setSelection(0);
		// Twelve messages means the two earlier ones have been added to the first ten.
		waitDrawn(() -> shownAdapter.getWrappedAdapter().getCount() == 12);

		talk.findViewById(R.id.reply_changeInputImgV).performClick();
		type(talk, R.id.replyEt, "m13");
		talk.findViewById(R.id.reply_releaseV).performClick();
		waitFor(() -> "回复成功。".equals(prompt()));
		// Thirteen means the sent message was added to all twelve rather than replacing the list
		// with a fresh page.
		waitDrawn(() -> shownAdapter.getWrappedAdapter().getCount() == 13);
		int last = messages.getCount() - 1;
		messages.setSelection(last);
		// The rows are only laid out once the scroll reaches the end, so the last shown row can
		// then be read.
		waitDrawn(() -> messages.getLastVisiblePosition() == last);
		List<String> bottom = shown(messages);
		assertEquals("R:m13", bottom.get(bottom.size() - 1));
	}

	@Test
	public void aReplyTheServerRefusesIsReportedAndKept() throws Exception {
		ReplyActivity talk = talkFromMyReplies("13990000231", "13990000232", 1);
		talk.findViewById(R.id.reply_changeInputImgV).performClick();
		// The server takes no reply of blanks alone.
		type(talk, R.id.replyEt, "   ");
		talk.findViewById(R.id.reply_releaseV).performClick();
		waitFor(() -> "回复失败，请稍候重试。".equals(prompt()));
		// After a refusal, the text stays in the field so it can be sent again.
		assertEquals("   ", text(talk, R.id.replyEt));
	}

	@Test
	public void aRecordingStoppedBeforeItsTaskStartedEnds() throws Exception {
		ReplyActivity talk = talkFromMyReplies("13990000241", "13990000242", 1);
		microphoneHears(440);
		// The recording's task waits until the test runs it: both taps come before it starts.
		List<Runnable> tasks = new ArrayList<>();
		// AsyncTask work is queued into the list instead of run, so the recording task waits until
		// the test starts it by hand.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		talk.findViewById(R.id.reply_record).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		talk.findViewById(R.id.reply_record).performClick();
		// Stopping before the task started counts as a recording that is too short.
		assertEquals("录音时间太短", prompt());
		Thread recording = new Thread(tasks.get(0));
		recording.start();
		// The task gets three seconds to end once stopped. Staying alive longer means it kept
		// recording after the stop.
		recording.join(3000);
		boolean ended = !recording.isAlive();
		// The recorder is stopped before the assertion, so a task still running ends even when the
		// test fails.
		talk.recordUtil.stop();
		assertTrue(ended);
	}

	@Test
	public void myRepliesLoadOnBelowWhereIScrolled() throws Exception {
		String teacher = person("13990000251", 2, "Mr Brown");
		String student = person("13990000252", 1, "Sue");
		String id = post(teacher, 4, "Count to twelve.");
		// Twelve separate replies, each to the post itself, so 我的回复 has more than one page of ten.
		for (int i = 1; i <= 12; i++) {
			server.store.age(1);
			reply(student, id, null, "r" + i);
		}
		MyReplay mine = myReplies("13990000252");
		ListView replies = (ListView) mine.findViewById(R.id.myrepaly_listview);
		// The first page holds ten replies, and the adapter counts two items more, giving 12.
		waitDrawn(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == 12);
		// The last of the first ten: the last two load below it, and the list stays where it was.
		row(replies, 10);
		// The remaining two replies bring the count to 14.
		waitDrawn(() -> replies.getAdapter().getCount() == 14);
		// A first shown row past 0 means loading more did not scroll the list back to the top.
		assertTrue("first shown: " + replies.getFirstVisiblePosition(), replies.getFirstVisiblePosition() > 0);
	}
}
