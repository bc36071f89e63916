/*
 * Builds each secondary screen of the personal area directly by class name and checks its title,
 * the screen its buttons start, and that the title bar's back button finishes it. Fragment pages
 * are shown in a bare FragmentActivity. open resolves a simple class name in the activity package,
 * clickOpens reads the intent a tap queued, and chosen reads the cancel popup's selection from
 * colour and drawable. Login state is the static BelnotiaApplication.isLogin, which show sets to
 * false before a page appears and the login flow checks afterwards.
 */
package com.android.belnotia.activity;

import static com.android.belnotia.activity.AccountTest.login;
import static com.android.belnotia.activity.AccountTest.title;
import static com.android.belnotia.activity.AccountTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.StandInTest;
import com.android.belnotia.activity.fragmentpage.BaseFragment2;
import com.android.belnotia.activity.fragmentpage.CurriculumFragmentPage;
import com.android.belnotia.activity.fragmentpage.MessageFragmentPage;
import com.android.belnotia.activity.fragmentpage.MineFragmentPage;
import com.android.belnotia.activity.fragmentpage.OrderFragmentPage;
import com.android.belnotia.activity.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The other "mine" screens, each opened by name as the host can. */
public class MineScreensTest extends StandInTest {

	@Test
	public void securitySettingsOpenTheTwoPasswordScreens() throws Exception {
		Activity security = open("SecuritySettingActivity", null);
		assertEquals("安全设置", title(security));
		// The login-password row opens the same ForgotPasswordActivity that the next test drives
		// by SMS code.
		assertEquals(ForgotPasswordActivity.class.getName(), clickOpens(security, R.id.modify_login_pwd));
		assertEquals(ModifyPayPwdActivity.class.getName(), clickOpens(security, R.id.modify_pay_pwd));
		Activity pay = open("ModifyPayPwdActivity", null);
		assertEquals("修改支付密码", title(pay));
		assertBackFinishes(pay);
		assertBackFinishes(security);
	}

	@Test
	public void minePageLogsInThroughLoginActivityAndChangesTheLoginPassword() throws Exception {
		String phone = "13970000011";
		// The account exists only in server.store, with nothing cached, so the page starts logged
		// out and the login screen must send these credentials.
		server.store.addUser(phone, "oldpass1", 1);
		MineFragmentPage mine = new MineFragmentPage();
		Activity host = show(mine);
		assertEquals("我", title(host));
		assertEquals(RegisterActivity.class.getName(), clickOpens(host, R.id.regiestBtn));
		host.findViewById(R.id.loginBtn).performClick();
		// The login button starts LoginActivity for a result. The request intent is kept so the
		// result can be handed back to the host.
		ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
		LoginActivity login = login(phone, "oldpass1");
		waitFor(login::isFinishing);
		// The host learns of the login only through onActivityResult, which receiveResult calls
		// here with the login screen's result code and data. After that the logged-out panel is
		// hidden and the list shown.
		shadowOf(host).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals(View.GONE, host.findViewById(R.id.unlogin).getVisibility());
		assertEquals(View.VISIBLE, host.findViewById(R.id.ptr_list).getVisibility());

		// The header row's 安全设置, then 登录密码: the new password comes with the stand-in's SMS code.
		mine.new MyAdapter().getView(0, null, null).findViewById(R.id.security_Settings).performClick();
		// open(Intent) builds the class named in the queued intent and passes that intent on.
		Activity security = open(shadowOf(host).getNextStartedActivity());
		security.findViewById(R.id.modify_login_pwd).performClick();
		Activity reset = open(shadowOf(security).getNextStartedActivity());
		type(reset, R.id.uesrName, phone);
		reset.findViewById(R.id.submitAuthenticationBtn).performClick();
		// A non-null code means the SMS request has reached server.store, so the code read next is
		// the one issued for this phone.
		waitFor(() -> server.store.smsCode(phone) != null);
		type(reset, R.id.message, server.store.smsCode(phone));
		type(reset, R.id.newPassWord, "newpass1");
		reset.findViewById(R.id.recommendedBtn).performClick();
		waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// Clearing the flag first means the assert below reflects only the login with the new
		// password.
		BelnotiaApplication.isLogin = false;
		// The method reference calls login once, now, and waitFor then polls that one activity's
		// isFinishing.
		waitFor(login(phone, "newpass1")::isFinishing);
		assertTrue(BelnotiaApplication.isLogin);
	}

