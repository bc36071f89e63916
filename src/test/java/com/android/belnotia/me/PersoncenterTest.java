/*
 * Tests the personal centre's eight items. A role-1 user without a nickname logs in, so the centre
 * first opens the profile screen on its own, which the test closes. Each item must show its label
 * and a bitmap icon. The test then checks what each item does: items 0, 4 and 7 start screens for
 * a result, 1 starts Merelease, 3, 5 and 6 only show a toast, and 2 switches the tab bar to the
 * orders page.
 */
package com.android.belnotia.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.belnotia.R;
import com.android.belnotia.activity.fragmentpage.OrdersFragment;
import com.android.belnotia.me.set.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class PersoncenterTest extends MeTestBase {
	@Test
	public void theEightItemsOpenTheirPages() {
		server.store.addUser("13950000301", "secret301", 1);
		start();
		Personcenter centre = logIn("13950000301", "secret301");
		// The profile screen opened by itself because the nickname is missing; it is closed so the
		// later intents come from the item clicks.
		next(main, Personcenter_set.class).finish();
		View view = centre.getView();
		assertEquals("我", text(view, R.id.titles));
		ListView items = (ListView) view.findViewById(R.id.personcenter_listview);
		String[] labels = { "个人设置", "我的发布", "我的订单", "我的活动", "安全设置", "我的积分", "我的钱包", "系统设置" };
		assertEquals(labels.length, items.getAdapter().getCount());
		for (int i = 0; i < labels.length; i++) {
			// Each row is built afresh with no recycled view, so all eight are checked whatever is
			// scrolled into sight.
			View row = items.getAdapter().getView(i, null, items);
			assertEquals(labels[i], text(row, R.id.personcenter_textview));
			assertTrue(((ImageView) row.findViewById(R.id.personcenter_img)).getDrawable() instanceof BitmapDrawable);
		}

		ShadowActivity shadow = shadowOf(main);
		// Indexed by item position; the nulls belong to items that start nothing for a result.
		Class<?>[] forResult = { Personcenter_set.class, null, null, null, SafeSet.class, null, null, Set.class };
		for (int i : new int[] { 0, 4, 7 }) {
			shadowOf(items).performItemClick(i);
			// Each read takes the intent off the queue, so every click is matched to its own
			// intent.
			Intent started = shadow.getNextStartedActivityForResult().intent;
			assertEquals(forResult[i].getName(), started.getComponent().getClassName());
		}
		shadowOf(items).performItemClick(1);
		assertEquals(Merelease.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertTrue(app.isIsme());
		for (int i : new int[] { 3, 5, 6 }) {
			shadowOf(items).performItemClick(i);
			assertEquals("功能正在开发中...", toast());
		}
		shadowOf(items).performItemClick(2);
		// Item 2 starts no activity; the tab bar swaps its page, and the wait covers that.
		waitFor(() -> page() instanceof OrdersFragment);
		assertEquals("orders", main.tag);
		assertNotNull(main.oFragment);
	}
}
