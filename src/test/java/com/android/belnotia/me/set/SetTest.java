/*
 * Exercises the settings page opened as item 7 of the personal centre list. It checks the cache
 * size shown and then cleared, the about page, and the feedback form whose sending the test server
 * records. Two files of known size are written under the external storage's belnotia folder before
 * the app starts, so the displayed size is predictable.
 */
package com.android.belnotia.me.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.android.belnotia.R;
import com.android.belnotia.me.MeTestBase;
import com.android.belnotia.me.Personcenter;
import com.android.belnotia.me.Personcenter_set;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;

import stubserver.Store;

public class SetTest extends MeTestBase {
	@Test
	public void cacheAboutAndFeedback() throws Exception {
		server.store.addUser("13950000601", "secret601", 1);
		File cache = new File(Environment.getExternalStorageDirectory(), "belnotia");
		new File(cache, "img").mkdirs();
		// The files total 1536 + 1024 = 2560 bytes, which the page shows as 2560 / 1024 = 2.5K.
		try (FileOutputStream out = new FileOutputStream(new File(cache, "img/a.jpg"))) {
			out.write(new byte[1536]);
		}
		try (FileOutputStream out = new FileOutputStream(new File(cache, "b.mp3"))) {
			out.write(new byte[1024]);
		}
		start();
		Personcenter centre = logIn("13950000601", "secret601");
		next(main, Personcenter_set.class).finish();
		shadowOf((ListView) centre.getView().findViewById(R.id.personcenter_listview)).performItemClick(7);
		Set set = next(main, Set.class);
		assertEquals("设置", text(set, R.id.titles));
		assertEquals("2.5K", text(set, R.id.catch_show));
		click(set, R.id.catch_set);
		// Waits until the size label is visible again after the clear.
		waitFor(() -> set.findViewById(R.id.catch_show).getVisibility() == View.VISIBLE);
		// After clearing, both files are gone and the label reads 0.0B.
		assertEquals("0.0B", text(set, R.id.catch_show));
		assertFalse(new File(cache, "img/a.jpg").exists());
		assertFalse(new File(cache, "b.mp3").exists());

		click(set, R.id.about_set);
		assertEquals("隔壁老师客户端1.0", text(next(set, About_we.class), R.id.kehuduan));

		click(set, R.id.idea_set);
		Idea idea = next(set, Idea.class);
		// The form checks the content first, then the contact, and only then sends.
		click(idea, R.id.save);
		assertEquals("您还没有对我们的产品经理吐槽哟！", toast());
		type(idea, R.id.idea_content, "希望增加晚间的在线课程");
		click(idea, R.id.save);
		assertEquals("您还没有留下您的宝贵的联系方式哟！", toast());
		type(idea, R.id.idea_lianxi, "qq 10001");
		click(idea, R.id.save);
		waitFor(() -> "感谢您的反馈".equals(toast()));
		// A successful send empties the content field.
		assertEquals("", text(idea, R.id.idea_content));
		List<Store.Feedback> received = server.store.feedback();
		Store.Feedback last = received.get(received.size() - 1);
		// The server recorded the sender's phone with the content and the contact. They are joined
		// with bars here so one comparison covers all three.
		assertEquals("13950000601|希望增加晚间的在线课程|qq 10001", last.phone + "|" + last.text + "|" + last.contact);
		assertTrue(idea.findViewById(R.id.save).getVisibility() == View.VISIBLE);
	}
}
