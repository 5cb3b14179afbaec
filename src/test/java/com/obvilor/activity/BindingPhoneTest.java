/*
 * Tests phone binding for a logged-in user with a trade password. BindingPhone checks the number
 * and password, has the server text a code, then binds the phone with that code; BindedPhone shows
 * the bound number masked and can start BindingPhone again to change it. Checks made on the device
 * toast at once, while server refusals need waiting. None of the failures sends a code or binds a
 * number. The static helpers are package-visible; AuthenTicationTest reuses bindingPage.
 */
package com.obvilor.activity;

import static com.obvilor.activity.PassWordTest.text;
import static com.obvilor.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obvilor.R;
import com.obvilor.ServerTest;
import com.obvilor.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** BindingPhone and BindedPhone, opened from the drawer's 帐号绑定 page. */
@RunWith(RobolectricTestRunner.class)
public class BindingPhoneTest extends ServerTest {

	private String id;

	@Before
	public void setUp() throws Exception {
		id = server.addUser("carol01", "abc123", "654321", null, null, null, null);
		TestApp.login(server, id);
	}

	/** MainActivity showing the 帐号绑定 page. */
	static MainActivity bindingPage() throws Exception {
		// The drawer menu is filled from a server reply, so the helper waits for the row before
		// opening it.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestApp.waitFor(() -> LoginTest.menu(main).contains("帐号绑定"));
		LoginTest.openMenu(main, "帐号绑定");
		return main;
	}

	/**
	 * Builds BindingPhone, fills phone and trade password and asks for a code; the outcome shows
	 * as a toast, after a reply when the server is asked.
	 */
	static BindingPhone getCode(Intent intent, String phone, String pwd) {
		BindingPhone b = Robolectric.buildActivity(BindingPhone.class, intent).setup().get();
		type(b, R.id.txt_phone, phone);
		type(b, R.id.txt_pwd, pwd);
		b.findViewById(R.id.btn_getcode).performClick();
		return b;
	}

	/**
	 * Types the code and taps OK on a screen that has already asked for one.
	 */
	static void bind(BindingPhone b, String code) {
		type(b, R.id.txt_code, code);
		b.findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void codeToTheNewPhoneBindsItAndBindedPhoneShowsIt() throws Exception {
		MainActivity main = bindingPage();
		main.findViewById(R.id.layout_bdsj).performClick();
		BindingPhone b = getCode(shadowOf(main).getNextStartedActivity(), "13712345678", "654321");
		// The toast hides the middle four digits, and the get-code button is disabled after a
		// send.
		TestApp.waitForToast("验证码已经发送至137****5678");
		assertFalse(b.findViewById(R.id.btn_getcode).isEnabled());
		// lastSmsCode reads the code the server sent, so the real one is entered.
		bind(b, server.lastSmsCode("13712345678"));
		TestApp.waitForToast("手机绑定成功！");
		assertTrue(b.isFinishing());
		// Binding finishes with result code 1; the server stores the number as cmtel and sets
		// fsjsh to 2.
		assertEquals(1, shadowOf(b).getResultCode());
		assertEquals("13712345678", server.userValue(id, "cmtel"));
		assertEquals("2", server.userValue(id, "fsjsh"));
		assertTrue(server.requests().contains("POST q=sendAuthCode"));

		main.findViewById(R.id.layout_bdsj).performClick();
		BindedPhone shown = Robolectric.buildActivity(BindedPhone.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// BindedPhone masks differently from the toast, keeping the first five and last three
		// digits, e.g. 13712345678 becomes 13712****678.
		assertEquals("13712****678", text(shown, R.id.lbl_phone));

		// Changing the number starts BindingPhone for a result; the finished screen's result code
		// is fed back to BindedPhone, which then shows the new number.
		shown.findViewById(R.id.btn_ok).performClick();
		IntentForResult change = shadowOf(shown).getNextStartedActivityForResult();
		BindingPhone other = getCode(change.intent, "13612345000", "654321");
		TestApp.waitForToast("验证码已经发送至136****5000");
		bind(other, server.lastSmsCode("13612345000"));
		TestApp.waitFor(() -> other.isFinishing());
		shadowOf(shown).receiveResult(change.intent, shadowOf(other).getResultCode(), null);
		assertEquals("13612****000", text(shown, R.id.lbl_phone));
	}

	@Test
	public void bindingRefusesBadInputWrongTradePasswordAndWrongCode() throws Exception {
		Intent i = new Intent();
		getCode(i, "", "654321");
		assertEquals("请输入手机号码！", ShadowToast.getTextOfLatestToast());
		// Ten digits are refused on the device as an invalid number.
		getCode(i, "1371234567", "654321");
		assertEquals("手机号码不合法！", ShadowToast.getTextOfLatestToast());
		getCode(i, "13712345678", "");
		assertEquals("请输入支付密码！", ShadowToast.getTextOfLatestToast());
		getCode(i, "13712345678", "123456");
		TestApp.waitForToast("支付密码错误！");
		// The server refuses this number as bound to another user, and lastSmsCode shows that no
		// code was sent to it.
		getCode(i, "13800138000", "654321");
		TestApp.waitForToast("该手机号码已被其他用户绑定！");
		assertEquals(null, server.lastSmsCode("13800138000"));

		BindingPhone b = getCode(i, "13712345678", "654321");
		TestApp.waitForToast("验证码已经发送至137****5678");
		bind(b, "");
		assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
		// Picks a six-digit code that is sure to differ from the real one.
		bind(b, server.lastSmsCode("13712345678").equals("000000") ? "111111" : "000000");
		TestApp.waitForToast("验证码错误！");
		assertFalse(b.isFinishing());
		// The failed binding leaves cmtel empty.
		assertEquals("", server.userValue(id, "cmtel"));
	}
}
