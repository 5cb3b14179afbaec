/*
 * Exercises the gesture lock, with every test logged in as demo by setUp. draw turns cell numbers
 * into one finger path on the lock view, create draws a pattern twice on GesturePwd_Create with a
 * one-second idle between, and unlock opens GesturePwd_Unlock with a showType extra. Tests check
 * that switching the lock on saves the pattern and the ssmm flag, and that later starts and a
 * device unlock ask for it. They also check that short, mismatched or repeated wrong patterns are
 * refused, and that changing or switching off the lock first verifies the old pattern. Shared
 * preferences and the pattern store carry state between screens within a test.
 */
package com.obvilor.activity;

import static com.obvilor.Screens.type;
import static com.obvilor.activity.PassWordTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obvilor.R;
import com.obvilor.ServerTest;
import com.obvilor.TestApp;
import com.obvilor.util.MyApplication;

import java.util.concurrent.TimeUnit;

import me.dawson.kisstools.utils.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Gesture lock: GesturePwd_Create, GesturePwd_Unlock and the switches that open them. */
@RunWith(RobolectricTestRunner.class)
public class GestureTest extends ServerTest {

	@Before
	public void setUp() throws Exception {
		// Logs in by the id the server holds for demo, so the unlock screen can greet that user.
		TestApp.login(server, server.userId("demo"));
	}

	/** Draws through the cells (row*3+column) with the finger on the activity's lock view. */
	static void draw(Activity a, int... cells) {
		View v = a.findViewById(R.id.lockview);
		// Each cell spans a third of the padded inner width and height, so cell c is touched at
		// the centre of column c%3 and row c/3; for example, cell 5 on a 300-pixel wide view
		// without padding gives x = (2 + 0.5) * 100 = 250.
		float w = (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight()) / 3f;
		float h = (v.getHeight() - v.getPaddingTop() - v.getPaddingBottom()) / 3f;
		// All events share one down time and each event time is one millisecond after the last, so
		// the view sees one continuous gesture.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			float x = v.getPaddingLeft() + (cells[i] % 3 + 0.5f) * w, y = v.getPaddingTop() + (cells[i] / 3 + 0.5f) * h;
			// The first cell presses the finger down and the later cells move it; a one-cell list
			// sends down and then up at the same point.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
			if (i == cells.length - 1) {
				v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
	}

	static GesturePwd_Create create(Intent intent, int... cells) {
		GesturePwd_Create c = Robolectric.buildActivity(GesturePwd_Create.class, intent).setup().get();
		draw(c, cells);
		// The one-second idle lets the screen reset after the first drawing before the confirming
		// one, as createRefusesShortAndDifferentPatterns also waits between them.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		draw(c, cells);
		return c;
	}

	static GesturePwd_Unlock unlock(int showType) {
		// showType travels as an int extra; the device-unlock path further down starts this screen
		// with showType 0.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GesturePwd_Unlock.class).putExtra("showType", showType);
		return Robolectric.buildActivity(GesturePwd_Unlock.class, i).setup().get();
	}

	@Test
	public void switchOnSavesThePatternThatStartAndPhoneUnlockAskFor() throws Exception {
		MainActivity main = PassWordTest.passwordPage(Robolectric.buildActivity(MainActivity.class).setup().get());
		main.findViewById(R.id.btn_ssmm_onoff).performClick();
		// The switch starts pattern creation for a result with request code 3; Robolectric does
		// not pass results between separately built activities, so it is handed back by hand with
		// receiveResult.
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(3, started.requestCode);
		GesturePwd_Create c = create(started.intent, 0, 1, 2, 5);
		assertTrue(c.isFinishing());
		assertEquals("密码设置成功!", ShadowToast.getTextOfLatestToast());
		shadowOf(main).receiveResult(started.intent, shadowOf(c).getResultCode(), null);
		// Once the result is back, the ssmm flag in obvilor_system reads 1 and the label switches
		// to the wording for changing the pattern.
		assertEquals(1, FileUtil.readSharedInteger("obvilor_system", "obvilor_ssmm"));
		assertEquals("修改手势密码", text(main, R.id.lbl_handpwd));

		// A second MainActivity plays the next app start; it starts the unlock screen
		// asynchronously, hence the wait.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestApp.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		Intent atStart = shadowOf(again).getNextStartedActivity();
		assertEquals(GesturePwd_Unlock.class.getName(), atStart.getComponent().getClassName());
		GesturePwd_Unlock u = Robolectric.buildActivity(GesturePwd_Unlock.class, atStart).setup().get();
		assertEquals("Hi,demo", text(u, R.id.lbl_user));
		draw(u, 0, 1, 2, 5);
		assertTrue(u.isFinishing());
		// Drawing the saved pattern finishes the unlock screen with result code 1.
		assertEquals(1, shadowOf(u).getResultCode());

		// With a pattern saved, the app answers the device-unlocked broadcast by starting
		// GesturePwd_Unlock from the application context with showType 0.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		ShadowLooper.idleMainLooper();
		Intent onUnlock = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GesturePwd_Unlock.class.getName(), onUnlock.getComponent().getClassName());
		assertEquals(0, onUnlock.getIntExtra("showType", -1));
	}

