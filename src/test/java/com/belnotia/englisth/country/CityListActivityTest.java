/*
 * These tests cover the country picker (CityListActivity). Searching matches pinyin in any case as
 * well as Chinese characters, and an empty query lists all 51 countries again. A tapped country is
 * handed back to the profile screen (Personcenter_set), which shows it, saves it on the server,
 * and finds it there at the next sign-in. The second test checks that a tap made while a newer
 * search is still unshown picks the row on screen.
 */
package com.belnotia.englisth.country;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.belnotia.R;
import com.belnotia.english.EnglishTest;
import com.belnotia.english.application.MyApplication;
import com.belnotia.english.home.MainActivity;
import com.belnotia.english.login_register.Login;
import com.belnotia.english.personcenter.Personcenter_set;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class CityListActivityTest extends EnglishTest {

	/**
	 * Reads the names through each item's getDisplayInfo, in adapter order.
	 */
	private static List<String> shown(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			names.add(((ContactItemInterface) a.getItem(i)).getDisplayInfo());
		return names;
	}

	private static List<String> search(CityListActivity countries, String query) {
		ListView list = (ListView) countries.findViewById(R.id.listview);
		ListAdapter before = list.getAdapter();
		type(countries, R.id.input_search_query, query);
		// Each search gives the list a new adapter. Waiting for a different adapter object makes
		// sure the names read are this search's result.
		waitFor(() -> list.getAdapter() != before);
		return shown(list);
	}

	@Test
	public void aCountryFoundByItsPinyinIsSavedAsTheNationality() {
		server.store.addUser("13980000041", "secret41", 1);
		MainActivity main = openMain();
		Login login = signIn(main, "13980000041", "secret41");
		waitFor(login::isFinishing);
		backTo(login, main);
		Personcenter_set profile = next(main, Personcenter_set.class);

		profile.findViewById(R.id.guoji_linear).performClick();
		CityListActivity countries = next(profile, CityListActivity.class);
		ListView list = (ListView) countries.findViewById(R.id.listview);
		assertEquals("阿根廷", shown(list).get(0));
		// The full list has 51 countries, in the order that puts 阿根廷 first.
		assertEquals(51, list.getCount());

		assertEquals(List.of("中国"), search(countries, "zhong"));
		// Upper-case pinyin matches too, so the query's case does not matter.
		assertEquals(List.of("菲律宾"), search(countries, "FEILV"));
		assertEquals(List.of("印度", "印度尼西亚"), search(countries, "印度"));
		assertEquals(51, search(countries, "").size());
		assertEquals(List.of("新加坡", "新西兰"), search(countries, "xin"));

		// Position 1 of the "xin" results is 新西兰, the second of the two.
		list.performItemClick(null, 1, 1);
		assertTrue(countries.isFinishing());
		// Earlier prompts are cleared, so the prompt waited for below can only come from saving
		// the country.
		ShadowToast.reset();
		backTo(countries, profile);
		assertEquals("新西兰", text(profile, R.id.guoji));
		waitFor(() -> "更新成功".equals(prompt()));

		MyApplication.mApplication.reset();
		login = signIn(main, "13980000041", "secret41");
		waitFor(login::isFinishing);
		// The country is read back from the user data a fresh sign-in fetches, so it was saved on
		// the server.
		assertEquals("新西兰", MyApplication.mApplication.getData_user().get(0).get("Country"));
	}

	@Test
	public void theCountryTappedIsTheOneShownWhileTheNextSearchRuns() {
		CityListActivity countries = Robolectric.buildActivity(CityListActivity.class).setup().get();
		ListView list = (ListView) countries.findViewById(R.id.listview);
		assertEquals(List.of("新加坡", "新西兰"), search(countries, "xin"));

		// A next search has done its work but has not been shown yet when 新西兰 is tapped.
		List<Runnable> tasks = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		type(countries, R.id.input_search_query, "印度");
		// Runs only the search's background part. Showing its result waits on the main looper, so
		// the list still shows the "xin" results.
		tasks.get(0).run();
		list.performItemClick(null, 1, 1);
		// Position 1 still picks 新西兰, the row on screen, not the second match of the pending
		// search.
		assertEquals("新西兰", shadowOf(countries).getResultIntent().getStringExtra("guoji"));
	}
}
