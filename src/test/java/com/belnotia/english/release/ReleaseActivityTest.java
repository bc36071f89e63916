/*
 * These Robolectric tests drive the posting screen (ReleaseActivity) by clicks and typing on its
 * real views. The first test publishes a post with an album picture and a recording, then checks
 * it in 我的发布 and checks the uploaded bytes. The second test signs in from the dialog that sending
 * while signed out opens. The last two cover a recording stopped too soon and a clip that cannot
 * play. Background work is awaited with waitFor and waitDrawn before each assertion, so every step
 * sees the state the previous one left.
 */
package com.belnotia.english.release;

import static com.android.belnotia.Asking.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.belnotia.R;
import com.android.belnotia.activity.AlbumActivity;
import com.belnotia.english.PostTest;
import com.belnotia.english.application.MyApplication;
import com.belnotia.english.constant.Post;
import com.belnotia.english.home.MainActivity;
import com.belnotia.english.personcenter.MyRelease;
import com.belnotia.english.utils.AudioPlayUtil;
import com.belnotia.english.view.AudioViewLayout;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Fixes the screen at 360 by 640 dp, so the rows and cells the tests count and click by position
 * are laid out the same on every run.
 */
@Config(qualifiers = "w360dp-h640dp")
public class ReleaseActivityTest extends PostTest {

	@Test
	public void aPostWithAnAlbumPictureAndARecordingAppearsInMyPosts() throws Exception {
		// Role 2 is the teacher role, as the other tests use it, and a teacher's home tab shows
		// the release button checked below.
		person("13990000501", 2, "Miss Rose");
		// The microphone hears a 440 tone, which is what the last assertion looks for in the
		// uploaded recording.
		microphoneHears(440);
		// The picture's file is kept so its bytes can be compared at the end with what the server
		// stored.
		File photo = galleryPhoto("rose1.png", 0xffcc3333);
		MainActivity main = signedIn("13990000501");

		// The release button of the home tab (a teacher's).
		View release = main.findViewById(R.id.title_bar_right_menu);
		assertEquals(View.VISIBLE, release.getVisibility());
		release.performClick();
		// Robolectric only records the started intent on a click, so the test builds the next
		// activity from that intent itself; the same holds for the album below.
		ActivityController<ReleaseActivity> controller = Robolectric.buildActivity(ReleaseActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		ReleaseActivity write = controller.get();
		type(write, R.id.release_contentEt, "Listen and repeat: good morning!");

		// A picture: the grid's "+" cell, 从相册中选择, tick it, 完成.
		GridView photos = (GridView) write.findViewById(R.id.release_photosV);
		// Before a picture is chosen, the grid holds one cell, the "+" cell.
		waitDrawn(() -> photos.getChildCount() == 1);
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, shadowOf(write).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) album.findViewById(R.id.myGrid);
		waitDrawn(() -> grid.getChildCount() == 1);
		grid.getChildAt(0).findViewById(R.id.toggle_button).performClick();
		album.findViewById(R.id.ok_button).performClick();
		assertTrue(album.isFinishing());
		// The album's choice shows once the posting screen comes back to the front. Pausing and
		// resuming plays that return, and only after it does the grid hold two cells, the picture
		// and "+".
		controller.pause().resume();
		waitDrawn(() -> photos.getChildCount() == 2);

		// A recording of about two seconds.
		TextView mic = (TextView) write.findViewById(R.id.release_micPromptTv);
		write.findViewById(R.id.release_record).performClick();
		// The prompt counts seconds recorded against a limit of 120. Stopping once it reads 2
		// makes the clip about two seconds long.
		waitFor(() -> "2''/120''".equals(mic.getText().toString()));
		write.findViewById(R.id.release_record).performClick();
		View clip = write.findViewById(R.id.release_audiosV);
		waitFor(() -> clip.getVisibility() == View.VISIBLE);
		// The shown duration is kept so the row in 我的发布 can be checked against it.
		String seconds = ((TextView) clip.findViewById(R.id.findask_audio_dialog_durationTv)).getText().toString();

		write.findViewById(R.id.release_send).performClick();
		waitFor(write::isFinishing);
		assertEquals("发布成功！", prompt());
		// The finished screen is taken down fully so it does not stay resumed while the personal
		// centre is used.
		controller.pause().stop().destroy();

		// 我的发布 in the personal centre lists it, with the picture and the recording the stand-in keeps.
		main.findViewById(R.id.main_me).performClick();
		waitDrawn(() -> main.findViewById(R.id.personcenter_listview) != null);
		((ListView) main.findViewById(R.id.personcenter_listview)).performItemClick(null, 1, 1);
		MyRelease mine = next(main, MyRelease.class);
		ListView list = (ListView) mine.findViewById(R.id.find_latest_listV);
		// With one post the adapter counts three items, and the post is the one at position 1.
		waitDrawn(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		View row = row(list, 1);
		assertEquals("Listen and repeat: good morning!", ((TextView) row.findViewById(R.id.post_list_item_content)).getText().toString());
		assertEquals(seconds, ((TextView) row.findViewById(R.id.findask_audio_dialog_durationTv)).getText().toString());
		Post post = MyApplication.postList_me.get(0);
		// The stored image must equal the gallery file byte for byte, so the upload sent the
		// picture unchanged.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), fetch(post.images.get(0)));
		Sound sound = decode(fetch(post.audios.get(0).audioUrl));
		assertEquals(1, sound.channels);
		// The duration saved with the post must equal the decoded length rounded, for example
		// 88200 samples at 44100 Hz give 2 seconds.
		assertEquals(post.audios.get(0).duration, Math.round((float) sound.samples.length / sound.rate));
		// More than 0.8 of the sound must lie at 440 Hz, so what was recorded is the microphone's
		// tone and not silence or noise.
		assertTrue("tone " + sound.share(440), sound.share(440) > 0.8);
	}

	@Test
	public void signingInFromThePostDialogSendsThePasswordWhole() {
		// Left unescaped in a URL query, the & would end the password parameter, so sign-in only
		// succeeds if all eight characters reach the server.
		server.store.addUser("13990000531", "ab&12345", 1);
		openMain();
		// The folder for the cached credentials is made beforehand, so the check below only asks
		// whether the file is written.
		new File(MyApplication.cachepath + "/user").mkdirs();
		// Built without signing in, so sending opens the login dialog instead of posting.
		ReleaseActivity write = Robolectric.buildActivity(ReleaseActivity.class).setup().get();
		type(write, R.id.release_contentEt, "Hello everyone!");
		write.findViewById(R.id.release_send).performClick();
		// The root view of the dialog's login button gives the dialog's whole view tree, where the
		// phone and password fields are found.
		View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_loginV).getRootView();
		((TextView) dialog.findViewById(R.id.dialog_login_phoneNumEt)).setText("13990000531");
		((TextView) dialog.findViewById(R.id.dialog_login_pwdEt)).setText("ab&12345");
		dialog.findViewById(R.id.dialog_loginV).performClick();
		waitFor(MyApplication.mApplication::isIslogin);
		// Kept where Welcome reads it at the next start, as Login keeps it.
		assertTrue(new File(MyApplication.cachepath + "/user/u.belnotia").exists());
	}

