/*
 * Tests grading, in which a signed-in user listens to a student's recording and gives it a score.
 * Users, posts and replies with recordings are made through the request helpers, and the grading
 * tab is then opened. The tests check that a grade is averaged with earlier ones into a shown
 * score. They also check that graded rows are refused, that the keypad rejects empty or
 * out-of-range input, and that reporting or skipping moves on. The screen size is fixed for every
 * test here.
 */
package com.belnotia.english.pingfen;

import static com.android.belnotia.Asking.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.belnotia.R;
import com.belnotia.engilsh.audit.AuditActivity;
import com.belnotia.english.PostTest;
import com.belnotia.english.home.MainActivity;
import com.belnotia.english.utils.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@Config(qualifiers = "w360dp-h640dp")
public class GradingTest extends PostTest {

	/** The grading tab (先听后评) of the signed-in user, once its list has come. */
	private static ListView gradingList(MainActivity main) {
		// The tab's title changes before its list arrives, so the test waits first for the title
		// and then for rows.
		main.findViewById(R.id.main_find).performClick();
		waitDrawn(() -> "先听后评".equals(text(main, R.id.titles)));
		ListView list = (ListView) main.findViewById(R.id.find_latest_listV);
		// More than two entries are awaited so the data rows are present before any row is read.
		waitDrawn(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		return list;
	}

	/**
	 * Reads a text view inside the detail1 card that shows the current recording.
	 */
	private static String card(AuditActivity audit, int id) {
		return ((TextView) audit.findViewById(R.id.detail1).findViewById(id)).getText().toString();
	}

	private static void keys(AuditActivity audit, int... ids) {
		for (int id : ids)
			audit.findViewById(id).performClick();
	}

	@Test
	public void aRecordingIsPlayedGradedAndItsScoreShown() throws Exception {
		String teacher = person("13990000401", 2, "Mr Gray");
		String student = person("13990000402", 1, "Lily");
		String other = person("13990000403", 1, "Sam");
		person("13990000404", 1, "Tom");
		String id = post(teacher, 4, "Read: three trees.");
		String plid = reply(student, id, null, "Three trees.", mp3(2));
		// Another user grades first, so the row and card already show a score of 90 before this
		// user grades.
		assertTrue(new JSONObject(get(API + "t=Score&PlId=" + plid + "&Score=90&Token=" + other)).getBoolean("Sccuess"));

		// This user has graded nothing, so the recording is open to her.
		MainActivity main = signedIn("13990000404");
		ListView list = gradingList(main);
		View row = row(list, 1);
		assertEquals("Lily", ((TextView) row.findViewById(R.id.userNameTv)).getText().toString());
		assertEquals("90分", ((TextView) row.findViewById(R.id.replyFloorTv)).getText().toString());
		row.performClick();
		AuditActivity audit = next(main, AuditActivity.class);
		assertEquals("Three trees.", card(audit, R.id.reply_contentTv));
		assertEquals("90分", card(audit, R.id.replyFloorTv));

		// Listen, then 8 0 and 打分: the grade goes to the stand-in, the score is the mean of both.
		audit.findViewById(R.id.detail1).findViewById(R.id.findask_audio_dialog_audioV).performClick();
		assertTrue(Util.audioPath.endsWith(".mp3"));
		// Keys 8 then 0 build the score 80.
		keys(audit, R.id.eight, R.id.zero);
		assertEquals("80", text(audit, R.id.scoreTv));
		audit.findViewById(R.id.grade).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.img1) != null);
		Dialog shown = ShadowDialog.getLatestDialog();
		assertEquals(R.drawable.l8, shadowOf(((ImageView) shown.findViewById(R.id.img1)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.l0, shadowOf(((ImageView) shown.findViewById(R.id.img2)).getDrawable()).getCreatedFromResId());
		// The shown score is the mean of both grades: (90 + 80) / 2 = 85, and the server reports
		// the same.
		waitDrawn(() -> "85分".equals(text(audit, R.id.scoreTv0)));
		assertEquals(85, new JSONObject(get(API + "t=GetScore&PlId=" + plid)).getInt("Score"));
	}

	@Test
	public void gradedRowsTheKeypadReportsAndSkipsKeepTheirRules() throws Exception {
		String teacher = person("13990000411", 2, "Ms Pink");
		String student = person("13990000412", 1, "Max");
		String zoe = person("13990000413", 1, "Zoe");
		String id = post(teacher, 4, "Read: ship, sheep, shop.");
		String graded = reply(student, id, null, "Ship.", mp3(1));
		reply(student, id, null, "Shop.", mp3(1));
		reply(student, id, null, "Shape.", mp3(1));
		reply(student, id, null, "Sheep.", mp3(1));
		get(API + "t=Score&PlId=" + graded + "&Score=70&Token=" + zoe);

		MainActivity main = signedIn("13990000413");
		ListView list = gradingList(main);
		// Four replies were posted with the graded one first, so it sits at row 4; opening it only
		// shows the already-graded dialog.
		row(list, 4).performClick();
		assertEquals("这条你已经评论过", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv)).getText().toString());
		// 开始评分: the stand-in gives the next recording she has not graded.
		main.findViewById(R.id.title_bar_right_tv).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		AuditActivity audit = next(main, AuditActivity.class);
		waitDrawn(() -> !card(audit, R.id.reply_contentTv).isEmpty());
		String shown = card(audit, R.id.reply_contentTv);
		// The recording given next is one she has not graded.
		assertNotEquals("Ship.", shown);

		// Nothing keyed in is no grade; three digits only make 100; clear starts again.
		audit.findViewById(R.id.grade).performClick();
		assertEquals("请输入1-100内的有效数字", prompt());
		// Keys 1, 0, 0, 5 show 100: the fourth digit is not taken.
		keys(audit, R.id.one, R.id.zero, R.id.zero, R.id.five);
		assertEquals("100", text(audit, R.id.scoreTv));
		// After clear, keys 0, 9, 9, 9 show 99, since only 100 may have three digits.
		keys(audit, R.id.clear, R.id.zero, R.id.nine, R.id.nine, R.id.nine);
		assertEquals("99", text(audit, R.id.scoreTv));

		// A report needs a reason; once sent, the next recording comes, and skipping moves on.
		audit.findViewById(R.id.report).performClick();
		Dialog report = ShadowDialog.getLatestDialog();
		// Sending with no box ticked is refused with a prompt.
		report.findViewById(R.id.report_send).performClick();
		assertEquals("请选择要举报的内容", prompt());
		((CheckBox) report.findViewById(R.id.checkBox4)).setChecked(true);
		report.findViewById(R.id.report_send).performClick();
		waitFor(() -> "已举报。".equals(prompt()));
		// Once the report is sent, the reported recording is replaced by another.
		waitDrawn(() -> !shown.equals(card(audit, R.id.reply_contentTv)));
		String before = card(audit, R.id.reply_contentTv);
		audit.findViewById(R.id.skip).performClick();
		waitDrawn(() -> !before.equals(card(audit, R.id.reply_contentTv)));

		// Going round all of them, she is never given the one she graded or the one she reported.
		int all = new JSONObject(get(API + "t=ScoreList&Page=0&Line=100&Token=" + zoe)).getJSONArray("pls").length();
		for (int i = 0; i < all; i++) {
			JSONArray next = new JSONObject(get(API + "t=NextScore&Token=" + zoe)).getJSONArray("pls");
			String given = next.getJSONObject(0).getString("saytext");
			assertNotEquals("Ship.", given);
			assertNotEquals(shown, given);
		}
	}
}
