/*
 * Drives the question page end to end under Robolectric, from both sides of a question. One user's
 * question, with a picture and a sound, is put on the server. A second user opens it from the find
 * tab, attaches two camera photos, deletes one in the gallery, records a voice clip and sends a
 * text answer, then answers that answer. takePhoto fakes the camera round trip, so the saved photo
 * file can later be compared byte for byte with what the server serves. Loading, recording and
 * sending finish on other threads or after layout, so most steps poll with waitFor or
 * Asking.waitDrawn; BelnotiaApplication.replyList is the static list the assertions read back.
 */
package com.android.belnotia.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.belnotia.Asking;
import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.StandInTest;
import com.android.belnotia.activity.view.AudioViewLayout;
import com.android.belnotia.model.Reply;
import com.garrozo.belnotia.util.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * A fixed 360x640dp screen gives lists and grids a known viewport, which the child-count checks
 * depend on.
 */
@Config(qualifiers = "w360dp-h640dp")
public class QuestionDetailActivityTest extends StandInTest {
	/** The camera app hands back a photo of one colour. */
	private static void takePhoto(QuestionDetailActivity page, BelnotiaApplication app, int colour) {
		// The add-image button opens a popup, found as the application's latest popup window; its
		// camera item starts the capture activity for a result.
		page.findViewById(R.id.reply_addImgV2).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		// Takes the pending for-result intent off the shadow's queue and checks that it really
		// asked for a camera capture.
		ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// A 40x30 bitmap of one colour comes back in the "data" extra, the key
		// ACTION_IMAGE_CAPTURE uses for a thumbnail when no output file was requested.
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(colour);
		shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
	}