	@Test
	public void theOtherPagesShowTheirTitlePanelAndRows() throws Exception {
		// The three arrays are read with the same index: title, page, and rows expected after the
		// tap.
		String[] titles = { "消息", "我的订单", "我的课表" };
		BaseFragment2[] pages = { new MessageFragmentPage(), new OrderFragmentPage(), new CurriculumFragmentPage() };
		int[] filled = { 3, 10, 10 };
		for (int i = 0; i < pages.length; i++) {
			Activity host = show(pages[i]);
			assertEquals(titles[i], title(host));
			assertEquals(View.VISIBLE, host.findViewById(R.id.unlogin).getVisibility());
			assertEquals(View.GONE, host.findViewById(R.id.ptr_list).getVisibility());
			host.findViewById(R.id.loginBtn).performClick();
			// Result code 1000 with no data is given back as if the login screen had answered; the
			// list then shows.
			shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, 1000, null);
			assertEquals(View.VISIBLE, host.findViewById(R.id.ptr_list).getVisibility());
			ListView rows = ((PullToRefreshListView) host.findViewById(R.id.ptr_list)).getRefreshableView();
			rows.getAdapter().getView(0, null, rows).findViewById(R.id.searchBtn).performClick();
			// The count is checked right after the tap, with no waitFor in between. For messages
			// it is 3, for the other two pages 10.
			assertEquals(filled[i], rows.getAdapter().getCount());
		}
	}

	/** The page shown in a plain FragmentActivity, as any Activity would show it, logged out. */
	private static Activity show(Fragment page) {
		// Set before the page exists, so every page starts logged out, whatever an earlier test
		// left.
		BelnotiaApplication.isLogin = false;
		Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// android.R.id.content is the activity's own content frame, so no layout of the app is
		// needed. The commit runs later, hence the wait for resume.
		host.getFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		waitFor(page::isResumed);
		return host;
	}

	@Test
	public void walletAndBankCardScreens() throws Exception {
		// Class.forName needs this name exactly as the class is spelled.
		Activity wallet = open("WalletManageActiviy", null);
		assertEquals("钱包管理", title(wallet));
		TextView right = (TextView) wallet.findViewById(R.id.rightBtn_title);
		assertEquals(View.VISIBLE, right.getVisibility());
		assertEquals("取现", right.getText().toString());
		// No rows are present on a screen built with an empty intent.
		assertEquals(0, list(wallet).getCount());
		assertEquals(BankCardManageActivity.class.getName(), clickOpens(wallet, R.id.rightBtn_title));
		assertBackFinishes(wallet);

		assertEquals("银行卡管理", title(open("BankCardManageActivity", null)));
		assertEquals("添加银行卡", title(open("AddBankCardActivity", null)));
		Activity first = open("BankCardAddFirstActivity", null);
		assertEquals("提现", title(first));
		assertEquals(BankCardAddSecondActivity.class.getName(), clickOpens(first, R.id.next_step));
		// Going to the second step leaves the first step open.
		assertFalse(first.isFinishing());
		Activity second = open("BankCardAddSecondActivity", null);
		assertEquals("提现", title(second));
		assertBackFinishes(second);
		Activity cash = open("TakeCashActivity", null);
		assertEquals("取现", title(cash));
		cash.findViewById(R.id.choose_bank_card).performClick();
		cash.findViewById(R.id.confirm).performClick();
		// Choosing a card and confirming, with nothing filled in, leaves the screen open.
		assertFalse(cash.isFinishing());
		assertBackFinishes(cash);
	}

	@Test
	public void courseReviewScreens() throws Exception {
		Activity review = open("CurriculumReviewActivity", null);
		assertEquals("课程评价", title(review));
		assertEquals(0, list(review).getCount());
		assertBackFinishes(review);
		Activity detail = open("CurriculumReviewDetailActivity", null);
		assertEquals("课程回顾", title(detail));
		assertEquals(0, list(detail).getCount());
	}

	@Test
	public void orderDetailOffersEvaluationAndCancelReasons() throws Exception {
		OrderDetailActivity order = (OrderDetailActivity) open("OrderDetailActivity", null);
		assertEquals("订单详情", title(order));
		assertEquals(EvaluationActivity.class.getName(), clickOpens(order, R.id.order_commentsBtn));

		order.findViewById(R.id.order_complaintBtn).performClick();
		// The popup is read through the activity's pop_CancelOrder field, because it is not part
		// of the activity's view tree.
		View pop = order.pop_CancelOrder.mPopupWindow.getContentView();
		assertTrue(order.pop_CancelOrder.mPopupWindow.isShowing());
		assertEquals("无法与老师达成一致", ((TextView) pop.findViewById(R.id.pop_select_1)).getText().toString());
		assertEquals("其他", ((TextView) pop.findViewById(R.id.pop_select_5)).getText().toString());
		pop.findViewById(R.id.pop_select_4).performClick();
		pop.findViewById(R.id.pop_select_2).performClick();
		// Only one reason is held at a time. Tapping reason 4 and then reason 2 leaves just index
		// 1 chosen.
		assertArrayEquals(new boolean[] { false, true, false, false, false }, chosen(pop));
		pop.findViewById(R.id.pop_select_2).performClick();
		// A second tap on the chosen reason clears it, leaving all five false.
		assertArrayEquals(new boolean[5], chosen(pop));
		pop.findViewById(R.id.cancelBtn).performClick();
		assertFalse(order.pop_CancelOrder.mPopupWindow.isShowing());
		order.findViewById(R.id.order_complaintBtn).performClick();
		assertTrue(order.pop_CancelOrder.mPopupWindow.isShowing());
		// The complaint button toggles the popup: shown on one tap, hidden on the next.
		order.findViewById(R.id.order_complaintBtn).performClick();
		assertFalse(order.pop_CancelOrder.mPopupWindow.isShowing());
	}

	@Test
	public void evaluationKeepsOneRatingAndCountsStars() throws Exception {
		EvaluationActivity evaluation = (EvaluationActivity) open("EvaluationActivity", null);
		assertEquals("评价", title(evaluation));
		assertEquals("好评:", ((TextView) evaluation.findViewById(R.id.praise)).getText().toString());
		evaluation.findViewById(R.id.notSatisfiedLayout).performClick();
		// Choosing a rating sets only its own slot; the third flag stands for not satisfied.
		assertArrayEquals(new boolean[] { false, false, true }, evaluation.praiseTag);
		evaluation.findViewById(R.id.notSatisfiedLayout).performClick();
		// Tapping the same rating again keeps it set rather than clearing it.
		assertArrayEquals(new boolean[] { false, false, true }, evaluation.praiseTag);

		evaluation.findViewById(R.id.describe_layout_3).performClick();
		// Stars fill from the left: tapping the third star sets slots 0 to 2.
		assertArrayEquals(new boolean[] { true, true, true, false, false }, evaluation.describeSelectTag);
		evaluation.findViewById(R.id.describe_layout_3).performClick();
		// Tapping the same star again turns it off and keeps those before it, leaving two.
		assertArrayEquals(new boolean[] { true, true, false, false, false }, evaluation.describeSelectTag);
		evaluation.findViewById(R.id.speed_layout_5).performClick();
		assertArrayEquals(new boolean[] { true, true, true, true, true }, evaluation.speedSelectTag);
		// Each star row keeps its own array, so the attitude row is untouched by the others.
		assertArrayEquals(new boolean[5], evaluation.attitudeSelectTag);
	}

	@Test
	public void aboutFeedbackPictureAndWebPage() throws Exception {
		Activity about = open("AboutActivity", null);
		assertEquals("关于我们", title(about));
		assertBackFinishes(about);
		Activity feedback = open("FeedBackActivity", null);
		assertEquals("意见反馈", title(feedback));
		assertBackFinishes(feedback);
		// An empty intent does not make the picture screen close at once.
		assertFalse(open("ShowImgActivity", null).isFinishing());

		Activity web = open("WebViewActivity", new Intent().putExtra(WebViewActivity.titleKey, "平台担保交易"));
		assertEquals("平台担保交易", title(web));
		// This screen's back control is return_dt, not the title bar's leftBtn_title.
		web.findViewById(R.id.return_dt).performClick();
		assertTrue(web.isFinishing());
	}

	private static Activity open(String name, Intent intent) throws Exception {
		String className = "com.android.belnotia.activity." + name;
		// setComponent replaces any component the given intent had, so only its extras matter.
		return open((intent == null ? new Intent() : intent).setComponent(new ComponentName(RuntimeEnvironment.getApplication(), className)));
	}

	private static Activity open(Intent intent) throws Exception {
		// A misspelt name throws ClassNotFoundException, and a class that is not an Activity fails
		// in asSubclass.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	private static String clickOpens(Activity a, int id) {
		a.findViewById(id).performClick();
		// If the tap started nothing, getNextStartedActivity returns null and this throws, which
		// fails the test.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static void assertBackFinishes(Activity a) {
		a.findViewById(R.id.leftBtn_title).performClick();
		assertTrue(a.isFinishing());
	}

	/** Which cancel reasons show as chosen: in the selected colour, with the tick on their right. */
	private static boolean[] chosen(View pop) {
		int[] ids = { R.id.pop_select_1, R.id.pop_select_2, R.id.pop_select_3, R.id.pop_select_4, R.id.pop_select_5 };
		// A reason counts as chosen only if both hold: text in the tab_select colour and a
		// drawable in the right slot (index 2 of left, top, right, bottom).
		int selected = pop.getResources().getColor(R.color.tab_select);
		boolean[] chosen = new boolean[ids.length];
		for (int i = 0; i < ids.length; i++) {
			TextView reason = (TextView) pop.findViewById(ids[i]);
			chosen[i] = reason.getCurrentTextColor() == selected && reason.getCompoundDrawables()[2] != null;
		}
		return chosen;
	}

	private static ListView list(Activity a) {
		// The PullToRefreshListView wraps the real ListView, which getRefreshableView returns.
		return ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
	}
}
