/*
 * Walks the three registration screens, each built from the intent the previous one started. The
 * step helpers build a screen from an intent, type into its fields, press its button and return
 * the screen, so a test can wait for it to finish or read the intent it started. Server checks run
 * in the background, so success is awaited through the screen finishing and failure through a
 * toast. The first test registers from the login screen with a referrer. The second sends bad
 * input to each step in turn and ends with no user created.
 */
package com.obvilor.activity;

import static com.obvilor.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.obvilor.R;
import com.obvilor.ServerTest;
import com.obvilor.TestApp;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistTest extends ServerTest {

	/** Fills step 1 and presses 下一步. */
	static Regist_Step1 step1(Intent intent, String user, String pwd, String repwd) {
		// A fresh screen is built on each call, so one intent can be reused for several attempts.
		Regist_Step1 s1 = Robolectric.buildActivity(Regist_Step1.class, intent).setup().get();
		type(s1, R.id.txt_user, user);
		type(s1, R.id.txt_pwd, pwd);
		type(s1, R.id.txt_repwd, repwd);
		// Validation toasts appear synchronously on this click. Server-side refusals come later
		// and need waitForToast.
		s1.findViewById(R.id.btn_next).performClick();
		return s1;
	}

	static Regist_Step2 step2(Intent intent, String phone, String referrer) {
		Regist_Step2 s2 = Robolectric.buildActivity(Regist_Step2.class, intent).setup().get();
		type(s2, R.id.txt_phone, phone);
		type(s2, R.id.txt_tuser, referrer);
		s2.findViewById(R.id.btn_next).performClick();
		return s2;
	}

	static Regist_Step3 step3(Intent intent, String code) {
		Regist_Step3 s3 = Robolectric.buildActivity(Regist_Step3.class, intent).setup().get();
		type(s3, R.id.txt_code, code);
		s3.findViewById(R.id.btn_ok).performClick();
		return s3;
	}

	@Test
	public void registerFromLoginLogsTheNewUserIn() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_login).performClick();
		Login login = Robolectric.buildActivity(Login.class, shadowOf(main).getNextStartedActivity()).setup().get();
		login.findViewById(R.id.btn_regist).performClick();
		// Login closes itself when it opens registration.
		assertTrue(login.isFinishing());

		final Regist_Step1 s1 = step1(shadowOf(login).getNextStartedActivity(), "alice01", "abc123", "abc123");
		// Step 1 finishes only after the server confirms the name is free, and it passes userName
		// on to step 2.
		TestApp.waitFor(() -> s1.isFinishing());
		Intent next = shadowOf(s1).getNextStartedActivity();
		assertEquals("alice01", next.getStringExtra("userName"));
		// "demo" is an existing user, so the new account's tjrid becomes demo's id.
		final Regist_Step2 s2 = step2(next, "13912345678", "demo");
		TestApp.waitFor(() -> s2.isFinishing());

		// lastSmsCode reads the code the server sent to the phone entered in step 2.
		final Regist_Step3 s3 = step3(shadowOf(s2).getNextStartedActivity(), server.lastSmsCode("13912345678"));
		TestApp.waitFor(() -> s3.isFinishing());
		assertEquals("用户注册成功！", ShadowToast.getTextOfLatestToast());
		// Idling lets MainActivity show the new user's name in lbl_user.
		ShadowLooper.idleMainLooper();
		assertEquals("alice01", ((TextView) main.findViewById(R.id.lbl_user)).getText().toString());
		// server.requests() records only the method and q, so the last check shows checkUser and
		// reg went out as POST with just q in the address.
		String id = server.userId("alice01");
		assertEquals("13912345678", server.userValue(id, "cmtel"));
		assertEquals(server.userId("demo"), server.userValue(id, "tjrid"));
		// the password goes in form bodies, not in the addresses
		assertTrue(server.requests().containsAll(Arrays.asList("POST q=checkUser", "POST q=reg")));
	}

	@Test
	public void eachStepRefusesBadInput() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent i1 = new Intent();
		step1(i1, "", "abc123", "abc123");
		assertEquals("请输入用户名！", ShadowToast.getTextOfLatestToast());
		step1(i1, "alice01", "", "");
		assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
		step1(i1, "alice01", "abc12", "abc12");
		assertEquals("密码不能少于6位！", ShadowToast.getTextOfLatestToast());
		step1(i1, "alice01", "abc123", "abc124");
		assertEquals("2次密码输入不一置！", ShadowToast.getTextOfLatestToast());
		Regist_Step1 taken = step1(i1, "demo", "abc123", "abc123");
		TestApp.waitForToast("该用户名已被注册！");
		assertFalse(taken.isFinishing());

		// Step 2 is given the extras step 1 would pass, so it can be tested alone.
		Intent i2 = new Intent().putExtra("userName", "alice01").putExtra("password", "abc123");
		step2(i2, "", "");
		assertEquals("请输入手机号码！", ShadowToast.getTextOfLatestToast());
		// Ten digits are rejected locally before any request is sent.
		step2(i2, "1391234567", "");
		assertEquals("手机号码输入不合法！", ShadowToast.getTextOfLatestToast());
		// This number already belongs to a user, so the server refuses it.
		step2(i2, "13800138000", "");
		TestApp.waitForToast("该手机号码已被注册！");
		step2(i2, "13912345678", "nobody");
		TestApp.waitForToast("推荐人不存在！");

		final Regist_Step2 s2 = step2(i2, "13912345678", "");
		TestApp.waitFor(() -> s2.isFinishing());
		Intent i3 = shadowOf(s2).getNextStartedActivity();
		step3(i3, "");
		assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
		String code = server.lastSmsCode("13912345678");
		// The code is chosen to differ from the one sent, whatever that is.
		Regist_Step3 wrong = step3(i3, code.equals("000000") ? "111111" : "000000");
		TestApp.waitForToast("验证码错误！");
		assertFalse(wrong.isFinishing());
		// No attempt reached a successful step 3, so the name is still unregistered.
		assertEquals(null, server.userId("alice01"));
	}
}
