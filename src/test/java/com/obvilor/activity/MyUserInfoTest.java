/*
 * Tests the account and security centre and the drawer's binding page: the gesture-password prompt
 * and its creation, the screen each row opens, logout, and which screen and message each partly
 * set-up user is sent to. opens and describe reduce a started intent to the activity's short name
 * plus its type or showType extra. dialog waits for the next Dialog_OkCancel request without
 * consuming it.
 */
package com.obvilor.activity;

import static com.obvilor.activity.PassWordTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obvilor.R;
import com.obvilor.ServerTest;
import com.obvilor.TestApp;
import com.obvilor.util.MyApplication;

import me.dawson.kisstools.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The account and security centre (MyUserInfo) and the drawer's 帐号绑定 page. */
@RunWith(RobolectricTestRunner.class)
public class MyUserInfoTest extends ServerTest {

	/** Taps the row and describes what it opened. */
	static String opens(Activity a, int row) {
		a.findViewById(row).performClick();
		// The intent is consumed from the queue, so each call reports the next screen started.
		return describe(shadowOf(a).getNextStartedActivity());
	}

	/** "Screen type" or "Screen showType" as the intent carries them. */
	static String describe(Intent i) {
		// type wins over showType when both are present; with neither, no suffix is added.
		String extra = i.hasExtra("type") ? " " + i.getIntExtra("type", 0) : i.hasExtra("showType") ? " " + i.getIntExtra("showType", 0) : "";
		// For classes in the app's own package the short class name starts with ".activity.",
		// which is removed, so type 3 on Modify_PWD reads "Modify_PWD 3".
		return i.getComponent().getShortClassName().replace(".activity.", "") + extra;
	}

	static IntentForResult dialog(final Activity a) throws Exception {
		TestApp.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		// peek leaves the request queued, so the caller's later getNextStartedActivityForResult
		// still finds it.
		return shadowOf(a).peekNextStartedActivityForResult();
	}

	@Test
	public void showsTheUserOpensEachScreenAndLogsOut() throws Exception {
		TestApp.login(server, server.userId("demo"));
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The wait ensures the demo user's reply has arrived before the account centre reads the
		// user.
		TestApp.waitFor(() -> LoginTest.menu(main).contains("密码修改"));
		MyUserInfo info = Robolectric.buildActivity(MyUserInfo.class, new Intent(main, MyUserInfo.class)).setup().get();
		assertEquals("demo", text(info, R.id.lbl_username));
		assertEquals("张三", text(info, R.id.lbl_realname));
		assertEquals("修改交易密码", text(info, R.id.lbl_businesspwd));
		assertEquals(View.GONE, info.findViewById(R.id.layout_ssmm_setup).getVisibility());

		// The demo user has every account step done, so the only prompt at opening is the one
		// asking for a gesture password.
		assertEquals("你还没有设置手势密码，现在要设置吗？", dialog(info).intent.getStringExtra("valueString"));
		assertEquals(4, GestureTest.confirm(info));
		IntentForResult create = shadowOf(info).getNextStartedActivityForResult();
		// The gesture-creation screen is started with request code 3, and its result code is
		// passed back unchanged.
		assertEquals(3, create.requestCode);
		GesturePwd_Create c = GestureTest.create(create.intent, 4, 5, 8, 7);
		shadowOf(info).receiveResult(create.intent, shadowOf(c).getResultCode(), null);
		assertEquals("修改手势密码", text(info, R.id.lbl_handpwd));
		// Creating the pattern stores 1 under the gesture flag and relabels the row to the change
		// wording.
		assertEquals(1, FileUtil.readSharedInteger("obvilor_system", "obvilor_ssmm"));

		assertEquals("AuthenTication 1", opens(info, R.id.layout_smrz));
		assertEquals("BindedPhone", opens(info, R.id.layout_bdsj));
		assertEquals("BankCard", opens(info, R.id.layout_yhk));
		assertEquals("Modify_PWD 1", opens(info, R.id.layout_dlmm));
		assertEquals("Modify_PWD 3", opens(info, R.id.layout_jymm));
		assertEquals("GesturePwd_Unlock 1", opens(info, R.id.layout_ssmm_setup));

		info.findViewById(R.id.btn_logout).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(info.isFinishing());
		assertFalse(MyApplication.getInstance().getUser_2().isLogin());
		// Logout from the account centre also resets the main screen's menu to its two logged-out
		// entries.
		assertEquals("首页 检查更新", LoginTest.menu(main));
		assertFalse(MyApplication.getInstance().getLockPatternUtils().savedPatternExists());
	}

