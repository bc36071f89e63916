/*
 * Tests the profile screens reached after sign-in. Both helpers sign in through Login and go back
 * to MainActivity. One then opens Personcenter_set for a nameless user. The other resets the
 * application first and returns the user data from the new sign-in. That data and the server.store
 * profile show what was saved. Students edit name and avatar; teachers also pick residence,
 * language and introduction. photo asks the server directly while an upload is still on its way.
 */
package com.belnotia.english.personcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.belnotia.R;
import com.android.belnotia.me.SafeSet;
import com.belnotia.english.EnglishTest;
import com.belnotia.english.application.MyApplication;
import com.belnotia.english.home.MainActivity;
import com.belnotia.english.login_register.Login;
import com.belnotia.english.utils.Internet;
import com.belnotia.english.utils.Myjson;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends EnglishTest {

	/** Signs in through the me tab; a user with no name lands on Personcenter_set. */
	private static Personcenter_set signInToProfile(MainActivity main, String phone, String password) {
		// The result is Personcenter_set only when the user has no name yet, as MainActivity then
		// opens it after the sign-in.
		Login login = signIn(main, phone, password);
		waitFor(login::isFinishing);
		backTo(login, main);
		return next(main, Personcenter_set.class);
	}

	/** What the stand-in answers at the next sign-in (after the app's own reset). */
	private static Map<String, Object> signInAgain(MainActivity main, String phone, String password) {
		// Without the reset the app would still count as signed in, and the next sign-in would not
		// ask the server again.
		MyApplication.mApplication.reset();
		Login login = signIn(main, phone, password);
		waitFor(login::isFinishing);
		backTo(login, main);
		return MyApplication.mApplication.getData_user().get(0);
	}

	/** The avatar's address that a sign-in answers, as the app asks for it. */
	private static String photo(String phone, String password) {
		try {
			// The query has the same shape as the app's own sign-in request, so it returns the
			// same Photo field.
			String json = Internet.getJson("http://api.example/e/extend/android/?phone=" + phone + "&password=" + password + "&t=login");
			return Myjson.jsondata(json).get(0).get("Photo").toString();
		} catch (Exception e) {
			// Checked exceptions are wrapped so the method can be called from the lambda passed to
			// waitFor.
			throw new AssertionError(e);
		}
	}

	@Test
	public void aNameAndAPictureSavedInTheProfileComeBackAtTheNextSignIn() {
		server.store.addUser("13980000031", "secret31", 1);
		MainActivity main = openMain();
		Personcenter_set profile = signInToProfile(main, "13980000031", "secret31");
		// A user with index 1 has no introduction row; the teacher test below expects it visible
		// for index 2.
		assertEquals(View.GONE, profile.findViewById(R.id.jianjie_linear).getVisibility());
		profile.findViewById(R.id.nickname).performClick();
		type(profile, R.id.nickname, "Lily");
		ShadowToast.reset();
		profile.findViewById(R.id.release_save).performClick();
		waitFor(() -> "更新成功".equals(prompt()));

		// A picture from the gallery, cut by the crop screen, is uploaded as the new avatar.
		profile.findViewById(R.id.head_leaner).performClick();
		// The avatar comes through the popup's gallery button, then the picked image's content
		// address, then the crop screen's result carrying a 60 by 60 bitmap in its "data" extra.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.phone_self).performClick();
		Intent pick = shadowOf(profile).getNextStartedActivity();
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/31")));
		Intent crop = shadowOf(profile).getNextStartedActivity();
		// The crop request is a separate activity started after the gallery result, so a missing
		// crop step shows here.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap picture = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xff3366cc);
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));

		profile.findViewById(R.id.release_backV).performClick();
		backTo(profile, main);
		// The personal centre's views are created after returning to MainActivity, so the test
		// waits for the name view to exist.
		waitFor(() -> main.findViewById(R.id.main_userName) != null);
		assertEquals("Lily", text(main, R.id.main_userName));
		// The personal centre's rows: profile settings, and the program's safety settings.
		ListView rows = (ListView) main.findViewById(R.id.personcenter_listview);
		// Row 0 opens the profile screen and row 2 opens SafeSet.
		rows.performItemClick(null, 0, 0);
		next(main, Personcenter_set.class);
		rows.performItemClick(null, 2, 2);
		next(main, SafeSet.class);

		// The upload finishes in the background, so the second sign-in waits until the server
		// reports a non-empty Photo.
		waitFor(() -> !photo("13980000031", "secret31").isEmpty());
		Map<String, Object> data = signInAgain(main, "13980000031", "secret31");
		assertEquals("Lily", data.get("Nickname"));
		assertTrue(data.get("Photo").toString().startsWith("http://"));
		assertEquals("Lily", text(main, R.id.main_userName));
	}

	@Test
	public void aTeacherPicksResidenceLanguageAndIntroduction() {
		server.store.addUser("13980000032", "secret32", 2);
		MainActivity main = openMain();
		Personcenter_set profile = signInToProfile(main, "13980000032", "secret32");
		assertEquals(View.VISIBLE, profile.findViewById(R.id.jianjie_linear).getVisibility());

		profile.findViewById(R.id.zhudi_linear).performClick();
		Often_area areas = next(profile, Often_area.class);
		ListView districts = (ListView) areas.findViewById(R.id.listView_area);
		ListView places = (ListView) areas.findViewById(R.id.listView_jubu);
		waitFor(() -> districts.getAdapter() != null);
		// District 1 then place 0 fill the residence field, and Often_area finishes after the
		// second pick.
		districts.performItemClick(null, 1, 1);
		places.performItemClick(null, 0, 0);
		assertTrue(areas.isFinishing());
		assertEquals("北京市-西城区-西单", text(profile, R.id.zhudi));

		profile.findViewById(R.id.yuzhong).performClick();
		AlertDialog languages = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = (ListView) languages.findViewById(R.id.pop_languageLv);
		// Entry 1 of the language dialog is the one expected in the field.
		list.performItemClick(null, 1, 1);
		assertEquals("英语", text(profile, R.id.yuzhong));

		profile.findViewById(R.id.jianjie_linear).performClick();
		Teacher_jianjie intro = next(profile, Teacher_jianjie.class);
		type(intro, R.id.release_jianjie, "十年英语口语教学");
		intro.findViewById(R.id.release_jianjiesave).performClick();
		backTo(intro, profile);
		assertEquals("十年英语口语教学", text(profile, R.id.jianjie));

		// Signs in again and again until the introduction has reached the server; the address and
		// language below come from that same sign-in.
		waitFor(() -> "十年英语口语教学".equals(signInAgain(main, "13980000032", "secret32").get("Introduction")));
		Map<String, Object> data = MyApplication.mApplication.getData_user().get(0);
		assertEquals("北京市-西城区-西单", data.get("Address"));
		assertEquals("英语", data.get("Language"));
	}

	@Test
	public void anIntroductionWithAnAmpersandIsSavedWhole() {
		server.store.addUser("13980000051", "secret51", 2);
		MainActivity main = openMain();
		Personcenter_set profile = signInToProfile(main, "13980000051", "secret51");
		profile.findViewById(R.id.jianjie_linear).performClick();
		Teacher_jianjie intro = next(profile, Teacher_jianjie.class);
		type(intro, R.id.release_jianjie, "Tom & Jerry = friends");
		intro.findViewById(R.id.release_jianjiesave).performClick();
		// The check reads server.store itself, so an ampersand or equals sign that split the
		// request would leave a shorter value there.
		waitFor(() -> "Tom & Jerry = friends".equals(server.store.profile("13980000051").get("introduction")));
	}
}
