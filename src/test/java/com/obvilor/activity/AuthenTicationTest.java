/*
 * Tests the real-name screen AuthenTication. A successful submit stores the name and verification
 * state on the server, and the same menu row then shows the saved identity masked and read-only.
 * Empty fields are refused on the device before any request. Server refusals keep the screen open
 * and leave the state unchanged.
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthenTicationTest extends ServerTest {

	private String id;

	@Before
	public void setUp() throws Exception {
		// a recharged user, so 实名认证 opens this screen rather than the first recharge
		id = server.addUser("erin01", "abc123", null, null, null, null, "100");
		TestApp.login(server, id);
	}

	/**
	 * Builds the screen from the intent, fills both fields and taps OK, then returns the activity
	 * so that callers can wait for the reply toast or check isFinishing.
	 */
	static AuthenTication submit(Intent intent, String name, String idNo) {
		AuthenTication a = Robolectric.buildActivity(AuthenTication.class, intent).setup().get();
		type(a, R.id.txt_name, name);
		type(a, R.id.txt_idcard, idNo);
		a.findViewById(R.id.btn_ok).performClick();
		return a;
	}

	@Test
	public void nameAndIdAreVerifiedThenShownHidden() throws Exception {
		MainActivity main = BindingPhoneTest.bindingPage();
		main.findViewById(R.id.layout_smrz).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		// showType 0 is what the row passes before the user is verified.
		assertEquals(0, i.getIntExtra("showType", -1));
		AuthenTication a = submit(i, "李四", "110105199003070033");
		TestApp.waitForToast("实名认证成功！");
		assertTrue(a.isFinishing());
		assertEquals("李四", server.userValue(id, "cname"));
		// fsmsh is 2 after a successful verification and is still 0 after the refusals in the
		// other test.
		assertEquals("2", server.userValue(id, "fsmsh"));
		assertTrue(server.requests().contains("POST q=smrz"));

		main.findViewById(R.id.layout_smrz).performClick();
		AuthenTication shown = Robolectric.buildActivity(AuthenTication.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("我的实名认证：", text(shown, R.id.lbl_tips));
		// Masking keeps only the last character of the name and the first 12 of the 18 id digits,
		// e.g. 110105199003070033 shows as 110105199003******.
		assertEquals("*四", text(shown, R.id.txt_name));
		assertEquals("110105199003******", text(shown, R.id.txt_idcard));
		assertFalse(shown.findViewById(R.id.txt_idcard).isEnabled());
		shown.findViewById(R.id.btn_ok).performClick();
		assertTrue(shown.isFinishing());
	}

	@Test
	public void emptyFieldsAndIdsTheServerRejectsAreRefused() throws Exception {
		// A bare intent with showType 0 is enough to test input handling, with no menu navigation.
		Intent i = new Intent().putExtra("showType", 0);
		submit(i, "", "110105199003070033");
		// The empty-field checks toast at once, with no request, so the latest toast is read
		// without waiting.
		assertEquals("请输入你的真实姓名", ShadowToast.getTextOfLatestToast());
		submit(i, "李四", "");
		assertEquals("请输入你的身份证号", ShadowToast.getTextOfLatestToast());
		// This id differs from the accepted one only in its last digit, and the server refuses it.
		AuthenTication a = submit(i, "李四", "110105199003070034");
		TestApp.waitForToast("身份证号码不正确！");
		assertFalse(a.isFinishing());
		submit(i, "Li Si", "110105199003070033");
		TestApp.waitForToast("真实姓名不正确！");
		// A well-formed id that the server refuses as already verified.
		submit(i, "李四", "11010519491231002X");
		TestApp.waitForToast("该身份证号码已被认证！");
		// None of the refusals changes the user's verification state.
		assertEquals("0", server.userValue(id, "fsmsh"));
	}
}