	@Test
	public void aTooShortRecordingLeavesTheButtonReadyToRecord() {
		microphoneHears(440);
		openMain();
		ReleaseActivity write = Robolectric.buildActivity(ReleaseActivity.class).setup().get();
		ImageView record = (ImageView) write.findViewById(R.id.release_record);
		record.performClick();
		// Running the main looper's pending work lets the recording start before the second tap
		// stops it.
		shadowOf(Looper.getMainLooper()).idle();
		record.performClick();
		assertEquals("录音时间太短", prompt());
		// Only the background shows the state, so the next states show too.
		assertNull(record.getDrawable());
		assertEquals(R.drawable.record_init, shadowOf(record.getBackground()).getCreatedFromResId());
	}

	@Test
	public void aClipThatCannotBePlayedEndsAtOnce() {
		// A one-element array lets the listener lambda record the call.
		boolean[] ended = { false };
		AudioPlayUtil.setListener(() -> ended[0] = true);
		AudioViewLayout.AudioInfo clip = new AudioViewLayout.AudioInfo();
		// The file is never created, so playing cannot start. Since the assertion follows play at
		// once with no waiting, the end must be reported during the call.
		clip.audioUrl = new File(RuntimeEnvironment.getApplication().getCacheDir(), "deleted.mp3").getAbsolutePath();
		AudioPlayUtil.play(clip);
		assertTrue(ended[0]);
	}
}
