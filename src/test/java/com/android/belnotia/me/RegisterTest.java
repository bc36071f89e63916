/*
 * Drives the registration page reached from the me tab against the test server. The tests cover a
 * full sign-up with the SMS code the server stored, the code button's refusal of a registered
 * number and its countdown, the client-side field checks in order, a wrong code, an incoming SMS
 * that fills the code field, and a refused follow-up login. Every test reaches the page through
 * openRegister, which needs MeTestBase's start() and waits until the shown page is a Register. The
 * server store both supplies the codes and is checked afterwards.
 */
package com.android.belnotia.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;

import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class RegisterTest extends MeTestBase {
	/**
	 * Starts the app, taps the register button on the me page and waits for the page switch. The
	 * returned view is the Register page's root, which the tests keep reading even after another
	 * page replaces it.
	 */
	private View openRegister() {
		start();
		tapMe().getView().findViewById(R.id.registBtn).performClick();
		waitFor(() -> page() instanceof Register);
		return page().getView();
	}

	@Test
	public void registerAsTeacherWithTheSmsCodeThenLoggedIn() {
		View reg = openRegister();
		type(reg, R.id.user_phone, "13950000201");
		reg.findViewById(R.id.getyzm).performClick();
		// The code button disabling itself is the sign that the server answered with a sent code.
		// Reading the store before this point could return null.
		waitFor(() -> !reg.findViewById(R.id.getyzm).isEnabled());
		String code = server.store.smsCode("13950000201");
		type(reg, R.id.user_yzm, code);
		type(reg, R.id.password1, "secret201");
		type(reg, R.id.password2, "secret201");
		RadioGroup group = (RadioGroup) reg.findViewById(R.id.radioGroup1);
		// Picks the second radio button of the group before submitting.
		group.getChildAt(1).performClick();
		reg.findViewById(R.id.register_Btn).performClick();

		// Success shows as the page turning into Personcenter. The server's login answer after
		// registering sets the login flag, the user row and the cached credential file checked
		// below.
		waitFor(() -> page() instanceof Personcenter);
		assertTrue(app.isIslogin());
		assertEquals(2, app.getIndex());
		assertEquals("13950000201", app.getData_user().get(0).get("phone"));
		// reg still points to the Register view that was left, so the code typed earlier is still
		// there.
		assertEquals(code, ((android.widget.TextView) reg.findViewById(R.id.user_yzm)).getText().toString());
		assertTrue(new File(BelnotiaApplication.cachepath + "/user", "u.belnotia").exists());
		// No nickname yet: the personal centre asks for the profile first.
		next(main, Personcenter_set.class);
	}

	@Test
	public void codeRequestCountsDownAndRefusesARegisteredNumber() {
		// Registering the number beforehand makes the server refuse the code request for it.
		server.store.addUser("13950000202", "secret202", 1);
		View reg = openRegister();
		View getyzm = reg.findViewById(R.id.getyzm);
		type(reg, R.id.user_phone, "13950000202");
		getyzm.performClick();
		waitFor(() -> "手机号已经注册过".equals(toast()));
		// After a refusal the button stays enabled and the store holds no code, so no countdown
		// started.
		assertTrue(getyzm.isEnabled());
		assertNull(server.store.smsCode("13950000202"));

		// A fresh number is accepted: the button disables and the toast reports sending.
		type(reg, R.id.user_phone, "13950000203");
		getyzm.performClick();
		waitFor(() -> !getyzm.isEnabled());
		assertEquals("短信发送中", toast());
		// One tick a second: 60 s, then 59 s.
		waitFor(() -> "59s后再获取".equals(text(reg, R.id.getyzm)));
		assertFalse(getyzm.isEnabled());
	}

	@Test
	public void registerChecksItsFieldsAndTheServerChecksTheCode() {
		View reg = openRegister();
		View button = reg.findViewById(R.id.register_Btn);
		// Each row holds phone, code, first password, second password and the expected toast. The
		// rows are ordered so exactly one check fails in each: a ten-digit phone, an empty code,
		// an empty password, a three-character password, an empty repeat, and a mismatched repeat.
		String[][] cases = { { "1395000020", "123456", "secret204", "secret204", "您输入的手机号有误，请重新输入" },
				{ "13950000204", "", "secret204", "secret204", "请输入验证码" },
				{ "13950000204", "123456", "", "", "请输入密码" },
				{ "13950000204", "123456", "abc", "abc", "您输入的密码有误，请重新输入6-18位的密码" },
				{ "13950000204", "123456", "secret204", "", "请再次输入密码" },
				{ "13950000204", "123456", "secret204", "secret205", "两次输入的密码不一样" } };
		for (String[] c : cases) {
			type(reg, R.id.user_phone, c[0]);
			type(reg, R.id.user_yzm, c[1]);
			type(reg, R.id.password1, c[2]);
			type(reg, R.id.password2, c[3]);
			// The toast is read right after the click with no waiting, so these checks run on the
			// page before any request is made.
			button.performClick();
			assertEquals(c[4], toast());
		}
		// A code that the server never sent: no account, no login.
		reg.findViewById(R.id.getyzm).performClick();
		// Waits for the server to store a code for the last number typed, 13950000204.
		waitFor(() -> server.store.smsCode("13950000204") != null);
		String sent = server.store.smsCode("13950000204");
		// Picks six digits that surely differ from the code sent: 000000, or 111111 if 000000 was
		// the one sent.
		type(reg, R.id.user_yzm, sent.equals("000000") ? "111111" : "000000");
		// The last row left the repeat as secret205, so it is set back to match secret204 and only
		// the code is wrong.
		type(reg, R.id.password2, "secret204");
		button.performClick();
		waitFor(() -> toast().contains("此手机号已经注册"));
		assertTrue(page() instanceof Register);
		assertFalse(app.isIslogin());
		// The failed attempt leaves the stored code unchanged.
		assertEquals(sent, server.store.smsCode("13950000204"));
	}

	@Test
	public void incomingSmsFillsTheCodeAndLogsNobodyIn() throws Exception {
		View reg = openRegister();
		// Broadcasts a received SMS carrying one raw PDU under the pdus extra, the form the
		// platform's SMS intents use.
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { deliverPdu("10690000000000", "您的验证码是：482915") });
		app.sendBroadcast(sms);
		// Runs the main looper so the broadcast reaches the page's receiver before the field is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// Only the six digits of the message body end up in the code field.
		assertEquals("482915", text(reg, R.id.user_yzm));
		assertTrue(page() instanceof Register);
		assertFalse(app.isIslogin());
	}

	@Test
	public void aLoginRefusedAfterRegisteringLogsNobodyIn() {
		openRegister();
		Register register = (Register) page();
		// The server's answer to the login that follows a registration, here a refusal.
		register.handler.sendMessage(register.handler.obtainMessage(500, "{\"sccuess\":false,\"message\":\"密码错误\"}"));
		// Idles the looper so the handler processes the message before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page() instanceof Register);
		assertFalse(app.isIslogin());
	}

	/** An SMS-DELIVER PDU as the modem hands it on: no SMSC, the sender, UCS-2 text. */
	private static byte[] deliverPdu(String from, String body) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// The length written after the leading bytes is the sender's digit count, 14 for the
		// number used here, not the number of bytes that follow.
		b.write(new byte[] { 0x00, 0x04, (byte) from.length(), (byte) 0x81 });
		for (int i = 0; i < from.length(); i += 2)
			b.write((i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xf) << 4 | from.charAt(i) - '0');
		b.write(new byte[] { 0x00, 0x08, 0x52, 0x10, 0x10, 0x21, 0x43, 0x00, 0x00 });
		// The text is encoded two bytes per character here, so the 13-character body gives 26
		// bytes.
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		// The length written before the text counts bytes, not characters.
		b.write(text.length);
		b.write(text);
		return b.toByteArray();
	}
}
