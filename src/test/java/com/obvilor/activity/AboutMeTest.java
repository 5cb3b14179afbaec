/*
 * Drives the about screen end to end: it opens the screen from MainActivity's tab bar and waits
 * for the company info the server sends. It then clicks each contact row and checks the
 * Dialog_OkCancel intent that row starts, or, for the address row, the map view intent.
 */
package com.obvilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obvilor.R;
import com.obvilor.Screens;
import com.obvilor.ServerTest;
import com.obvilor.TestApp;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutMeTest extends ServerTest {

	@Test
	public void showsCompanyInfoAndRowsOpenTheirActions() throws Exception {
		// Robolectric only records the intents that clicks start, so the test builds AboutMe
		// itself from the intent the about row left on MainActivity.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.layout_tabbar_gd).performClick();
		main.findViewById(R.id.layout_aboutme).performClick();
		final AboutMe about = Robolectric.buildActivity(AboutMe.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Waits for the server's reply to fill the screen, using the phone number as the sign; the
		// other texts are asserted only after it.
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Screens.texts(about).contains("4008000000");
			}
		});
		String texts = Screens.texts(about);
		assertTrue(texts.contains("    本平台是一家互联网金融信息服务平台"));
		// Each value is matched with its trailing newline, so that it must be the whole text of
		// one view in Screens.texts and not part of a longer one.
		assertTrue(texts.contains("200000001\n"));
		assertTrue(texts.contains("obvilor_service\n"));
		assertTrue(texts.contains("http://www.obvilor.example\n"));
		assertTrue(texts.contains("浙江省温州市鹿城区示例路88号\n"));
		assertTrue(texts.contains("- V1.0 -"));

		// valueType picks what Dialog_OkCancel does on OK: 0 for the phone row, 1 for the website,
		// 2 for QQ and WeChat. DialogsTest shows 0 calling, 1 viewing and 2 copying.
		assertDialog(about, R.id.layout_kfrx, "4008000000", 0);
		assertDialog(about, R.id.layout_qq, "200000001", 2);
		assertDialog(about, R.id.layout_wx, "obvilor_service", 2);
		assertDialog(about, R.id.layout_gfwz, "http://www.obvilor.example", 1);
		about.findViewById(R.id.layout_address).performClick();
		Intent map = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertTrue(map.getDataString().startsWith("http://map.baidu.com/"));
	}

	/**
	 * Clicks a row and checks that it starts Dialog_OkCancel with the row's value and type; the
	 * default of -1 makes a missing valueType extra fail instead of passing as 0.
	 */
	private void assertDialog(AboutMe about, int row, String value, int type) {
		about.findViewById(row).performClick();
		Intent dialog = shadowOf(about).getNextStartedActivity();
		assertEquals(Dialog_OkCancel.class.getName(), dialog.getComponent().getClassName());
		assertEquals(value, dialog.getStringExtra("valueString"));
		assertEquals(type, dialog.getIntExtra("valueType", -1));
	}
}
