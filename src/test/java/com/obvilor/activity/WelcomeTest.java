/*
 * Robolectric tests of the launch screen Welcome, started from the package's launcher intent
 * against the ServerTest stub server. They follow the device-registration mark kept in shared
 * storage under obvilor_system and advance the main looper three seconds to run Welcome's delayed
 * hand-off. Then they check which screen starts next: Guide2 on a first run or after an old intro,
 * and MainActivity when a user and a recent welcome date are stored. One test points the
 * obvilor.api property at an unreachable port to make registration fail, then points it back at
 * the server to see the retry.
 */
package com.obvilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Log;

import com.obvilor.Screens;
import com.obvilor.ServerTest;
import com.obvilor.TestApp;
import com.obvilor.util.MyApplication;

import java.util.concurrent.TimeUnit;

import me.dawson.kisstools.utils.DateTimeUtil;
import me.dawson.kisstools.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest extends ServerTest {

	/**
	 * Asserts that the launcher entry is Welcome before building it, so a change of launcher
	 * activity fails here first.
	 */
	private static Welcome launch() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.obvilor");
		assertEquals(Welcome.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(Welcome.class, launch).setup().get();
	}

	/**
	 * The tests expect "true" here after a successful register and "" after a failed one.
	 */
	private static String registered() {
		return FileUtil.readSharedString("obvilor_system", "SaveDeviceRegisterMarkObvilor");
	}

	/** First run shows the splash, registers the device, then opens Guide2 after 3 s. */
	@Test
	public void firstLaunchRegistersDeviceThenOpensGuide2() throws Exception {
		Welcome welcome = launch();
		assertTrue(Screens.texts(welcome).contains("欢迎使用"));
		// Registration completes asynchronously, so the test polls the stored mark instead of
		// idling the looper.
		TestApp.waitFor(() -> registered().equals("true"));

		// Idling three seconds runs the delayed start of the next screen; on this path Guide2 must
		// get showType 0 and Welcome must finish itself.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Guide2.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("showType", -1));
		assertTrue(welcome.isFinishing());
	}

	/** The push token Welcome takes is the one MainActivity reports for the stored user. */
	@Test
	public void pushTokenReachesServerThroughMainActivity() throws Exception {
		// A stored userid plus a welcomeDate2 of now sends Welcome to MainActivity instead of
		// Guide2; loadInfoFromLocal loads those stored values into the in-memory user first.
		FileUtil.writeShared("obvilor_system", "u10001", "userid");
		FileUtil.writeShared("obvilor_system", DateTimeUtil.getMillis(DateTimeUtil.getNowDateTime()), "welcomeDate2");
		MyApplication.getInstance().getUser_2().loadInfoFromLocal();
		Welcome welcome = launch();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		// The registration id is read after MainActivity is built from the captured intent and
		// kept in a local, so the polling lambda can compare it with what the server holds for
		// u10001.
		Robolectric.buildActivity(MainActivity.class, next).setup();
		String token = MyApplication.getInstance().getUser_2().getRegistrationId();
		assertFalse(token.isEmpty());
		TestApp.waitFor(() -> token.equals(server.deviceToken("u10001")));
	}

	/** Registration that fails is not marked, so the next start tries again; an intro older than 3 days shows again. */
	@Test
	public void failedRegistrationRetriesAndOldIntroShowsAgain() throws Exception {
		// Nothing is expected to listen on port 1, so the register call fails and Welcome logs a
		// DEBUG line starting with deviceRegister:false.
		System.setProperty("obvilor.api", "http://127.0.0.1:1");
		launch();
		TestApp.waitFor(() -> ShadowLog.getLogsForTag(Welcome.TAG).stream()
				.anyMatch(l -> l.type == Log.DEBUG && l.msg.startsWith("deviceRegister:false")));
		assertEquals("", registered());

		System.setProperty("obvilor.api", "http://127.0.0.1:" + server.port());
		// Backdating welcomeDate2 by 4 * 24 * 3600 * 1000 = 345,600,000 ms puts it past three
		// days, so the second launch registers again and shows Guide2.
		FileUtil.writeShared("obvilor_system", DateTimeUtil.getMillis(DateTimeUtil.getNowDateTime()) - 4 * 24 * 3600 * 1000L,
				"welcomeDate2");
		Welcome again = launch();
		TestApp.waitFor(() -> registered().equals("true"));
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(Guide2.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
