/*
 * Checks that Guide counts its amount label up to the platform total in the server's indexinfo
 * reply, then enters the app through its button.
 */
package com.obvilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.obvilor.R;
import com.obvilor.ServerTest;
import com.obvilor.TestApp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GuideTest extends ServerTest {

	/** The counter runs up to the platform's total from indexinfo; the button enters the app. */
	@Test
	public void counterRunsUpToPlatformTotalThenEnters() throws Exception {
		// zcje in the content object of the indexinfo reply is the total that the counter must end
		// at.
		long total = TestApp.call(server, "indexinfo").getJSONObject("content").getLong("zcje");
		assertTrue(total > 0);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Guide.class).putExtra("showType", 0);
		Guide guide = Robolectric.buildActivity(Guide.class, intent).setup().get();
		final TextView amount = (TextView) guide.findViewById(R.id.lbl_amt);
		final List<String> shown = new ArrayList<String>();
		// Each poll runs the looper five milliseconds and records the label only when it changed,
		// so shown holds the distinct steps until the text equals the total with thousands
		// separators, such as 1,234,567 for 1234567.
		TestApp.waitFor(() -> {
			ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS);
			String text = amount.getText().toString();
			if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(text))
				shown.add(text);
			return text.equals(String.format("%,d", total));
		});
		// More than ten distinct values shows the number climbs in steps rather than appearing at
		// once.
		assertTrue(shown.size() > 10);

		guide.findViewById(R.id.btn_ok).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}
}
