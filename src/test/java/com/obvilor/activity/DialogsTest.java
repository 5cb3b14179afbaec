/*
 * Tests the two confirmation activities alone and from the logout button. Dialog_OkCancel returns
 * 0 on cancel and 1 on OK, and on OK dials, opens or copies its value according to valueType.
 * Dialog_OK shows its text and returns 1. Results are fed back to MainActivity by hand, and logout
 * shows in the shared user losing its userid.
 */
package com.obvilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.obvilor.R;
import com.obvilor.Screens;
import com.obvilor.ServerTest;
import com.obvilor.TestApp;
import com.obvilor.util.MyApplication;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest extends ServerTest {

	@Test
	public void logoutConfirmCancelsWithZeroAndConfirmsWithOne() throws Exception {
		TestApp.login(server, "u10001");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until the drawer list has five rows, so the server replies have arrived before
		// logout is tried.
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) main.findViewById(R.id.layout_left).findViewById(R.id.list)).getCount() == 5;
			}
		});

		main.findViewById(R.id.btn_loginout).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		// The same recorded intent builds a second dialog below, so cancel and OK are each tried
		// on a fresh instance.
		Dialog_OkCancel dialog = Robolectric.buildActivity(Dialog_OkCancel.class, asked.intent).setup().get();
		assertTrue(Screens.texts(dialog).startsWith("确定要退出当前用户吗？\n取消\n确定"));
		dialog.findViewById(R.id.btn_pop_cancel).performClick();
		assertEquals(0, shadowOf(dialog).getResultCode());
		assertTrue(dialog.isFinishing());

		dialog = Robolectric.buildActivity(Dialog_OkCancel.class, asked.intent).setup().get();
		shadowOf(main).clearNextStartedActivities();
		dialog.findViewById(R.id.btn_pop_ok).performClick();
		assertEquals(1, shadowOf(dialog).getResultCode());
		assertTrue(dialog.isFinishing());
		// OK in this dialog starts nothing itself; logging out happens only when MainActivity
		// handles result 1.
		assertNull(shadowOf(dialog).getNextStartedActivity());

		// Feeding result 1 back makes MainActivity log out: the login buttons show again and the
		// shared user's userid is empty.
		shadowOf(main).receiveResult(asked.intent, 1, null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_buttons).getVisibility());
		assertEquals("", MyApplication.getInstance().getUser_2().getUserid());
	}

	@Test
	public void okDoesTheActionOfEachType() {
		// Type 0 dials the value with ACTION_CALL.
		Dialog_OkCancel dial = confirmed("4008000000", 0);
		assertTrue(Screens.texts(dial).contains("是否拨打：\n4008000000\n"));
		Intent call = shadowOf(dial).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008000000", call.getDataString());

		// Type 1 opens the value with ACTION_VIEW.
		Dialog_OkCancel link = confirmed("http://www.obvilor.example", 1);
		assertTrue(Screens.texts(link).contains("是否访问：\nhttp://www.obvilor.example\n"));
		Intent view = shadowOf(link).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.obvilor.example", view.getDataString());

		// Type 2 copies the value to the clipboard and shows a toast, starting no activity.
		Dialog_OkCancel copy = confirmed("200000001", 2);
		assertTrue(Screens.texts(copy).contains("是否复制：\n200000001\n"));
		ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("200000001", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("内容已经复制到剪贴板！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(copy).getNextStartedActivity());
	}

	@Test
	public void okDialogShowsItsTextAndClosesOnOk() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Dialog_OK.class);
		intent.putExtra("valueString", "提现申请已提交");
		Dialog_OK dialog = Robolectric.buildActivity(Dialog_OK.class, intent).setup().get();
		// The screen holds only the passed text and the OK button's label.
		assertEquals("提现申请已提交\n确定\n", Screens.texts(dialog));
		dialog.findViewById(R.id.btn_pop_ok).performClick();
		assertEquals(1, shadowOf(dialog).getResultCode());
		assertTrue(dialog.isFinishing());
	}

	/** Opens Dialog_OkCancel as AboutMe does, clicks OK and checks result 1. */
	private Dialog_OkCancel confirmed(String value, int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Dialog_OkCancel.class);
		intent.putExtra("valueString", value);
		intent.putExtra("valueType", type);
		Dialog_OkCancel dialog = Robolectric.buildActivity(Dialog_OkCancel.class, intent).setup().get();
		dialog.findViewById(R.id.btn_pop_ok).performClick();
		assertEquals(1, shadowOf(dialog).getResultCode());
		assertTrue(dialog.isFinishing());
		return dialog;
	}
}
