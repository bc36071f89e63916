/*
 * Follows orders end to end against server.store. Orders are made through the booking screen, paid
 * directly in the store, and then read on the personal centre's orders page, whose tab labels
 * carry counts and whose rows show a status and a function button. device stands for the app
 * launched anew on a given phone: it empties BelnotiaApplication's static order lists and calls
 * start, so moving between pupil and teacher inside one test is another call to device. The
 * store's Order objects are read after the app's requests to see the type and cancel reason the
 * server recorded. Steps wrapped in offline check that a request failing leaves the order as it
 * was.
 */
package com.android.belnotia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.activity.fragmentpage.OrdersFragment;
import com.android.belnotia.me.Login;
import com.android.belnotia.me.Personcenter;
import com.android.belnotia.me.Personcenter_set;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** The orders of the personal centre (我 → 我的订单), their details, confirming, cancelling, booking again. */
public class OrdersTest extends FromHomeTab {
	/** 王明, the listed teacher who teaches the booked courses. */
	private static final String TEACHER = "13800000001";

	@Test
	public void aBookedOrderIsPaidConfirmedByBothSidesBookedAgainAndCancelled() throws Exception {
		String pupil = "13960000001";
		// The pupil's account is created by start inside device, with its cached login.
		MainActivity main = device(pupil, 1);
		// book goes through the home tile and the teacher page; bookAndReturn hands back the one
		// new order for this phone.
		Store.Order first = bookAndReturn(book(main), "小林", pupil);
		View page = orders(main);
		// tabs joins the four labels with a bar; a tab that holds orders adds a line with its
		// count, so one unpaid order reads as 全部 (1) and 待付款 (1).
		assertEquals("全部\n(1)|待付款\n(1)|进行中|已完结", tabs(page));
		View row = row(page, first.number);
		assertEquals("待支付|前往支付|王明|初中数学|教师上门|总价：￥150", show(row, R.id.statusTv, R.id.orderFunctionV, R.id.userNameTv,
				R.id.classNameTv, R.id.classTypeTv, R.id.priceTv));
		// The pay button is shown on the pupil's unpaid row but is not enabled.
		assertFalse(row.findViewById(R.id.orderFunctionV).isEnabled());

		// Paid at the payment gateway; a pull on the list shows it waiting for the teacher.
		server.store.pay(first.number);
		pull(list(page));
		waitFor(() -> tabs(page).equals("全部\n(1)|待付款|进行中\n(1)|已完结"));
		assertEquals("等待老师确认", text(row(page, first.number), R.id.statusTv));
		assertFalse(row(page, first.number).findViewById(R.id.orderFunctionV).isEnabled());

		// The teacher, on his phone, confirms on the order's page.
		MainActivity teacherMain = device(TEACHER, 2);
		row = row(orders(teacherMain), first.number);
		assertEquals("请确认上课|小林", show(row, R.id.statusTv, R.id.userNameTv));
		OrderDetailsActivity details = open(teacherMain, row);
		// show reads every label from the decor view into one bar-joined string.
		assertEquals("订单详情|订单号：" + first.number + "|小林|初中数学|教师上门|￥150|取消订单|确认上课", show(details.getWindow().getDecorView(),
				R.id.titleTv, R.id.orderNumberTv, R.id.order_userNameTv, R.id.order_detailTv, R.id.order_typeTv, R.id.order_priceTv,
				R.id.orderdetail_v1, R.id.orderdetail_v2));
		details.findViewById(R.id.orderdetail_v2).performClick();
		waitFor(details::isFinishing);
		assertEquals("确认成功", ShadowToast.getTextOfLatestToast());
		// first is the store's own Order, so its type shows the server's change. The types seen in
		// these tests are 1 once paid, 2 after the teacher confirms, 3 after the pupil confirms,
		// and 4 once cancelled.
		assertEquals(2, first.type);

		// The pupil confirms the lesson in the list; the order moves to 已完结.
		main = device(pupil, 1);
		View pupilPage = orders(main);
		row = row(pupilPage, first.number);
		assertEquals("请确认上课", text(row, R.id.statusTv));
		// On the pupil's row the function button itself sends the confirmation.
		row.findViewById(R.id.orderFunctionV).performClick();
		waitFor(() -> tabs(pupilPage).equals("全部\n(1)|待付款|进行中|已完结\n(1)"));
		assertEquals(3, first.type);
		// endOrdersV filters the list to finished orders.
		pupilPage.findViewById(R.id.endOrdersV).performClick();
		assertEquals(1, rows(pupilPage).getCount());
		row = row(pupilPage, first.number);
		assertEquals("已完成", text(row, R.id.statusTv));
		assertEquals(View.GONE, row.findViewById(R.id.orderFunctionV).getVisibility());

		// On the finished order, 再次约课 books the same teacher again.
		details = open(main, row);
		assertEquals("评价课程|再次约课", show(details.getWindow().getDecorView(), R.id.orderdetail_v1, R.id.orderdetail_v2));
		details.findViewById(R.id.orderdetail_v2).performClick();
		BookTeacherActivity again = follow(details, BookTeacherActivity.class);
		// The booking screen opened from the finished order carries the same teacher's id 1.
		assertEquals(1, again.getIntent().getIntExtra("tid", 0));
		waitFor(() -> text(again, R.id.book_subjectTv).length() > 0);
		Store.Order second = bookAndReturn(again, "小林", pupil);
		assertEquals(1, second.tid);
		// The details screen is finished by hand, and backTo then resumes the tab bar. The wait
		// after it expects the counts to include the second, unpaid order.
		details.finish();
		backTo(main);
		waitFor(() -> tabs(pupilPage).equals("全部\n(2)|待付款\n(1)|进行中|已完结\n(1)"));

		// Cancelled with a chosen reason, it leaves the list.
		pupilPage.findViewById(R.id.payOrdersV).performClick();
		details = open(main, row(pupilPage, second.number));
		details.findViewById(R.id.orderdetail_v1).performClick();
		// cancel_v2 is a preset reason in the cancel dialog, and its text is what the store
		// records.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_v2).performClick();
		waitFor(details::isFinishing);
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		assertEquals("4|已找到其他老师", second.type + "|" + second.cancelReason);
		backTo(main);
		waitFor(() -> tabs(pupilPage).equals("全部\n(1)|待付款|进行中|已完结\n(1)"));
		assertEquals(0, rows(pupilPage).getCount());
	}

