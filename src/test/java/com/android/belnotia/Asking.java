/*
 * Helpers shared by the app's Robolectric tests. freshApp resets the application's static lists
 * and login state and installs mediaInfo, so every MediaPlayer data source gets its true length by
 * decoding the mp3. Users come in two ways: token registers another phone and logs it in over
 * HTTP, while logIn drives this phone's login page. ask posts a question as another phone would,
 * mp3, picture and galleryPhoto make the files such questions carry, and decode and Sound let
 * tests check what was recorded or served.
 */
package com.android.belnotia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.AudioRecord;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.belnotia.activity.MainActivity;
import com.android.belnotia.json.Myjson;
import com.android.belnotia.me.Personcenter;
import com.garrozo.belnotia.util.Util;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import de.sciss.jump3r.Main;

/**
 * What the tests of the find tab, the question page and asking share: the app as SplashActivity
 * leaves it, users logged in, questions asked by other people's phones, the device's microphone
 * and media player, and the decoding of the mp3 files the stand-in keeps.
 */
public final class Asking {
	/**
	 * Every helper posts to or fetches from this address, with the path and query appended.
	 */
	public static final String HOST = "http://www.tutor-app.example/e/extend/android/";

	private Asking() {
	}

	/** The app just started: SplashActivity's statics, nobody logged in, no list fetched yet. */
	public static BelnotiaApplication freshApp() {
		BelnotiaApplication app = (BelnotiaApplication) RuntimeEnvironment.getApplication();
		BelnotiaApplication.mApplication = app;
		BelnotiaApplication.cachepath = app.getCacheDir().getAbsolutePath();
		// Clearing here keeps one test's questions, replies or chosen pictures out of the next.
		BelnotiaApplication.e_questionList.clear();
		BelnotiaApplication.c_questionList.clear();
		BelnotiaApplication.com_questionList.clear();
		BelnotiaApplication.replyList.clear();
		Util.selectBitmap.clear();
		Util.tempSelectBitmap.clear();
		app.setIslogin(false);
		app.setIsme(false);
		// Every data source the app sets is then answered by mediaInfo with the clip's decoded
		// length.
		ShadowMediaPlayer.setMediaInfoProvider(Asking::mediaInfo);
		return app;
	}

	/** Another phone's user, known to the stand-in, logged in there: the token that phone holds. */
	public static String token(String phone, int groupid) throws Exception {
		// The password is built from groupid, so token and logIn can both log in without passing
		// it around.
		StandInTest.server.store.addUser(phone, "secret" + groupid, groupid);
		// Myjson.jsonToken turns the login reply into the token string returned.
		return Myjson.jsonToken(get(HOST + "?t=login&phone=" + phone + "&password=secret" + groupid));
	}

	/** This phone's user, known to the stand-in, logs in on the me tab's login page. */
	public static String logIn(MainActivity main, String phone, int groupid) {
		StandInTest.server.store.addUser(phone, "secret" + groupid, groupid);
		main.findViewById(R.id.home_bottom_aboutMe).performClick();
		// The login page appears only after the tab click, so its button is waited for before the
		// fields are filled.
		StandInTest.waitFor(() -> main.findViewById(R.id.loginBtn) != null);
		((TextView) main.findViewById(R.id.uesrname)).setText(phone);
		((TextView) main.findViewById(R.id.password)).setText("secret" + groupid);
		main.findViewById(R.id.loginBtn).performClick();
		BelnotiaApplication app = (BelnotiaApplication) main.getApplication();
		// Personcenter replacing the login page in R.id.fragment shows that the login went
		// through.
		StandInTest.waitFor(() -> main.getFragmentManager().findFragmentById(R.id.fragment) instanceof Personcenter);
		// A user with no name yet is sent on to the profile page; this user goes elsewhere.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		// getNextStartedActivity removes each activity it returns, so the empty loop above drains
		// every start the login made.
		return app.getTokenuser();
	}

