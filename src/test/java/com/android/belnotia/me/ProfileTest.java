/*
 * Tests the profile screen for both roles. A role-2 user fills in the text fields, sex, birthday
 * wheels, residence, teaching area and avatar, each checked against what the server stores. A
 * restart must then read the same values back, and logout must delete the cached credentials and
 * send the tab bar home. A role-1 user has fewer rows and cannot leave until the true name and
 * nickname are saved, in that order. The gallery and crop steps are answered by feeding results to
 * the profile screen's shadow.
 */
package com.android.belnotia.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.activity.fragmentpage.NewHomeFragment;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class ProfileTest extends MeTestBase {
	/**
	 * The profile screen's choices (sex, date, avatar source) open in popups; the latest one is
	 * the one just opened.
	 */
	private PopupWindow popup() {
		return shadowOf(app).getLatestPopupWindow();
	}

	/** Picks a district and a place on the area page, as a user taps them. */
	private static void pickArea(Often_area page, int district, int place) {
		ListView districts = (ListView) page.findViewById(R.id.listView_area);
		waitFor(() -> districts.getAdapter() != null);
		shadowOf(districts).performItemClick(district);
		shadowOf((ListView) page.findViewById(R.id.listView_jubu)).performItemClick(place);
		assertTrue(page.isFinishing());
	}

	/**
	 * The popup content is not attached to a window, so it is measured and laid out by hand at
	 * 480×800 so its wheel lists lay out rows.
	 */
	private static void measure(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
	}

	@Test
	public void teacherProfileSavedAndReadBackThenLogout() {
		String phone = "13950000401";
		server.store.addUser(phone, "secret401", 2);
		start();
		logIn(phone, "secret401");
		// No nickname yet: the personal centre opens the profile by itself.
		Personcenter_set set = next(main, Personcenter_set.class);
		// The area row is hidden for this role; the pupil test sees other rows hidden instead.
		assertEquals(View.GONE, set.findViewById(R.id.area).getVisibility());
		assertEquals("未填写", text(set, R.id.education));
		assertEquals(phone, text(set, R.id.phone));

		int[] fields = { R.id.nickname, R.id.nickname_true, R.id.education, R.id.bye, R.id.zhuanye };
		String[] values = { "小王", "王小明", "硕士", "师范大学", "数学" };
		for (int i = 0; i < fields.length; i++) {
			click(set, fields[i]);
			// Tapping a field clears its 未填写 placeholder before typing.
			assertEquals("", text(set, fields[i]));
			type(set, fields[i], values[i]);
		}
		click(set, R.id.save);
		waitFor(() -> "更新成功".equals(toast()));
		Map<String, String> p = server.store.profile(phone);
		// The five values go to the server under nickname, truename, degree, school and major.
		assertEquals("小王|王小明|硕士|师范大学|数学",
				p.get("nickname") + "|" + p.get("truename") + "|" + p.get("degree") + "|" + p.get("school") + "|" + p.get("major"));

		click(set, R.id.sex_linear);
		popup().getContentView().findViewById(R.id.nv_pop).performClick();
		// The sex choice is sent on its own, with no save tap.
		waitFor(() -> "女".equals(server.store.profile(phone).get("sex")));
		assertEquals("女", text(set, R.id.sex_user));

		// Birthday: the middle row of each three-row wheel is the choice.
		click(set, R.id.date_linear);
		View wheels = popup().getContentView();
		int[] lists = { R.id.date_year_listview, R.id.date_moth_listview, R.id.date_day_listview };
		// Each wheel's first visible row is set so that its middle row falls on the wanted value;
		// 确定 then must yield 2000-05-10.
		int[] firstRows = { 2000 - 1940 - 1, 5 - 1, 10 - 1 };
		for (int i = 0; i < 3; i++)
			((ListView) wheels.findViewById(lists[i])).setSelection(firstRows[i]);
		measure(wheels);
		wheels.findViewById(R.id.queding).performClick();
		assertEquals("2000-05-10", text(set, R.id.date_user));
		waitFor(() -> "2000-05-10".equals(server.store.profile(phone).get("birthday")));

		// Residence: 朝阳区 (the third district by number), 望京.
		click(set, R.id.zhudi_linear);
		// District index 2 and place index 1 give 北京市-朝阳区-望京.
		pickArea(next(set, Often_area.class), 2, 1);
		assertEquals("北京市-朝阳区-望京", text(set, R.id.zhudi));
		waitFor(() -> "北京市-朝阳区-望京".equals(server.store.profile(phone).get("address")));

		// Teaching area: none yet, so the list starts empty; one added is saved on its own.
		click(set, R.id.showke_linear);
		Teaching_area teach = next(set, Teaching_area.class);
		ListView areas = (ListView) teach.findViewById(R.id.area_showke_listview);
		assertEquals(0, areas.getAdapter().getCount());
		click(teach, R.id.tianjia_area);
		// District index 3 and place index 0 give 北京市-海淀区-中关村; the one new entry makes the list
		// count 1.
		pickArea(next(teach, Often_area.class), 3, 0);
		assertEquals(1, areas.getAdapter().getCount());
		click(teach, R.id.save_area);
		assertEquals("北京市-海淀区-中关村", text(set, R.id.showke));
		waitFor(() -> "北京市-海淀区-中关村".equals(server.store.profile(phone).get("classarea")));

		// Avatar: a photo from the gallery, cropped, uploaded.
		click(set, R.id.nick_head);
		popup().getContentView().findViewById(R.id.phone_self).performClick();
		ShadowActivity shadow = shadowOf(set);
		ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Returning the picked image's URI must start a crop for the same URI.
		shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(200, 40, 90));
		// The crop returns a 300×300 bitmap in the data extra, and its upload makes the stored
		// userpic non-empty.
		shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitFor(() -> !server.store.profile(phone).get("userpic").isEmpty());
		assertNotNull(app.getBitmap());

		// Read back: the next start logs in again and the profile shows what the server keeps.
		app.setIslogin(false);
		app.setData_user(null);
		app.setBitmap(null);
		start();
		waitFor(() -> app.isIslogin() && app.getBitmap() != null);
		Personcenter centre = (Personcenter) tapMe();
		assertEquals("小王", text(centre.getView(), R.id.main_userName));
		shadowOf((ListView) centre.getView().findViewById(R.id.personcenter_listview)).performItemClick(0);
		Personcenter_set again = next(main, Personcenter_set.class);
		assertEquals("王小明|硕士|师范大学|数学|女|2000-05-10|北京市-朝阳区-望京|北京市-海淀区-中关村",
				String.join("|", text(again, R.id.nickname_true), text(again, R.id.education), text(again, R.id.bye),
						text(again, R.id.zhuanye), text(again, R.id.sex_user), text(again, R.id.date_user),
						text(again, R.id.zhudi), text(again, R.id.showke)));

		// Logout: the cached credentials go, the tab bar goes home, and 我 then asks for a login.
		click(again, R.id.personcenter_exit);
		assertFalse(new File(BelnotiaApplication.cachepath + "/user", "u.belnotia").exists());
		assertFalse(app.isIslogin());
		// Logout finishes the profile screen with result code 4.
		assertEquals(4, shadowOf(again).getResultCode());
		// The result is handed to the tab bar by hand, and that code must bring it back to the
		// home page.
		shadowOf(main).receiveResult(new Intent(main, Personcenter_set.class), 4, null);
		waitFor(() -> page() instanceof NewHomeFragment);
		assertTrue(tapMe() instanceof Login);
	}

	@Test
	public void pupilProfileNeedsBothNamesFirst() {
		String phone = "13950000402";
		server.store.addUser(phone, "secret402", 1);
		start();
		logIn(phone, "secret402");
		Personcenter_set set = next(main, Personcenter_set.class);
		assertEquals(View.GONE, set.findViewById(R.id.education_linear).getVisibility());
		assertEquals(View.GONE, set.findViewById(R.id.zhudi_linear).getVisibility());
		click(set, R.id.titles_img);
		// While both names are missing, back only shows this toast and the screen stays open.
		assertEquals("首次注册需要更改个人信息，请您修改", toast());
		assertFalse(set.isFinishing());
		click(set, R.id.save);
		assertEquals("真实姓名不能为空,需要更改为真实姓名", toast());
		type(set, R.id.nickname_true, "李四");
		click(set, R.id.save);
		// The true name is checked before the nickname, so with only the true name filled the
		// nickname message shows.
		assertEquals("昵称不能为空,需要更改昵称", toast());
		type(set, R.id.nickname, "小李");
		type(set, R.id.address, "北京市东城区东直门");
		click(set, R.id.save);
		waitFor(() -> "北京市东城区东直门".equals(server.store.profile(phone).get("address")));
		assertEquals("李四|小李", server.store.profile(phone).get("truename") + "|" + server.store.profile(phone).get("nickname"));
		click(set, R.id.titles_img);
		// After a save with both names, back is allowed and the screen finishes.
		assertTrue(set.isFinishing());
	}
}