	@Test
	public void opensWithADialogForTheFirstMissingStep() throws Exception {
		// trade password, phone, real name; the dialog and what OK opens; what 银行卡 opens
		String[][] steps = { { null, null, null, "你还没有通过实名认证，现在马上验证吗？", "AuthenTication", "AuthenTication" },
				{ null, null, "王五", "你还没有绑定手机号码，现在马上绑定吗？", "BindingPhone", "Modify_PWD 2" },
				{ null, "13611136111", "王五", "你还没有设置交易密码，现在马上设置吗？", "Modify_PWD 2", "Modify_PWD 2" },
				{ "654321", "13611136111", "王五", "你还没有绑定银行卡，现在马上绑定吗？", "BankCard_Add", "BankCard" } };
		for (int n = 0; n < steps.length; n++) {
			String[] s = steps[n];
			// Each row logs in a new user, so the dialog reflects only that row's missing steps.
			TestApp.login(server, server.addUser("user0" + n, "abc123", s[0], s[1], s[2], s[2] == null ? null : "330302198506120010", "100"));
			MyUserInfo info = Robolectric.buildActivity(MyUserInfo.class).setup().get();
			assertEquals(s[3], dialog(info).intent.getStringExtra("valueString"));
			GestureTest.confirm(info);
			assertEquals(s[4], describe(shadowOf(info).getNextStartedActivity()));
			assertEquals(s[5], opens(info, R.id.layout_yhk));
			// Anything the row left queued is cleared so the next row's intents are read from an
			// empty queue.
			shadowOf(info).clearNextStartedActivities();
		}
	}

	@Test
	public void bindingPageSendsToTheFirstUnmetStep() throws Exception {
		TestApp.login(server, server.userId("demo"));
		MainActivity main = BindingPhoneTest.bindingPage();
		// Columns: trade password, phone, real name, balance, the row tapped, the expected screen,
		// and the expected toast (null for none). The last row has everything, so it opens the
		// bank card list with no message.
		Object[][] steps = { { null, null, null, null, R.id.layout_smrz, "ReChargeNewLL 0", "你还没有通过实名认证，请先进行实名认证！" },
				{ null, null, null, "100", R.id.layout_yhk, "AuthenTication 0", "你还没有通过实名认证，请先进行实名认证！" },
				{ null, null, "王五", "100", R.id.layout_bdsj, "Modify_PWD 2", "你还没有设置交易密码，请先设置交易密码！" },
				{ "654321", null, "王五", "100", R.id.layout_yhk, "BindingPhone", "你还没有绑定手机号码，请先绑定手机！" },
				{ "654321", "13611136111", "王五", "100", R.id.layout_yhk, "BankCard", null } };
		for (int n = 0; n < steps.length; n++) {
			Object[] s = steps[n];
			TestApp.login(server, server.addUser("user0" + n, "abc123", (String) s[0], (String) s[1], (String) s[2],
					s[2] == null ? null : "330302198506120010", (String) s[3]));
			// Toasts are reset so that a row expecting no message sees null rather than an earlier
			// row's toast.
			ShadowToast.reset();
			assertEquals(s[5], opens(main, (Integer) s[4]));
			assertEquals(s[6], ShadowToast.getTextOfLatestToast());
		}
	}
}