	@Test
	public void answerWithTextPhotoAndVoiceThenAnswerTheAnswer() throws Exception {
		// Resets the application, sets the tone the fake microphone hears, and posts the teacher's
		// question with a yellow picture and a 440 Hz mp3.
		BelnotiaApplication app = Asking.freshApp();
		Asking.microphoneHears(660);
		String teacher = Asking.token("13940000301", 2);
		Asking.ask(teacher, 5, "Say after me: good morning", Asking.picture("morning.png", Color.YELLOW), Asking.mp3(440, 1500));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Asking.logIn(main, "13940000302", 1);
		main.findViewById(R.id.home_bottom_find).performClick();
		// The find tab's views appear only after the tab switch, so the list is polled for before
		// it is cast.
		waitFor(() -> main.findViewById(R.id.find_ask_listV) != null);
		ListView list = (ListView) main.findViewById(R.id.find_ask_listV);
		// The list fills asynchronously; position 1 holds the newest question, as the next
		// assertion checks.
		waitFor(() -> list.getAdapter().getCount() > 2);
		View row = Asking.shownRow(list, 1);
		assertEquals("Say after me: good morning", ((TextView) row.findViewById(R.id.findask_list_item_content)).getText().toString());
		row.performClick();
		// Replays the intent that the row click started, through a controller, so the page can be
		// paused and resumed later in the test.
		ActivityController<QuestionDetailActivity> controller = Robolectric
				.buildActivity(QuestionDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		QuestionDetailActivity page = controller.get();
		assertEquals("Say after me: good morning", ((TextView) page.findViewById(R.id.findask_list_item_content)).getText().toString());
		assertEquals("0", ((TextView) page.findViewById(R.id.findask_list_item_commentCountTv)).getText().toString());

		// Two photos, a while apart; the second is looked at in the gallery and dropped there.
		File folder = new File(FileUtils.SDPATH);
		// Snapshot of the photo folder, so that after removeAll only this test's two new files are
		// left.
		List<String> before = folder.exists() ? Arrays.asList(folder.list()) : new ArrayList<String>();
		takePhoto(page, app, Color.RED);
		// Advances the main looper clock five seconds between the captures; the later check sorts
		// the file names and expects the red photo first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		takePhoto(page, app, Color.BLUE);
		GridView chosen = (GridView) page.findViewById(R.id.reply_gridV);
		// Both thumbnails must be drawn before the second child can be clicked.
		Asking.waitDrawn(() -> chosen.getChildCount() == 2);
		// Tapping the second thumbnail opens the gallery on it, hence the position text 2/2;
		// deleting it leaves 1/1.
		chosen.performItemClick(chosen.getChildAt(1), 1, 0);
		ShadowActivity.IntentForResult galleryIntent = shadowOf(page).getNextStartedActivityForResult();
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, galleryIntent.intent).setup().get();
		assertEquals("2/2", ((TextView) gallery.findViewById(R.id.gallery_imgPositionTv)).getText().toString());
		gallery.findViewById(R.id.gallery_del).performClick();
		assertEquals("1/1", ((TextView) gallery.findViewById(R.id.gallery_imgPositionTv)).getText().toString());
		gallery.findViewById(R.id.gallery_back).performClick();
		assertTrue(gallery.isFinishing());
		// Back on the page: Android hands a result back only to startActivityForResult.
		if (galleryIntent.requestCode >= 0)
			shadowOf(page).receiveResult(galleryIntent.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		// Pausing and resuming makes the page rebuild its grid, which must now show only the red
		// photo.
		controller.pause().resume();
		Asking.waitDrawn(() -> chosen.getChildCount() == 1);

		// A voice answer of about two seconds, and some words.
		TextView prompt = (TextView) page.findViewById(R.id.reply_micPromptTv);
		page.findViewById(R.id.reply_record).performClick();
		// The prompt shows elapsed over maximum seconds; it is polled in real time until exactly
		// two seconds have been recorded.
		waitFor(() -> "2''/120''".equals(prompt.getText().toString()));
		// A second tap stops the recorder; the save button then appears, and saving adds one clip
		// to the AudioViewLayout.
		page.findViewById(R.id.reply_record).performClick();
		waitFor(() -> page.findViewById(R.id.reply_saveRecordTv).getVisibility() == View.VISIBLE);
		page.findViewById(R.id.reply_saveRecordTv).performClick();
		AudioViewLayout clips = (AudioViewLayout) page.findViewById(R.id.reply_audiosV);
		waitFor(() -> clips.getVisibility() == View.VISIBLE && clips.getChildCount() == 1);
		((EditText) page.findViewById(R.id.replyEt)).setText("Good morning!");
		page.findViewById(R.id.reply_releaseV2).performClick();
		// Sending is asynchronous and reports through a toast, so the test waits for the success
		// text.
		waitFor(() -> "回复成功。".equals(ShadowToast.getTextOfLatestToast()));

		// After the reload the answer shows under the question, addressed to the asker.
		ListView replies = (ListView) page.findViewById(R.id.replysLv);
		// The page reloads its replies after sending; replyList holding one entry means the reload
		// has finished.
		waitFor(() -> BelnotiaApplication.replyList.size() == 1);
		row = Asking.shownRow(replies, 2);
		// Sending empties both attachment areas, and the question's comment count goes from 0 to
		// 1.
		assertEquals(0, chosen.getChildCount());
		assertEquals(0, clips.getChildCount());
		assertEquals("1", ((TextView) page.findViewById(R.id.findask_list_item_commentCountTv)).getText().toString());
		assertEquals("Good morning!", ((TextView) row.findViewById(R.id.reply_contentTv)).getText().toString());
		// The author shows as the masked number of the logged-in user, and the addressee, prefixed
		// with @, is the asker.
		assertEquals("139****0302", ((TextView) row.findViewById(R.id.userNameTv)).getText().toString());
		assertEquals("@139****0301", ((TextView) row.findViewById(R.id.replyNameTv)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.replyFloorTv)).getText().toString());
		assertEquals(1, ((GridView) row.findViewById(R.id.reply_gridV)).getAdapter().getCount());
		assertEquals(View.VISIBLE, row.findViewById(R.id.reply_audiosV).getVisibility());
		// The stand-in keeps the red photo as the camera saved it, and the recorded voice.
		Reply answer = BelnotiaApplication.replyList.get(0);
		List<String> photos = new ArrayList<>(Arrays.asList(new File(FileUtils.SDPATH).list()));
		// Removing the earlier names leaves exactly the red and blue captures; sorted, the red one
		// is first.
		photos.removeAll(before);
		Collections.sort(photos);
		assertEquals(2, photos.size());
		byte[] served = Asking.fetch(answer.imgs.get(0));
		// The served image must equal the red file and differ from the blue one, so the photo
		// deleted in the gallery was never uploaded.
		assertArrayEquals(Files.readAllBytes(new File(FileUtils.SDPATH, photos.get(0)).toPath()), served);
		assertFalse(Arrays.equals(Files.readAllBytes(new File(FileUtils.SDPATH, photos.get(1)).toPath()), served));
		// The uploaded clip, decoded, must last the reported whole seconds and be mostly the 660
		// Hz tone the microphone was set to.
		Asking.Sound voice = Asking.decode(Asking.fetch(answer.audios.get(0).audioUrl));
		assertEquals(answer.audios.get(0).duration, (int) voice.seconds());
		assertTrue("tone " + voice.share(660), voice.share(660) > 0.8);

		// 回复 on that answer sends the next one to its author.
		row.findViewById(R.id.replyV).performClick();
		((EditText) page.findViewById(R.id.replyEt)).setText("Thanks! Mail me@school.example");
		page.findViewById(R.id.reply_releaseV1).performClick();
		waitFor(() -> BelnotiaApplication.replyList.size() == 2);
		// The second answer is read at row position 3; it goes to the first answerer, and it has
		// no images because the grid was emptied by the first send.
		View second = Asking.shownRow(replies, 3);
		assertEquals("Thanks! Mail me@school.example", ((TextView) second.findViewById(R.id.reply_contentTv)).getText().toString());
		assertEquals("@139****0302", ((TextView) second.findViewById(R.id.replyNameTv)).getText().toString());
		assertEquals(0, BelnotiaApplication.replyList.get(1).imgs.size());
	}

	/** A clip tapped, then the clips rebuilt fewer or cleared (a reply sent): the end of its playback rewinds no row that is gone. */
	@Test
	public void playbackEndsAfterTheTappedClipsRowIsGone() throws Exception {
		// A bare Activity is enough to host an AudioViewLayout built directly from two
		// three-second clips.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		List<AudioViewLayout.AudioInfo> clips = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			AudioViewLayout.AudioInfo clip = new AudioViewLayout.AudioInfo();
			clip.audioUrl = "http://www.app-server.example/files/clip" + i + ".mp3";
			clip.duration = 3;
			clips.add(clip);
		}
		AudioViewLayout layout = new AudioViewLayout(screen, clips);
		// Tapping the second clip's audio view makes index 1 the tapped clip.
		layout.getChildAt(1).findViewById(R.id.findask_audio_dialog_audioV).performClick();
		// Rebuilding with a one-element sublist leaves the tapped index 1 with no row, and reset
		// must not touch it.
		layout.setAudios(clips.subList(0, 1));
		layout.reset();
		layout.getChildAt(0).findViewById(R.id.findask_audio_dialog_audioV).performClick();
		// The final assertion requires the layout to be empty after refresh and reset, with clip
		// 0's playback still pending.
		layout.refresh();
		layout.reset();
		assertEquals(0, layout.getChildCount());
	}
}
