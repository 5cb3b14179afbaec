package com.obvilor;

import android.app.Activity;
import android.content.Intent;

import com.obvilor.activity.Welcome;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * README's start command (not part of the test run): starts the server stand-in, opens the
 * launcher activity under Robolectric, waits out the splash and prints the screen it reaches with
 * its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		TestApp.server();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.obvilor");
		Activity welcome = Robolectric.buildActivity(Welcome.class, launch).setup().get();
		System.out.println("== " + welcome.getClass().getSimpleName() + "\n" + Screens.texts(welcome));
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		Activity reached = Robolectric.buildActivity(screen, next).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		System.out.println("== " + screen.getSimpleName() + "\n" + Screens.texts(reached));
	}
}
