/*
 * Exercises the teacher search screen reached from the home tab, using the helpers of FromHomeTab.
 * Eleven extra teachers are added once, so an art listing needs two pages of ten. The tests check
 * paging and pull-to-refresh, narrowing to a sub-subject from a course popup, the sort and filter
 * popups with results from the gender and learn-way pickers, the subject tree of
 * ClassificationActivity, and a course tab whose subjects were never loaded. Several inputs are
 * static state, such as the picker tags and BelnotiaApplication.sonClassList, and tests set or
 * change them directly.
 */
package com.android.belnotia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class SearchTheTeacherTest extends FromHomeTab {
	private static boolean seeded;

	/** Eleven dance teachers (艺术 -> 舞蹈, kcid 10): with 陈静 (钢琴, 美术) 艺术 has twelve, two pages of ten. */
	@Before
	public void seed() {
		if (!seeded) {
			for (int i = 1; i <= 11; i++)
				server.store.addTeacher(String.format("1393100%04d", i), "舞蹈" + i, 10, 100 + i, 80, 0, 0);
			seeded = true;
		}
	}

	@Test
	public void listsTheSubjectsTeachersPageByPage() throws Exception {
		MainActivity main = start(null);
		SearchTheTeacherActivity s = search(main, R.id.imgV4);
		assertEquals("艺术辅导", text(s, R.id.titleDT));
		List<String> rows = rows(s);
		// A page has ten rows, and the teacher who was already there comes before the dance
		// teachers.
		assertEquals(10, rows.size());
		assertEquals(Arrays.asList("陈静", "舞蹈1", "舞蹈2"), rows.subList(0, 3));
		View first = s.adapter.getView(0, null, null);
		assertEquals("地址：北京市-西城区-西单", text(first, R.id.address));
		assertEquals("6年教龄", text(first, R.id.year_text));
		assertEquals("100", text(first, R.id.price));

		// The second page adds only 舞蹈10 and 舞蹈11, giving twelve rows; a refresh must bring back
		// exactly the first ten.
		loadMore(s);
		assertEquals(Arrays.asList("舞蹈10", "舞蹈11"), rows(s).subList(10, 12));
		pullToRefresh(s);
		assertEquals(rows, rows(s));

		// The 艺术 course tab offers the sub-subjects that the start loaded; 舞蹈 lists its teachers,
		// and paging and refreshing stay on it.
		s.findViewById(R.id.musicalInstruments4).performClick();
		LinearLayout cells = (LinearLayout) topWindow(s).findViewById(R.id.CourseLayout);
		assertEquals("艺术", text(topWindow(s), R.id.courseName));
		cell(cells, "舞蹈").performClick();
		// The list reloads asynchronously, so the test waits until the teacher who does not teach
		// 舞蹈 has gone.
		waitFor(() -> !rows(s).contains("陈静"));
		assertEquals("艺术->舞蹈", text(s, R.id.titleDT));
		assertEquals(10, rows(s).size());
		loadMore(s);
		// Within 舞蹈 the second page holds just one teacher, eleven rows in all; a refresh returns
		// to ten and stays on that sub-subject.
		assertEquals(11, rows(s).size());
		assertEquals("舞蹈11", rows(s).get(10));
		pullToRefresh(s);
		assertEquals(10, rows(s).size());
		assertFalse(rows(s).contains("陈静"));

		// A sub-subject that nobody teaches gives an empty list.
		s.findViewById(R.id.musicalInstruments4).performClick();
		cell((LinearLayout) topWindow(s).findViewById(R.id.CourseLayout), "吉他").performClick();
		// A sub-subject with no teachers still completes a load, leaving the adapter empty.
		waitFor(() -> s.adapter.getCount() == 0);

		// A row opens that teacher's page.
		s.findViewById(R.id.musicalInstruments3).performClick();
		cell((LinearLayout) topWindow(s).findViewById(R.id.CourseLayout), "物理").performClick();
		// Only one teacher teaches this subject, and opening that row must pass teacher id 3.
		waitFor(() -> rows(s).equals(Arrays.asList("张伟")));
		TeacherActivity t = teacher(s, "张伟");
		assertEquals(3, t.tid);
	}

	@Test
	public void sortAndFilterShowAndReturnTheChoices() throws Exception {
		// The pickers keep their ticks in static arrays, so they are preset before the screen
		// opens; the filter's first option then starts highlighted.
		SelectGenderActivity.SelectGenderTag = new boolean[] { true, false, false };
		LearnWayActivity.LearnWayTag = new boolean[] { true, false, false, false };
		SearchTheTeacherActivity s = search(start(null), R.id.imgV1);
		// Highlighted and plain option colours, used to read the popups' state.
		int chosen = s.getResources().getColor(R.color.tab_select), plain = s.getResources().getColor(R.color.text_lightblack);

		s.findViewById(R.id.sortLayout).performClick();
		View sort = s.pop_Sort.mPopupWindow.getContentView();
		assertEquals("价格从低到高", text(sort, R.id.pop_select_3));
		// Choosing an option closes the sort popup, and on reopening the chosen option is
		// highlighted and the first one is plain.
		sort.findViewById(R.id.pop_select_3).performClick();
		assertFalse(s.pop_Sort.mPopupWindow.isShowing());
		s.findViewById(R.id.sortLayout).performClick();
		sort = s.pop_Sort.mPopupWindow.getContentView();
		assertEquals(chosen, ((TextView) sort.findViewById(R.id.pop_select_3)).getCurrentTextColor());
		assertEquals(plain, ((TextView) sort.findViewById(R.id.pop_select_1)).getCurrentTextColor());
		sort.findViewById(R.id.cancelBtn).performClick();

		s.findViewById(R.id.filterLayout).performClick();
		View filter = s.pop_Filter.mPopupWindow.getContentView();
		TextView any = (TextView) filter.findViewById(R.id.pop_select_1);
		assertEquals(chosen, any.getCurrentTextColor());
		// Tapping the highlighted first filter option turns it plain.
		any.performClick();
		assertEquals(plain, any.getCurrentTextColor());

		filter.findViewById(R.id.pop_select_2).performClick();
		ShadowActivity.IntentForResult asked = nextForResult(s);
		// Each filter row opens its picker for a result, with its own request code, and the result
		// is replayed into the search screen by hand.
		assertEquals(SearchTheTeacherActivity.GO_SelectGenderActivity, asked.requestCode);
		SelectGenderActivity gender = org.robolectric.Robolectric.buildActivity(SelectGenderActivity.class, asked.intent).setup().get();
		gender.findViewById(R.id.pop_select_3).performClick();
		assertTrue(gender.isFinishing());
		shadowOf(s).receiveResult(asked.intent, shadowOf(gender).getResultCode(), shadowOf(gender).getResultIntent());
		assertEquals("教师性别：女", text(filter, R.id.pop_select_2));

		filter.findViewById(R.id.pop_select_4).performClick();
		asked = nextForResult(s);
		assertEquals(SearchTheTeacherActivity.GO_LearnWayActivity, asked.requestCode);
		LearnWayActivity way = org.robolectric.Robolectric.buildActivity(LearnWayActivity.class, asked.intent).setup().get();
		way.findViewById(R.id.pop_select_2).performClick();
		way.findViewById(R.id.pop_select_4).performClick();
		// Cancel on the learn-way screen still hands back both ticked options, as the joined label
		// shows.
		way.findViewById(R.id.cancelBtn).performClick();
		shadowOf(s).receiveResult(asked.intent, shadowOf(way).getResultCode(), shadowOf(way).getResultIntent());
		assertEquals("上课方式：老师上门/协商地点", text(filter, R.id.pop_select_4));
		// The filter popup stays open through both pickers and closes only on its own cancel.
		assertTrue(s.pop_Filter.mPopupWindow.isShowing());
		filter.findViewById(R.id.cancelBtn).performClick();
		assertFalse(s.pop_Filter.mPopupWindow.isShowing());
	}

	@Test
	public void theCourseRowOpensTheSubjectTree() throws Exception {
		SearchTheTeacherActivity s = search(start(null), R.id.imgV1);
		s.findViewById(R.id.courseLayout).performClick();
		ClassificationActivity c = follow(s, ClassificationActivity.class);
		ListView groups = (ListView) c.findViewById(R.id.listView), children = (ListView) c.findViewById(R.id.listView2);
		// The tree has four groups; position 2 is passed as both position and id, with no view.
		assertEquals(4, groups.getAdapter().getCount());
		assertEquals("高中", groups.getAdapter().getItem(2));
		groups.performItemClick(null, 2, 2);
		assertEquals(Arrays.asList("数学", "物理", "化学"), Arrays.asList(children.getAdapter().getItem(0), children.getAdapter().getItem(1),
				children.getAdapter().getItem(2)));
		children.performItemClick(null, 1, 1);
		SearchTheTeacherActivity physics = follow(c, SearchTheTeacherActivity.class);
		// Picking the second child of that group opens a new search screen with course id 51 in
		// its intent.
		assertEquals(51, physics.getIntent().getIntExtra(SearchTheTeacherActivity.kcidKey, 0));
		// The adapter is created only after the first load, so it is polled for before rows are
		// read.
		waitFor(() -> physics.adapter != null);
		assertEquals("高中->物理", text(physics, R.id.titleDT));
		assertEquals(Arrays.asList("张伟"), rows(physics));
	}

	/** A course row that the subjects loaded at the start lack (no 艺术): tapped while another course is open, it changes nothing. */
	@Test
	public void aCourseRowWithoutItsSubjectsLeavesTheOpenCourse() throws Exception {
		SearchTheTeacherActivity s = search(start(null), R.id.imgV1);
		// Removes 艺术 from the static subject list loaded at start, so its course tab has nothing
		// to offer.
		BelnotiaApplication.sonClassList.removeIf(c -> c.name.equals("艺术"));
		s.findViewById(R.id.musicalInstruments1).performClick();
		View open = topWindow(s);
		s.findViewById(R.id.musicalInstruments4).performClick();
		// The popup opened for the first tab must still show its own course name and remain the
		// top window.
		assertEquals("小学", text(open, R.id.courseName));
		assertEquals(open, topWindow(s));
	}

	/**
	 * Scans each row of the cell layout, itself a LinearLayout of TextViews, and returns the first
	 * cell whose text matches; if there is none, it fails the test with an AssertionError naming
	 * the cell.
	 */
	private static View cell(LinearLayout cells, String name) {
		for (int i = 0; i < cells.getChildCount(); i++) {
			LinearLayout row = (LinearLayout) cells.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++)
				if (((TextView) row.getChildAt(j)).getText().toString().equals(name)) return row.getChildAt(j);
		}
		throw new AssertionError("no cell " + name);
	}
}
