package com.obvilor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.obvilor.ServerTest;
import com.obvilor.TestApp;
import com.obvilor.activity.GesturePwd_Unlock;
import com.obvilor.activity.MainActivityTest;

import me.dawson.kisstools.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScreenBroadcastReceiverTest extends ServerTest {

	/** The system's broadcast, answered by what it opens (null when nothing). */
	private static Intent broadcast(String action) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(action));
		ShadowLooper.idleMainLooper();
		return shadowOf(app).getNextStartedActivity();
	}

	private static void lockOn(int on) throws Exception {
		FileUtil.writeShared("obvilor_system", on, "obvilor_ssmm");
		MainActivityTest.savePattern();
	}

	/** With a user, the lock on and a pattern, unlocking the phone opens GesturePwd_Unlock, once. */
	@Test
	public void unlockingPhoneOpensGestureUnlockOnce() throws Exception {
		MainActivityTest.start("u10001");
		lockOn(1);
		Intent unlock = broadcast(Intent.ACTION_USER_PRESENT);
		assertEquals(GesturePwd_Unlock.class.getName(), unlock.getComponent().getClassName());
		assertEquals(0, unlock.getIntExtra("showType", -1));

		Robolectric.buildActivity(GesturePwd_Unlock.class, unlock).setup();
		assertNull(broadcast(Intent.ACTION_USER_PRESENT));
	}

	/** No unlock screen when logged out, with the lock off, or when the screen only turns on. */
	@Test
	public void noUnlockScreenWithoutUserLockOrUnlock() throws Exception {
		lockOn(1);
		MainActivityTest.start("");
		assertNull(broadcast(Intent.ACTION_USER_PRESENT));

		TestApp.login(server, "u10001");
		lockOn(0);
		assertNull(broadcast(Intent.ACTION_USER_PRESENT));
		lockOn(1);
		assertNull(broadcast(Intent.ACTION_SCREEN_ON));
		assertEquals(GesturePwd_Unlock.class.getName(), broadcast(Intent.ACTION_USER_PRESENT).getComponent().getClassName());
	}
}
