/*
 * Tests the daily sign-in screen for the demo account, which starts with no points records. setUp
 * logs in, builds MainActivity and opens SignIn, then waits for the empty record list. The tests
 * cover signing in, being refused after signing in elsewhere, and offline pulls on the record
 * list. Reopening SignIn shows what the server now holds.
 */
package com.obvilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.obvilor.R;
import com.obvilor.Screens;
import com.obvilor.ServerTest;
import com.obvilor.TestApp;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends ServerTest {

	/**
	 * Replaced by a fresh SignIn whenever a test checks what the server returns on reopening.
	 */
	private SignIn screen;

	@Before
	public void setUp() throws Exception {
		TestApp.login(server, "u10001");
		// opened from the account tab: MainActivity is there to take the points message
		Robolectric.buildActivity(MainActivity.class).setup();
		screen = Robolectric.buildActivity(SignIn.class).setup().get();
		// Waiting for the empty state means the first load has finished before any test clicks.
		waitForText("暂无积分记录");
	}

	/**
	 * Polls Screens.texts of whichever screen the field holds at each poll.
	 */
	private void waitForText(final String text) throws Exception {
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Screens.texts(screen).contains(text);
			}
		});
	}

	@Test
	public void signingInAddsTheDaysPointsOnceAndTheRightButtonOpensTheRules() throws Exception {
		// Signing in adds one 10-point record, turns the button to 已签到 and disables it.
		Button signIn = (Button) screen.findViewById(R.id.btn_signin);
		assertTrue(Screens.texts(screen).contains("积分:0分"));
		assertTrue(signIn.isEnabled());
		signIn.performClick();
		waitForText("每日签到\n");
		assertTrue(Screens.texts(screen).contains("积分:10分"));
		assertTrue(Screens.texts(screen).contains("+10\n"));
		assertEquals("已签到", signIn.getText().toString());
		assertFalse(signIn.isEnabled());

		// opened again the same day
		screen = Robolectric.buildActivity(SignIn.class).setup().get();
		// A fresh screen reads the signed-in state from the server, so the button still shows 已签到.
		waitForText("积分:10分");
		assertEquals("已签到", ((TextView) screen.findViewById(R.id.btn_signin)).getText().toString());

		screen.findViewById(R.id.btn_bar_right).performClick();
		Intent rules = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), rules.getComponent().getClassName());
		assertEquals("zfxz.html", rules.getStringExtra("url"));
	}

	@Test
	public void secondSignInTheSameDayIsRefused() throws Exception {
		// The screen loaded before this call, so its button is still enabled; the click reaches
		// the server and is refused.
		TestApp.call(server, "jfqd&userid=u10001"); // signed in on another device meanwhile
		screen.findViewById(R.id.btn_signin).performClick();
		TestApp.waitForToast("今天已经签到过了！");
		screen = Robolectric.buildActivity(SignIn.class).setup().get();
		waitForText("积分:10分");
	}

	@Test
	public void pullsWithNoNetworkStopAndKeepThePage() throws Exception {
		// One sign-in gives one record, so the next page would be page 2.
		TestApp.call(server, "jfqd&userid=u10001");
		screen = Robolectric.buildActivity(SignIn.class).setup().get();
		RecordsTest.waitForCount(screen, 1);
		RecordsTest.pullsOffline(screen);
		// Offline pulls leave iPageIndex at 1.
		assertEquals(1, (int) ReflectionHelpers.getField(screen, "iPageIndex"));
	}
}
