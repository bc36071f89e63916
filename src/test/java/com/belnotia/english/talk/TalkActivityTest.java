/*
 * These tests cover the talk screen (TalkActivity), which a student opens from a post's 对话 button
 * to talk with the post's teacher about her reply. Her messages go into the talk keyed by her
 * reply's id, and the teacher's answers arrive through the screen's polling. A blank message is
 * refused and left in the field. Destroying the screen cancels its timer, which then takes no new
 * task.
 */
package com.belnotia.english.talk;

import static com.android.belnotia.Asking.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.android.belnotia.R;
import com.belnotia.english.PostTest;
import com.belnotia.english.home.MainActivity;
import com.belnotia.english.postdetail.QuestionDetailActivity;

import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@Config(qualifiers = "w360dp-h640dp")
public class TalkActivityTest extends PostTest {

	/** The student opens the post's talk with its teacher from the post (对话). */
	private static TalkActivity talk(String phone) {
		MainActivity main = signedIn(phone);
		ListView posts = (ListView) main.findViewById(R.id.find_latest_listV);
		// More than two items means the seeded post is listed, so row 1 can be opened.
		waitDrawn(() -> posts.getAdapter() != null && posts.getAdapter().getCount() > 2);
		row(posts, 1).performClick();
		QuestionDetailActivity detail = next(main, QuestionDetailActivity.class);
		detail.findViewById(R.id.re).performClick();
		return next(detail, TalkActivity.class);
	}

	/**
	 * Switches to text input, types the message and sends it, as a user would.
	 */
	private static void say(TalkActivity talk, String text) {
		talk.findViewById(R.id.reply_changeInputImgV).performClick();
		type(talk, R.id.replyEt, text);
		talk.findViewById(R.id.reply_releaseV).performClick();
	}

	@Test
	public void aMessageJoinsTheStudentsTalkAndTheTeachersAnswerComesIn() throws Exception {
		String teacher = person("13990000301", 2, "Mr Black");
		String student = person("13990000302", 1, "Kate");
		String id = post(teacher, 4, "Repeat: world, word.");
		String first = reply(student, id, null, "World. Word.", mp3(2));
		// Ages the reply, so messages sent later come after it.
		server.store.age(10);

		TalkActivity talk = talk("13990000302");
		// "Mr Black" is eight characters, and the title shows its first five followed by "..".
		assertEquals("Mr Bl..跟Kate的对话", text(talk, R.id.titles));
		ListView messages = (ListView) talk.findViewById(R.id.content);
		// The talk starts with her reply alone.
		waitDrawn(() -> shown(messages).size() == 1);

		// Her message goes into the talk of her reading (RePid), and shows.
		say(talk, "Is my r right?");
		waitDrawn(() -> shown(messages).size() == 2);
		assertEquals("回复成功。", prompt());
		// Her message is stored in the talk whose PlId is her reply's id.
		String onServer = get(API + "t=ShowReText&PlId=" + first + "&Page=0&Line=10");
		assertTrue(onServer, onServer.contains("Is my r right?"));

		// Aged so the teacher's answer comes after her message.
		server.store.age(2);
		reply(teacher, id, first, "Yes, nearly.");
		waitDrawn(() -> shown(messages).size() == 3);
		assertEquals("[World. Word., Is my r right?, Yes, nearly.]",
				shown(messages).toString().replaceAll("[LR]:", ""));
	}

	@Test
	public void aMessageTheServerRefusesIsReportedAndKept() throws Exception {
		String teacher = person("13990000311", 2, "Mr Grey");
		String student = person("13990000312", 1, "Jill");
		String id = post(teacher, 4, "Repeat: three, tree.");
		reply(student, id, null, "Three. Tree.");

		TalkActivity talk = talk("13990000312");
		// The server takes no message of blanks alone.
		say(talk, "   ");
		waitFor(() -> "回复失败，请稍候重试。".equals(prompt()));
		assertEquals("   ", text(talk, R.id.replyEt));
	}

	@Test
	public void leavingTheTalkStopsItsPolling() throws Exception {
		String teacher = person("13990000321", 2, "Mrs Pink");
		String student = person("13990000322", 1, "Lee");
		String id = post(teacher, 4, "Repeat: ship, sheep.");
		reply(student, id, null, "Ship. Sheep.");

		MainActivity main = signedIn("13990000322");
		ListView posts = (ListView) main.findViewById(R.id.find_latest_listV);
		waitDrawn(() -> posts.getAdapter() != null && posts.getAdapter().getCount() > 2);
		row(posts, 1).performClick();
		QuestionDetailActivity detail = next(main, QuestionDetailActivity.class);
		detail.findViewById(R.id.re).performClick();
		// Built through a controller so the test can run the screen's whole lifecycle down to
		// destroy.
		ActivityController<TalkActivity> screen = Robolectric.buildActivity(TalkActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
		screen.pause().stop().destroy();
		// Its timer is cancelled: it runs nothing more, and takes no new task.
		assertThrows(IllegalStateException.class, () -> screen.get().timer.schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 0));
	}
}
