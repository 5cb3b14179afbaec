/*
 * Robolectric tests of the message centre, opened from the drawer's 我的消息 entry with u10001 logged
 * in before each test. Helpers open the centre, wait for its first load and for the red marks on
 * view_red_1 and view_red_2, and wait either for a text or for the latest loading dialog to close,
 * since tab replies arrive asynchronously. The tests check the list, the stored newest-seen date,
 * the intent that opens News, paging past the last page and the login rule for the layout_tabbar_2
 * tab.
 */
package com.obvilor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.obvilor.R;
import com.obvilor.Screens;
import com.obvilor.ServerTest;
import com.obvilor.TestApp;
import com.obvilor.activity.Login;
import com.obvilor.activity.MainActivity;
import com.obvilor.activity.News;
import com.obvilor.model.LeftMemuModel;
import com.obvilor.model.ServerWindowModel;
import com.obvilor.pulltorefreshview.PullToRefreshView;
import com.obvilor.util.MyApplication;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerWindowTest extends ServerTest {

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestApp.login(server, "u10001");
		// Logging in before MainActivity is built gives the drawer its logged-in menu, which
		// openMessages waits for.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void tabsListMessagesMarkUnseenAndOpenNews() throws Exception {
		openMessagesWithBothTabsMarked();

		main.findViewById(R.id.layout_tabbar_1).performClick();
		// The red mark goes away as soon as the tab is tapped, before its list loads.
		assertEquals(View.GONE, main.findViewById(R.id.view_red_1).getVisibility());
		waitForText("关于系统升级维护的公告");
		ListView list = (ListView) main.findViewById(R.id.main_frame).findViewById(R.id.list);
		ServerWindowModel newest = (ServerWindowModel) list.getAdapter().getItem(0);
		assertEquals("关于系统升级维护的公告", newest.getTitle());
		assertFalse(Screens.texts(main).contains("欢迎注册"));
		// The newest message's datetime is stored as myWebMessageDate; the second test relies on
		// it so that no mark shows when the centre opens again.
		assertEquals(newest.getDatetime(), main.getSharedPreferences("obvilor_system", Context.MODE_PRIVATE)
				.getLong("myWebMessageDate", 0));

		// Tapping row 0 must open News with the message's id, title and formatted date and the gg
		// type.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent news = shadowOf(main).getNextStartedActivity();
		assertEquals(News.class.getName(), news.getComponent().getClassName());
		assertEquals(newest.getId(), news.getStringExtra("id"));
		assertEquals("关于系统升级维护的公告", news.getStringExtra("cTitle"));
		assertEquals(newest.getDateTimeString(), news.getStringExtra("tDate"));
		assertEquals("gg", news.getStringExtra("type"));
		News page = Robolectric.buildActivity(News.class, news).setup().get();
		assertTrue(Screens.texts(page).contains("关于系统升级维护的公告\n" + newest.getDateTimeString() + "\n"));
	}

	@Test
	public void seenTabsStayUnmarkedPagingAndLoginRule() throws Exception {
		openMessagesWithBothTabsMarked();
		// each tab's reply is awaited before the next tap: late replies add to the list that is showing
		main.findViewById(R.id.layout_tabbar_2).performClick();
		waitForLoading();
		main.findViewById(R.id.layout_tabbar_1).performClick();
		waitForText("关于系统升级维护的公告");

		// 再次打开：最新消息都已看过，不再标红
		openMessages();
		waitForText("欢迎注册，新手红包20元已放入你的账户");
		main.findViewById(R.id.layout_tabbar_0).performClick();
		waitForText("新手专享：首投年化15%");
		assertEquals(View.GONE, main.findViewById(R.id.view_red_1).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.view_red_2).getVisibility());

		// 上拉加载更多：第2页没有了，列表保留，不报错
		Fragment_ServerWindow fragment = (Fragment_ServerWindow) main.getSupportFragmentManager()
				.findFragmentById(R.id.main_frame);
		// The footer refresh is called directly in place of a pull gesture; the next page is
		// expected to be empty, and the list must keep its rows with no 暂无消息 text and no toast.
		fragment.onFooterRefresh((PullToRefreshView) main.findViewById(R.id.main_pull_refresh_view));
		waitForLoading();
		assertTrue(Screens.texts(main).contains("新手专享：首投年化15%"));
		assertTrue(Screens.texts(main).contains("年终理财季，投资送积分"));
		assertFalse(Screens.texts(main).contains("暂无消息"));
		assertNull(ShadowToast.getTextOfLatestToast());

		// 未登录时个人消息标签要求登录
		MyApplication.getInstance().getUser_2().setLogin(false);
		main.findViewById(R.id.layout_tabbar_2).performClick();
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
	}

	/** Clicks the drawer's 我的消息 entry once the logged-in menu is there. */
	private void openMessages() throws Exception {
		final ListView drawer = (ListView) main.findViewById(R.id.layout_left).findViewById(R.id.list);
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Five entries is the size of the logged-in menu this waits for.
				return drawer.getAdapter().getCount() == 5;
			}
		});
		// The entry is found by its title, not its position; idling afterwards runs the work the
		// click posted, so the centre is showing when this returns.
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			if (((LeftMemuModel) drawer.getAdapter().getItem(i)).getTitle().equals("我的消息")) {
				drawer.performItemClick(drawer.getChildAt(i), i, i);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** Opens the message centre and waits for its first load (个人消息) and both other tabs marked unseen. */
	private void openMessagesWithBothTabsMarked() throws Exception {
		openMessages();
		waitForText("欢迎注册，新手红包20元已放入你的账户");
		final View red1 = main.findViewById(R.id.view_red_1), red2 = main.findViewById(R.id.view_red_2);
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return red1.getVisibility() == View.VISIBLE && red2.getVisibility() == View.VISIBLE;
			}
		});
	}

		/** Waits until the loading dialog that a request shows closes on its reply. */
	private void waitForLoading() throws Exception {
		// Takes whichever dialog is latest when called, so it must come right after the tap that
		// starts the request.
		final Dialog loading = ShadowDialog.getLatestDialog();
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !loading.isShowing();
			}
		});
	}

		/**
		 * Polls the joined screen texts of main until they contain text.
		 */
		private void waitForText(final String text) throws Exception {
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Screens.texts(main).contains(text);
			}
		});
	}
}
