/*
 * Tests bank card binding for a user whom the server creates and who is logged in before each
 * test. BankCard shows an empty state, BankCard_Add collects bank, number, city and branch, and
 * the server stores them; reopened, BankCard shows the card masked with the bank's icon and
 * background. A second test walks the add form's checks in order and then three server refusals. A
 * third follows the bank phone list through Dialog_OkCancel to a call intent. Results between
 * activities are passed by hand with receiveResult, because Robolectric only records started
 * intents.
 */
package com.obvilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvilor.R;
import com.obvilor.Screens;
import com.obvilor.ServerTest;
import com.obvilor.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BankCardTest extends ServerTest {
	/**
	 * The server id of the user from setUp, used to read the stored card fields.
	 */
	private String userid;

	@Before
	public void setUp() throws Exception {
		userid = server.addUser("wangwu", "123456", "666666", "13700137000", "王五", "110105194912310021", null);
		TestApp.login(server, userid);
	}

	/** BankCard_Add as BankCard starts it, with bank 1 (农业) picked in BankCard_List and 浙江省 杭州市 in SelCity. */
	private BankCard_Add form(Intent started) {
		BankCard_Add add = Robolectric.buildActivity(BankCard_Add.class, started).setup().get();
		add.findViewById(R.id.layout_bank).performClick();
		Intent pick = shadowOf(add).getNextStartedActivity();
		BankCard_List banks = Robolectric.buildActivity(BankCard_List.class, pick).setup().get();
		banks.findViewById(R.id.layout_bank_1).performClick();
		// BankCard_List's chosen bank reaches the form only when its result is fed back by hand.
		shadowOf(add).receiveResult(pick, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
		add.findViewById(R.id.layout_city).performClick();
		GetCashTest.pickCity(add, 3, 0);
		return add;
	}

	@Test
	public void bindCardShowsItByBank() throws Exception {
		BankCard card = Robolectric.buildActivity(BankCard.class).setup().get();
		// With no card bound, the empty label shows and the card panel is hidden.
		assertEquals(View.VISIBLE, card.findViewById(R.id.lbl_nolist).getVisibility());
		assertEquals(View.GONE, card.findViewById(R.id.layout_bank).getVisibility());
		card.findViewById(R.id.btn_bar_right).performClick();
		Intent started = shadowOf(card).getNextStartedActivity();
		final BankCard_Add add = form(started);
		// Bank 1 shows as 中国农业银行, and the city shows with two spaces between province and city.
		assertTrue(Screens.texts(add).contains("中国农业银行\n"));
		assertTrue(Screens.texts(add).contains("浙江省  杭州市\n"));
		((EditText) add.findViewById(R.id.txt_bankcardno)).setText("6228481234567890123");
		((EditText) add.findViewById(R.id.txt_bankname)).setText("杭州西湖支行");
		add.findViewById(R.id.btn_ok).performClick();
		// The add screen finishes only after the server accepts, so waiting on isFinishing waits
		// for the reply.
		TestApp.waitFor(() -> add.isFinishing());
		assertEquals("银行卡绑定成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("6228481234567890123", server.userValue(userid, "cYhkh"));
		assertEquals("中国农业银行", server.userValue(userid, "cKhyh"));
		assertEquals("杭州西湖支行", server.userValue(userid, "cKhhmc"));
		// Only the city name is stored in cShi, without the province.
		assertEquals("杭州市", server.userValue(userid, "cShi"));

		// Feeding the add result back updates BankCard in place: the empty label and the add
		// button are hidden and the bank name is shown.
		shadowOf(card).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertEquals(View.GONE, card.findViewById(R.id.lbl_nolist).getVisibility());
		assertEquals(View.GONE, card.findViewById(R.id.btn_bar_right).getVisibility());
		assertEquals("中国农业银行", ((TextView) card.findViewById(R.id.lbl_bankname)).getText().toString());

		// opened again, it shows the card hidden, with the bank's icon and background
		BankCard again = Robolectric.buildActivity(BankCard.class).setup().get();
		// Masking keeps the first 12 digits and hides the remaining 7 of the 19, e.g.
		// 6228481234567890123 becomes 622848123456*******.
		assertEquals("622848123456*******", ((TextView) again.findViewById(R.id.lbl_bankcode)).getText().toString());
		// The drawables are checked by resource id; both carry the picked bank's index 1.
		assertEquals(R.drawable.icon_bank_1_128,
				shadowOf(((ImageView) again.findViewById(R.id.img_pic)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.bg_corner_bank_1,
				shadowOf(again.findViewById(R.id.layout_bank).getBackground()).getCreatedFromResId());
	}

	@Test
	public void addChecksInOrderThenServerRefusals() throws Exception {
		// Each click fails on the first missing item, so the toasts follow the form's order: bank,
		// card number, city, branch.
		final BankCard_Add add = Robolectric.buildActivity(BankCard_Add.class).setup().get();
		View ok = add.findViewById(R.id.btn_ok);
		EditText cardNo = (EditText) add.findViewById(R.id.txt_bankcardno);
		ok.performClick();
		assertEquals("请选择所属银行！", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.layout_bank).performClick();
		Intent pick = shadowOf(add).getNextStartedActivity();
		BankCard_List banks = Robolectric.buildActivity(BankCard_List.class, pick).setup().get();
		// Bank 0 is picked this time, so the 622848 number accepted for bank 1 in the other test
		// is refused below as not matching.
		banks.findViewById(R.id.layout_bank_0).performClick();
		shadowOf(add).receiveResult(pick, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
		ok.performClick();
		assertEquals("请输入银行卡号！", ShadowToast.getTextOfLatestToast());
		cardNo.setText("6222021234567890123");
		ok.performClick();
		assertEquals("请选择开户城市！", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.layout_city).performClick();
		GetCashTest.pickCity(add, 0, 0);
		ok.performClick();
		assertEquals("请输入开户行！", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.txt_bankname)).setText("北京分行");

		// With the form complete, the remaining refusals come from the server: a number it cannot
		// match to a bank, a number of another bank, and a user who already has a card.
		cardNo.setText("1234567890123456");
		ok.performClick();
		TestApp.waitForToast("无法识别该银行卡所属银行！");
		cardNo.setText("6228481234567890123");
		ok.performClick();
		TestApp.waitForToast("银行卡号与所选银行不符！");
		// setCard binds a card directly on the server, so the next request finds one already
		// bound.
		server.setCard(userid, "6222020000000000000", "中国工商银行", "", "", "");
		cardNo.setText("6222021234567890123");
		ok.performClick();
		TestApp.waitForToast("你已绑定银行卡！");
		// The earlier card is kept and the form stays open.
		assertEquals("6222020000000000000", server.userValue(userid, "cYhkh"));
		assertFalse(add.isFinishing());
	}

	@Test
	public void bankServerOffersToCallABank() {
		BankCard_Add add = Robolectric.buildActivity(BankCard_Add.class).setup().get();
		add.findViewById(R.id.btn_forgetbank).performClick();
		BankServer tel = Robolectric.buildActivity(BankServer.class, shadowOf(add).getNextStartedActivity()).setup().get();
		assertTrue(Screens.texts(tel).contains("中国农业银行：95599\n"));
		tel.findViewById(R.id.btn_telbank_1).performClick();
		Dialog_OkCancel dialog = Robolectric.buildActivity(Dialog_OkCancel.class, shadowOf(tel).getNextStartedActivity())
				.setup().get();
		assertTrue(Screens.texts(dialog).contains("是否拨打：\n95599\n"));
		dialog.findViewById(R.id.btn_pop_ok).performClick();
		Intent call = shadowOf(dialog).getNextStartedActivity();
		// ACTION_CALL places the call, and the number goes in a tel: URI.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:95599", call.getDataString());
	}
}