	@Test
	public void createRefusesShortAndDifferentPatterns() throws Exception {
		// Built without an intent, so the screen receives no extras.
		GesturePwd_Create c = Robolectric.buildActivity(GesturePwd_Create.class).setup().get();
		draw(c, 0, 1, 2);
		// Three cells fall short of the four-point minimum and only raise a toast; the screen
		// still waits for the first pattern.
		assertEquals("至少连接4个点，请重试!", ShadowToast.getTextOfLatestToast());
		draw(c, 0, 1, 2, 5);
		assertEquals("请再次绘制解锁图案", text(c, R.id.lbl_tips));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		draw(c, 0, 1, 2, 4);
		assertEquals("与上次输入不一致，请重试！", text(c, R.id.lbl_tips));
		// A mismatched confirmation saves nothing.
		assertFalse(MyApplication.getInstance().getLockPatternUtils().savedPatternExists());
		// The bar's right button restarts creation from the first drawing.
		c.findViewById(R.id.btn_bar_right).performClick();
		assertEquals("绘制解锁图案", text(c, R.id.lbl_tips));
		draw(c, 0, 1, 2, 4);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		draw(c, 0, 1, 2, 4);
		assertTrue(c.isFinishing());
		assertTrue(MyApplication.getInstance().getLockPatternUtils().savedPatternExists());
	}