	/** Another phone running the app asks a question (ask.php, as Internet.upload posts it). */
	public static void ask(String token, int ttid, String text, File... files) throws Exception {
		HttpPost post = new HttpPost(HOST + "ask.php");
		// Each file goes in as audio[] when it ends in .mp3 and as img[] otherwise, so one post
		// can carry both.
		MultipartEntity entity = new MultipartEntity();
		for (File f : files)
			entity.addPart(f.getName().endsWith(".mp3") ? "audio[]" : "img[]", new FileBody(f));
		// Content and token go Base64-encoded from UTF-8, ttid as plain digits.
		entity.addPart("content", new StringBody(b64(text)));
		entity.addPart("token", new StringBody(b64(token)));
		entity.addPart("ttid", new StringBody(String.valueOf(ttid)));
		post.setEntity(entity);
		String answer = EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity());
		// The whole reply is the failure message, so a rejected question shows why.
		assertTrue(answer, new JSONObject(answer).getBoolean("sccuess"));
	}

	private static String b64(String s) {
		// Standard alphabet with padding, e.g. "hi" gives "aGk=".
		return java.util.Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	public static String get(String url) {
		return new String(fetch(url), StandardCharsets.UTF_8);
	}

	public static byte[] fetch(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		} catch (Exception e) {
			// Wrapping the failure unchecked lets callers skip checked exceptions, and the URL as
			// message tells which request failed.
			throw new IllegalStateException(url, e);
		}
	}

	/** The microphone hears a steady tone, delivered in real time like the device's (8000 Hz mono). */
	public static void microphoneHears(double hz) {
		// Every AudioRecord read after this call takes its samples from the source below.
		ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
			@Override
			public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
				return new ShadowAudioRecord.AudioRecordSource() {
					// n counts samples across reads, so the sine carries on without a jump between
					// buffers.
					long n;

					@Override
					public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
						try {
							// At 8000 samples a second there are 8 per millisecond, so a read of
							// 1600 samples sleeps 200 ms.
							Thread.sleep(size / 8);
						} catch (InterruptedException e) {
							return 0;
						}
						// Samples swing between -8000 and 8000, well inside the 16-bit range.
						for (int i = 0; i < size; i++, n++)
							data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * hz * n / 8000));
						return size;
					}
				};
			}
		});
	}

	/** Decoded sound: 16-bit samples of the first channel, its rate and channel count. */
	public static final class Sound {
		public short[] samples;
		public int rate, channels;

		public double seconds() {
			return (double) samples.length / rate;
		}

		/** Share of the signal's energy at the given frequency (1 for a pure tone of it). */
		public double share(double hz) {
			// A single-frequency Fourier sum: re and im correlate the samples with a cosine and a
			// sine at hz, and e is the total energy.
			double e = 0, re = 0, im = 0;
			for (int i = 0; i < samples.length; i++) {
				e += (double) samples[i] * samples[i];
				re += samples[i] * Math.cos(2 * Math.PI * hz * i / rate);
				im += samples[i] * Math.sin(2 * Math.PI * hz * i / rate);
			}
			// For a tone A·sin over N samples, e is about N·A²/2 and re²+im² about (N·A/2)², so
			// the result is 1; a tone far from hz gives near 0, and silence gives 0/0, which is
			// NaN.
			return 2 * (re * re + im * im) / samples.length / e;
		}
	}

	/** Decodes mp3 bytes as a player would (jump3r's LAME decoder to a WAV file). */
	public static Sound decode(byte[] mp3) throws Exception {
		File in = File.createTempFile("clip", ".mp3"), out = File.createTempFile("clip", ".wav");
		// Both temporary files are deleted in finally, also when decoding fails.
		try {
			Files.write(in.toPath(), mp3);
			// jump3r's Main with --decode writes the mp3's PCM as a WAV file to out.
			new Main().run(new String[] { "--quiet", "--decode", in.getPath(), out.getPath() });
			ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.LITTLE_ENDIAN);
			Sound s = new Sound();
			// The reads take the plain 44-byte WAV header: channel count at byte 22, sample rate
			// at 24, samples from 44 on.
			s.channels = wav.getShort(22);
			s.rate = wav.getInt(24);
			// Each frame holds one 16-bit sample per channel; e.g. 10044 bytes of stereo give
			// (10000/2)/2 = 2500 samples.
			s.samples = new short[(wav.capacity() - 44) / 2 / s.channels];
			// Only the first channel's sample of each frame is kept.
			for (int i = 0; i < s.samples.length; i++)
				s.samples[i] = wav.getShort(44 + i * 2 * s.channels);
			return s;
		} finally {
			in.delete();
			out.delete();
		}
	}

	/** The device's media player learns a clip's length by decoding it, from a file or from the server. */
	public static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
		try {
			// DataSource keeps its path or URL in a non-public field named dataSource, read here
			// by reflection.
			java.lang.reflect.Field path = DataSource.class.getDeclaredField("dataSource");
			path.setAccessible(true);
			String s = (String) path.get(source);
			// A source starting with http is downloaded; anything else is read as a file path.
			byte[] mp3 = s.startsWith("http") ? fetch(s) : Files.readAllBytes(new File(s).toPath());
			// The length is in milliseconds, e.g. a 2.5 s clip gives 2500, with no preparation
			// delay.
			return new ShadowMediaPlayer.MediaInfo((int) (decode(mp3).seconds() * 1000), 0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Writes a small mp3 of the given tone and length as RecordUtil names its files. */
	public static File mp3(double hz, int millis) throws Exception {
		File raw = File.createTempFile("tone", ".pcm");
		// 8 samples per millisecond at 2 bytes each make 16 bytes per millisecond, e.g. 500 ms is
		// 4000 samples in 8000 bytes.
		ByteBuffer pcm = ByteBuffer.allocate(millis * 16).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < millis * 8; i++)
			pcm.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / 8000)));
		Files.write(raw.toPath(), pcm.array());
		// The name carries the length in milliseconds after the underscore, e.g. 1500 ms ends in
		// _1500.mp3.
		File mp3 = new File(raw.getParentFile(), "2026-0-1-10-0-0_" + millis + ".mp3");
		assertTrue(new com.pocketdigi.utils.FLameUtils(1, 8000, 96).raw2mp3(raw.getPath(), mp3.getPath()));
		raw.delete();
		return mp3;
	}

	/** A picture file of one colour, as the camera or the album leaves it. */
	public static File picture(String name, int colour) throws Exception {
		// A 40x30 bitmap filled with one colour, written as PNG under the app's external files
		// folder.
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
			b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** A photo in the device's gallery: registered in MediaStore, its file where MediaStore puts it. */
	public static File galleryPhoto(String name, int colour) throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
		// Querying the inserted row's DATA column gives the path MediaStore recorded for the
		// picture.
		try (Cursor c = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values),
				new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			c.moveToFirst();
			File file = new File(c.getString(0));
			// The folders are made so the copy can write there; Files.copy throws if the file
			// already exists, so each name is used once.
			file.getParentFile().mkdirs();
			Files.copy(picture(name, colour).toPath(), file.toPath());
			return file;
		}
	}

	/** Scrolls the list to the item at position (headers counted) and returns its row once drawn. */
	public static View shownRow(ListView list, int position) {
		// setSelection runs only when the row is off screen, so a visible row is not scrolled.
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition())
			list.setSelection(position);
		waitDrawn(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
		// Children are numbered from the first visible row, hence the offset.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * Like StandInTest.waitFor, but the main looper's clock moves on a frame each round, so the
	 * screen is laid out again (a list shows the rows it was given) and players move on.
	 */
	public static void waitDrawn(BooleanSupplier condition) {
		// Each round idles the main looper for 20 ms of its clock before checking condition again.
		StandInTest.repeatUntil(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)), condition);
	}
}
