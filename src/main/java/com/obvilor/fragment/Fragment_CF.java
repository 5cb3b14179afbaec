/*
 * Shows the signed-in user's personal account page and routes taps on it to the related account
 * screens. When the host activity is created, initView looks up the page's views and registers
 * this fragment as their click listener, and then loadData calls getPersonAmt. getPersonAmt
 * fetches the account summary from the "getgrzh" endpoint, fills the text fields and stores the
 * available balance in myBalance. onClick then uses myBalance to choose between showing the
 * empty-balance alert and the withdrawal checks in gotoWithdrawal, and it also passes the balance
 * to the auto-tender and cash-out screens.
 */
package com.obvilor.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvilor.R;
import com.obvilor.activity.AuthenTication;
import com.obvilor.activity.AutoTender;
import com.obvilor.activity.BankCard_Add;
import com.obvilor.activity.BindingPhone;
import com.obvilor.activity.Envelope;
import com.obvilor.activity.FundsInfo;
import com.obvilor.activity.GetCash;
import com.obvilor.activity.MainActivity;
import com.obvilor.activity.Modify_PWD;
import com.obvilor.activity.MyAssets;
import com.obvilor.activity.MyBalance;
import com.obvilor.activity.MyInvest1;
import com.obvilor.activity.MyInvest2;
import com.obvilor.activity.MyUserInfo;
import com.obvilor.activity.ReChargeNewLL;
import com.obvilor.activity.SignIn;
import com.obvilor.activity.TZ_Info;
import com.obvilor.model.UserModel;
import com.obvilor.util.MyApplication;
import com.obvilor.util.MyHttpRestClient;

import me.dawson.kisstools.utils.JSONUtil;
import me.dawson.kisstools.utils.MessageHelper;
import me.dawson.kisstools.utils.MsgToastUtil;
import me.dawson.kisstools.utils.NetworkHelper;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 个人账户
 */
public class Fragment_CF extends Fragment implements View.OnClickListener {

	private LinearLayout account_profile;
	private LinearLayout layout_title1, layout_title2, layout_title3,
    layout_title4, layout_title5, layout_title6;

	private ImageView img_user;
	private TextView accountProfileUsername;
	private TextView	 accountTotalMoney, accountAvailableBalance,
					accountAsset, accountSum, accountCurrent, accountFixed;
	/**
	 * Generic views that are only used for their clicks; the switch in onClick matches them by
	 * view id, so they need no concrete widget type.
	 */
	private View accountProfile,
			accountWithdraw, accountCharge, accountDetail, accountRecord,
			accountAuto, accountCommission, accountTest, accountPacket;
	private TextView btn_Withdrawal, btn_RcCharge;

	/**
	 * Overlay alerts that live in the page layout; they are shown and hidden through visibility
	 * rather than as dialogs.
	 */
	private RelativeLayout layout_alert, layout_alert2;
	private Button btn_alert_cancel, btn_alert_submit;
	private Button btn_alert_cancel2, btn_alert_submit2;