	@Test
	public void eachStatusHasItsRowButtonAndTab() throws Exception {
		String pupil = "13960000002";
		MainActivity main = device(pupil, 1);
		Store.Order[] o = new Store.Order[4];
		// Four orders of the same pupil; o[0] stays unpaid and o[1] to o[3] are paid.
		for (int i = 0; i < o.length; i++)
			o[i] = bookAndReturn(bookingScreen(main), "小周", pupil);
		for (int i = 1; i < o.length; i++)
			server.store.pay(o[i].number);

		// The teacher sees no button on an unpaid order; a confirmation that can't reach the server changes nothing.
		View page = orders(device(TEACHER, 2));
		assertEquals(View.GONE, row(page, o[0].number).findViewById(R.id.orderFunctionV).getVisibility());
		// The failed confirmation shows its toast, and the row below keeps its status.
		offline(() -> {
			row(page, o[2].number).findViewById(R.id.orderFunctionV).performClick();
			waitFor(() -> "确认失败，请稍候再试".equals(ShadowToast.getTextOfLatestToast()));
		});
		assertEquals("请确认上课", text(row(page, o[2].number), R.id.statusTv));
		for (int i = 2; i < o.length; i++) {
			// n is a copy of i because the lambda needs a variable that does not change.
			int n = i;
			row(page, o[n].number).findViewById(R.id.orderFunctionV).performClick();
			// The teacher confirms o[2] and o[3]; o[1] stays paid and waiting for him.
			waitFor(() -> text(row(page, o[n].number), R.id.statusTv).equals("待上课"));
			assertEquals(View.GONE, row(page, o[n].number).findViewById(R.id.orderFunctionV).getVisibility());
		}

		View pupilPage = orders(main = device(pupil, 1));
		row(pupilPage, o[3].number).findViewById(R.id.orderFunctionV).performClick();
		// Counts after the pupil confirms o[3]: 4 in all, 1 unpaid (o[0]), 2 in progress (o[1]
		// waiting for the teacher, o[2] waiting for the pupil) and 1 finished (o[3]).
		waitFor(() -> tabs(pupilPage).equals("全部\n(4)|待付款\n(1)|进行中\n(2)|已完结\n(1)"));
		// Rows are listed in the order the four orders were booked.
		assertEquals("待支付|等待老师确认|请确认上课|已完成", statuses(pupilPage));
		pupilPage.findViewById(R.id.payOrdersV).performClick();
		assertEquals(o[0].number + ":待支付", numbers(pupilPage));
		pupilPage.findViewById(R.id.inOrdersV).performClick();
		assertEquals(o[1].number + ":等待老师确认|" + o[2].number + ":请确认上课", numbers(pupilPage));
		pupilPage.findViewById(R.id.endOrdersV).performClick();
		assertEquals(o[3].number + ":已完成", numbers(pupilPage));
		// The header of orders under check is on the 全部 tab once, however often it is tapped.
		pupilPage.findViewById(R.id.allOrdersV).performClick();
		int headers = list(pupilPage).getHeaderViewsCount();
		pupilPage.findViewById(R.id.allOrdersV).performClick();
		// The already-met wait gives the second tap a pass before the header count is read again.
		waitFor(() -> true);
		assertEquals(headers, list(pupilPage).getHeaderViewsCount());
		assertEquals(4, rows(pupilPage).getCount());
	}

