/*
 * Setup for post tests. freshLists resets the static lists, flags and media state that survive
 * between screens, so each test starts signed out with nothing loaded. Helpers let other accounts
 * register, post and reply straight through the HTTP API before the app is opened. post and reply
 * send multipart forms whose text and token are Base64 of UTF-8, and form fails the test unless
 * the answer's Sccuess is true. row and shown read list rows only after the list has laid them
 * out.
 */
package com.belnotia.english;

import static com.android.belnotia.Asking.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.belnotia.Asking;
import com.android.belnotia.R;
import com.belnotia.english.application.MyApplication;
import com.belnotia.english.find.Latest;
import com.belnotia.english.home.MainActivity;
import com.belnotia.english.login_register.Login;
import com.belnotia.english.utils.Myjson;
import com.belnotia.english.utils.Util;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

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
		// These lists are static and outlive a test, so they are emptied before each one.
		for (List<?> l : Arrays.asList(MyApplication.postList_0, MyApplication.postList_1, MyApplication.postList_2, MyApplication.postList_3,
				MyApplication.postList_4, MyApplication.postList_me, MyApplication.replyList, MyApplication.replyList_grade, Util.selectBitmap))
			l.clear();
		MyApplication.login = -1;
		// The has-more flags are set back to true, since an earlier test may have paged to the end
		// and turned one off.
		MyApplication.hasMorePost_0 = MyApplication.hasMoreReply = true;
		((MyApplication) RuntimeEnvironment.getApplication()).setIsme(false);
		Latest.type = 0;
		Util.audioPath = null;
		Util.max = 0;
		// Gives the shadow media player the info for test files through Asking.mediaInfo, so
		// recordings can be prepared and played.
		ShadowMediaPlayer.setMediaInfoProvider(Asking::mediaInfo);
	}

	/** Someone registered with a name on the stand-in (t=login, t=ModifyData); returns their token. */
	protected static String person(String phone, int groupid, String name) throws Exception {
		server.store.addUser(phone, PASSWORD, groupid);
		// Logs in over the API to get the token, then sets the nickname with it. The name is
		// URL-encoded so spaces and other characters survive.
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
		// The post kind goes in the Type field, and the answer's id names the new post.
		return form("AddInfo", token, text, files, "Type", String.valueOf(type)).getString("id");
	}

	/** Another phone replies to a post, or answers in the talk of reply rePid; returns the reply's id. */
	protected static String reply(String token, String postId, String rePid, String text, File... files) throws Exception {
		// form drops a pair whose value is null, so a reply with no rePid sends only Id.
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
		// The answer's JSON becomes the failure message, so a refused form shows why.
		assertTrue(answer.toString(), answer.getBoolean("Sccuess"));
		return answer;
	}

	private static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	/** A recording of a 440 Hz tone as RecordUtil names its files ("<time>_<milliseconds>.mp3"). */
	protected static File mp3(int seconds) throws Exception {
		// Seconds become milliseconds: mp3(2) asks for a 2000 ms tone.
		return Asking.mp3(440, seconds * 1000);
	}

	/** The row at position (headers counted) once the list shows it. */
	protected static View row(ListView list, int position) {
		// Scrolls to the position first, because rows outside the visible range have no child
		// view.
		list.setSelection(position);
		waitDrawn(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
		// Children are indexed from the first visible row: position 11 with first visible row 9 is
		// child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The talk as the screen shows it, top to bottom: "L:" or "R:" and the text of each message. */
	protected static List<String> shown(ListView talk) {
		// Lets pending layout run before the children are read.
		waitDrawn(() -> true);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < talk.getChildCount(); i++) {
			View row = talk.getChildAt(i), left = row.findViewById(R.id.left);
			// Rows with no left view, such as headers, are skipped.
			if (left == null) continue;
			// A row shows either its left side or its right side: a visible left side gives L,
			// otherwise the right side gives R.
			View side = left.getVisibility() == View.VISIBLE ? left : row.findViewById(R.id.right);
			l.add((side == left ? "L:" : "R:") + ((TextView) side.findViewById(R.id.reply_contentTv)).getText());
		}
		return l;
	}
}
