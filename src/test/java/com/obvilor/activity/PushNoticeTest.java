/*
 * Checks where a tapped push notice leads, by handing a built message straight to the
 * notification-click handler registered with PushAgent. The tap helper puts the notice's fields
 * into the message extras, runs the handler, and then drains the main looper. Each test reads
 * which activities MainActivity, TZ_Info or the application started, and builds the next screen
 * from that intent to follow the notice. The cases covered are a product notice, a news notice,
 * and a notice that arrives while no MainActivity exists.
 */
package com.obvilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.obvilor.ServerTest;
import com.obvilor.TestApp;
import com.obvilor.R;
import com.obvilor.fragment.Fragment_ServerWindow;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A push notice that the user taps, handed to the handler MyApplication gives the push service. */
@RunWith(RobolectricTestRunner.class)
public class PushNoticeTest extends ServerTest {

	/**
	 * All five fields go into UMessage.extra as strings, and an empty string stands for a field
	 * the notice does not carry.
	 */
	private static void tap(String type, String subtype, String id, String title, String date) {
		Application app = RuntimeEnvironment.getApplication();
		UMessage msg = new UMessage();
		msg.extra.put("type", type);
		msg.extra.put("subtype", subtype);
		msg.extra.put("id", id);
		msg.extra.put("title", title);
		msg.extra.put("date", date);
		PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, msg);
		// Draining the main looper lets anything the handler posted to the main thread run before
		// the test reads the started activities.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * A type "0" notice with subtype zqzr first opens the TZ_Info list with that subtype, and that
	 * list then forwards the id and type on to ObjectDetail.
	 */
	@Test
	public void aProductNoticeOpensItsLoanOnce() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap("0", "zqzr", "2001", "", "");
		Intent list = shadowOf(main).getNextStartedActivity();
		assertEquals(TZ_Info.class.getName(), list.getComponent().getClassName());
		TZ_Info info = Robolectric.buildActivity(TZ_Info.class, list).setup().get();
		Intent detail = shadowOf(info).getNextStartedActivity();
		assertEquals(ObjectDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("2001", detail.getStringExtra("id"));
		assertEquals("zqzr", detail.getStringExtra("type"));
		// A second TZ_Info built from the same intent starts nothing, so the notice's target is
		// opened by only the first list that receives it.
		assertNull(shadowOf(Robolectric.buildActivity(TZ_Info.class, list).setup().get()).getNextStartedActivity());
	}

	/**
	 * Type "1" with subtype gg is expected to switch the main frame's fragment to showType 1 and
	 * then open that news item, with its id, title and date passed through as extras.
	 */
	@Test
	public void aMessageNoticeOpensTheNewsOnItsTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The notice is built from the second news item the server returns for getNews&type=gg, so
		// every extra checked below is a value the server really holds.
		JSONObject gg = TestApp.call(server, "getNews&type=gg").getJSONObject("content").getJSONArray("items")
				.getJSONObject(1);
		tap("1", "gg", gg.getString("id"), gg.getString("cTitle"), gg.getString("tDate"));
		Fragment_ServerWindow window = (Fragment_ServerWindow) main.getSupportFragmentManager()
				.findFragmentById(R.id.main_frame);
		assertEquals(1, window.showType);
		Intent news = shadowOf(main).getNextStartedActivity();
		assertEquals(News.class.getName(), news.getComponent().getClassName());
		assertEquals(gg.getString("id"), news.getStringExtra("id"));
		assertEquals(gg.getString("cTitle"), news.getStringExtra("cTitle"));
		assertEquals(gg.getString("tDate"), news.getStringExtra("tDate"));
	}

	/**
	 * No MainActivity exists here, so the started intent is read from the application, and
	 * building MainActivity from that intent sends it on to its target.
	 */
	@Test
	public void withNoMainScreenANoticeStartsItAndGoesToItsTarget() throws Exception {
		tap("1", "znx", "", "", "");
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		// The notice targets a page that needs a user, and none is logged in, so MainActivity
		// sends the user to Login with the log-in toast.
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
	}
}
