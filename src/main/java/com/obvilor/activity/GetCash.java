/*
 * Runs a cash-withdrawal form: it shows the balance and free quota passed in the intent extras,
 * then replaces them with figures fetched from the "kyye" endpoint. As the amount is typed, a
 * watcher recomputes the fee and the amount shown as arriving. The bank name, branch name,
 * province and city come from the saved user profile when present, or else from the form and the
 * city picker. doUpload checks every input and posts to "zhtx"; on success the form gives way to a
 * finish panel whose button notifies MainActivity and closes the screen.
 */
package com.obvilor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;
import com.obvilor.R;
import com.obvilor.util.MyApplication;
import com.obvilor.util.MyHttpRestClient;

import me.dawson.kisstools.utils.JSONUtil;
import me.dawson.kisstools.utils.MessageHelper;
import me.dawson.kisstools.utils.MsgToastUtil;
import me.dawson.kisstools.utils.NetworkHelper;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @Description : 提现
 **/
public class GetCash extends Activity implements View.OnClickListener, TextView.OnEditorActionListener, View.OnFocusChangeListener {

    private ImageButton btn_bar_left, btn_clear_amount, btn_clear_pwd;
    private Button btn_bar_right, btn_ok, btn_finish;
    private TextView title, lbl_balance, lbl_freeamt, lbl_name, lbl_bankcard, lbl_fei, lbl_tobankcard, lbl_toamount;
    private EditText txt_amount, txt_pwd;
    private ScrollView scv_cash;
    private ImageView img_updown;
    private RelativeLayout layout_know;
    private LinearLayout layout_over, layout_updown, layout_bankname, layout_city;
    /**
     * Set from the intent extras in loadData and again from the server reply. freeCash feeds the
     * fee formula in textWatcher1, and myBalance is the upper bound doUpload checks.
     */
    private Double myBalance, freeCash;  //我的余额,  免费额度
    /**
     * Only doUpload creates this dialog, and every response handler dismisses it and sets it back
     * to null. The null check before it is created keeps a second tap from stacking another dialog
     * while a request is pending.
     */
    private ProgressDialog proDialog = null;

