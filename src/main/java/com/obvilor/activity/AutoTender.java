/*
 * Screen for editing an automatic bidding setup: product choice, loan terms, a maximum bid amount,
 * a minimum balance to keep, a repeat mode and an on/off switch. loadData fires three GET requests
 * that run at the same time: "zdtbszxx" returns the saved settings, "zdtbpd" returns the term
 * options and "grzh" returns the available balance. Because either of the first two can finish
 * first, both apply the saved months to the term list. The chosen values live in view tags
 * (lbl_xzcp, lbl_tbzt, lbl_xzqx, btn_onoff), which doSave reads and turns into "zdtbsz"
 * parameters. The activity finishes with RESULT_CANCELED on back and with result code 1 after a
 * successful save.
 */
package com.obvilor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;
import com.obvilor.R;
import com.obvilor.adapter.QXXZAdapter;
import com.obvilor.model.QXXZModel;
import com.obvilor.util.MyApplication;
import com.obvilor.util.MyHttpRestClient;
import com.obvilor.wheel.ArrayWheelAdapter;
import com.obvilor.wheel.WheelView;

import java.util.ArrayList;

import me.dawson.kisstools.utils.JSONUtil;
import me.dawson.kisstools.utils.MessageHelper;
import me.dawson.kisstools.utils.MsgToastUtil;
import me.dawson.kisstools.utils.NetworkHelper;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AutoTender extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		View.OnFocusChangeListener {

	/**
	 * One progress dialog is shared by all requests. The first callback to return dismisses it and
	 * sets it to null, so the later callbacks skip it and the spinner closes as soon as any one of
	 * the three load requests returns.
	 */
	private ProgressDialog proDialog = null;
	private ImageButton btn_bar_left, btn_onoff;
	private TextView title, lbl_balance, lbl_xzcp, lbl_xzqx, lbl_tbzt, lbl_nolist;
	private LinearLayout layout_xzcp, layout_xzqx, layout_tbzt, layout_qxxz, layout_blamount, layout_maxamount,
			layout_balance;
	private RelativeLayout layout_wheelview, layout_notice;
	private ImageButton btn_clear_maxamount, btn_clear_blamount;
	private EditText txt_maxamount, txt_blamount;
	private Button btn_save, btn_notice, btn_wheel_ok, btn_wheel_cancel, btn_qxxz_ok, btn_qxxz_cancel;
	private WheelView wheel_view;
	/**
	 * 0 means the wheel shows products and 1 means it shows the repeat mode. btn_wheel_ok reads
	 * this to know which label and tag to update.
	 */
	private int wheelType;
	private ArrayWheelAdapter<String> wheelAdapter;
	/**
	 * Backing list for the wheel. The index of the chosen entry is stored as the label tag, so the
	 * order of entries in setWheelData fixes the tag values.
	 */
	private ArrayList<String> wheelItems;
	private ListView list;
	private QXXZAdapter listAdapter;
	/**
	 * Term options from "zdtbpd", each carrying an isSel flag that list taps toggle. The list is
	 * only cleared and refilled in place, never reassigned, because the adapter was built with
	 * this object.
	 */
	private ArrayList<QXXZModel> listModels = null;
	/**
	 * Months from the saved settings ("cYf"). They are kept here so the "zdtbpd" callback can mark
	 * them if the term list arrives after the settings.
	 */
	private ArrayList<String> theSelMonths;
	/**
	 * Starts from the intent extra and is overwritten when the "grzh" balance response succeeds.
	 */
	private double myBalance = 0.0;
	/**
	 * Screen density, passed to the wheel so item height and text size scale with the display.
	 */
	private float density = 1.0f;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.view_autotender);
		// initView must run before loadData, because loadData writes into the views and lists
		// created here.
		initView();
		loadData();
	}

	private void initView() {
		btn_bar_left = (ImageButton) findViewById(R.id.btn_bar_left);
		btn_onoff = (ImageButton) findViewById(R.id.btn_onoff);
		title = (TextView) findViewById(R.id.title);
		lbl_balance = (TextView) findViewById(R.id.lbl_balance);
		lbl_xzcp = (TextView) findViewById(R.id.lbl_xzcp);
		lbl_xzqx = (TextView) findViewById(R.id.lbl_xzqx);
		lbl_tbzt = (TextView) findViewById(R.id.lbl_tbzt);
		lbl_nolist = (TextView) findViewById(R.id.lbl_nolist);
		layout_xzcp = (LinearLayout) findViewById(R.id.layout_xzcp);
		layout_xzqx = (LinearLayout) findViewById(R.id.layout_xzqx);
		layout_tbzt = (LinearLayout) findViewById(R.id.layout_tbzt);
		layout_qxxz = (LinearLayout) findViewById(R.id.layout_qxxz);
		layout_blamount = (LinearLayout) findViewById(R.id.layout_blamount);
		layout_maxamount = (LinearLayout) findViewById(R.id.layout_maxamount);
		layout_balance = (LinearLayout) findViewById(R.id.layout_balance);
		btn_clear_maxamount = (ImageButton) findViewById(R.id.btn_clear_maxamount);
		btn_clear_blamount = (ImageButton) findViewById(R.id.btn_clear_blamount);
		layout_wheelview = (RelativeLayout) findViewById(R.id.layout_wheelview);
		layout_notice = (RelativeLayout) findViewById(R.id.layout_notice);
		txt_maxamount = (EditText) findViewById(R.id.txt_maxamount);
		txt_blamount = (EditText) findViewById(R.id.txt_blamount);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_notice = (Button) findViewById(R.id.btn_notice);
		btn_wheel_ok = (Button) findViewById(R.id.btn_wheel_ok);
		btn_wheel_cancel = (Button) findViewById(R.id.btn_wheel_cancel);
		btn_qxxz_ok = (Button) findViewById(R.id.btn_qxxz_ok);
		btn_qxxz_cancel = (Button) findViewById(R.id.btn_qxxz_cancel);
		wheel_view = (WheelView) findViewById(R.id.wheel_view);
		list = (ListView) findViewById(R.id.list);
		// These lists are created once and only cleared and refilled afterwards, so the adapter
		// and wheel always read the current contents.
		wheelItems = new ArrayList<String>();
		theSelMonths = new ArrayList<String>();
		listModels = new ArrayList<QXXZModel>();
		listAdapter = new QXXZAdapter(AutoTender.this, listModels);
		list.setAdapter(listAdapter);

		// Every clickable view routes to onClick, which dispatches on the view id.
		btn_bar_left.setOnClickListener(this);
		layout_xzcp.setOnClickListener(this);
		layout_xzqx.setOnClickListener(this);
		layout_tbzt.setOnClickListener(this);
		layout_qxxz.setOnClickListener(this);
		layout_wheelview.setOnClickListener(this);
		layout_notice.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		btn_notice.setOnClickListener(this);
		btn_wheel_ok.setOnClickListener(this);
		btn_wheel_cancel.setOnClickListener(this);
		btn_qxxz_ok.setOnClickListener(this);
		btn_qxxz_cancel.setOnClickListener(this);
		btn_onoff.setOnClickListener(this);
		list.setOnItemClickListener(this);
		btn_clear_maxamount.setOnClickListener(this);
		btn_clear_blamount.setOnClickListener(this);

		// 最大投资金额
		txt_maxamount.addTextChangedListener(textWatcher1);
		// The focus listener and the text watcher together decide when the clear button next to
		// the field is shown.
		txt_maxamount.setOnFocusChangeListener(this);

		// 最低保留金额
		txt_blamount.addTextChangedListener(textWatcher2);
		txt_blamount.setOnFocusChangeListener(this);
	}

	private void loadData() {
		btn_bar_left.setImageResource(R.drawable.icon_back);
		title.setText("自动投标设置");
		// The term list stays hidden behind the "no list" label until "zdtbpd" returns at least
		// one option.
		list.setVisibility(View.GONE);
		lbl_nolist.setVisibility(View.VISIBLE);

		// With no extras the balance shows "0.00". Bundle.getDouble also yields 0.0 when the key
		// is absent from a non-null bundle.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			myBalance = bundle.getDouble("myBalance");
			lbl_balance.setText(String.format("%.2f", myBalance));
		} else {
			myBalance = 0.0;
			lbl_balance.setText("0.00");
		}

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;

		// The screen starts switched off with inputs disabled, and the saved "fIskg" value may
		// switch it on later.
		setBtn_Off();

		// Without a network only a toast is shown: no request is sent and the screen keeps its
		// defaults.
		if (!NetworkHelper.checkNetWorkStatus()) {
			MsgToastUtil.MsgBox(AutoTender.this, "当前手机没有连入网络！");
		} else {
			if (proDialog == null) {
				proDialog = MessageHelper.showProgress(AutoTender.this, null, "正在加载...", false, true, R.drawable.loading);
			}
			// The same params, holding only the user id, are reused for all three load requests.
			RequestParams params = new RequestParams();
			params.put("userid", MyApplication.getInstance().getUser_2().getUserid());
			MyHttpRestClient.get("zdtbszxx", params, new JsonHttpResponseHandler() {

				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					if (proDialog != null) {
						proDialog.dismiss();
						proDialog = null;
					}
					if (MyApplication.success(response)) {
						JSONObject jsonContent = JSONUtil.getJSONObject(response, "content");
						if (jsonContent != null) {
							String fWsb = JSONUtil.getString(jsonContent, "fWsb");
							String fZdb = JSONUtil.getString(jsonContent, "fZdb");
							// The tags set here match the wheel positions in setWheelData, so the
							// product wheel opens on the saved choice. If neither flag is "1", the
							// tag and text are left unchanged.
							if (fWsb.equals("1") && fZdb.equals("1")) {
								lbl_xzcp.setTag("2");
								lbl_xzcp.setText("转贷宝 温商宝");
							} else if (fWsb.equals("1")) {
								lbl_xzcp.setTag("1");
								lbl_xzcp.setText("温商宝");
							} else if (fZdb.equals("1")) {
								lbl_xzcp.setTag("0");
								lbl_xzcp.setText("转贷宝");
							}
							// "cYf" is a comma-separated month list, e.g. "3,6" gives two entries.
							// The raw string becomes the tag, so saving without touching the term
							// dialog sends it back unchanged.
							String cYf = JSONUtil.getString(jsonContent, "cYf");
							lbl_xzqx.setTag(cYf);
							String[] months = cYf.split(",");
							theSelMonths.clear();
							for (int i = 0; i < months.length; i++) {
								theSelMonths.add(months[i]);
							}
							// This marks models only if "zdtbpd" has already filled listModels.
							// Each saved month is compared against every model's month, and every
							// model with an equal month is flagged.
							if (listModels.size() > 0 && theSelMonths.size() > 0) {
								for (int i = 0; i < theSelMonths.size(); i++) {
									for (int j = 0; j < listModels.size(); j++) {
										if (listModels.get(j).getMonth().equals(theSelMonths.get(i))) {
											listModels.get(j).setSel(true);
										}
									}
								}
							}
							listAdapter.notifyDataSetChanged();

							// The label joins the tips of the selected models with single spaces.
							// For example, selected tips "A" and "B" give "A B", and no selection
							// gives an empty label.
							if (listModels.size() > 0) {
								String s = "";
								for (int i = 0; i < listModels.size(); i++) {
									if (listModels.get(i).isSel()) {
										if (s.equals("")) {
											s = listModels.get(i).getTips();
										} else {
											s = s + " " + listModels.get(i).getTips();
										}
									}
								}
								lbl_xzqx.setText(s);
							}

							// The amounts are shown exactly as returned. While the fields are
							// still disabled, the text watchers do not show the clear buttons.
							txt_maxamount.setText(JSONUtil.getString(jsonContent, "fJine"));
							txt_blamount.setText(JSONUtil.getString(jsonContent, "fZdje"));

							// Server code "1" maps to tag "1" and code "2" maps to tag "0",
							// matching the wheel order in setWheelData (index 0 is repeat, index 1
							// is once). Other codes leave the tag unchanged.
							String fZdcs = JSONUtil.getString(jsonContent, "fZdcs");
							if (fZdcs.equals("1")) {
								lbl_tbzt.setTag("1");
								lbl_tbzt.setText("只投一次");
							} else if (fZdcs.equals("2")) {
								lbl_tbzt.setTag("0");
								lbl_tbzt.setText("重复投资");
							}
							// Only "1" switches the screen on. Any other value keeps or restores
							// the disabled state.
							String fIskg = JSONUtil.getString(jsonContent, "fIskg");
							if (fIskg.equals("1")) {
								setBtn_On();
							} else {
								setBtn_Off();
							}
						}
					} else {
						MyApplication.showMsgInfo(response, "获取设置信息失败！");
					}
				}

				public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
					if (proDialog != null) {
						proDialog.dismiss();
						proDialog = null;
					}
					MyApplication.showMsgInfo("获取设置信息失败！");
				}

				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					if (proDialog != null) {
						proDialog.dismiss();
						proDialog = null;
					}
					MyApplication.showMsgInfo(errorResponse);
				}

			});

			// This request runs at the same time as the settings request, so its callback may run
			// before or after that one.
			MyHttpRestClient.get("zdtbpd", params, new JsonHttpResponseHandler() {

				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					if (proDialog != null) {
						proDialog.dismiss();
						proDialog = null;
					}
					if (MyApplication.success(response)) {
						JSONObject jsonContent = JSONUtil.getJSONObject(response, "content");
						if (jsonContent != null) {
							JSONArray jsonArray = JSONUtil.getJSONArray(jsonContent, "items");
							// Rebuilding the models resets every isSel flag, so the saved months
							// are applied again right below.
							listModels.clear();
							if (jsonArray != null && jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonModel = JSONUtil.getJSONObject(jsonArray, i);
									QXXZModel model = new QXXZModel();
									model.initWithJSONObject(jsonModel);
									listModels.add(model);
								}
							}
							if (listModels.size() > 0 && theSelMonths.size() > 0) {
								for (int i = 0; i < theSelMonths.size(); i++) {
									for (int j = 0; j < listModels.size(); j++) {
										if (listModels.get(j).getMonth().equals(theSelMonths.get(i))) {
											listModels.get(j).setSel(true);
										}
									}
								}
							}
							// The term label is rebuilt here as well, for the case where the
							// settings response arrived first and found no models to mark.
							if (listModels.size() > 0) {
								String s = "";
								for (int i = 0; i < listModels.size(); i++) {
									if (listModels.get(i).isSel()) {
										if (s.equals("")) {
											s = listModels.get(i).getTips();
										} else {
											s = s + " " + listModels.get(i).getTips();
										}
									}
								}
								lbl_xzqx.setText(s);
							}
							listAdapter.notifyDataSetChanged();
							// The list is shown only when there is at least one option; otherwise
							// the "no list" label takes its place.
							if (listModels.size() > 0) {
								list.setVisibility(View.VISIBLE);
								lbl_nolist.setVisibility(View.GONE);
							} else {
								list.setVisibility(View.GONE);
								lbl_nolist.setVisibility(View.VISIBLE);
							}
						}
					} else {
						MyApplication.showMsgInfo(response);
					}
				}

				public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
					if (proDialog != null) {
						proDialog.dismiss();
						proDialog = null;
					}
					MyApplication.showMsgInfo("获取期限选择列表信息失败！");
				}

				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					if (proDialog != null) {
						proDialog.dismiss();
						proDialog = null;
					}
					MyApplication.showMsgInfo(errorResponse);
				}

			});

			// Requests the available balance to replace the value passed in through the intent.
			MyHttpRestClient.get("grzh", params, new JsonHttpResponseHandler() {

				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					if (proDialog != null) {
						proDialog.dismiss();
						proDialog = null;
					}
					if (MyApplication.success(response)) {
						JSONObject jsonContent = JSONUtil.getJSONObject(response, "content");
						if (jsonContent != null) {
							myBalance = Double.parseDouble(JSONUtil.getString(jsonContent, "fSjje"));
							// The balance is formatted to two decimals, e.g. 1234.5 becomes
							// "1234.50".
							lbl_balance.setText(String.format("%.2f", myBalance));
						}
					} else {
						MyApplication.showMsgInfo(response, "获取帐户可用余额失败！");
					}
				}

				public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
					if (proDialog != null) {
						proDialog.dismiss();
						proDialog = null;
					}
					MyApplication.showMsgInfo("获取帐户可用余额失败！");
				}

				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					if (proDialog != null) {
						proDialog.dismiss();
						proDialog = null;
					}
					MyApplication.showMsgInfo(errorResponse);
				}

			});
		}
	}

	/**
	 * Clear-button logic for the maximum amount field: the button hides when the text is empty. It
	 * shows only when there is text, the button is not already visible and the field is enabled.
	 */
	private TextWatcher textWatcher1 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (txt_maxamount.getText().toString().equals("")) {
				btn_clear_maxamount.setVisibility(View.GONE);
			} else if (btn_clear_maxamount.getVisibility() != View.VISIBLE) {
				if (txt_maxamount.isEnabled()) {
					btn_clear_maxamount.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	};

	/**
	 * Same clear-button rule as textWatcher1, applied to the minimum-balance field and its button.
	 */
	private TextWatcher textWatcher2 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (txt_blamount.getText().toString().equals("")) {
				btn_clear_blamount.setVisibility(View.GONE);
			} else if (btn_clear_blamount.getVisibility() != View.VISIBLE) {
				if (txt_blamount.isEnabled()) {
					btn_clear_blamount.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	};

	/**
	 * Uses the view's current focus rather than the hasFocus argument. Gaining focus with
	 * non-empty text shows the matching clear button, and losing focus always hides it, whatever
	 * the text.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (((TextView) v).hasFocus()) {
			if (!((TextView) v).getText().toString().equals("")) {
				switch (v.getId()) {
				case R.id.txt_maxamount:
					btn_clear_maxamount.setVisibility(View.VISIBLE);
					break;
				case R.id.txt_blamount:
					btn_clear_blamount.setVisibility(View.VISIBLE);
					break;
				}
			}
		} else {
			switch (v.getId()) {
			case R.id.txt_maxamount:
				btn_clear_maxamount.setVisibility(View.GONE);
				break;
			case R.id.txt_blamount:
				btn_clear_blamount.setVisibility(View.GONE);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bar_left:
			setResult(RESULT_CANCELED);
			AutoTender.this.finish();
			break;
		case R.id.btn_onoff:
			// The switch state is read from the tag ("0" off, "1" on), which setBtn_On and
			// setBtn_Off keep in step with the icon.
			if (btn_onoff.getTag().toString().equals("0")) {
				setBtn_On();
			} else {
				setBtn_Off();
			}
			break;
		case R.id.layout_xzcp:
			wheelType = 0;
			setWheelData(wheelType);
			break;
		case R.id.layout_xzqx:
			// Opens the term overlay. Taps change the model flags right away, but the label and
			// tag change only when OK is pressed.
			layout_qxxz.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_clear_maxamount:
			txt_maxamount.setText("");
			break;
		case R.id.btn_clear_blamount:
			txt_blamount.setText("");
			break;
		case R.id.layout_tbzt:
			wheelType = 1;
			setWheelData(wheelType);
			break;
		case R.id.btn_save:
			doSave();
			break;
		case R.id.btn_notice:
			layout_notice.setVisibility(View.VISIBLE);
			break;
		// A tap on the wheel overlay background closes it without applying the choice, the same as
		// cancel.
		case R.id.layout_wheelview:
			layout_wheelview.setVisibility(View.GONE);
			break;
		case R.id.btn_wheel_ok:
			if (wheelType == 0) {
				// The wheel index becomes the tag. For example, index 2 on the product wheel
				// stores "2", which doSave sends as both product flags set.
				lbl_xzcp.setTag(wheel_view.getCurrentItem() + "");
				lbl_xzcp.setText(wheelItems.get(wheel_view.getCurrentItem()));
			} else {
				lbl_tbzt.setTag(wheel_view.getCurrentItem() + "");
				lbl_tbzt.setText(wheelItems.get(wheel_view.getCurrentItem()));
			}
			layout_wheelview.setVisibility(View.GONE);
			break;
		case R.id.btn_wheel_cancel:
			layout_wheelview.setVisibility(View.GONE);
			break;
		case R.id.layout_qxxz:
			layout_qxxz.setVisibility(View.GONE);
			break;
		// Builds the display text and the month string from the selected models in list order, not
		// tap order. For example, selected months 3 and 6 give the tag "3,6" and no selection
		// gives "".
		case R.id.btn_qxxz_ok:
			String s = "";
			String months = "";
			for (int i = 0; i < listModels.size(); i++) {
				if (listModels.get(i).isSel()) {
					if (s.equals("")) {
						s = listModels.get(i).getTips();
						months = listModels.get(i).getMonth();
					} else {
						s = s + " " + listModels.get(i).getTips();
						months = months + "," + listModels.get(i).getMonth();
					}
				}
			}
			lbl_xzqx.setText(s);
			lbl_xzqx.setTag(months);
			layout_qxxz.setVisibility(View.GONE);
			break;
		// Cancel only hides the overlay. Flags toggled by taps stay as they are and are used the
		// next time OK is pressed.
		case R.id.btn_qxxz_cancel:
			layout_qxxz.setVisibility(View.GONE);
			break;
		case R.id.layout_notice:
			layout_notice.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Toggles one option and redraws the list. The summary label is updated later, in
		// btn_qxxz_ok.
		listModels.get(position).setSel(!listModels.get(position).isSel());
		listAdapter.notifyDataSetChanged();
	}

	private void doSave() {
		if (!NetworkHelper.checkNetWorkStatus()) {
			MsgToastUtil.MsgBox(AutoTender.this, "当前手机没有连入网络！");
		} else {
			// The fields are checked only when the switch is on; switching off saves whatever the
			// tags hold, including empty values.
			if (btn_onoff.getTag().toString().equals("1")) {
				if (lbl_xzcp.getTag().toString().equals("")) {
					MsgToastUtil.MsgBox(AutoTender.this, "请选择购买的产品！");
					return;
				}
				if (lbl_tbzt.getTag().toString().equals("")) {
					MsgToastUtil.MsgBox(AutoTender.this, "请选择投标状态！");
					return;
				}
				if (lbl_xzqx.getTag().toString().equals("")) {
					MsgToastUtil.MsgBox(AutoTender.this, "请选择期限！");
					return;
				}
			}
			if (proDialog == null) {
				proDialog = MessageHelper.showProgress(AutoTender.this, null, "正在保存设置...", false, true,
						R.drawable.loading);
			}
			RequestParams params = new RequestParams();
			params.put("userid", MyApplication.getInstance().getUser_2().getUserid());
			// Product tag: "0" = 转贷宝, "1" = 温商宝, "2" = both
			String sValue = "0";
			if (lbl_xzcp.getTag().toString().equals("1") || lbl_xzcp.getTag().toString().equals("2")) {
				sValue = "1";
			}
			params.put("fWsb", sValue);
			sValue = "0";
			if (lbl_xzcp.getTag().toString().equals("0") || lbl_xzcp.getTag().toString().equals("2")) {
				sValue = "1";
			}
			params.put("fZdb", sValue);
			params.put("cYf", lbl_xzqx.getTag().toString());
			// A blank amount field is sent as "0.00" rather than as an empty string.
			if (txt_maxamount.getText().toString().equals("")) {
				params.put("fJine", "0.00");
			} else {
				params.put("fJine", txt_maxamount.getText().toString());
			}
			if (txt_blamount.getText().toString().equals("")) {
				params.put("fZdje", "0.00");
			} else {
				params.put("fZdje", txt_blamount.getText().toString());
			}
			// Reverses the load mapping: tag "0" sends "2" and tag "1" sends "1". Any other tag,
			// such as an empty one when saving while switched off, sends "0".
			if (lbl_tbzt.getTag().toString().equals("0")) {
				params.put("fZdcs", "2");
			} else if (lbl_tbzt.getTag().toString().equals("1")) {
				params.put("fZdcs", "1");
			} else {
				params.put("fZdcs", "0");
			}
			if (btn_onoff.getTag().toString().equals("0")) {
				params.put("fIskg", "0");
			} else {
				params.put("fIskg", "1");
			}

			// The save is sent as a GET, with every setting carried in the query parameters.
			MyHttpRestClient.get("zdtbsz", params, new JsonHttpResponseHandler() {

				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					if (proDialog != null) {
						proDialog.dismiss();
						proDialog = null;
					}
					if (MyApplication.success(response)) {
						MsgToastUtil.MsgBox(AutoTender.this, "设置保存成功！");
						// On success the switch state is also written to the application's shared
						// user object, then the activity returns result code 1 and closes.
						if (btn_onoff.getTag().toString().equals("1")) {
							MyApplication.getInstance().getUser_2().setSetAutoOn(true);
						} else {
							MyApplication.getInstance().getUser_2().setSetAutoOn(false);
						}
						AutoTender.this.setResult(1);
						AutoTender.this.finish();
					} else {
						MyApplication.showMsgInfo(response, "设置保存失败！");
					}
				}

				public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
					if (proDialog != null) {
						proDialog.dismiss();
						proDialog = null;
					}
					MyApplication.showMsgInfo("设置保存失败！");
				}

				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					if (proDialog != null) {
						proDialog.dismiss();
						proDialog = null;
					}
					MyApplication.showMsgInfo(errorResponse);
				}

			});
		}
	}

	/**
	 * Tag "1" is what onClick and doSave treat as switched on. Enabling the rows lets their clicks
	 * open the wheel and the term overlay again.
	 */
	private void setBtn_On() {
		btn_onoff.setImageResource(R.drawable.icon_on);
		btn_onoff.setTag("1");
		layout_balance.setBackgroundColor(Color.WHITE);
		layout_maxamount.setBackgroundColor(Color.WHITE);
		layout_blamount.setBackgroundColor(Color.WHITE);
		layout_xzcp.setBackgroundResource(R.drawable.bg_select_white);
		layout_xzqx.setBackgroundResource(R.drawable.bg_select_white);
		layout_tbzt.setBackgroundResource(R.drawable.bg_select_white);
		layout_xzcp.setEnabled(true);
		layout_xzqx.setEnabled(true);
		layout_tbzt.setEnabled(true);
		txt_maxamount.setEnabled(true);
		txt_blamount.setEnabled(true);
		btn_clear_blamount.setEnabled(true);
		btn_clear_maxamount.setEnabled(true);
	}

	/**
	 * Disabled rows and fields stop taking clicks and input, so the choices cannot change while
	 * the switch is off. The tag "0" is sent as "fIskg".
	 */
	private void setBtn_Off() {
		btn_onoff.setImageResource(R.drawable.icon_off);
		btn_onoff.setTag("0");
		layout_balance.setBackgroundColor(getResources().getColor(R.color.mainbg));
		layout_maxamount.setBackgroundColor(getResources().getColor(R.color.mainbg));
		layout_blamount.setBackgroundColor(getResources().getColor(R.color.mainbg));
		layout_xzcp.setBackgroundColor(getResources().getColor(R.color.mainbg));
		layout_xzqx.setBackgroundColor(getResources().getColor(R.color.mainbg));
		layout_tbzt.setBackgroundColor(getResources().getColor(R.color.mainbg));
		layout_xzcp.setEnabled(false);
		layout_xzqx.setEnabled(false);
		txt_maxamount.setEnabled(false);
		txt_blamount.setEnabled(false);
		layout_tbzt.setEnabled(false);
		btn_clear_blamount.setEnabled(false);
		btn_clear_maxamount.setEnabled(false);
	}

	/**
	 * Both wheel types use the same setup and differ only in their entries. The current label tag
	 * is parsed as an index to preselect the entry, and an empty tag falls back to index 0.
	 */
	private void setWheelData(int type) {
		wheelItems.clear();
		switch (type) {
		case 0:
			wheelItems.add("转贷宝");
			wheelItems.add("温商宝");
			wheelItems.add("转贷宝 温商宝");
			wheelAdapter = new ArrayWheelAdapter<String>(wheelItems);
			wheel_view.setVisibleItems(3);
			wheel_view.setCyclic(true);
			wheel_view.setAdditional_Item_Height(density);
			wheel_view.setTextSize(density);
			wheel_view.setAdapter(wheelAdapter);
			int theItem = 0;
			if (lbl_xzcp.getTag().toString().equals("")) {
				theItem = 0;
			} else {
				// The tag must be a numeric index here. The load callback and btn_wheel_ok only
				// ever store "0", "1" or "2".
				theItem = Integer.parseInt(lbl_xzcp.getTag().toString());
			}
			wheel_view.setCurrentItem(theItem);
			break;
		case 1:
			wheelItems.add("重复投资");
			wheelItems.add("只投一次");
			wheelAdapter = new ArrayWheelAdapter<String>(wheelItems);
			wheel_view.setVisibleItems(3);
			wheel_view.setCyclic(true);
			wheel_view.setAdditional_Item_Height(density);
			wheel_view.setTextSize(density);
			wheel_view.setAdapter(wheelAdapter);
			theItem = 0;
			if (lbl_tbzt.getTag().toString().equals("")) {
				theItem = 0;
			} else {
				theItem = Integer.parseInt(lbl_tbzt.getTag().toString());
			}
			wheel_view.setCurrentItem(theItem);
			break;
		}
		// The overlay is shown only after the adapter and current item are set, so it never shows
		// the previous wheel type's entries.
		layout_wheelview.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key ends the screen the same way as the top-left button, returning
		// RESULT_CANCELED without saving.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			AutoTender.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
    public void onResume() {
        super.onResume();
 	    // Paired with the TCAgent.onPause call below, so TCAgent records each period this screen
 	    // is in the foreground.
 	    TCAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
 	    TCAgent.onPause(this);
    }

}
