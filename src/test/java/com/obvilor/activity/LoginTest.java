/*
 * Tests the Login screen reached from the home drawer and gives other tests helpers: open starts
 * Login from MainActivity, fills account and password and submits; menu joins the drawer titles;
 * openMenu taps an entry by title. A successful login finishes Login with result code 1, shows the
 * user, switches the drawer to the logged-in menu and saves the user id. Empty fields and a wrong
 * password are refused.
 */
package com.obvilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvilor.R;
import com.obvilor.ServerTest;
import com.obvilor.TestApp;
import com.obvilor.model.LeftMemuModel;
import com.obvilor.util.MyApplication;

import me.dawson.kisstools.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTest {

	/** Opens Login as the drawer's 登录 button does, types and submits. */
	static Login open(MainActivity main, String account, String pwd) {
		// The drawer button must queue Login as the next started activity, and Login is then built
		// from that intent.
		main.findViewById(R.id.btn_login).performClick();
		Login login = Robolectric.buildActivity(Login.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) login.findViewById(R.id.txt_account)).setText(account);
		((EditText) login.findViewById(R.id.txt_pwd)).setText(pwd);
		login.findViewById(R.id.btn_login).performClick();
		// Returns right after the click; the server answers asynchronously, so callers wait for
		// the finish or a toast.
		return login;
	}

	static String menu(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.list);
		StringBuilder sb = new StringBuilder();
		// Titles are joined with one space each and the last space is trimmed, giving strings like
		// the one the first test asserts.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(((LeftMemuModel) list.getAdapter().getItem(i)).getTitle()).append(' ');
		}
		return sb.toString().trim();
	}

	/** Picks a drawer menu entry by its title, as a tap on it does. */
	static void openMenu(MainActivity main, String title) {
		ListView list = (ListView) main.findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every entry whose title matches is clicked, not just the first; the looper is then
			// idled so the click's work runs before the caller checks.
			if (((LeftMemuModel) list.getAdapter().getItem(i)).getTitle().equals(title)) {
				list.performItemClick(null, i, i);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void drawerLoginShowsTheUserAndTheLoggedInMenu() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final Login login = open(main, "demo", "123456");
		TestApp.waitFor(() -> login.isFinishing());
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(login).getResultCode());
		// Idling lets the home screen handle the login result before its user label and menu are
		// read.
		ShadowLooper.idleMainLooper();
		assertEquals("demo", ((TextView) main.findViewById(R.id.lbl_user)).getText().toString());
		assertEquals("首页 我的消息 帐号绑定 密码修改 检查更新", menu(main));
		assertEquals(server.userId("demo"), FileUtil.readSharedString("obvilor_system", "userid"));
		// the password goes in a form body, not in the address
		assertTrue(server.requests().contains("POST q=login"));
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// An empty account or password is refused with a toast at once, so no wait is needed
		// before reading it.
		open(main, "", "123456");
		assertEquals("请输入你的账号！", ShadowToast.getTextOfLatestToast());
		open(main, "demo", "");
		assertEquals("请输入你的密码！", ShadowToast.getTextOfLatestToast());
		Login login = open(main, "demo", "654321");
		TestApp.waitForToast("用户名或密码错误！");
		assertFalse(login.isFinishing());
		// A wrong password keeps Login open and leaves the app logged out.
		assertFalse(MyApplication.getInstance().getUser_2().isLogin());
	}
}
