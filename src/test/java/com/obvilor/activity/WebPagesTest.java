/*
 * Robolectric tests that build WebActivity and News from intents and read, through the WebView
 * shadow, the address each one hands to its web view. WebActivity gets only a "url" extra. News is
 * built after a login on the stub server, and the test checks both its header text and a content
 * address made from the logged-in user id, the type and the id.
 */
package com.obvilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.obvilor.R;
import com.obvilor.Screens;
import com.obvilor.ServerTest;
import com.obvilor.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** WebActivity (help pages, ad links) and News (an article of the message lists). */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends ServerTest {
	/**
	 * Returns the last URL given to the shadowed web_view, so the check needs no page to actually
	 * load.
	 */
	private static String loaded(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
	}

	@Test
	public void webActivityLoadsPageNamesUnderAppPagesAndFullAddressesAsTheyAre() {
		// A bare page name such as dqcpabout.html is expected under the apppages path, while the
		// full http address built next must be loaded unchanged.
		Activity page = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", "dqcpabout.html"))
				.setup().get();
		assertEquals("https://www.demo-app.example/apppages/dqcpabout.html", loaded(page));
		page = Robolectric.buildActivity(WebActivity.class,
				new Intent().putExtra("url", "http://www.obvilor.example/activity/invite")).setup().get();
		assertEquals("http://www.obvilor.example/activity/invite", loaded(page));
	}

	@Test
	public void newsLoadsTheArticleOfItsIdAndType() throws Exception {
		TestApp.login(server, "u10001");
		Intent intent = new Intent().putExtra("id", "m5").putExtra("cTitle", "温商宝6月期第9期发标预告")
				.putExtra("tDate", "2024-03-01 10:00").putExtra("type", "gg");
		Activity news = Robolectric.buildActivity(News.class, intent).setup().get();
		assertTrue(Screens.texts(news).contains("温商宝6月期第9期发标预告\n2024-03-01 10:00"));
		// The query carries the userid from the login above, then type and id in that order, so
		// the parameter order is part of what is checked.
		assertEquals("https://www.creditsite.example/appapi2/content.aspx?userid=u10001&type=gg&id=m5", loaded(news));
	}
}