    private TextView lbl_city;
    /**
     * Empty until filled from the saved profile in loadData or from the SelCity result; sent as
     * "shen" and "shi", and doUpload's city check reads city.
     */
    private String province = "", city = "";
    private TextView lbl_bankName;
    /**
     * Bank name sent as "khyh"; doUpload refills it from lbl_bankName just before posting.
     */
    private String strKhyh = "";
    private TextView lbl_bankSubName;
    private EditText txt_bankSubName;
    /**
     * Branch name sent as "khhmc"; taken from the profile or, when the profile has none, from
     * txt_bankSubName at submit time.
     */
    private String strKhhmc = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_getcash);

        // initView has to run first, because loadData writes into the views that initView looks
        // up.
        this.initView();
        this.loadData();
    }

    private void initView() {
        this.btn_bar_left = (ImageButton) findViewById(R.id.btn_bar_left);
        this.btn_bar_right = (Button) findViewById(R.id.btn_bar_right);
        this.title = (TextView) findViewById(R.id.title);
        this.btn_clear_amount = (ImageButton) findViewById(R.id.btn_clear_amount);
        this.btn_clear_pwd = (ImageButton) findViewById(R.id.btn_clear_pwd);
        this.img_updown = (ImageView) findViewById(R.id.img_updown);
        this.lbl_balance = (TextView) findViewById(R.id.lbl_balance);
        this.lbl_freeamt = (TextView) findViewById(R.id.lbl_freeamt);
        this.lbl_name = (TextView) findViewById(R.id.lbl_name);
        this.lbl_bankcard = (TextView) findViewById(R.id.lbl_bankcard);
        this.lbl_fei = (TextView) findViewById(R.id.lbl_fei);
        this.lbl_tobankcard = (TextView) findViewById(R.id.lbl_tobankcard);
        this.lbl_toamount = (TextView) findViewById(R.id.lbl_toamount);
        this.txt_amount = (EditText) findViewById(R.id.txt_amount);
        this.txt_pwd = (EditText) findViewById(R.id.txt_pwd);
        this.btn_ok = (Button) findViewById(R.id.btn_ok);
        this.btn_finish = (Button) findViewById(R.id.btn_finish);
        this.layout_know = (RelativeLayout) findViewById(R.id.layout_know);
        this.layout_over = (LinearLayout) findViewById(R.id.layout_over);
        this.layout_updown = (LinearLayout) findViewById(R.id.layout_updown);
        this.scv_cash = (ScrollView) findViewById(R.id.scv_cash);

        this.btn_bar_left.setOnClickListener(this);
        this.btn_bar_right.setOnClickListener(this);
        this.btn_clear_amount.setOnClickListener(this);
        this.btn_clear_pwd.setOnClickListener(this);
        this.btn_finish.setOnClickListener(this);
        this.btn_ok.setOnClickListener(this);
        this.layout_know.setOnClickListener(this);
        // The watcher fields are initialised when the object is built, before onCreate runs, so
        // they already exist when they are attached here.
        this.txt_amount.addTextChangedListener(this.textWatcher1);
        this.txt_amount.setOnFocusChangeListener(this);
        this.txt_pwd.addTextChangedListener(this.textWatcher2);
        this.txt_pwd.setOnFocusChangeListener(this);
        this.txt_pwd.setOnEditorActionListener(this);

        this.lbl_city = (TextView) findViewById(R.id.lbl_city);
        this.layout_city = (LinearLayout) findViewById(R.id.layout_city);

        this.layout_bankname = (LinearLayout) findViewById(R.id.layout_bankname);
        this.lbl_bankName = (TextView) findViewById(R.id.lbl_bankName);
        this.lbl_bankSubName = (TextView) findViewById(R.id.lbl_bankSubName);
        this.txt_bankSubName = (EditText) findViewById(R.id.txt_bankSubName);
        // Hidden by default; loadData shows it only when the profile has no saved branch, in place
        // of lbl_bankSubName.
        this.txt_bankSubName.setVisibility(View.GONE);
    }

    //根据文字多少，是否显示清除按钮，并计算手续费
    private TextWatcher textWatcher1 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // This also fires for setText("") from the clear button, which is how tapping that
            // button hides itself again.
            if (txt_amount.getText().toString().equals("")) {
                btn_clear_amount.setVisibility(View.GONE);
            } else {
                if (btn_clear_amount.getVisibility() != View.VISIBLE)
                    btn_clear_amount.setVisibility(View.VISIBLE);
            }

            Double fei = 0.00;
            // Only the fee check trims the input. The clear-button check above uses the raw text,
            // so a space-only amount still shows the button but leaves the fee at 0.00, as does a
            // lone "." that does not parse yet.
            if (!txt_amount.getText().toString().trim().equals("")) {
                Double amt = 0.0;
                try { amt = Double.parseDouble(txt_amount.getText().toString().trim()); } catch (NumberFormatException e) { }
                // The fee is 0.3% of the part above the free quota, with a floor of 1.00. For
                // example, with freeCash 1000, an amount of 1500 gives (1500 − 1000) × 3 / 1000 =
                // 1.50, and 1100 gives 0.30, which is raised to 1.00. An amount at or below 1000
                // leaves the fee at 0.00.
                if (amt > freeCash) {
                    fei = (amt - freeCash) * 3 / 1000;
                    if (fei < 1)
                        fei = 1.00;
                }
            }
            lbl_fei.setText(String.format("%.2f", fei));
            // The arriving amount repeats the raw typed text, unlike the "0.00" placeholder that
            // loadData writes at first.
            lbl_toamount.setText(txt_amount.getText().toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Only toggles the password clear button; password text takes no part in the fee.
     */
    private TextWatcher textWatcher2 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (txt_pwd.getText().toString().equals("")) {
                btn_clear_pwd.setVisibility(View.GONE);
            } else {
                if (btn_clear_pwd.getVisibility() != View.VISIBLE)
                    btn_clear_pwd.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void loadData() {
        btn_bar_left.setImageResource(R.drawable.icon_back);
        btn_bar_right.setText("提现记录");
        title.setText("提现");

        // The extras give the first figures shown; getFreeCashInfo later overwrites both values
        // and labels if its request succeeds.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            myBalance = bundle.getDouble("myBalance");
            freeCash = bundle.getDouble("freeCash");

            lbl_balance.setText(String.format("%.2f", myBalance));
            lbl_freeamt.setText(String.format("%.2f", freeCash));
        }

        lbl_name.setText(MyApplication.getInstance().getUser_2().getName());
        lbl_bankcard.setText(MyApplication.getInstance().getUser_2().getCardCode());
        lbl_fei.setText("0.00");
        lbl_tobankcard.setText(MyApplication.getInstance().getUser_2().getBankNameCode());
        lbl_toamount.setText("0.00");

        // With no saved bank, layout_bankname is shown; otherwise the saved name goes into both
        // strKhyh and lbl_bankName, which doUpload reads later.
        if (MyApplication.getInstance().getUser_2().getBankName().equals("")) {
            this.layout_bankname.setVisibility(View.VISIBLE);
        } else {
            strKhyh = MyApplication.getInstance().getUser_2().getBankName();
            this.layout_bankname.setVisibility(View.GONE);
            lbl_bankName.setText(MyApplication.getInstance().getUser_2().getBankName());
        }

        // With no saved branch, the edit box replaces the label; with one, the label shows it and
        // strKhhmc holds it, so doUpload leaves it unchanged.
        if (MyApplication.getInstance().getUser_2().getCreateBank().equals("")) {
            this.lbl_bankSubName.setVisibility(View.GONE);
            this.txt_bankSubName.setVisibility(View.VISIBLE);
        } else {
            this.lbl_bankSubName.setText(MyApplication.getInstance().getUser_2().getCreateBank());
            strKhhmc = MyApplication.getInstance().getUser_2().getCreateBank();
        }

        // The city row becomes clickable, opening SelCity, only when the province or the city is
        // missing from the profile; otherwise both are fixed from the profile.
        if (MyApplication.getInstance().getUser_2().getProvince().equals("")
                || MyApplication.getInstance().getUser_2().getCity().equals("")) {
            this.layout_city.setOnClickListener(this);
        } else {
            this.lbl_city.setText(MyApplication.getInstance().getUser_2().getProvince() + "  " + MyApplication.getInstance().getUser_2().getCity());
            province = MyApplication.getInstance().getUser_2().getProvince();
            city = MyApplication.getInstance().getUser_2().getCity();
        }

        // Called last, so a successful reply replaces the values read from the extras.
        this.getFreeCashInfo();
    }

    //查询免费额度
    private void getFreeCashInfo() {
        // Without a network, the toast is the only result and the balance and quota stay as read
        // from the extras.
        if (!NetworkHelper.checkNetWorkStatus()) {
            MsgToastUtil.MsgBox(this, "当前手机没有连入网络！");
            return;
        }

        RequestParams params = new RequestParams();
        params.put("userid", MyApplication.getInstance().getUser_2().getUserid());
        // An asynchronous GET keyed by userid. On success, "fSjje" becomes myBalance and "mfed"
        // becomes freeCash, both parsed from strings and shown with two decimals.
        MyHttpRestClient.get("kyye", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (proDialog != null) {
                    proDialog.dismiss();
                    proDialog = null;
                }

                // MyApplication.success judges the reply; on failure the server's message is
                // shown, with the given text as a fallback.
                if (MyApplication.success(response)) {
                    JSONObject jsonContent = JSONUtil.getJSONObject(response, "content");
                    if (jsonContent != null) {
                        myBalance = Double.parseDouble(JSONUtil.getString(jsonContent, "fSjje"));
                        freeCash = Double.parseDouble(JSONUtil.getString(jsonContent, "mfed"));
                        lbl_balance.setText(String.format("%.2f", myBalance));
                        lbl_freeamt.setText(String.format("%.2f", freeCash));
                    }
                } else
                    MyApplication.showMsgInfo(response, "获取免费额度失败！");
            }

            // This overload handles a failure whose body is plain text; a fixed message is shown.
            @Override
            public void onFailure(int statusCode, Header[] headers, String err, Throwable throwable) {
                if (proDialog != null) {
                    proDialog.dismiss();
                    proDialog = null;
                }
                MyApplication.showMsgInfo("获取免费额度失败！");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (proDialog != null) {
                    proDialog.dismiss();
                    proDialog = null;
                }
                MyApplication.showMsgInfo(errorResponse);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bar_left:
                // The top-left button closes the screen with RESULT_CANCELED, the same as the back
                // key in onKeyDown.
                this.setResult(RESULT_CANCELED);
                this.finish();
                break;
            case R.id.btn_bar_right:    //提现记录
                Intent intent = new Intent(this, GetCash_List.class);
                this.startActivity(intent);
                break;
            case R.id.btn_ok:
                this.doUpload();
                break;
            case R.id.layout_city:
                Intent intent2 = new Intent(this, SelCity.class);
                // Request code 2 is the one onActivityResult matches for the city pick.
                this.startActivityForResult(intent2, 2);
                break;
            case R.id.btn_clear_pwd:
                this.txt_pwd.setText("");
                break;
            case R.id.btn_clear_amount:
                this.txt_amount.setText("");
                break;
            case R.id.layout_know:
                // Expands or collapses layout_updown and swaps the arrow icon to match the new
                // state.
                if (this.layout_updown.getVisibility() == View.VISIBLE) {
                    this.img_updown.setImageResource(R.drawable.icon_object_down);
                    this.layout_updown.setVisibility(View.GONE);
                } else {
                    this.layout_updown.setVisibility(View.VISIBLE);
                    this.img_updown.setImageResource(R.drawable.icon_object_up);
                }
                break;
            case R.id.btn_finish:
                // btn_finish sits on layout_over, which becomes visible only after a successful
                // submit. The message goes through the static MainActivity.instance, so that
                // activity must have been created before this point. The screen then closes with
                // result code 1, which differs from RESULT_CANCELED.
                Message msgMessage = new Message();
                msgMessage.what = 4371;
                MainActivity.instance.handler.sendMessage(msgMessage);  //通知主界面
                this.setResult(1);
                this.finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only request 2 with result code 1 is handled; province and city are read from the
        // extras. Any other result keeps the earlier selection.
        switch (requestCode) {
            case 2:
                if (resultCode == 1) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        province = bundle.getString("province");
                        city = bundle.getString("city");
                        lbl_city.setText(province + "  " + city);
                    }
                }
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // When a field gains focus, its clear button is shown only if the field holds text; when
        // it loses focus, the button is always hidden, so at most the focused field shows one.
        if (((TextView) v).hasFocus()) {
            if (!((TextView) v).getText().toString().equals("")) {
                switch (v.getId()) {
                    case R.id.txt_pwd:
                        btn_clear_pwd.setVisibility(View.VISIBLE);
                        break;
                    case R.id.txt_amount:
                        btn_clear_amount.setVisibility(View.VISIBLE);
                        break;
                }
            }
        } else {
            switch (v.getId()) {
                case R.id.txt_pwd:
                    btn_clear_pwd.setVisibility(View.GONE);
                    break;
                case R.id.txt_amount:
                    btn_clear_amount.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (v.getId()) {
            case R.id.txt_pwd:
                if (actionId == EditorInfo.IME_ACTION_DONE)
                    this.doUpload();
                break;
        }
        return false;
    }

    private void doUpload() {
        // The checks run in a fixed order: network, bank, branch, city, amount present, amount
        // parses, amount not above balance, password. The first one that fails shows a toast and
        // returns before any request is sent.
        if (!NetworkHelper.checkNetWorkStatus()) {
            MsgToastUtil.MsgBox(this, "当前手机没有连入网络！");
            return;
        }

        // Passes when either the profile or lbl_bankName has a bank. When the profile has one,
        // loadData has already copied it into the label, so the line after this one still takes
        // the saved name.
        if (MyApplication.getInstance().getUser_2().getBankName().equals("")
                && this.lbl_bankName.getText().toString().equals("")) {
            MsgToastUtil.MsgBox(this, "请选择开户银行！");
            return;
        }

        strKhyh = this.lbl_bankName.getText().toString();

        if (MyApplication.getInstance().getUser_2().getCreateBank().equals("")
                && this.txt_bankSubName.getText().toString().equals("")) {
            MsgToastUtil.MsgBox(this, "请输入开户行名称！");
            return;
        }

        //已保存开户行时输入框隐藏，保留已保存的名称
        if (MyApplication.getInstance().getUser_2().getCreateBank().equals(""))
            strKhhmc = this.txt_bankSubName.getText().toString();

        // This passes if the user already has a saved province and city (loadData then fills both
        // fields) or a city was picked in SelCity.
        if ((MyApplication.getInstance().getUser_2().getProvince().equals("")
                || MyApplication.getInstance().getUser_2().getCity().equals(""))
                && this.city.equals("")) {
            MsgToastUtil.MsgBox(this, "请输入开户行所属地市！");
            return;
        }

        if (txt_amount.getText().toString().equals("")) {
            MsgToastUtil.MsgBox(this, "请输入提现金额！");
            return;
        }

        double amt;
        try {
            amt = Double.parseDouble(txt_amount.getText().toString());
        } catch (NumberFormatException e) {
            // a lone "." is no amount yet, as an empty field is
            MsgToastUtil.MsgBox(this, "请输入提现金额！");
            return;
        }
        // Only the amount is compared with the balance. With a balance of 200.00, an amount of 200
        // passes and 200.01 is refused.
        if (amt > myBalance) {
            MsgToastUtil.MsgBox(this, "提现金额不能大于当前余额！");
            return;
        }

        if (txt_pwd.getText().toString().equals("")) {
            MsgToastUtil.MsgBox(this, "请输入交易密码！");
            return;
        }

        // The dialog stays up until one of the response handlers below dismisses it.
        if (proDialog == null)
            proDialog = MessageHelper.showProgress(this, null, "正在加载...", false, true, R.drawable.loading);

        RequestParams params = new RequestParams();
        params.put("userid", MyApplication.getInstance().getUser_2().getUserid());
        // The amount is sent as the typed text, not as the parsed double.
        params.put("inpJe", txt_amount.getText().toString());
        params.put("zfmm", txt_pwd.getText().toString());
        params.put("khyh", strKhyh);
        params.put("khhmc", strKhhmc);
        params.put("shen", province);
        params.put("shi", city);
        MyHttpRestClient.post("zhtx", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (proDialog != null) {
                    proDialog.dismiss();
                    proDialog = null;
                }

                // On success the scroll view holding the form is hidden and the finish panel is
                // shown, and the inputs keep their values. On failure the form stays up so the
                // user can retry.
                if (MyApplication.success(response)) {
                    scv_cash.setVisibility(View.GONE);
                    layout_over.setVisibility(View.VISIBLE);
                } else
                    MyApplication.showMsgInfo(response, "提现申请提交失败！");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String err, Throwable throwable) {
                if (proDialog != null) {
                    proDialog.dismiss();
                    proDialog = null;
                }
                MyApplication.showMsgInfo("提现申请提交失败！");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (proDialog != null) {
                    proDialog.dismiss();
                    proDialog = null;
                }
                MyApplication.showMsgInfo(errorResponse);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key other than back goes to the default Activity handling, and its result is
        // returned.
        boolean ret = false;

        // The back key does the same as the left bar button and reports RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.setResult(RESULT_CANCELED);
            this.finish();
            ret = true;
        } else
            ret = super.onKeyDown(keyCode, event);
        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
        // TCAgent page tracking is paired here: onResume starts it and onPause reports the pause,
        // each after the matching super call.
        TCAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }
}
