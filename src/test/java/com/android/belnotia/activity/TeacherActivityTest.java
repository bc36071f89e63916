/*
 * Covers the teacher pages and their booking flows. TeacherActivity, opened from search, must show
 * the profile, switch to its cases tab, share through a chooser, and open BookTeacherActivity, but
 * only with a user logged in and a teacher actually loaded. The older
 * TeacherDetailActivity_replace_by_TeacherActivity books through OrderClassActivity; the tests
 * check that course choice, hours, the required fields and typed text reach the orders in the
 * server store. Other tests check that a closed TeacherActivity stops its Volley dispatcher
 * threads, and that the older page hides its photo and case sections when given empty data.
 */
package com.android.belnotia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.belnotia.Asking;
import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.entity.Discipline;
import com.android.belnotia.entity.TeacherDetail;
import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class TeacherActivityTest extends FromHomeTab {

	@Test
	public void showsTheChosenTeacherAndBooksWhenLoggedIn() throws Exception {
		// Starting with a phone number, unlike start(null) in the next test, leaves a user logged
		// in, which the booking at the end needs.
		SearchTheTeacherActivity s = search(start("13930000011"), R.id.imgV1);
		TeacherActivity t = teacher(s, "张伟");
		assertEquals("90元/小时", text(t, R.id.teacher_profile_priceTv));
		assertEquals("95%", text(t, R.id.teacher_profile_praiseTv));
		assertEquals("十年物理教学，讲解清晰，注重实验与思路。", text(t, R.id.teacher_profile_introduction));
		assertEquals("本科", text(t, R.id.teacher_profile_education));
		assertEquals("北京市-东城区-东直门", text(t, R.id.teacher_profile_resident));
		LinearLayout subjects = (LinearLayout) t.findViewById(R.id.teacher_experience_subjectsV);
		assertEquals(2, subjects.getChildCount());
		assertEquals("高中物理", text(subjects.getChildAt(1), R.id.teacher_experience_subjectTv));
		LinearLayout experience = (LinearLayout) t.findViewById(R.id.teacher_experience_expriencesV);
		// The time text includes a leading space and the "-- 至今" form, so the exact formatting is
		// part of the check.
		assertEquals(" 2006 -- 至今", text(experience.getChildAt(0), R.id.teacher_profile_experience_timeTv));

		t.findViewById(R.id.teacher_profile_casesTv).performClick();
		// Fragment switches commit later, so the test polls until only the cases fragment is
		// visible.
		waitFor(() -> t.caseFragment.isVisible() && !t.exFragment.isVisible());
		LinearLayout cases = (LinearLayout) t.findViewById(R.id.teacher_classic_caseV);
		assertEquals("小赵同学", text(cases.getChildAt(0), R.id.teacher_profile_case_nameTv));
		assertEquals("隔壁老师来之后：88", text(cases.getChildAt(0), R.id.teacher_profile_case_newscoreTv));

		t.findViewById(R.id.teacher_title_shareV).performClick();
		// Share wraps an ACTION_SEND intent in a chooser; the text sent must contain the site
		// link.
		Intent chooser = next(t);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.tutorapp.example"));

		// On this page loginBtn is the booking button; the booking screen gets the same teacher
		// id, 3.
		t.findViewById(R.id.loginBtn).performClick();
		BookTeacherActivity book = follow(t, BookTeacherActivity.class);
		assertEquals(3, book.tid);
		assertEquals("张伟", text(book, R.id.bookteacher_teacherNameTv));
	}

	@Test
	public void bookingNeedsALoginAndALoadedTeacher() throws Exception {
		SearchTheTeacherActivity s = search(start(null), R.id.imgV1);
		TeacherActivity t = teacher(s, "王明");
		t.findViewById(R.id.loginBtn).performClick();
		assertEquals("请先登陆", ShadowToast.getTextOfLatestToast());
		// Logged out, booking only shows a toast and starts nothing, so there is no next intent.
		assertNull(next(t));

		// No teacher under that id: the stand-in answers without data and the page stays empty.
		BelnotiaApplication.mApplication.setIslogin(true);
		TeacherActivity none = Robolectric.buildActivity(TeacherActivity.class,
				new Intent().putExtra(TeacherActivity.TEACHERDETAIL_KEY, 999).setClassName(t, TeacherActivity.class.getName())).setup().get();
		settle();
		assertEquals("", text(none, R.id.teacher_profile_nameTv));
		none.findViewById(R.id.loginBtn).performClick();
		// Even logged in, booking starts nothing while no teacher has been loaded.
		assertNull(next(none));
	}

	/** The older teacher page and its booking screen, opened by name, book through ClassOrderRequest. */
	@Test
	public void olderTeacherPageBooksThroughOrderClass() throws Exception {
		server.store.addUser("13930000012", "secret6", 1);
		// Static login state is cleared first, so the token comes from a real login through
		// LoginActivity.
		BelnotiaApplication.isLogin = false;
		BelnotiaApplication.token = "";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.uesrName)).setText("13930000012");
		((TextView) login.findViewById(R.id.password)).setText("secret6");
		login.findViewById(R.id.loginBtn).performClick();
		waitFor(login::isFinishing);

		TeacherDetailActivity_replace_by_TeacherActivity detail = Robolectric.buildActivity(TeacherDetailActivity_replace_by_TeacherActivity.class,
				new Intent().putExtra(TeacherDetailActivity_replace_by_TeacherActivity.TEACHERDETAIL_KEY, 2)
						.setClassName(login, TeacherDetailActivity_replace_by_TeacherActivity.class.getName())).setup().get();
		// Teacher 2 loads asynchronously; the shown name marks the end of the load.
		waitFor(() -> text(detail, R.id.teacher_name).equals("李华"));
		assertEquals("70元/小时", text(detail, R.id.teacher_price));
		assertEquals("教学科目:小学英语/初中英语", text(detail, R.id.information_subject));
		LinearLayout courses = (LinearLayout) detail.findViewById(R.id.myclassLayout);
		assertEquals("初中英语", text(courses.getChildAt(1), R.id.title));
		assertEquals("100", text(courses.getChildAt(1), R.id.xssm));
		// Booking before choosing a course only raises a toast; pressing the xssm button on the
		// second course row selects it.
		detail.findViewById(R.id.loginBtn).performClick();
		assertEquals("请选择预约的课程", ShadowToast.getTextOfLatestToast());
		courses.getChildAt(1).findViewById(R.id.xssmbtn).performClick();
		detail.findViewById(R.id.loginBtn).performClick();

		OrderClassActivity order = follow(detail, OrderClassActivity.class);
		assertEquals("教学科目及上课方式:初中英语", text(order, R.id.selectClass));
		assertEquals("上课方式:学生上门100", text(order, R.id.selectPrice));
		// Hours start at 1, and two taps make 3, so the total is 3 × 100 = 300.
		order.findViewById(R.id.addView).performClick();
		order.findViewById(R.id.addView).performClick();
		assertEquals("课程总价:300元", text(order, R.id.priceDText));
		// A refused order shows the stand-in's message.
		int before = server.store.orders().size();
		order.findViewById(R.id.loginBtn).performClick();
		waitFor(() -> "请填写姓名和电话".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before, server.store.orders().size());
		((TextView) order.findViewById(R.id.nameEdit)).setText("小红");
		((TextView) order.findViewById(R.id.phoneNumEdit)).setText("13930000012");
		order.findViewById(R.id.loginBtn).performClick();
		waitFor(() -> "约课成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The new order is appended at index before; it carries the teacher id, the chosen
		// course's infoid, the xssm style, 3 hours, 300 and the typed name.
		stubserver.Store.Order o = server.store.orders().get(before);
		assertEquals(2, o.tid);
		assertEquals(((Discipline) order.getIntent().getSerializableExtra("Discipline")).InfoId, String.valueOf(o.infoid));
		assertEquals("xssm", o.style);
		assertEquals(3, o.hours);
		assertEquals(300, o.price);
		assertEquals("小红", o.xingming);
	}

	/** The booking's note and name reach the teacher as typed, & and = included. */
	@Test
	public void bookingKeepsTheNoteAndTheNameAsTyped() throws Exception {
		server.store.addUser("13930000014", "secret6", 1);
		LoginActivity login = AccountTest.login("13930000014", "secret6");
		waitFor(login::isFinishing);
		Discipline course = new Discipline();
		// The course is built from the server's own course list for teacher 2, so the infoid sent
		// is one the server knows.
		JSONArray courses = new JSONObject(Asking.get(Asking.HOST + "?t=yueke&tid=2")).getJSONArray("kcdata");
		course.title = courses.getJSONObject(1).getString("title");
		course.InfoId = courses.getJSONObject(1).getString("infoid");
		course.xssm = courses.getJSONObject(1).getString("xssm");
		OrderClassActivity order = Robolectric.buildActivity(OrderClassActivity.class, new Intent().putExtra("Discipline", course)
				.putExtra("style", 1).putExtra("tid", 2).putExtra("userpic", "").putExtra("name", "李华")
				.setClassName(login, OrderClassActivity.class.getName())).setup().get();
		((TextView) order.findViewById(R.id.nameEdit)).setText("Tom & Jerry");
		((TextView) order.findViewById(R.id.phoneNumEdit)).setText("13930000014");
		((TextView) order.findViewById(R.id.smalltextEdit)).setText("Tom & Jerry = friends, 2 kids");
		// & and = separate fields in form-encoded text, so the stored order holding them intact
		// shows they were not read as separators.
		int before = server.store.orders().size();
		order.findViewById(R.id.loginBtn).performClick();
		waitFor(() -> "约课成功！".equals(ShadowToast.getTextOfLatestToast()));
		stubserver.Store.Order o = server.store.orders().get(before);
		assertEquals("Tom & Jerry", o.xingming);
		assertEquals("Tom & Jerry = friends, 2 kids", o.smalltext);
	}

	/** Each teacher page stops its queue's request threads when it closes, so visits leave none behind. */
	@Test
	public void aClosedTeacherPageLeavesNoRequestThreads() throws Exception {
		MainActivity main = start(null);
		// Three visits check that every close, not just the first, ends the threads that visit
		// started.
		for (int visit = 0; visit < 3; visit++) {
			Set<Thread> before = requestThreads();
			ActivityController<TeacherActivity> page = Robolectric.buildActivity(TeacherActivity.class,
					new Intent().putExtra(TeacherActivity.TEACHERDETAIL_KEY, 1).setClassName(main, TeacherActivity.class.getName())).setup();
			// Only the threads that appeared during setup belong to this page: one cache
			// dispatcher and Volley's default four network dispatchers.
			Set<Thread> mine = requestThreads();
			mine.removeAll(before);
			assertEquals(5, mine.size());
			waitFor(() -> text(page.get(), R.id.teacher_profile_nameTv).equals("王明"));
			page.pause().stop().destroy();
			// The dispatchers stop asynchronously after destroy, so the test polls until all five
			// have died.
			waitFor(() -> mine.stream().noneMatch(Thread::isAlive));
		}
	}

	/** Volley's dispatchers (one cache, four network) alive now. */
	private static Set<Thread> requestThreads() {
		// Goes through every live thread and keeps those that are Volley dispatchers, which are
		// Thread subclasses.
		Set<Thread> threads = new HashSet<>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof CacheDispatcher || t instanceof NetworkDispatcher)
				threads.add(t);
		return threads;
	}

	/** The older teacher page, given a teacher with no photo or case list at all, hides those sections. */
	@Test
	public void olderTeacherPageWithoutPhotosOrCases() throws Exception {
		TeacherDetailActivity_replace_by_TeacherActivity detail = Robolectric.buildActivity(TeacherDetailActivity_replace_by_TeacherActivity.class,
				new Intent().putExtra(TeacherDetailActivity_replace_by_TeacherActivity.TEACHERDETAIL_KEY, 2)
						.setClassName(start(null), TeacherDetailActivity_replace_by_TeacherActivity.class.getName())).setup().get();
		waitFor(() -> text(detail, R.id.teacher_name).equals("李华"));
		// After the real load, initView is called again with JSON whose lists are empty and which
		// has no photo or case field, so the page must hide those sections.
		detail.initView(TeacherDetail.fromJSON(new JSONObject(
				"{\"name\":\"新老师\",\"smallprice\":\"60\",\"Experience\":[],\"Promise\":[],\"Discipline\":[]}")));
		assertEquals("新老师", text(detail, R.id.teacher_name));
		assertEquals(View.GONE, detail.findViewById(R.id.photoView).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.caseView).getVisibility());
	}
}
