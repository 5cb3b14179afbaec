package com.obvilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.obvilor.R;
import com.obvilor.TestApp;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.server();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Job 3: the counter runs up to the platform's total from indexinfo; the button enters the app. */
	@Test
	public void counterRunsUpToPlatformTotalThenEnters() throws Exception {
		InputStream in = new URL("http://127.0.0.1:" + server.port() + "/appapi2/i2.ashx?q=indexinfo").openStream();
		long total = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("content").getLong("zcje");
		in.close();
		assertTrue(total > 0);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Guide.class).putExtra("showType", 0);
		Guide guide = Robolectric.buildActivity(Guide.class, intent).setup().get();
		final TextView amount = (TextView) guide.findViewById(R.id.lbl_amt);
		final List<String> shown = new ArrayList<String>();
		TestApp.waitFor(() -> {
			ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS);
			String text = amount.getText().toString();
			if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(text))
				shown.add(text);
			return text.equals(String.format("%,d", total));
		});
		assertTrue(shown.size() > 10);

		guide.findViewById(R.id.btn_ok).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}
}
