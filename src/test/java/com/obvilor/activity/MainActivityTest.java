/*
 * Robolectric tests of the main screen, run against the HTTP server the tests inherit from
 * ServerTest. They cover the drawer menu for logged-out and stored users, menu navigation into the
 * fragment held in main_frame, logout, the back key and the update check at start-up. Other test
 * classes reuse the static helpers. start seeds the stored user before the activity is built.
 * answerDialog plays the whole Dialog_OkCancel round trip: it builds the dialog from the captured
 * intent, clicks a button and hands the dialog's result code back to the caller's activity.
 */
package com.obvilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvilor.R;
import com.obvilor.ServerTest;
import com.obvilor.TestApp;
import com.obvilor.adapter.LeftMemuAdapter;
import com.obvilor.fragment.Fragment_BankCard;
import com.obvilor.fragment.Fragment_Center;
import com.obvilor.fragment.Fragment_PassWord;
import com.obvilor.fragment.Fragment_ServerWindow;
import com.obvilor.lockpattern.LockPatternView;
import com.obvilor.util.MyApplication;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import me.dawson.kisstools.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTest {

	/** The main screen as Welcome opens it, with the user id a former login left stored (or ""). */
	public static MainActivity start(String storedUserid) throws Exception {
		// The id must be written and reloaded into the user singleton before buildActivity,
		// because the activity reads the user during setup; an empty id leaves the user logged
		// out.
		FileUtil.writeShared("obvilor_system", storedUserid, "userid");
		MyApplication.getInstance().getUser_2().loadInfoFromLocal();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A stored user's menu grows from two to five entries only after the asynchronous
		// user-info reply. Waiting here keeps callers from seeing the logged-out menu. A
		// logged-out start returns at once.
		if (!storedUserid.isEmpty())
			TestApp.waitFor(() -> menu(main).size() == 5);
		return main;
	}

	/** The drawer's menu (fragments in main_frame have a list of their own). */
	private static ListView drawerList(MainActivity main) {
		return (ListView) main.findViewById(R.id.layout_left).findViewById(R.id.list);
	}

	private static List<String> menu(MainActivity main) {
		// Titles come from the adapter rather than from list child views, so every entry counts
		// even if the ListView has not laid out rows for it.
		LeftMemuAdapter adapter = (LeftMemuAdapter) drawerList(main).getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			titles.add(adapter.getItem(i).getTitle());
		return titles;
	}

	private static void clickMenu(MainActivity main, String title) {
		// The title's index in the adapter is the position passed to the item listener, so the
		// title must be one of the current menu entries.
		drawerList(main).performItemClick(null, menu(main).indexOf(title), 0);
		// Running the main looper applies whatever the click posted, such as the fragment swap,
		// before callers inspect main_frame.
		ShadowLooper.idleMainLooper();
	}

	public static String started(android.app.Activity activity) {
		// getNextStartedActivity removes the intent from the shadow's queue, so consecutive calls
		// see successive starts in order.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** Opens the Dialog_OkCancel the activity asked for, clicks OK or cancel and hands the result back. */
	public static String answerDialog(android.app.Activity activity, boolean ok) {
		// The request is taken off the queue here, so a later call sees the next dialog request,
		// if any.
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Dialog_OkCancel.class.getName(), asked.intent.getComponent().getClassName());
		// The dialog is built from the very intent the activity sent, so it shows the message the
		// activity put in its extras.
		Dialog_OkCancel dialog = Robolectric.buildActivity(Dialog_OkCancel.class, asked.intent).setup().get();
		String shown = ((TextView) dialog.findViewById(R.id.lbl_tips1)).getText().toString();
		dialog.findViewById(ok ? R.id.btn_pop_ok : R.id.btn_pop_cancel).performClick();
		// The original intent is passed back so the shadow can match it to its request code.
		// onActivityResult then gets the dialog's result code with null data.
		shadowOf(activity).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), null);
		// Idling lets the activity finish what it starts in response, such as a logout or a
		// download, before the caller asserts.
		ShadowLooper.idleMainLooper();
		return shown;
	}

	/** Saves an L-shaped gesture as GesturePwd_Create would (Cell's constructor is the view's own). */
	public static void savePattern() throws Exception {
		Constructor<LockPatternView.Cell> cell = LockPatternView.Cell.class.getDeclaredConstructor(int.class, int.class);
		// setAccessible is required because the constructor cannot be reached from this package.
		cell.setAccessible(true);
		// The cells (0,0), (1,0), (2,0) and (2,1), in this order, form the L. After saving,
		// savedPatternExists reports true until something clears it.
		MyApplication.getInstance().getLockPatternUtils().saveLockPattern(
				Arrays.asList(cell.newInstance(0, 0), cell.newInstance(1, 0), cell.newInstance(2, 0), cell.newInstance(2, 1)));
	}

	private static Fragment mainFrame(MainActivity main) {
		// Whichever fragment currently occupies main_frame is returned, so after each menu click
		// this reflects the newly shown page.
		return main.getSupportFragmentManager().findFragmentById(R.id.main_frame);
	}

	/** Logged out: the drawer offers register, login and [首页, 检查更新]; 检查更新 asks the update service. */
	@Test
	public void loggedOutDrawerOffersRegisterLoginAndUpdateCheck() throws Exception {
		// An empty id means start neither logs in nor waits.
		MainActivity main = start("");
		assertTrue(mainFrame(main) instanceof Fragment_Center);
		assertEquals(Arrays.asList("首页", "检查更新"), menu(main));
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_buttons).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.layout_cancel).getVisibility());

		// Each call to started consumes one intent, so the second assertion sees the login screen,
		// not registration again.
		main.findViewById(R.id.btn_regist).performClick();
		assertEquals(Regist_Step1.class.getName(), started(main));
		main.findViewById(R.id.btn_login).performClick();
		assertEquals(Login.class.getName(), started(main));

		clickMenu(main, "检查更新");
		// The server has no newer version set here, so the check ends with this toast instead of a
		// dialog.
		assertEquals("当前版本已经是最新的了！", ShadowToast.getTextOfLatestToast());
	}

	/** Stored user: refreshed, token reported, its menu entries open their pages, logout clears it. */
	@Test
	public void storedUserIsRefreshedAndLogoutClearsIt() throws Exception {
		// The registration id is stored before start because the activity reports it for the
		// logged-in user. The report is asynchronous, hence the wait further on.
		FileUtil.writeShared("obvilor_system", "token-of-this-device", "registrationId");
		MainActivity main = start("u10001");
		assertEquals("demo", ((TextView) main.findViewById(R.id.lbl_user)).getText().toString());
		assertEquals(Arrays.asList("首页", "我的消息", "帐号绑定", "密码修改", "检查更新"), menu(main));
		assertEquals(View.GONE, main.findViewById(R.id.layout_buttons).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_cancel).getVisibility());
		TestApp.waitFor(() -> server.deviceToken("u10001").equals("token-of-this-device"));

		clickMenu(main, "我的消息");
		assertTrue(mainFrame(main) instanceof Fragment_ServerWindow);
		clickMenu(main, "帐号绑定");
		assertTrue(mainFrame(main) instanceof Fragment_BankCard);
		clickMenu(main, "密码修改");
		assertTrue(mainFrame(main) instanceof Fragment_PassWord);
		clickMenu(main, "首页");
		assertTrue(mainFrame(main) instanceof Fragment_Center);

		// Gesture lock is switched on (1) and a pattern saved, so that the assertions after logout
		// prove both are reset.
		FileUtil.writeShared("obvilor_system", 1, "obvilor_ssmm");
		savePattern();
		main.findViewById(R.id.btn_loginout).performClick();
		// answerDialog also checks that this confirmation text is what the dialog showed before OK
		// is clicked.
		assertEquals("确定要退出当前用户吗？", answerDialog(main, true));
		assertEquals("", MyApplication.getInstance().getUser_2().getUserid());
		assertEquals("", FileUtil.readSharedString("obvilor_system", "userid"));
		assertFalse(MyApplication.getInstance().getLockPatternUtils().savedPatternExists());
		assertEquals(0, FileUtil.readSharedInteger("obvilor_system", "obvilor_ssmm"));
		// The menu drops back to two entries within the same activity, without a restart.
		assertEquals(Arrays.asList("首页", "检查更新"), menu(main));
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_buttons).getVisibility());
	}

	/** Draws frames until the drawer is open or shut: it slides in computeScroll, which runs only when drawn. */
	private static void slideDrawer(MainActivity main, boolean open) {
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		View left = main.findViewById(R.id.layout_left);
		View decor = main.getWindow().getDecorView();
		// The canvas matches the decor view's laid-out size, so each draw covers the whole window,
		// including the drawer.
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		// At most 60 frames of 16 ms each, about 960 ms of looper time. The loop stops as soon as
		// the drawer reaches the wanted state.
		for (int i = 0; i < 60 && drawer.isDrawerOpen(left) != open; i++) {
			decor.draw(canvas);
			// Advancing the clock one frame lets the drawer's scroller move between draws.
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
		}
		assertEquals(open, drawer.isDrawerOpen(left));
	}

	/** Back closes an open drawer; otherwise the first press warns and a second within 2 s exits. */
	@Test
	public void backClosesDrawerElseTwiceExits() throws Exception {
		MainActivity main = start("");
		main.showContent();
		slideDrawer(main, true);
		// The count is taken with the drawer open so the first back press can be shown to close it
		// without any toast.
		int toasts = ShadowToast.shownToastCount();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		slideDrawer(main, false);
		assertEquals(toasts, ShadowToast.shownToastCount());

		// With the drawer shut, the first press only warns. The next press comes without advancing
		// the clock, well inside the 2 s window, so it finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	/** A newer version on the server shows its title and notes; OK opens the download. */
	@Test
	public void newerVersionDialogOkOpensDownload() throws Exception {
		// The four arguments line up as code, name, notes and a must-update flag, going by how
		// this and the next test use them.
		server.setLatestVersion(2, "2.0", "修复已知问题", false);
		final MainActivity main = start("");
		// The version check runs after setup on its own request, so the test polls until the
		// dialog request is queued.
		TestApp.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		// The dialog text is "发现新版本 " plus the version name, a blank line, then the notes.
		assertEquals("发现新版本 2.0\n\n修复已知问题", answerDialog(main, true));
		// OK leads to an ACTION_VIEW intent whose data is the download address ending in the
		// version name's apk.
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://download.obvilor.example/obvilor-2.0.apk", download.getDataString());
		assertFalse(main.isFinishing());
	}

	/** Cancelling a must-update closes the app; cancelling an optional one does not. */
	@Test
	public void cancelClosesAppOnlyForMustUpdate() throws Exception {
		server.setLatestVersion(2, "2.0", "", false);
		// A new activity is started for each case, so each reads the latest version the server
		// holds at that moment.
		final MainActivity optional = start("");
		TestApp.waitFor(() -> shadowOf(optional).peekNextStartedActivityForResult() != null);
		answerDialog(optional, false);
		assertFalse(optional.isFinishing());

		// The true flag marks this version as must-update, which is the only difference that makes
		// cancel finish the activity.
		server.setLatestVersion(3, "3.0", "必须更新", true);
		final MainActivity must = start("");
		TestApp.waitFor(() -> shadowOf(must).peekNextStartedActivityForResult() != null);
		answerDialog(must, false);
		assertTrue(must.isFinishing());
	}

	/** A version check that fails (server error) leaves the refreshed stored user logged in. */
	@Test
	public void failedVersionCheckKeepsTheUserLoggedIn() throws Exception {
		// a server that answers getUserInfo as the stand-in does and fails every other call, the
		// version check only after that reply has come
		final byte[] user = TestApp.call(server, "getUserInfo&userid=u10001").toString().getBytes("UTF-8");
		// Port 0 lets the system pick any free port; the chosen one is read back below.
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A thread pool lets the delayed failing reply run without holding up the user-info reply.
		failing.setExecutor(Executors.newCachedThreadPool());
		failing.createContext("/", ex -> {
			boolean info = ex.getRequestURI().getRawQuery().startsWith("q=getUserInfo&");
			try {
				Thread.sleep(info ? 0 : 500);
			} catch (InterruptedException e) {
			}
			byte[] body = info ? user : "busy".getBytes("UTF-8");
			// Every request other than getUserInfo gets status 500 with a short body.
			ex.sendResponseHeaders(info ? 200 : 500, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		failing.start();
		// The app's API address now points at this server for every request made in the try block.
		System.setProperty("obvilor.api", "http://127.0.0.1:" + failing.getAddress().getPort());
		try {
			start("u10001");
			// Waiting for the outstanding requests and then idling runs their callbacks on the
			// main thread before the login state is checked.
			TestApp.waitForRequests();
			ShadowLooper.idleMainLooper();
			assertTrue(MyApplication.getInstance().getUser_2().isLogin());
		} finally {
			// stop(0) shuts the server down at once, without waiting for open exchanges.
			failing.stop(0);
		}
	}
}
