/*
 * Checks the home tab after a logged-out start. Each home tile either opens the teacher search,
 * with a course id and title in its extras, or switches MainActivity to another tab. The home page
 * fills its teacher cards and banners from the server's answers. Each home page is put into
 * R.id.fragment by a fragment transaction, so the older and newer pages are both reached through
 * the same tab bar.
 */
package com.android.belnotia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.android.belnotia.R;
import com.android.belnotia.activity.fragmentpage.HomeFragment;
import com.android.belnotia.entity.AD_Entity;
import com.android.gebilaoshi.activity.fragmentpage.HomeFragmentPage;

import org.junit.Test;

public class HomeTest extends FromHomeTab {

	@Test
	public void tilesOpenTeacherSearchOrTheFindTab() throws Exception {
		// start(null) adds no account and does not wait for a login.
		MainActivity main = start(null);
		main.findViewById(R.id.imgV1).performClick();
		Intent in = next(main);
		assertEquals(SearchTheTeacherActivity.class.getName(), in.getComponent().getClassName());
		// getIntExtra returns 0 for a missing extra, so an absent course id fails the compare
		// instead of throwing.
		assertEquals(25, in.getIntExtra("kcid", 0));
		assertEquals("高中辅导", in.getStringExtra("title"));
		main.findViewById(R.id.imgV4).performClick();
		in = next(main);
		assertEquals(2, in.getIntExtra("kcid", 0));
		assertEquals("艺术辅导", in.getStringExtra("title"));
		// This tile changes the tab instead of starting a screen: the tag turns to find and
		// nothing is queued.
		main.findViewById(R.id.imgV2).performClick();
		assertEquals("find", main.tag);
		assertNull(next(main));

		// The older home page's subject tiles do the same.
		main.getFragmentManager().beginTransaction().replace(R.id.fragment, new HomeFragment()).commit();
		// The replace is committed asynchronously, so the tile's view only exists after a wait.
		waitFor(() -> main.findViewById(R.id.juniorHigh) != null);
		main.findViewById(R.id.juniorHigh).performClick();
		in = next(main);
		assertEquals(24, in.getIntExtra("kcid", 0));
		assertEquals("初中辅导", in.getStringExtra("title"));
	}

	@Test
	public void homePageShowsTheBannersAndTheBestTeachers() throws Exception {
		MainActivity main = start(null);
		HomeFragmentPage page = new HomeFragmentPage();
		main.getFragmentManager().beginTransaction().replace(R.id.fragment, page).commit();
		// Waiting on the fourth card's name means all the cards checked below are filled.
		waitFor(() -> page.homeView != null && text(page.homeView, R.id.teacherName4).length() > 0);
		assertEquals("陈静", text(page.homeView, R.id.teacherName1));
		assertEquals("艺术|钢琴", text(page.homeView, R.id.teacherCourse1));
		assertEquals("￥100/小时", text(page.homeView, R.id.teacherPrice1));
		assertEquals("王明", text(page.homeView, R.id.teacherName2));
		assertEquals("张伟", text(page.homeView, R.id.teacherName4));
		page.homeView.findViewById(R.id.teacher_layout_2).performClick();
		// The second card's click puts the teacher id 1 under TEACHERDETAIL_KEY.
		assertEquals(1, next(main).getIntExtra(TeacherActivity.TEACHERDETAIL_KEY, 0));

		ViewPager banners = (ViewPager) page.homeView.findViewById(R.id.promotion_activity_vp);
		// Pager children only appear once the banner answer has arrived.
		waitFor(() -> banners.getChildCount() > 0);
		View banner = banners.getChildAt(0);
		AD_Entity ad = (AD_Entity) banner.getTag();
		// The url is the failure message, so a mismatch shows which address came back.
		assertTrue(ad.url, ad.url.matches("http://[a-z.-]+/(files/ad[13]\\.html|Trustzt\\.html)") && ad.title.length() > 0);
		banner.performClick();
		WebViewActivity web = follow(main, WebViewActivity.class);
		assertEquals(ad.title, text(web, R.id.title_DText));
		// The WebView shadow records the last url it was asked to load.
		assertEquals(ad.url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals(3, ((android.widget.LinearLayout) page.homeView.findViewById(R.id.dots_container)).getChildCount());
	}
}
