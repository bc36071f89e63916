/*
 * Posts a question through ReleaseActivity with one album picture and two recorded clips, then
 * checks the question as the find tab fetches it back. The picture bytes must equal the album
 * file, and each clip must decode to mono 8000 Hz audio of its listed length, dominated by the
 * tone the microphone was given. The second test calls Internet.releaseQuestion directly and turns
 * each report into a "what obj" string through a main-looper Handler, first with the network cut
 * and then with it restored.
 */
package com.android.belnotia.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.belnotia.Asking;
import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.StandInTest;
import com.android.belnotia.internet.Internet;
import com.android.belnotia.model.Question;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@Config(qualifiers = "w360dp-h640dp")
public class ReleaseActivityTest extends StandInTest {
	@Test
	public void askWithAlbumPictureAndRecordedVoice() throws Exception {
		BelnotiaApplication app = Asking.freshApp();
		// The album will list this one picture, which is why its grid is expected to hold a single
		// cell.
		File photo = Asking.galleryPhoto("album1.png", 0xffcc3333);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Asking.logIn(main, "13940000201", 2);
		main.findViewById(R.id.home_bottom_find).performClick();
		waitFor(() -> main.findViewById(R.id.findask_release) != null);
		main.findViewById(R.id.findask_release).performClick();
		// The find tab opens the ask screen for a result; the intent is kept so that the result
		// can be handed back to main after sending.
		ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ReleaseActivity.class.getName(), opened.intent.getComponent().getClassName());
		ActivityController<ReleaseActivity> controller = Robolectric.buildActivity(ReleaseActivity.class, opened.intent).setup();
		ReleaseActivity ask = controller.get();
		((EditText) ask.findViewById(R.id.release_contentEt)).setText("Read after me: apple");

		// A picture from the album: the grid's "+" cell, 从相册中选择, tick it, 完成.
		GridView photos = (GridView) ask.findViewById(R.id.release_photosV);
		// An empty picture grid shows one cell, so position 0 is the cell that opens the
		// picture-source popup.
		Asking.waitDrawn(() -> photos.getChildCount() == 1);
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		AlbumActivity albumScreen = Robolectric.buildActivity(AlbumActivity.class, shadowOf(ask).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) albumScreen.findViewById(R.id.myGrid);
		Asking.waitDrawn(() -> grid.getChildCount() == 1);
		grid.getChildAt(0).findViewById(R.id.toggle_button).performClick();
		// Ticking one picture updates the done button's count to 1/3 before it is pressed.
		assertEquals("完成(1/3)", ((TextView) albumScreen.findViewById(R.id.ok_button)).getText().toString());
		albumScreen.findViewById(R.id.ok_button).performClick();
		assertTrue(albumScreen.isFinishing());
		// Pause and resume make the ask screen reload the chosen pictures, after which the grid
		// shows two cells.
		controller.pause().resume();
		Asking.waitDrawn(() -> photos.getChildCount() == 2);

		// Two voice clips, the microphone hearing 440 Hz, then 660 Hz: record about two seconds, stop, save.
		TextView prompt = (TextView) ask.findViewById(R.id.release_micPromptTv);
		ViewGroup clips = (ViewGroup) ask.findViewById(R.id.release_audiosV);
		for (int n = 1; n <= 2; n++) {
			// The first pass hears 440 Hz and the second 660 Hz, matching 440 + 220 * i at i = 0
			// and 1 in the checks below.
			Asking.microphoneHears(220 + 220 * n);
			ask.findViewById(R.id.release_record).performClick();
			// Any duration from 2 to 9 seconds is accepted, because polling may see the prompt
			// only after the count has passed 2.
			waitFor(() -> prompt.getText().toString().matches("[2-9]''/120''"));
			ask.findViewById(R.id.release_record).performClick();
			waitFor(() -> ask.findViewById(R.id.release_saveRecordTv).getVisibility() == View.VISIBLE);
			// A moment before 保存, as a user takes: the recorder ends its last read (half a second here) after the stop.
			Thread.sleep(1000);
			ask.findViewById(R.id.release_saveRecordTv).performClick();
			// The lambda needs an effectively final copy of the loop counter.
			int saved = n;
			waitFor(() -> clips.getVisibility() == View.VISIBLE && clips.getChildCount() == saved);
		}

		ask.findViewById(R.id.release_send).performClick();
		// Sending uploads the attachments first, and the screen finishes only once the post is
		// done.
		waitFor(() -> ask.isFinishing());
		controller.pause().stop().destroy();
		// Destroying the ask screen, then replaying its result into main, triggers the find tab's
		// refresh.
		shadowOf(main).receiveResult(opened.intent, shadowOf(ask).getResultCode(), shadowOf(ask).getResultIntent());

		// Back on the find tab the English list is fetched again and shows the new question first.
		ListView list = (ListView) main.findViewById(R.id.find_ask_listV);
		// Polls until position 1, the newest question's place, holds the text typed above.
		waitFor(() -> list.getAdapter().getCount() > 2
				&& "Read after me: apple".equals(((Question) list.getAdapter().getItem(1)).content));
		Question q = (Question) list.getAdapter().getItem(1);
		assertEquals(1, q.questionImageUrl.size());
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Asking.fetch(q.questionImageUrl.get(0)));
		assertEquals(2, q.questionAudio.size());
		for (int i = 0; i < 2; i++) {
			String clip = ((TextView) clips.getChildAt(i).findViewById(R.id.findask_audio_dialog_durationTv)).getText().toString();
			// The shown duration, such as 2'' with its quote marks removed, must match the
			// duration the server stored.
			assertEquals(clip.replace("'", ""), q.questionAudio.get(i).duration + "");
			// The stand-in keeps an mp3 that plays back what the microphone heard, at its length.
			Asking.Sound sound = Asking.decode(Asking.fetch(q.questionAudio.get(i).audioUrl));
			assertEquals(1, sound.channels);
			assertEquals(8000, sound.rate);
			// Truncating the decoded length to whole seconds must give the stored duration, so the
			// file and its metadata agree.
			assertEquals(q.questionAudio.get(i).duration, (int) sound.seconds());
			assertTrue("tone " + sound.share(440 + 220 * i), sound.share(440 + 220 * i) > 0.8);
		}
	}

	/** Internet.releaseQuestion reports once its uploads have ended: a failed one as a failure, else the server's answer. */
	@Test
	public void releaseQuestionReportsWhenItsUploadsHaveEnded() throws Exception {
		BelnotiaApplication app = Asking.freshApp();
		// The user data holds only a phone number; the test needs no more than that for
		// releaseQuestion.
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("phone", "13940000202");
		app.setData_user(new ArrayList<Map<String, Object>>(Arrays.asList(user)));
		Question q = new Question();
		q.content = "Read after me: pear";
		List<String> got = new ArrayList<String>();
		// Each message is recorded as "what obj", for example "-1 null", so one string comparison
		// checks both fields.
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				got.add(m.what + " " + m.obj);
			}
		};
		// The wait happens inside offline, so the failure is reported before the network comes
		// back.
		offline(() -> {
			Internet.releaseQuestion(q, h);
			waitFor(() -> !got.isEmpty());
		});
		assertEquals("-1 null", got.get(0));
		got.clear();
		Internet.releaseQuestion(q, h);
		waitFor(() -> !got.isEmpty());
		// Online, what 0 is expected, with the server's reply as JSON object text.
		assertTrue(got.get(0), got.get(0).startsWith("0 {"));
	}
}
