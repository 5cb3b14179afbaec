/*
 * Covers the two-step password reset. Step one checks the user name and phone against the server
 * and starts step two. Step two sends an SMS code, blocks a resend until a countdown ends, and
 * sets the new password with that code. The static helpers step1 and step2 build a step from an
 * intent, fill its fields through Screens.type and press its button, so tests can then read toasts
 * or started activities. The first test chains Login, both steps and a fresh login; the second
 * walks each validation message in the order the screens check them.
 */
package com.obvilor.activity;

import static com.obvilor.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.obvilor.R;
import com.obvilor.ServerTest;
import com.obvilor.TestApp;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdTest extends ServerTest {

	/**
	 * Returns the step-one screen just after the click; the server answers later, so callers wait
	 * for a toast or a started activity themselves.
	 */
	static ForgetPwd_Step1 step1(Intent intent, String user, String phone) {
		ForgetPwd_Step1 s1 = Robolectric.buildActivity(ForgetPwd_Step1.class, intent).setup().get();
		type(s1, R.id.txt_user, user);
		type(s1, R.id.txt_phone, phone);
		s1.findViewById(R.id.btn_next).performClick();
		return s1;
	}

	static ForgetPwd_Step2 step2(Intent intent, String code, String pwd, String repwd) {
		ForgetPwd_Step2 s2 = Robolectric.buildActivity(ForgetPwd_Step2.class, intent).setup().get();
		type(s2, R.id.txt_code, code);
		type(s2, R.id.txt_pwd, pwd);
		type(s2, R.id.txt_repwd, repwd);
		s2.findViewById(R.id.btn_ok).performClick();
		return s2;
	}

	@Test
	public void resetByCodeThenLogInWithTheNewPassword() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_login).performClick();
		Login login = Robolectric.buildActivity(Login.class, shadowOf(main).getNextStartedActivity()).setup().get();
		login.findViewById(R.id.btn_forget).performClick();
		final ForgetPwd_Step1 s1 = step1(shadowOf(login).getNextStartedActivity(), "demo", "13800138000");
		// Step one starts step two only after the server checks the phone binding, hence the wait;
		// peek leaves the intent queued for the next line to take.
		TestApp.waitFor(() -> shadowOf(s1).peekNextStartedActivity() != null);

		ForgetPwd_Step2 s2 = Robolectric.buildActivity(ForgetPwd_Step2.class, shadowOf(s1).getNextStartedActivity()).setup().get();
		// The tip shows the phone with its middle four digits masked.
		assertEquals("验证码已经发送至138****8000", ((TextView) s2.findViewById(R.id.lbl_tips)).getText().toString());
		Button getcode = (Button) s2.findViewById(R.id.btn_getcode);
		assertFalse(getcode.isEnabled());
		// Running the main looper 61 seconds ahead lets the resend countdown end, and the button
		// shows its normal label again.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		assertEquals("获取验证码", getcode.getText().toString());
		getcode.performClick();
		TestApp.waitForToast("验证码已经发送至138****8000");
		assertFalse(getcode.isEnabled());

		// The code is read from the server's record of the last SMS sent to that phone, not from
		// the screen.
		type(s2, R.id.txt_code, server.lastSmsCode("13800138000"));
		type(s2, R.id.txt_pwd, "newpass1");
		type(s2, R.id.txt_repwd, "newpass1");
		s2.findViewById(R.id.btn_ok).performClick();
		TestApp.waitForToast("密码设置成功！");
		assertTrue(s2.isFinishing());
		assertTrue(server.requests().contains("POST q=chkFdpasCod"));

		final Login again = LoginTest.open(main, "demo", "newpass1");
		TestApp.waitFor(() -> again.isFinishing());
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bothStepsRefuseBadInput() throws Exception {
		// One intent without extras is reused for each step-one attempt; each call builds a fresh
		// activity, and the latest toast carries the message for that attempt.
		Intent i1 = new Intent();
		step1(i1, "", "13800138000");
		assertEquals("请输入用户名！", ShadowToast.getTextOfLatestToast());
		step1(i1, "demo", "");
		assertEquals("请输入手机号码！", ShadowToast.getTextOfLatestToast());
		step1(i1, "demo", "138001380");
		assertEquals("手机号码输入不合法！", ShadowToast.getTextOfLatestToast());
		// A well-formed phone that differs from the bound one passes the local checks and is
		// refused by the server, so no step two starts and no SMS code is recorded.
		ForgetPwd_Step1 s1 = step1(i1, "demo", "13900139000");
		TestApp.waitForToast("手机号码与绑定的手机号码不一致！");
		assertEquals(null, shadowOf(s1).getNextStartedActivity());
		assertEquals(null, server.lastSmsCode("13900139000"));

		// Step two gets the user name and phone through extras here, in place of a run through
		// step one.
		Intent i2 = new Intent().putExtra("userName", "demo").putExtra("phone", "13800138000");
		step2(i2, "", "newpass1", "newpass1");
		assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
		step2(i2, "123456", "", "");
		assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
		step2(i2, "123456", "new12", "new12");
		assertEquals("密码不能少于6位！", ShadowToast.getTextOfLatestToast());
		step2(i2, "123456", "newpass1", "newpass2");
		assertEquals("2次密码输入不一置！", ShadowToast.getTextOfLatestToast());
		// Every local check passes, so the made-up code reaches the server, which refuses it, and
		// the screen stays open.
		ForgetPwd_Step2 s2 = step2(i2, "123456", "newpass1", "newpass1");
		TestApp.waitForToast("验证码错误！");
		assertFalse(s2.isFinishing());
	}
}