	/**
	 * Last available balance parsed from the server, 0.0 until a load succeeds; it decides the
	 * withdrawal branch and is sent as the "myBalance" extra.
	 */
	private double myBalance = 0.0;
	/**
	 * Non-null only while a loading dialog is on screen; each response handler dismisses it and
	 * sets it back to null so a later call can show a new one.
	 */
	private ProgressDialog proDialog = null;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {

		// Inflating with a null parent means root layout attributes that depend on the container's
		// LayoutParams are not applied; the matching lint warning is suppressed above.
		return inflater.inflate(R.layout.new_view_cf, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up through the activity, which works only once this fragment's view is
		// attached, so this runs here rather than in onCreateView.
		initView();
		// Must follow initView, because the response handler writes straight into the TextViews
		// that initView assigns.
		loadData();
	}

	@SuppressLint({ "InlinedApi", "InflateParams" })
	private void initView() {

		// account_profile
		account_profile= (LinearLayout) getActivity().findViewById(
				R.id.account_profile);

		layout_title1 =   (LinearLayout) getActivity().findViewById(
				R.id.layout_title1);
		layout_title2 =   (LinearLayout) getActivity().findViewById(
				R.id.layout_title2);
		layout_title3 =   (LinearLayout) getActivity().findViewById(
				R.id.layout_title3);
		layout_title4 =   (LinearLayout) getActivity().findViewById(
				R.id.layout_title4);
		layout_title5 =   (LinearLayout) getActivity().findViewById(
				R.id.layout_title5);
		layout_title6 =   (LinearLayout) getActivity().findViewById(
				R.id.layout_title6);

		account_profile.setOnClickListener(this);
		layout_title1.setOnClickListener(this);
		layout_title2.setOnClickListener(this);
		layout_title3.setOnClickListener(this);
		layout_title4.setOnClickListener(this);
		layout_title5.setOnClickListener(this);
		layout_title6.setOnClickListener(this);

		// Account
		accountProfileUsername = (TextView) getActivity().findViewById(R.id.account_profile_username);
		accountTotalMoney = (TextView) getActivity().findViewById(R.id.account_total_money);

		accountAvailableBalance = (TextView) getActivity().findViewById(
				R.id.account_available_balance);
		accountAsset = (TextView) getActivity().findViewById(R.id.account_asset);
		accountSum = (TextView) getActivity().findViewById(R.id.account_sum);
		accountCurrent = (TextView) getActivity().findViewById(R.id.account_current);
		accountFixed = (TextView) getActivity().findViewById(R.id.account_fixed);

		accountProfile = getActivity().findViewById(R.id.account_profile);
		accountWithdraw = getActivity().findViewById(R.id.account_withdraw);
		accountCharge = getActivity().findViewById(R.id.account_charge);
		accountDetail = getActivity().findViewById(R.id.account_detail);
		accountRecord = getActivity().findViewById(R.id.account_record);
		accountAuto = getActivity().findViewById(R.id.account_auto);
		accountCommission = getActivity().findViewById(R.id.account_commission);
		accountTest = getActivity().findViewById(R.id.account_test);
		accountPacket = getActivity().findViewById(R.id.account_packet);

		accountDetail.setOnClickListener(this);
		accountRecord.setOnClickListener(this);
		accountAuto.setOnClickListener(this);
		accountCommission.setOnClickListener(this);
		accountTest.setOnClickListener(this);
		accountPacket.setOnClickListener(this);

		// Layout_alert
		layout_alert = (RelativeLayout) getActivity().findViewById(
				R.id.layout_alert);
		btn_alert_cancel = (Button) getActivity().findViewById(
				R.id.btn_alert_cancel);
		btn_alert_submit = (Button) getActivity().findViewById(
				R.id.btn_alert_submit);
		btn_alert_cancel.setOnClickListener(this);
		btn_alert_submit.setOnClickListener(this);

		layout_alert2 = (RelativeLayout) getActivity().findViewById(
				R.id.layout_alert2);
		btn_alert_cancel2 = (Button) getActivity().findViewById(
				R.id.btn_alert_cancel2);
		btn_alert_submit2 = (Button) getActivity().findViewById(
				R.id.btn_alert_submit2);
		btn_alert_cancel2.setOnClickListener(this);
		btn_alert_submit2.setOnClickListener(this);

		// Button
		 btn_Withdrawal = (TextView) getActivity().findViewById(
				R.id.btn_Withdrawal);
		Drawable drawable1 = getResources().getDrawable(R.drawable.iocn_01_x3);
		// setCompoundDrawables draws nothing useful unless the drawable has bounds, so each icon
		// is fixed at 40 by 40 pixels and placed at the left of its label.
		drawable1.setBounds(0, 0, 40, 40);
		btn_Withdrawal.setCompoundDrawables(drawable1, null, null, null);
		btn_Withdrawal.setOnClickListener(this);
		 btn_RcCharge = (TextView) getActivity().findViewById(
				R.id.btn_ReCharge);
		Drawable drawable2 = getResources().getDrawable(R.drawable.iocn_02_x3);
		drawable2.setBounds(0, 0, 40, 40);
		btn_RcCharge.setCompoundDrawables(drawable2, null, null, null);
		btn_RcCharge.setOnClickListener(this);

		img_user = (ImageView) getActivity().findViewById(R.id.img_user);
	}

	private void loadData() {
		// Resets showType_CF on the activity's static instance to 0 before each fetch.
		MainActivity.instance.showType_CF = 0;
		getPersonAmt(true);
	}

	@Override
	public void onClick(View arg0) {

		// Tapped views are told apart by resource id, so several ids can share one target; for
		// example, layout_title2, layout_title6 and account_record all open MyInvest1.
		switch (arg0.getId()) {
		case R.id.account_profile:
			Intent intent = new Intent(getActivity(),
					MyUserInfo.class);
			getActivity().startActivity(intent);
			break;
		case R.id.layout_title1 : {
			Intent itMyassets = new Intent(getActivity(),
					MyAssets.class);
			getActivity().startActivity(itMyassets);
			break;
		}
		case R.id.layout_title2 : {
			Intent intent1 = new Intent(getActivity(),
					MyInvest1.class);
			getActivity().startActivity(intent1);
			break;
		}
		case R.id.layout_title3 : {
			Intent intent1 = new Intent(getActivity(),
					FundsInfo.class);
			getActivity().startActivity(intent1);
			break;
		}
		case R.id.layout_title4 : {
			Intent intent1 = new Intent(getActivity(),
					MyBalance.class);
			getActivity().startActivity(intent1);
			break;
		}
		case R.id.btn_Withdrawal: {
			// Writes the current balance to standard output on every tap.
			System.out.println("Fragment_CF:" + myBalance);

			// A balance of zero or less, which includes the 0.0 start value before any response,
			// shows the alert instead. For example, "0.00" parses to 0.0 and shows the alert,
			// while "12.5" goes on to gotoWithdrawal.
			if (myBalance <= 0) {
				layout_alert.setVisibility(View.VISIBLE);
			} else
				gotoWithdrawal();
			break;
		}
		case R.id.btn_ReCharge: {
			System.out.println("Fragment_CF:" + myBalance);

			Intent it_recharge = new Intent(getActivity(),
					ReChargeNewLL.class);
			// Started from the fragment with request code 1, so the result comes back to this
			// fragment; GetCash uses the same code.
			startActivityForResult(it_recharge, 1);
			break;
		}
		case R.id.layout_title5 : {
			Intent intent2 = new Intent(getActivity(),
					MyInvest2.class);
			getActivity().startActivity(intent2);
			break;
		}
		case R.id.layout_title6 : {
			Intent intent1 = new Intent(getActivity(),
					MyInvest1.class);
			getActivity().startActivity(intent1);
			break;
		}
		case R.id.account_detail: {
			Intent intent2 = new Intent(getActivity(),
					FundsInfo.class);
			getActivity().startActivity(intent2);
			break;
		}
		case R.id.account_record: {
			Intent intent2 = new Intent(getActivity(),
					MyInvest1.class);
			getActivity().startActivity(intent2);
			break;
		}
		case R.id.account_auto: {

			Intent it = new Intent(getActivity(), AutoTender.class);
			Bundle bundle = new Bundle();
			bundle.putDouble("myBalance", myBalance);
			it.putExtras(bundle);
			// Started through the activity with request code 2, so the result is delivered to the
			// activity rather than to this fragment.
			getActivity().startActivityForResult(it, 2);
			break;
		}

		case R.id.account_test: {
			Intent itSign = new Intent(getActivity(),
					SignIn.class);
			getActivity().startActivity(itSign);

			break;
		}
		case R.id.account_packet: {
			Intent itMyassets = new Intent(getActivity(),
					Envelope.class);
			getActivity().startActivity(itMyassets);
			break;
		}
		case R.id.btn_alert_cancel:
			// 隐藏警告页面
			layout_alert.setVisibility(View.GONE);
			break;
		case R.id.btn_alert_submit:
			// 隐藏警告页面
			layout_alert.setVisibility(View.GONE);
			// 跳转进入充值页面
			Intent it_recharge = new Intent(getActivity(),
					ReChargeNewLL.class);
			Bundle bun = new Bundle();
			bun.putInt("showType", 0);
			// Opens recharge as a plain start, with no result expected.
			startActivity(it_recharge);
			break;
		case R.id.btn_alert_cancel2:
			// 隐藏警告页面
			layout_alert2.setVisibility(View.GONE);
			break;
		case R.id.btn_alert_submit2:
			// 隐藏警告页面
			layout_alert2.setVisibility(View.GONE);
			// 跳转进入投资详情页面
			Intent intent_txb = new Intent(getActivity(),
					TZ_Info.class);
			// Opens the investment detail screen with type "xsb" and an empty id.
			Bundle bundle = new Bundle();
			bundle.putString("type", "xsb");
			bundle.putString("id", "");
			intent_txb.putExtras(bundle);
			getActivity().startActivity(intent_txb);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取个人请求数据
	 */
	public void getPersonAmt(boolean showDialog) {
		// With no network, the user gets a toast and no request or dialog is made.
		if (!NetworkHelper.checkNetWorkStatus()) {
			MsgToastUtil.MsgBox(getActivity(), "当前手机没有连入网络！");
			return;
		}
		// A dialog is created only when none is showing and the caller asks for one, so repeated
		// calls do not stack dialogs.
		if (proDialog == null && showDialog) {
			proDialog = MessageHelper.showProgress(getActivity(), null,
					"正在加载...", false, true,
					R.drawable.loading);
		}

		RequestParams params = new RequestParams();
		// The user id comes from the user stored in the application, which must already be set.
		params.put("userid", MyApplication.getInstance().getUser_2().getUserid());
		MyHttpRestClient.get("getgrzh", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// The dialog is dismissed first, so it closes whatever the response contains.
				if (proDialog != null) {
					proDialog.dismiss();
					proDialog = null;
				}
				// MyApplication.success decides whether the reply counts as success; otherwise its
				// message is shown, falling back to the default text.
				if (MyApplication.success(response)) {
					JSONObject jsonContent = JSONUtil.getJSONObject(response,
							"content");
					// When "content" is missing, the fields keep their earlier values and
					// myBalance is unchanged.
					if (jsonContent != null) {
						// Stores the whole content object in the shared user center before the
						// page fields are filled.
						MyApplication.getInstance().getUserCenter()
								.initWithJSONObject(jsonContent);// 初始化信息
						// 个人账户
						accountProfileUsername.setText(JSONUtil.getString(
								jsonContent, "username"));
						accountTotalMoney.setText(JSONUtil.getString(
								jsonContent, "zhze"));
						accountAvailableBalance.setText(JSONUtil.getString(
								jsonContent, "fSjje"));
						accountAsset.setText(JSONUtil
								.getString(jsonContent, "ztje"));
						accountSum.setText(JSONUtil.getString(jsonContent,
								"zsy"));
						accountCurrent.setText(JSONUtil.getString(jsonContent,
								"hqzje"));
						accountFixed.setText(JSONUtil.getString(jsonContent,
								"fDsje"));
						// Balance
                        myBalance = Double.parseDouble(JSONUtil.getString(jsonContent,
								"fSjje"));

						UserModel user = MyApplication.getInstance()
								.getUser_2();
						// The avatar URL comes from the stored user model, not from this response.
						ImageLoader.getInstance()
								.displayImage(user.getAvatar(),
										img_user,
										MyApplication.getInstance()
												.getOptionsHead());
					}
				} else {
					MyApplication.showMsgInfo(response, "获取个人账户信息失败！");
				}
			}

			// This overload handles a non-JSON error body and shows a fixed message.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String errorResponse, Throwable throwable) {
				if (proDialog != null) {
					proDialog.dismiss();
					proDialog = null;
				}
				MyApplication.showMsgInfo("获取个人账户信息失败！");
			}
			
			// This overload handles a JSON error body and passes it on for its own message.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				if (proDialog != null) {
					proDialog.dismiss();
					proDialog = null;
				}
				MyApplication.showMsgInfo(errorResponse);
			}
			
		});
	}

	/**
	 * Shows the second alert unless the user's first-plan flag is "0". It depends on initView
	 * having already assigned layout_alert2.
	 */
	public void setupAlertView() {
		if (!MyApplication.getInstance().getUser_2().getFirstAplan()
				.equals("0"))
			layout_alert2.setVisibility(View.VISIBLE);
	}

	// 提现跳转
	private void gotoWithdrawal() {
		// The checks run in a fixed order: phone, identity, trade password, then bank card. The
		// first one that fails opens its setup screen, shows a toast and ends the method. For
		// example, a user with a bound phone but no identity check reaches only AuthenTication.
		if (!MyApplication.getInstance().getUser_2().isPhoneTication()) { // 判断手机认证
			Intent it_phone = new Intent(getActivity(),
					BindingPhone.class);
			startActivity(it_phone);
			MsgToastUtil.MsgBox(getActivity(), "你还没有绑定手机号码，请先绑定手机！");
		} else if (!MyApplication.getInstance().getUser_2().isAuthenTication()) { //判断身份认证
			Intent it_identy = new Intent(getActivity(),
					AuthenTication.class);
			Bundle bun = new Bundle();
			bun.putInt("showType", 0);
			startActivity(it_identy);
			MsgToastUtil.MsgBox(getActivity(), "你还没有通过实名认证，请先进行实名认证！");
		} else if (!MyApplication.getInstance().getUser_2().isChangedbusinessPwd()) {//判断交易密码
			Intent it_pwd = new Intent(getActivity(),
					Modify_PWD.class);
			Bundle bun = new Bundle();
			// Type 2 is the value passed to Modify_PWD on the trade-password path.
			bun.putInt("type", 2);
			it_pwd.putExtras(bun);
			startActivity(it_pwd);

			MsgToastUtil.MsgBox(getActivity(), "你还没有设置交易密码，请先设置交易密码！");
		} else if (MyApplication.getInstance().getUser_2().getCardCode()
				.equals("")) {//判断银行卡
			Intent it_card = new Intent(getActivity(),
					BankCard_Add.class);
			startActivity(it_card);
			MsgToastUtil.MsgBox(getActivity(), "你还没有绑定银行卡，请先绑定你的银行卡！");
		} else {
			// Reached only when all four checks pass; it sends the current balance and a freeCash
			// of 0.0, and the result returns to this fragment under request code 1.
			Intent it = new Intent(getActivity(), GetCash.class);
			Bundle bundle = new Bundle();
			bundle.putDouble("myBalance", myBalance);
			bundle.putDouble("freeCash", 0.0);
			it.putExtras(bundle);
			startActivityForResult(it, 1);
		}
	}
}
