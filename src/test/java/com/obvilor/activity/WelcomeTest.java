package com.obvilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obvilor.Screens;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	@Test
	public void launcherShowsSplashThenGuide2OnFirstRun() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.obvilor");
		assertEquals(Welcome.class.getName(), launch.getComponent().getClassName());

		Welcome welcome = Robolectric.buildActivity(Welcome.class, launch).setup().get();
		assertTrue(Screens.texts(welcome).contains("欢迎使用"));

		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Guide2.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("showType", -1));
		assertTrue(welcome.isFinishing());
	}
}
