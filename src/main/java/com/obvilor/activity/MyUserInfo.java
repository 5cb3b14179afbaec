/*
 * Shows the logged-in user's profile and account-security rows. onCreate runs initView, which
 * finds the views and routes their clicks here, and then loadData, which fills labels from the
 * shared user model, applies the stored on/off flag through setSSMMOn and calls checkStatus.
 * checkStatus refreshes the user model from getUserInfo, and doDialog then prompts for the first
 * missing setup step. onClick opens the next screen for each row, gated on the same user-model
 * flags. onActivityResult acts on the results of dialogs and gesture screens by request code. The
 * toggle state is kept in two places, the button tag and the "obvilor_ssmm" shared integer, and
 * setSSMMOn keeps them in step.
 */
package com.obvilor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvilor.R;
import com.obvilor.model.UserModel;
import com.obvilor.util.MyApplication;
import com.obvilor.util.MyHttpRestClient;

import me.dawson.kisstools.utils.FileUtil;
import me.dawson.kisstools.utils.JSONUtil;
import me.dawson.kisstools.utils.MsgToastUtil;
import me.dawson.kisstools.utils.NetworkHelper;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyUserInfo extends Activity implements View.OnClickListener {
	private ImageButton btn_bar_left, btn_ssmm_onoff;
	private TextView title, lbl_handpwd, lbl_businesspwd;
	private LinearLayout layout_smrz, layout_bdsj, layout_dlmm, layout_jymm,
			layout_yhk, layout_ssmm_setup, layout_ssmm_onoff;
	private ImageView img_user;
	private TextView lbl_realname, lbl_username;
	private Button btn_logout;
	private View view_line_ssmm;

	/**
	 * Shared-preference key for the one-time gesture prompt in doDialog: that branch runs only
	 * while this reads 0, and it writes 1 first.
	 */
	private static String AlertSetting = "Alert_Setting";

	/**
	 * initView must run before loadData, because loadData uses the views that initView assigns.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_safecenter);
		initView();
		loadData();
	}

	@SuppressLint("InlinedApi")
	private void initView() {
		title = (TextView) findViewById(R.id.title);
		btn_bar_left = (ImageButton) findViewById(R.id.btn_bar_left);
		btn_ssmm_onoff = (ImageButton) findViewById(R.id.btn_ssmm_onoff);
		lbl_handpwd = (TextView) findViewById(R.id.lbl_handpwd);
		lbl_businesspwd = (TextView) findViewById(R.id.lbl_businesspwd);
		layout_smrz = (LinearLayout) findViewById(R.id.layout_smrz);
		layout_bdsj = (LinearLayout) findViewById(R.id.layout_bdsj);
		layout_dlmm = (LinearLayout) findViewById(R.id.layout_dlmm);
		layout_jymm = (LinearLayout) findViewById(R.id.layout_jymm);
		layout_yhk = (LinearLayout) findViewById(R.id.layout_yhk);

		view_line_ssmm = findViewById(R.id.view_line_ssmm);
		layout_ssmm_onoff = (LinearLayout) findViewById(R.id.layout_ssmm_onoff);
		layout_ssmm_setup = (LinearLayout) findViewById(R.id.layout_ssmm_setup);

		// Every clickable row and button uses this activity as its listener, and onClick tells
		// them apart by view id.
		btn_ssmm_onoff.setOnClickListener(this);
		btn_bar_left.setOnClickListener(this);
		layout_smrz.setOnClickListener(this);
		layout_bdsj.setOnClickListener(this);
		layout_dlmm.setOnClickListener(this);
		layout_jymm.setOnClickListener(this);
		layout_yhk.setOnClickListener(this);
		layout_ssmm_setup.setOnClickListener(this);

		img_user = (ImageView) findViewById(R.id.img_user);
		btn_logout = (Button) findViewById(R.id.btn_logout);
		lbl_realname = (TextView) findViewById(R.id.lbl_realname);
		lbl_username = (TextView) findViewById(R.id.lbl_username);
		btn_logout.setOnClickListener(this);
	}

	/**
	 * Labels are filled from the user model as it is currently cached; the refresh started by
	 * checkStatus finishes later and only feeds doDialog.
	 */
	private void loadData() {
		btn_bar_left.setImageResource(R.drawable.icon_back);
		title.setText("个人信息");

		if (MyApplication.getInstance().getUser_2().isChangedbusinessPwd()) {
			lbl_businesspwd.setText("修改交易密码");
		} else {
			lbl_businesspwd.setText("设置交易密码");
		}

		// A stored 0 turns the toggle off and any other value turns it on; setSSMMOn writes back 0
		// or 1, so a stored 5, for example, becomes 1.
		int onOff = FileUtil.readSharedInteger("obvilor_system", "obvilor_ssmm");
		setSSMMOn(onOff);
		checkStatus();

		UserModel userModel = MyApplication.getInstance().getUser_2();
		ImageLoader.getInstance().displayImage(userModel.getAvatar(), img_user,
				MyApplication.getInstance().getOptionsHead());

		lbl_realname.setText(MyApplication.getInstance().getUser_2().getName());
		lbl_username
				.setText(MyApplication.getInstance().getUser_2().getCuser());
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// When getFirstAplan is not "0", ReChargeNewLL opens first; otherwise AuthenTication
		// opens, with showType 0 if the user is not yet authenticated and 1 if already
		// authenticated.
		case R.id.layout_smrz:
			if (!MyApplication.getInstance().getUser_2().getFirstAplan()
					.equals("0")) {// 先跳转到充值页面
				Intent intent1 = new Intent(MyUserInfo.this, ReChargeNewLL.class);
				Bundle bundle1 = new Bundle();
				bundle1.putInt("showType", 0);
				startActivity(intent1);
				MsgToastUtil.MsgBox(MyUserInfo.this,
						"你还没有通过实名认证，请先进行实名认证！");
			} else {
				Intent intent = new Intent(MyUserInfo.this,
						AuthenTication.class);
				Bundle bundle = new Bundle();
				if (!MyApplication.getInstance().getUser_2()
						.isAuthenTication()) {
					bundle.putInt("showType", 0);
				} else {
					bundle.putInt("showType", 1);
				}
				intent.putExtras(bundle);
				startActivity(intent);
			}

			break;
		// A trading password is required first (Modify_PWD with type 2); once one is set,
		// BindedPhone opens if the phone is verified and BindingPhone opens otherwise.
		case R.id.layout_bdsj:
			if (!MyApplication.getInstance().getUser_2()
					.isChangedbusinessPwd()) {
				Intent intent = new Intent(MyUserInfo.this, Modify_PWD.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 2);
				intent.putExtras(bundle);
				startActivity(intent);
				MsgToastUtil.MsgBox(MyUserInfo.this,
						"你还没有设置交易密码，请先设置交易密码！");
			} else {
				if (MyApplication.getInstance().getUser_2().isPhoneTication()) {
					Intent intent = new Intent(MyUserInfo.this,
							BindedPhone.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(MyUserInfo.this,
							BindingPhone.class);
					startActivity(intent);
				}

			}

			break;

		// Checks prerequisites in order (authentication, then trading password, then phone
		// binding) and opens BankCard only when all three pass; each failing step opens its own
		// screen with a toast.
		case R.id.layout_yhk:
			if (!MyApplication.getInstance().getUser_2().isAuthenTication()) {// 没有实名认证时
				if (!MyApplication.getInstance().getUser_2().getFirstAplan()
						.equals("0")) {// 先跳转到充值页面
					Intent intent1 = new Intent(MyUserInfo.this,
							ReChargeNewLL.class);
					Bundle bundle1 = new Bundle();
					bundle1.putInt("showType", 0);
					startActivity(intent1);
					MsgToastUtil.MsgBox(MyUserInfo.this,
							"你还没有通过实名认证，请先进行实名认证！");
				} else {
					Intent intent = new Intent(MyUserInfo.this,
							AuthenTication.class);
					Bundle bundle = new Bundle();
					bundle.putInt("showType", 0);
					startActivity(intent);
					MsgToastUtil.MsgBox(MyUserInfo.this,
							"你还没有通过实名认证，请先进行实名认证！");
				}
			} else {// 已经实名认证时
				if (!MyApplication.getInstance().getUser_2()
						.isChangedbusinessPwd()) {
					Intent intent = new Intent(MyUserInfo.this,
							Modify_PWD.class);
					Bundle bundle = new Bundle();
					bundle.putInt("type", 2);
					intent.putExtras(bundle);
					startActivity(intent);
					MsgToastUtil.MsgBox(MyUserInfo.this,
							"你还没有设置交易密码，请先设置交易密码！");
				} else {
					if (!MyApplication.getInstance().getUser_2()
							.isPhoneTication()) {
						Intent intent = new Intent(MyUserInfo.this,
								BindingPhone.class);
						startActivity(intent);
						MsgToastUtil.MsgBox(MyUserInfo.this,
								"你还没有绑定手机号码，请先绑定手机！");
					} else {
						Intent intent = new Intent(MyUserInfo.this,
								BankCard.class);
						startActivity(intent);
					}

				}

			}

			break;
		// Modify_PWD types used in this class: 1 from this row, 2 when no trading password exists
		// yet, 3 when one does.
		case R.id.layout_dlmm:
			Intent intent = new Intent(MyUserInfo.this, Modify_PWD.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.layout_jymm:
			Intent intent4 = new Intent(MyUserInfo.this, Modify_PWD.class);
			Bundle bundle4 = new Bundle();

			if (!MyApplication.getInstance().getUser_2()
					.isChangedbusinessPwd()) {
				bundle4.putInt("type", 2);
			} else {
				bundle4.putInt("type", 3);
			}

			intent4.putExtras(bundle4);
			startActivity(intent4);
			break;
		// The tag set by setSSMMOn holds the toggle's state. "0" starts GesturePwd_Create under
		// request 3; otherwise GesturePwd_Unlock starts with showType 2 under request 6. The
		// toggle flips only in onActivityResult, and only when that screen returns result code 1.
		case R.id.btn_ssmm_onoff:
			if (btn_ssmm_onoff.getTag().toString().equals("0")) {// 手势密码关闭的时候

				Intent intent_off = new Intent(MyUserInfo.this,
						GesturePwd_Create.class);
				startActivityForResult(intent_off, 3);

			} else {// 手势密码开启的时候
				Intent intent_on = new Intent(MyUserInfo.this,
						GesturePwd_Unlock.class);
				Bundle bundle_on = new Bundle();
				bundle_on.putInt("showType", 2);
				intent_on.putExtras(bundle_on);
				startActivityForResult(intent_on, 6);

			}
			break;
		// Opens GesturePwd_Create when no pattern is saved, else GesturePwd_Unlock with showType
		// 1; no result is awaited, so the toggle stays as it is.
		case R.id.layout_ssmm_setup:
			Intent intent_ssmm;
			if (!MyApplication.getInstance().getLockPatternUtils()
					.savedPatternExists()) {
				intent_ssmm = new Intent(MyUserInfo.this, GesturePwd_Create.class);
			} else {
				intent_ssmm = new Intent(MyUserInfo.this, GesturePwd_Unlock.class);
				Bundle bundle_ssmm = new Bundle();
				bundle_ssmm.putInt("showType", 1);
				intent_ssmm.putExtras(bundle_ssmm);
			}
			startActivity(intent_ssmm);
			break;
		case R.id.btn_bar_left:
			finish();
			break;
		// Clears both cached user objects, sends message 4370 to the handler of the static
		// MainActivity.instance, then closes; that instance must be non-null at this point.
		case R.id.btn_logout:

			// 退出登录
			MyApplication.getInstance().getUser_2().clear(MyUserInfo.this);
			MyApplication.getInstance().getUserCenter().clear(MyUserInfo.this);

			Message msgMessage = new Message();
			msgMessage.what = 4370;
			MainActivity.instance.handler.sendMessage(msgMessage);

			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Applies a toggle state and persists it. A flag of 0 sets the off icon and tag "0", hides the
	 * setup row and its divider, clears the saved lock pattern and stores 0. Any other flag sets
	 * the on icon and tag "1", shows the row, labels it for changing or setting depending on
	 * whether a pattern exists, and stores 1.
	 */
	public void setSSMMOn(int flag) {
		if (flag == 0) {
			btn_ssmm_onoff.setImageResource(R.drawable.icon_off);
			btn_ssmm_onoff.setTag("0");
			layout_ssmm_setup.setVisibility(View.GONE);

			view_line_ssmm.setVisibility(View.GONE);

			MyApplication.getInstance().getLockPatternUtils().clearLock();
			FileUtil.writeShared("obvilor_system", 0, "obvilor_ssmm");
		} else {
			btn_ssmm_onoff.setImageResource(R.drawable.icon_on);
			btn_ssmm_onoff.setTag("1");
			layout_ssmm_setup.setVisibility(View.VISIBLE);
			view_line_ssmm.setVisibility(View.VISIBLE);

			if (MyApplication.getInstance().getLockPatternUtils()
					.savedPatternExists()) {
				lbl_handpwd.setText("修改手势密码");
			} else {
				lbl_handpwd.setText("设置手势密码");
			}

			FileUtil.writeShared("obvilor_system", 1, "obvilor_ssmm");
		}
	}

	/**
	 * With no network, only a toast appears and doDialog never runs. Otherwise getUserInfo is
	 * requested for the current userid. On success the "content" object is merged into the shared
	 * user model, then doDialog runs. Either failure callback runs doDialog against the cached
	 * model. A success response that fails MyApplication.success or lacks content shows no dialog.
	 */
	private void checkStatus() {

		if (!NetworkHelper.checkNetWorkStatus()) {
			MsgToastUtil.MsgBox(this, "当前手机没有连入网络！");
		} else {
			RequestParams params = new RequestParams();
			params.put("userid", MyApplication.getInstance().getUser_2()
					.getUserid());
			MyHttpRestClient.get("getUserInfo", params,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {

							if (MyApplication.success(response)) {
								JSONObject jo_message = JSONUtil.getJSONObject(
										response, "content");
								if (jo_message != null) {
									MyApplication
											.getInstance()
											.getUser_2()
											.initWithJSONObject(jo_message);
									doDialog();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String errorResponse, Throwable throwable) {
							doDialog();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							doDialog();
						}

					});
		}
	}

	/**
	 * Starts at most one Dialog_OkCancel prompt, for the first unmet step, each with its own
	 * request code: authentication 7, phone 8, trading password 9, bank card 10. The gesture
	 * prompt (request 4) is considered only when all four are done.
	 */
	private void doDialog() {
		if (!MyApplication.getInstance().getUser_2().isAuthenTication()) {// 没有通过实名认证时
			Intent intent = new Intent(this, Dialog_OkCancel.class);
			Bundle bundle = new Bundle();
			bundle.putString("valueString", "你还没有通过实名认证，现在马上验证吗？");
			bundle.putInt("valueType", 3);
			intent.putExtras(bundle);
			startActivityForResult(intent, 7);

		} else if (!MyApplication.getInstance().getUser_2().isPhoneTication()) {// 没有绑定手机时
			Intent intent1 = new Intent(this, Dialog_OkCancel.class);
			Bundle bundle1 = new Bundle();
			bundle1.putString("valueString", "你还没有绑定手机号码，现在马上绑定吗？");
			bundle1.putInt("valueType", 3);
			intent1.putExtras(bundle1);
			startActivityForResult(intent1, 8);

		} else if (!MyApplication.getInstance().getUser_2()
				.isChangedbusinessPwd()) {// 没有交易密码时
			Intent intent2 = new Intent(this, Dialog_OkCancel.class);
			Bundle bundle2 = new Bundle();
			bundle2.putString("valueString", "你还没有设置交易密码，现在马上设置吗？");
			bundle2.putInt("valueType", 3);
			intent2.putExtras(bundle2);
			startActivityForResult(intent2, 9);

		} else if (MyApplication.getInstance().getUser_2().getCardCode()
				.equals("")) {// 没有绑定银行卡时
			Intent intent3 = new Intent(this, Dialog_OkCancel.class);
			Bundle bundle3 = new Bundle();
			bundle3.putString("valueString", "你还没有绑定银行卡，现在马上绑定吗？");
			bundle3.putInt("valueType", 3);
			intent3.putExtras(bundle3);
			startActivityForResult(intent3, 10);

		} else {
			int alert_setting = FileUtil.readSharedInteger("obvilor_system",
					AlertSetting);
			if (alert_setting == 0) {

				// The flag is written before the remaining checks, so this branch runs once even
				// when no prompt ends up shown because the toggle is already on or a pattern is
				// already saved.
				FileUtil.writeShared("obvilor_system", 1, AlertSetting);

				int onOff = FileUtil.readSharedInteger("obvilor_system",
						"obvilor_ssmm");
				if (onOff == 0) {
					if (!MyApplication.getInstance().getLockPatternUtils()
							.savedPatternExists()) {
						Intent intent4 = new Intent(this, Dialog_OkCancel.class);
						Bundle bundle4 = new Bundle();
						bundle4.putString("valueString", "你还没有设置手势密码，现在要设置吗？");
						bundle4.putInt("valueType", 3);
						intent4.putExtras(bundle4);
						startActivityForResult(intent4, 4);
					}
				}
			}
		}
	}

	/**
	 * Only result code 1 is acted on. Codes 3 and 6 come from the toggle screens and switch the
	 * toggle on or off. Code 4 chains into GesturePwd_Create under 3, so a finished pattern turns
	 * the toggle on. Codes 7 to 10 follow the doDialog prompts to the matching setup screen.
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == 1) {
			switch (requestCode) {
			case 3:
				setSSMMOn(1);
				break;
			case 4:
				Intent intent1 = new Intent(MyUserInfo.this,
						GesturePwd_Create.class);
				startActivityForResult(intent1, 3);
				break;
			case 6:
				setSSMMOn(0);
				break;
			case 7:
				Intent intent2 = new Intent(MyUserInfo.this, AuthenTication.class);
				Bundle bundle2 = new Bundle();
				bundle2.putInt("showType", 0);
				startActivity(intent2);
				break;
			case 8:
				Intent intent3 = new Intent(MyUserInfo.this,
						BindingPhone.class);
				startActivity(intent3);
				break;
			case 9:
				Intent intent4 = new Intent(MyUserInfo.this, Modify_PWD.class);
				Bundle bundle4 = new Bundle();
				bundle4.putInt("type", 2);
				intent4.putExtras(bundle4);
				startActivity(intent4);
				break;
			case 10:
				Intent intent5 = new Intent(MyUserInfo.this,
						BankCard_Add.class);
				startActivity(intent5);
				break;

			default:
				break;
			}

		}

	}

}
