package com.belnotia.english;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioRecord;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.belnotia.R;
import com.belnotia.english.application.MyApplication;
import com.belnotia.english.find.Latest;
import com.belnotia.english.home.MainActivity;
import com.belnotia.english.login_register.Login;
import com.belnotia.english.utils.Myjson;
import com.belnotia.english.utils.Util;
import com.pocketdigi.utils.FLameUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Base of the tests of this version's posts, replies, talks and grading: other people's phones
 * posting to the stand-in, and the device's microphone, media player and gallery.
 */
public abstract class PostTest extends EnglishTest {
	protected static final String API = "http://english-api.example/e/extend/android/?";
	protected static final String PASSWORD = "secret99";

	/** The lists this version keeps between screens start empty, nobody signed in, no picture chosen. */
	@Before
	public void freshLists() {
		for (List<?> l : Arrays.asList(MyApplication.postList_0, MyApplication.postList_1, MyApplication.postList_2, MyApplication.postList_3,
				MyApplication.postList_4, MyApplication.postList_me, MyApplication.replyList, MyApplication.replyList_grade, Util.selectBitmap))
			l.clear();
		MyApplication.login = -1;
		MyApplication.hasMorePost_0 = MyApplication.hasMoreReply = true;
		((MyApplication) RuntimeEnvironment.getApplication()).setIsme(false);
		Latest.type = 0;
		Util.audioPath = null;
		Util.max = 0;
		ShadowMediaPlayer.setMediaInfoProvider(PostTest::mediaInfo);
	}

	/** Someone registered with a name on the stand-in (t=login, t=ModifyData); returns their token. */
	protected static String person(String phone, int groupid, String name) throws Exception {
		server.store.addUser(phone, PASSWORD, groupid);
		String token = Myjson.jsonToken(get(API + "t=login&phone=" + phone + "&password=" + PASSWORD));
		get(API + "t=ModifyData&Token=" + token + "&Nickname=" + URLEncoder.encode(name, "UTF-8"));
		return token;
	}

	/** This version's main screen with the phone's user signed in through the me tab, back on the home tab. */
	protected static MainActivity signedIn(String phone) {
		MainActivity main = openMain();
		Login login = signIn(main, phone, PASSWORD);
		waitFor(login::isFinishing);
		backTo(login, main);
		main.findViewById(R.id.main_home).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Another phone posts (t=AddInfo, as Internet.releasePost sends it); returns the post's id. */
	protected static String post(String token, int type, String text, File... files) throws Exception {
		return form("AddInfo", token, text, files, "Type", String.valueOf(type)).getString("id");
	}

	/** Another phone replies to a post, or answers in the talk of reply rePid; returns the reply's id. */
	protected static String reply(String token, String postId, String rePid, String text, File... files) throws Exception {
		return form("AddComment", token, text, files, "Id", postId, "RePid", rePid).getString("plid");
	}

	private static JSONObject form(String t, String token, String text, File[] files, String... fields) throws Exception {
		MultipartEntity entity = new MultipartEntity();
		for (File f : files)
			entity.addPart(f.getName().endsWith(".mp3") ? "audio[]" : "img[]", new FileBody(f));
		for (int i = 0; i < fields.length; i += 2)
			if (fields[i + 1] != null) entity.addPart(fields[i], new StringBody(fields[i + 1]));
		entity.addPart("saytext", new StringBody(b64(text)));
		entity.addPart("Token", new StringBody(b64(token)));
		HttpPost post = new HttpPost(API + "t=" + t);
		post.setEntity(entity);
		JSONObject answer = new JSONObject(EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity()));
		assertTrue(answer.toString(), answer.getBoolean("Sccuess"));
		return answer;
	}

	private static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	protected static String get(String url) {
		return new String(fetch(url), StandardCharsets.UTF_8);
	}

