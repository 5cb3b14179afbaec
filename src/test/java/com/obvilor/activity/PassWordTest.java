/*
 * Tests the drawer's password page and Modify_PWD in its three modes, selected by the type extra.
 * Type 1 changes the login password, type 2 sets a first trade password checked against the login
 * password, and type 3 changes the trade password. modify builds a fresh Modify_PWD from the given
 * intent, fills all three fields and clicks OK, returning the screen so callers can check its
 * title, toast or finishing. MyUserInfoTest reuses text.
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
import org.robolectric.shadows.ShadowToast;

/** The drawer's 密码修改 page and Modify_PWD. */
@RunWith(RobolectricTestRunner.class)
public class PassWordTest extends ServerTest {

	/** MainActivity with the stored user logged in, showing the 密码修改 page. */
	static MainActivity passwordPage(final MainActivity main) throws Exception {
		// The page appears in the menu only once the stored user's reply has arrived.
		TestApp.waitFor(() -> LoginTest.menu(main).contains("密码修改"));
		LoginTest.openMenu(main, "密码修改");
		return main;
	}

	static Modify_PWD modify(Intent intent, String old, String pwd, String repwd) {
		// A new activity is built on every call, so each attempt starts with empty fields.
		Modify_PWD m = Robolectric.buildActivity(Modify_PWD.class, intent).setup().get();
		type(m, R.id.txt_oldpwd, old);
		type(m, R.id.txt_pwd, pwd);
		type(m, R.id.txt_repwd, repwd);
		m.findViewById(R.id.btn_ok).performClick();
		return m;
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void changeLoginPasswordThenSetAndChangeTradePassword() throws Exception {
		String id = server.addUser("bob01", "abc123", null, null, null, null, null);
		TestApp.login(server, id);
		MainActivity main = passwordPage(Robolectric.buildActivity(MainActivity.class).setup().get());
		// A newly added user has no trade password, so the row offers to set one.
		assertEquals("设置交易密码", text(main, R.id.lbl_businesspwd));

		main.findViewById(R.id.layout_dlmm).performClick();
		Intent i1 = shadowOf(main).getNextStartedActivity();
		assertEquals(1, i1.getIntExtra("type", 0));
		Modify_PWD m1 = modify(i1, "abc123", "newpass1", "newpass1");
		assertEquals("修改登录密码", text(m1, R.id.title));
		TestApp.waitForToast("密码修改成功！");
		assertTrue(m1.isFinishing());

		main.findViewById(R.id.layout_jymm).performClick();
		Intent i2 = shadowOf(main).getNextStartedActivity();
		// Setting the trade password checks the login password, which is now the one changed just
		// above.
		Modify_PWD m2 = modify(i2, "newpass1", "654321", "654321");
		assertEquals("设置交易密码", text(m2, R.id.title));
		TestApp.waitFor(() -> m2.isFinishing());
		// The server's trade-password flag turns from "0" to "1" once it has been set.
		assertEquals("1", server.userValue(id, "cZfmm"));

		// The page is reopened so that its label is read again after the change.
		passwordPage(main);
		assertEquals("修改交易密码", text(main, R.id.lbl_businesspwd));
		main.findViewById(R.id.layout_jymm).performClick();
		Modify_PWD m3 = modify(shadowOf(main).getNextStartedActivity(), "654321", "777777", "777777");
		assertEquals("修改交易密码", text(m3, R.id.title));
		TestApp.waitFor(() -> m3.isFinishing());
		assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
		// the passwords go in form bodies, not in the addresses
		assertTrue(server.requests().containsAll(Arrays.asList("POST q=xgmm", "POST q=zfset")));
	}

	@Test
	public void modifyRefusesMissingOrWrongPasswords() throws Exception {
		String id = server.addUser("bob01", "abc123", null, null, null, null, null);
		TestApp.login(server, id);
		Intent login = new Intent().putExtra("type", 1), setTrade = new Intent().putExtra("type", 2),
				changeTrade = new Intent().putExtra("type", 3);
		// These first attempts fail inside the app, so their toasts are already showing without
		// any wait.
		modify(login, "", "newpass1", "newpass1");
		assertEquals("请输入原密码！", ShadowToast.getTextOfLatestToast());
		modify(setTrade, "", "654321", "654321");
		assertEquals("请输入初次登录密码！", ShadowToast.getTextOfLatestToast());
		modify(login, "abc123", "", "");
		assertEquals("请输入新密码！", ShadowToast.getTextOfLatestToast());
		modify(login, "abc123", "new12", "new12");
		assertEquals("密码不能少于6位！", ShadowToast.getTextOfLatestToast());
		modify(login, "abc123", "newpass1", "newpass2");
		assertEquals("确认密码输入不一置！", ShadowToast.getTextOfLatestToast());

		// A wrong old password is refused by the server, so the toast arrives asynchronously and
		// the screen stays open.
		Modify_PWD m = modify(login, "abc999", "newpass1", "newpass1");
		TestApp.waitForToast("原密码错误！");
		assertFalse(m.isFinishing());
		modify(setTrade, "abc999", "654321", "654321");
		TestApp.waitForToast("初次登录密码错误！");
		// After the refusal the flag is still "0", so no trade password was stored.
		assertEquals("0", server.userValue(id, "cZfmm"));
		modify(setTrade, "abc123", "654321", "654321");
		TestApp.waitForToast("密码修改成功！");
		// The change mode checks the old trade password, 654321, so giving the login password here
		// is refused.
		modify(changeTrade, "abc123", "777777", "777777");
		TestApp.waitForToast("原交易密码错误！");
	}
}