	@Test
	public void fiveWrongPatternsOpenLoginAndLockDrawingFor30s() throws Exception {
		// create is used here only to save the pattern; its screen is not used again.
		create(new Intent(), 0, 1, 2, 5);
		GesturePwd_Unlock u = unlock(0);
		draw(u, 0, 1, 2);
		assertEquals("至少连接4个点，请重试!", ShadowToast.getTextOfLatestToast());
		assertEquals("请绘制手势密码", text(u, R.id.lbl_tips));
		// Five wrong four-cell patterns are drawn, each after a two-second idle that lets the tip
		// reset; the tip counts the attempts left, from 4 after the first miss to 0 after the
		// fifth.
		for (int i = 1; i <= 5; i++) {
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			draw(u, 0, 1, 2, 4);
			assertEquals("密码错误，还可以再输入" + (5 - i) + "次", text(u, R.id.lbl_tips));
		}
		assertEquals("您已5次输错密码，请验证登录!", ShadowToast.getTextOfLatestToast());
		// The fifth miss starts Login for a result with request code 1.
		IntentForResult login = shadowOf(u).getNextStartedActivityForResult();
		assertEquals(Login.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(1, login.requestCode);

		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// While the 30-second lock runs, the tip counts seconds down and even the correct pattern
		// is ignored.
		assertEquals("29 秒后重试", text(u, R.id.lbl_tips));
		draw(u, 0, 1, 2, 5);
		assertFalse(u.isFinishing());
		// After 31 more seconds the lock has ended, and the same pattern now unlocks.
		ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
		assertEquals("请绘制手势密码", text(u, R.id.lbl_tips));
		draw(u, 0, 1, 2, 5);
		assertTrue(u.isFinishing());
	}

	/** Answers the Dialog_OkCancel that a started for a result with OK; returns its request code. */
	static int confirm(Activity a) {
		IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		Dialog_OkCancel d = Robolectric.buildActivity(Dialog_OkCancel.class, asked.intent).setup().get();
		d.findViewById(R.id.btn_pop_ok).performClick();
		shadowOf(a).receiveResult(asked.intent, shadowOf(d).getResultCode(), null);
		return asked.requestCode;
	}

	@Test
	public void unlockButtonsLogInWithThePasswordOrSwitchAccount() throws Exception {
		// MainActivity is built first so that its drawer menu can be checked after the account
		// switch below.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		create(new Intent(), 0, 1, 2, 5);
		GesturePwd_Unlock u = unlock(0);
		// The manage-password button asks for confirmation with request code 2, then opens Login
		// for a result with request code 1; passing on a successful login result makes the unlock
		// screen finish with code 1.
		u.findViewById(R.id.btn_managepwd).performClick();
		assertEquals(2, confirm(u));
		IntentForResult asked = shadowOf(u).getNextStartedActivityForResult();
		assertEquals(1, asked.requestCode);
		Login login = Robolectric.buildActivity(Login.class, asked.intent).setup().get();
		type(login, R.id.txt_account, "demo");
		type(login, R.id.txt_pwd, "123456");
		login.findViewById(R.id.btn_login).performClick();
		TestApp.waitFor(() -> login.isFinishing());
		shadowOf(u).receiveResult(asked.intent, shadowOf(login).getResultCode(), null);
		assertTrue(u.isFinishing());
		assertEquals(1, shadowOf(u).getResultCode());

		GesturePwd_Unlock other = unlock(0);
		// The forget button's confirmation uses request code 3; accepting it logs the user out,
		// clears the saved user id and the pattern, cuts the drawer down to the logged-out menu
		// and starts Login.
		other.findViewById(R.id.btn_forgetpwd).performClick();
		assertEquals(3, confirm(other));
		// Idling lets the queued logout work reach the home screen before its menu is read.
		ShadowLooper.idleMainLooper();
		assertFalse(MyApplication.getInstance().getUser_2().isLogin());
		assertEquals("", FileUtil.readSharedString("obvilor_system", "userid"));
		assertEquals("首页 检查更新", LoginTest.menu(main));
		assertFalse(MyApplication.getInstance().getLockPatternUtils().savedPatternExists());
		assertEquals(Login.class.getName(), shadowOf(other).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void patternIsCheckedBeforeChangingOrTurningItOff() throws Exception {
		create(new Intent(), 0, 1, 2, 5);
		// Writing the flag directly makes the password page show the lock as on without going
		// through the switch.
		FileUtil.writeShared("obvilor_system", 1, "obvilor_ssmm");
		MainActivity main = PassWordTest.passwordPage(Robolectric.buildActivity(MainActivity.class).setup().get());
		// Clears whatever MainActivity started while it was created, so the next started activity
		// is the one the tap opens.
		shadowOf(main).clearNextStartedActivities();

		// Tapping setup first checks the old pattern, and only a match moves on to
		// GesturePwd_Create.
		main.findViewById(R.id.layout_ssmm_setup).performClick();
		GesturePwd_Unlock change = Robolectric.buildActivity(GesturePwd_Unlock.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("核对原密码", text(change, R.id.title));
		draw(change, 0, 1, 2, 5);
		assertTrue(change.isFinishing());
		assertEquals(GesturePwd_Create.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.btn_ssmm_onoff).performClick();
		IntentForResult off = shadowOf(main).getNextStartedActivityForResult();
		// Switching off checks the pattern with request code 6; a wrong drawing leaves the check
		// open, and the right one after the two-second reset returns a result that sets the flag
		// to 0 and removes the pattern.
		assertEquals(6, off.requestCode);
		GesturePwd_Unlock check = Robolectric.buildActivity(GesturePwd_Unlock.class, off.intent).setup().get();
		draw(check, 0, 1, 2, 4);
		assertFalse(check.isFinishing());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		draw(check, 0, 1, 2, 5);
		shadowOf(main).receiveResult(off.intent, shadowOf(check).getResultCode(), null);
		assertEquals(0, FileUtil.readSharedInteger("obvilor_system", "obvilor_ssmm"));
		assertFalse(MyApplication.getInstance().getLockPatternUtils().savedPatternExists());
	}
}
