/*
 * Tests the booking screen, reached through FromHomeTab's helpers, by picking from its dialogs,
 * pressing the hour buttons and typing the pupil's name, then reading the shown subject, type,
 * hours and price and the order that server.store recorded. Each price is the hours times an
 * hourly rate set by both subject and course type, and the order must carry the type's code and
 * the same total. Intents with tid 999, for which no courses come, show how the screen behaves
 * while it waits for them.
 */
package com.android.belnotia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class BookTeacherTest extends FromHomeTab {

	/**
	 * Opens the picker by clicking its text view, then clicks the given row of the AlertDialog it
	 * showed, passing a view from the list's adapter and the position as id; the click itself must
	 * show the dialog.
	 */
	private static void pick(BookTeacherActivity b, int picker, int position) {
		b.findViewById(picker).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = d.getListView();
		items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
	}

	@Test
	public void sendsTheChosenCourseTypeAndHours() throws Exception {
		BookTeacherActivity b = book(start("13930000021"));
		assertEquals("初中数学", text(b, R.id.book_subjectTv));
		assertEquals("老师上门", text(b, R.id.book_classTypeTv));
		assertEquals("150", text(b, R.id.book_priceTv));
		assertEquals("13930000021", text(b, R.id.phoneNumEt));

		// Position 1 is the second subject; at one hour of 老师上门 the price goes from 150 to 180.
		pick(b, R.id.book_subjectTv, 1);
		assertEquals("高中数学", text(b, R.id.book_subjectTv));
		assertEquals("180", text(b, R.id.book_priceTv));
		// Position 1 of the type picker is 学生上门, 150 an hour for this subject.
		pick(b, R.id.book_classTypeTv, 1);
		assertEquals("学生上门", text(b, R.id.book_classTypeTv));
		assertEquals("150", text(b, R.id.book_priceTv));
		// Each plus click adds an hour: 1 becomes 3, and 3 × 150 = 450.
		b.findViewById(R.id.book_classTime2V).performClick();
		b.findViewById(R.id.book_classTime2V).performClick();
		assertEquals("3", text(b, R.id.book_classTimeTv));
		assertEquals("450", text(b, R.id.book_priceTv));

		((TextView) b.findViewById(R.id.studentNameEt)).setText("小明");
		((TextView) b.findViewById(R.id.book_messageEt)).setText("周末上午");
		int before = server.store.orders().size();
		b.findViewById(R.id.book).performClick();
		// The confirmation dialog appears once the server has answered, by which time the order
		// sits in the store at the index counted before the click.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof BookTeacherActivity.Dialog);
		Store.Order o = server.store.orders().get(before);
		assertEquals(1, o.tid);
		assertEquals(1011, o.infoid);
		// The style is the code for 学生上门, and the price sent is the shown total of 450, not the
		// hourly rate.
		assertEquals("xssm", o.style);
		assertEquals(3, o.hours);
		assertEquals(450, o.price);
		assertEquals("小明", o.xingming);
		assertEquals("13930000021", o.phone);
		assertEquals("周末上午", o.smalltext);
		assertTrue(o.benren);
		// Clicking the dialog's text closes the booking screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_book_tv).performClick();
		assertTrue(b.isFinishing());
	}

	@Test
	public void thePriceFollowsTypeAndHours() throws Exception {
		BookTeacherActivity b = book(start("13930000022"));
		pick(b, R.id.book_classTypeTv, 2);
		// Position 2 is 协商解决, 130 an hour for the first subject.
		assertEquals("协商解决", text(b, R.id.book_classTypeTv));
		assertEquals("130", text(b, R.id.book_priceTv));
		b.findViewById(R.id.book_classTime1V).performClick();
		assertEquals("1", text(b, R.id.book_classTimeTv));
		((TextView) b.findViewById(R.id.book_classTimeTv)).setText("150");
		// Hours outside 1 to 100 bring a toast and are clamped: 150 becomes 100, so the price is
		// 100 × 130 = 13000.
		assertEquals("请输入1-100的整数", ShadowToast.getTextOfLatestToast());
		assertEquals("100", text(b, R.id.book_classTimeTv));
		assertEquals("13000", text(b, R.id.book_priceTv));
		// Changing subject or type reprices the 100 hours: 160 an hour for the second subject with
		// 协商解决 gives 16000, and 180 with 老师上门 gives 18000.
		pick(b, R.id.book_subjectTv, 1);
		assertEquals("16000", text(b, R.id.book_priceTv));
		pick(b, R.id.book_classTypeTv, 0);
		assertEquals("18000", text(b, R.id.book_priceTv));

		// Without the pupil's name nothing is sent.
		int before = server.store.orders().size();
		b.findViewById(R.id.book).performClick();
		assertEquals("请填写完整信息。", ShadowToast.getTextOfLatestToast());
		((TextView) b.findViewById(R.id.studentNameEt)).setText("小刚");
		// Picking 协商解决 again brings the total back to 16000, which is sent with style xsdd.
		pick(b, R.id.book_classTypeTv, 2);
		b.findViewById(R.id.book).performClick();
		waitFor(() -> server.store.orders().size() == before + 1);
		assertEquals("xsdd", server.store.orders().get(before).style);
		assertEquals(16000, server.store.orders().get(before).price);
	}

	/** A teacher who offers no 老师上门: the type shown first and each type picked are priced and sent as shown. */
	@Test
	public void aTeacherWithoutHomeVisitsIsBookedAtTheTypeShown() throws Exception {
		server.store.addTeacher("13930000025", "赵敏", 52, 0, 110, 120, 0);
		// Each pass reopens the booking screen from the teacher screen, so both cases start from
		// the same shown type and price.
		TeacherActivity t = teacher(search(start("13930000024"), R.id.imgV1), "赵敏");
		for (String[] c : new String[][] { { "学生上门", "220", "xssm" }, { "协商解决", "240", "xsdd" } }) {
			t.findViewById(R.id.loginBtn).performClick();
			BookTeacherActivity b = follow(t, BookTeacherActivity.class);
			// The subject fills only once the courses have come, so the checks wait for it.
			waitFor(() -> text(b, R.id.book_subjectTv).length() > 0);
			assertEquals("学生上门", text(b, R.id.book_classTypeTv));
			assertEquals("110", text(b, R.id.book_priceTv));
			// Without 老师上门 the picker's position 1 is 协商解决; one plus click makes two hours, so 2 ×
			// 110 = 220 or 2 × 120 = 240.
			if (c[2].equals("xsdd"))
				pick(b, R.id.book_classTypeTv, 1);
			b.findViewById(R.id.book_classTime2V).performClick();
			assertEquals(c[0] + "|" + c[1], text(b, R.id.book_classTypeTv) + "|" + text(b, R.id.book_priceTv));
			((TextView) b.findViewById(R.id.studentNameEt)).setText("小敏");
			int before = server.store.orders().size();
			b.findViewById(R.id.book).performClick();
			waitFor(() -> server.store.orders().size() == before + 1);
			Store.Order o = server.store.orders().get(before);
			// The sent style and total must match what was shown, for the type shown first as well
			// as the one picked.
			assertEquals(c[2] + "|" + c[1], o.style + "|" + o.price);
		}
	}

	@Test
	public void aTeacherWithoutCoursesCannotBeBooked() throws Exception {
		BookTeacherActivity b = Robolectric.buildActivity(BookTeacherActivity.class,
				new Intent().putExtra("tid", 999).putExtra("name", "无此人").setClassName(start("13930000023"), BookTeacherActivity.class.getName()))
				.setup().get();
		// After settle the subject is still empty, since no courses came for tid 999.
		settle();
		assertEquals("", text(b, R.id.book_subjectTv));
		// The picker and the book button both answer with a wait toast instead of opening a dialog
		// or sending.
		b.findViewById(R.id.book_subjectTv).performClick();
		assertEquals("获取约课信息中，请稍候。", ShadowToast.getTextOfLatestToast());
		int before = server.store.orders().size();
		b.findViewById(R.id.book).performClick();
		assertEquals("请等待获取约课信息。", ShadowToast.getTextOfLatestToast());
		// Settling again shows that no order arrived later either.
		settle();
		assertEquals(before, server.store.orders().size());
	}

	/** Plus and minus before the courses have come: the hours stay and the screen asks to wait. */
	@Test
	public void hoursWaitForTheCourses() throws Exception {
		BookTeacherActivity b = Robolectric.buildActivity(BookTeacherActivity.class,
				new Intent().putExtra("tid", 999).putExtra("name", "无此人").setClassName(start("13930000026"), BookTeacherActivity.class.getName()))
				.setup().get();
		settle();
		// After plus and then minus, the hours must still read 1.
		b.findViewById(R.id.book_classTime2V).performClick();
		assertEquals("获取约课信息中，请稍候。", ShadowToast.getTextOfLatestToast());
		b.findViewById(R.id.book_classTime1V).performClick();
		assertEquals("1", text(b, R.id.book_classTimeTv));
	}

	/** A booking that the server refuses (the login has expired) is shown as failed, not as booked. */
	@Test
	public void aRefusedBookingIsShownAsFailed() throws Exception {
		BookTeacherActivity b = book(start("13930000027"));
		((TextView) b.findViewById(R.id.studentNameEt)).setText("小亮");
		// Replacing the held token makes the server refuse the booking.
		BelnotiaApplication.mApplication.setTokenuser("0123456789abcdef");
		int before = server.store.orders().size();
		b.findViewById(R.id.book).performClick();
		waitFor(() -> "约课失败，请重试。".equals(ShadowToast.getTextOfLatestToast()));
		// A refusal must bring the failure toast, show no confirmation dialog and add no order.
		assertFalse(ShadowDialog.getLatestDialog() instanceof BookTeacherActivity.Dialog && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(before, server.store.orders().size());
	}
}
