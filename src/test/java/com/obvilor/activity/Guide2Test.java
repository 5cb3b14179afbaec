/*
 * Checks the four-page intro Guide2. Swipes move through the pages, the up arrow hides on the last
 * one, and the enter button opens MainActivity. A later Welcome start then goes straight to
 * MainActivity. swipeUp sends one fast drag on the page view and then runs the main looper one
 * second so the page change completes.
 */
package com.obvilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obvilor.R;
import com.obvilor.Screens;
import com.obvilor.ServerTest;
import com.obvilor.TestApp;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Guide2Test extends ServerTest {

	/** A quick upward swipe, which turns to the next page. */
	private static void swipeUp(View view) {
		long t = SystemClock.uptimeMillis();
		// The finger moves 300 pixels up in 50 milliseconds and lifts 10 milliseconds later at the
		// same point, so the gesture reads as a fast upward drag.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 100, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** The four intro pages, the last one's button enters the app, and the next start skips the intro. */
	@Test
	public void lastPageEntersAppAndNextStartSkipsIntro() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Guide2.class).putExtra("showType", 0);
		Guide2 guide = Robolectric.buildActivity(Guide2.class, intent).setup().get();
		String texts = Screens.texts(guide);
		for (String page : new String[] { "随时随地，轻松理财", "收益稳健", "安全保障", "开启理财之旅" })
			assertTrue(texts.contains(page));

		View pages = guide.findViewById(R.id.definedview);
		View up = guide.findViewById(R.id.img_up);
		swipeUp(pages);
		swipeUp(pages);
		// After two swipes, on the third page, the arrow still shows; the third swipe reaches the
		// last page and hides it.
		assertEquals(View.VISIBLE, up.getVisibility());
		swipeUp(pages);
		assertEquals(View.GONE, up.getVisibility());

		guide.findViewById(R.id.btn_into).performClick();
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(guide.isFinishing());

		// Once the intro has been entered, Welcome, with the looper run three seconds ahead,
		// starts MainActivity instead of the intro.
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}
}