	@Test
	public void cancelNeedsAReasonAndWhatFailsToReachTheServerChangesNothing() throws Exception {
		String pupil = "13960000003";
		MainActivity main = device(pupil, 1);
		Store.Order o = bookAndReturn(bookingScreen(main), "小吴", pupil);
		View page = orders(main);
		// The pull fails with a toast, and the tab counts after it are unchanged.
		offline(() -> {
			pull(list(page));
			waitFor(() -> "获取失败，请稍候重试".equals(ShadowToast.getTextOfLatestToast()));
		});
		assertEquals("全部\n(1)|待付款\n(1)|进行中|已完结", tabs(page));
		// Once the server is reached again, the next pull refreshes.
		server.store.pay(o.number);
		pull(list(page));
		waitFor(() -> tabs(page).equals("全部\n(1)|待付款|进行中\n(1)|已完结"));

		OrderDetailsActivity details = open(main, row(page, o.number));
		details.findViewById(R.id.orderdetail_v1).performClick();
		// Submitting with no reason chosen only shows a toast and keeps the dialog open.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_releaseV).performClick();
		assertEquals("请填写原因", ShadowToast.getTextOfLatestToast());
		offline(() -> {
			// Choosing cancel_v1 sends the cancel at once. Offline it fails, the details stay open
			// and the order keeps type 1.
			ShadowDialog.getLatestDialog().findViewById(R.id.cancel_v1).performClick();
			waitFor(() -> "取消失败，请稍候再试".equals(ShadowToast.getTextOfLatestToast()));
		});
		assertFalse(details.isFinishing());
		assertEquals(1, o.type);

		details.findViewById(R.id.orderdetail_v1).performClick();
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cancel_v4)).setText("家里有事");
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_releaseV).performClick();
		waitFor(details::isFinishing);
		assertEquals("4|家里有事", o.type + "|" + o.cancelReason);
		backTo(main);
		// With the only order cancelled, no tab shows a count and the list is empty.
		waitFor(() -> tabs(page).equals("全部|待付款|进行中|已完结"));
		assertEquals(0, rows(page).getCount());
	}

	@Test
	public void anotherPupilLoggedInOnThePhoneIsLeftWithNoneOfTheOrders() throws Exception {
		String other = "13960000005";
		// The second pupil exists only in server.store and logs in by typing credentials below.
		server.store.addUser(other, "secret5", 1);
		MainActivity main = device("13960000004", 1);
		bookAndReturn(bookingScreen(main), "小郑", "13960000004");
		// orders opens the page once, and the one order shows.
		assertEquals(1, rows(orders(main)).getCount());

		// 个人设置 → 退出, then the other pupil logs in on 我.
		main.findViewById(R.id.home_bottom_aboutMe).performClick();
		waitFor(() -> page(main) instanceof Personcenter);
		// The empty loop body drops every intent queued so far, so follow below finds the settings
		// screen first.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		shadowOf((ListView) page(main).getView().findViewById(R.id.personcenter_listview)).performItemClick(0);
		follow(main, Personcenter_set.class).findViewById(R.id.personcenter_exit).performClick();
		// main is handed the settings screen's result as code 4; the screen's own result is never
		// read.
		shadowOf(main).receiveResult(new Intent(main, Personcenter_set.class), 4, null);
		main.findViewById(R.id.home_bottom_aboutMe).performClick();
		// After the exit, 我 shows the Login fragment instead of the personal centre.
		waitFor(() -> page(main) instanceof Login);
		View login = page(main).getView();
		((TextView) login.findViewById(R.id.uesrname)).setText(other);
		((TextView) login.findViewById(R.id.password)).setText("secret5");
		login.findViewById(R.id.loginBtn).performClick();
		waitFor(() -> page(main) instanceof Personcenter);

		// The orders held from before go with the first refresh, although the answer lists none.
		View page = orders(main);
		pull(list(page));
		// The wait ends only once the held rows have gone.
		waitFor(() -> rows(page).getCount() == 0);
		assertEquals("全部|待付款|进行中|已完结", tabs(page));
	}

	/** The app on the user's phone, started anew (so with no orders held yet) and logged in. */
	private static MainActivity device(String phone, int groupid) throws Exception {
		// These lists are static and outlive activities, so without clearing them a new start
		// would still show the last session's orders.
		BelnotiaApplication.orderList.clear();
		BelnotiaApplication.order_payList.clear();
		BelnotiaApplication.order_inList.clear();
		BelnotiaApplication.order_endList.clear();
		BelnotiaApplication.checkingOrders.clear();
		return start(phone, groupid);
	}

	/** The booking screen of 王明, as his teacher page opens it. */
	private static BookTeacherActivity bookingScreen(MainActivity main) {
		// Builds the booking screen directly with the teacher's id 1 and name as extras, skipping
		// the search and teacher page that book goes through.
		BookTeacherActivity b = Robolectric.buildActivity(BookTeacherActivity.class,
				new Intent().putExtra("tid", 1).putExtra("name", "王明").setClassName(main, BookTeacherActivity.class.getName())).setup().get();
		waitFor(() -> text(b, R.id.book_subjectTv).length() > 0);
		return b;
	}

	/** Sends the booking with that pupil's name, closes the screen and returns the order the stand-in made. */
	private static Store.Order bookAndReturn(BookTeacherActivity b, String name, String phone) {
		((TextView) b.findViewById(R.id.studentNameEt)).setText(name);
		// The store's size and the latest dialog are taken before the tap, so the wait can tell
		// the new confirmation dialog from older ones and the new order from earlier ones.
		int before = server.store.orders().size();
		Dialog shown = ShadowDialog.getLatestDialog();
		b.findViewById(R.id.book).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog() instanceof BookTeacherActivity.Dialog);
		// Tapping dialog_book_tv sends the booking, and the screen is asserted finished with no
		// wait.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_book_tv).performClick();
		assertTrue(b.isFinishing());
		List<Store.Order> made = new ArrayList<>();
		// Orders added since the tap are filtered by phone, so exactly one of them must belong to
		// this pupil.
		for (Store.Order o : server.store.orders().subList(before, server.store.orders().size()))
			if (o.phone.equals(phone)) made.add(o);
		assertEquals(1, made.size());
		return made.get(0);
	}

	/** 我 → 我的订单, and the orders page once the answer is shown. */
	private static View orders(MainActivity main) {
		main.findViewById(R.id.home_bottom_aboutMe).performClick();
		waitFor(() -> page(main) instanceof Personcenter);
		// Position 2 of the personal centre's list is the orders entry.
		shadowOf((ListView) page(main).getView().findViewById(R.id.personcenter_listview)).performItemClick(2);
		// Both the fragment swap and the list's adapter are awaited, so rows can be read at once.
		waitFor(() -> page(main) instanceof OrdersFragment && list(page(main).getView()).getAdapter() != null);
		// A profile without a nickname opens by itself on the personal centre: the user leaves it.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		return page(main).getView();
	}

	private static Fragment page(MainActivity main) {
		return main.getFragmentManager().findFragmentById(R.id.fragment);
	}

	private static ListView list(View page) {
		return (ListView) page.findViewById(R.id.orderListV);
	}

	/** The order rows, without the list's headers and footer. */
	private static ListAdapter rows(View page) {
		// getWrappedAdapter gives the order rows without the list's header and footer views.
		return ((HeaderViewListAdapter) list(page).getAdapter()).getWrappedAdapter();
	}

	private static View row(View page, String number) {
		ListAdapter rows = rows(page);
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list(page));
			// Rows are matched by the full number label, prefix included, and if none matches an
			// AssertionError is thrown.
			if (text(row, R.id.order_numTv).equals("订单号：" + number))
				return row;
		}
		throw new AssertionError("no row of order " + number);
	}

	/** The rows' statuses, top to bottom. */
	private static String statuses(View page) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < rows(page).getCount(); i++)
			l.add(text(rows(page).getView(i, null, list(page)), R.id.statusTv));
		return String.join("|", l);
	}

	/** The rows' order numbers and statuses, top to bottom. */
	private static String numbers(View page) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < rows(page).getCount(); i++) {
			View row = rows(page).getView(i, null, list(page));
			// The number prefix is stripped, so each entry reads number:status.
			l.add(text(row, R.id.order_numTv).replace("订单号：", "") + ":" + text(row, R.id.statusTv));
		}
		return String.join("|", l);
	}

	private static String tabs(View page) {
		// The tab order is all, unpaid, in progress, finished.
		return show(page, R.id.allOrdersV, R.id.payOrdersV, R.id.inOrdersV, R.id.endOrdersV);
	}

	private static String show(View v, int... ids) {
		List<String> l = new ArrayList<>();
		for (int id : ids)
			l.add(text(v, id));
		return String.join("|", l);
	}

	/** Taps the row and builds the order's page that it opens. */
	private static OrderDetailsActivity open(MainActivity main, View row) {
		// The row view built by getView carries its own click listener, and the details screen is
		// what follow then requires to have been started.
		row.performClick();
		return follow(main, OrderDetailsActivity.class);
	}

	/** The screen opened over the tab bar has closed: Android resumes the tab bar. */
	private static void backTo(MainActivity main) {
		// callActivityOnResume runs only onResume on the tab bar, without a full pass through the
		// other lifecycle steps.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
	}
}