	protected static byte[] fetch(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		} catch (Exception e) {
			throw new IllegalStateException(url, e);
		}
	}

	/** A recording of a 440 Hz tone as RecordUtil names its files ("<time>_<milliseconds>.mp3"). */
	protected static File mp3(int seconds) throws Exception {
		File raw = File.createTempFile("tone", ".pcm");
		ByteBuffer pcm = ByteBuffer.allocate(seconds * 16000).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < seconds * 8000; i++)
			pcm.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000)));
		Files.write(raw.toPath(), pcm.array());
		File mp3 = new File(raw.getParentFile(), "2026-0-1-10-0-0_" + seconds * 1000 + ".mp3");
		assertTrue(new FLameUtils(1, 8000, 96).raw2mp3(raw.getPath(), mp3.getPath()));
		raw.delete();
		return mp3;
	}

	/** A picture of one colour. */
	protected static File picture(String name, int colour) throws Exception {
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** A photo in the device's gallery (MediaStore), for the album screen to offer. */
	protected static File galleryPhoto(String name, int colour) throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
		try (Cursor c = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values),
				new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			c.moveToFirst();
			File file = new File(c.getString(0));
			file.getParentFile().mkdirs();
			Files.copy(picture(name, colour).toPath(), file.toPath());
			return file;
		}
	}

	/** The microphone hears a steady tone in real time (8000 Hz mono, as RecordUtil records). */
	protected static void microphoneHears(double hz) {
		ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
			@Override
			public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
				return new ShadowAudioRecord.AudioRecordSource() {
					long n;

					@Override
					public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
						try {
							Thread.sleep(size / 8);
						} catch (InterruptedException e) {
							return 0;
						}
						for (int i = 0; i < size; i++, n++)
							data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * hz * n / 8000));
						return size;
					}
				};
			}
		});
	}

	/** Decoded mp3: 16-bit samples of its first channel, with its rate and channel count. */
	protected static final class Sound {
		public short[] samples;
		public int rate, channels;

		/** Share of the energy at the frequency (1 for a pure tone of it). */
		public double share(double hz) {
			double e = 0, re = 0, im = 0;
			for (int i = 0; i < samples.length; i++) {
				e += (double) samples[i] * samples[i];
				re += samples[i] * Math.cos(2 * Math.PI * hz * i / rate);
				im += samples[i] * Math.sin(2 * Math.PI * hz * i / rate);
			}
			return 2 * (re * re + im * im) / samples.length / e;
		}
	}

	/** Decodes mp3 bytes as a player would (jump3r's decoder, to WAV). */
	protected static Sound decode(byte[] mp3) throws Exception {
		File in = File.createTempFile("clip", ".mp3"), out = File.createTempFile("clip", ".wav");
		try {
			Files.write(in.toPath(), mp3);
			new de.sciss.jump3r.Main().run(new String[] { "--quiet", "--decode", in.getPath(), out.getPath() });
			ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.LITTLE_ENDIAN);
			Sound s = new Sound();
			s.channels = wav.getShort(22);
			s.rate = wav.getInt(24);
			s.samples = new short[(wav.capacity() - 44) / 2 / s.channels];
			for (int i = 0; i < s.samples.length; i++)
				s.samples[i] = wav.getShort(44 + i * 2 * s.channels);
			return s;
		} finally {
			in.delete();
			out.delete();
		}
	}

	/** The device's media player learns a clip's length by decoding it, from a file or from the server. */
	private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
		try {
			Field f = DataSource.class.getDeclaredField("dataSource");
			f.setAccessible(true);
			String s = (String) f.get(source);
			byte[] mp3 = s.startsWith("http") ? fetch(s) : Files.readAllBytes(new File(s).toPath());
			Sound sound = decode(mp3);
			return new ShadowMediaPlayer.MediaInfo(sound.samples.length * 1000 / sound.rate, 0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Like waitFor, but the main looper's clock moves a frame each round, so lists lay out their rows. */
	protected static void waitDrawn(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The row at position (headers counted) once the list shows it. */
	protected static View row(ListView list, int position) {
		list.setSelection(position);
		waitDrawn(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The talk as the screen shows it, top to bottom: "L:" or "R:" and the text of each message. */
	protected static List<String> shown(ListView talk) {
		waitDrawn(() -> true);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < talk.getChildCount(); i++) {
			View row = talk.getChildAt(i), left = row.findViewById(R.id.left);
			if (left == null) continue;
			View side = left.getVisibility() == View.VISIBLE ? left : row.findViewById(R.id.right);
			l.add((side == left ? "L:" : "R:") + ((TextView) side.findViewById(R.id.reply_contentTv)).getText());
		}
		return l;
	}
}
