/*
 * Real-name verification screen that either submits a name and ID number or shows the masked
 * values already on record. loadData reads showType from the launching intent. Mode 0 leaves both
 * fields editable and makes the confirm button call doOK. Mode 1 fills the fields from the stored
 * user and makes the button simply close the screen. doOK validates the input and posts it, and on
 * success writes the values into the shared user object. The two text watchers and the focus
 * listener show a field's clear button only in mode 0, and only while that field holds text.
 */
package com.obvilor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;
import com.obvilor.R;
import com.obvilor.util.MyApplication;
import com.obvilor.util.MyHttpRestClient;

import me.dawson.kisstools.utils.MessageHelper;
import me.dawson.kisstools.utils.MsgToastUtil;
import me.dawson.kisstools.utils.NetworkHelper;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 实名认证
 */
public class AuthenTication extends Activity implements View.OnClickListener, TextView.OnEditorActionListener, View.OnFocusChangeListener {

    /**
     * 左按钮
     */
    private ImageButton btn_bar_left;

    private TextView title;
    private TextView lbl_tips;
    private EditText txt_name;
    private EditText txt_idcard;

    private Button btn_ok;
    private ImageButton btn_clear_name;
    private ImageButton btn_clear_idcard;

    /**
     * Null while idle; doOK only creates a dialog when this is null, and each callback clears it
     * again.
     */
    private ProgressDialog proDialog = null;

    /**
     * 0-实名认证 1-查看实名
     */
    private int showType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_authentication);

        // initView must run first, because loadData writes to the views it looks up.
        initView();
        loadData();
    }

    private void initView() {
        btn_bar_left = (ImageButton) findViewById(R.id.btn_bar_left);
        title = (TextView) findViewById(R.id.title);
        lbl_tips = (TextView) findViewById(R.id.lbl_tips);
        txt_name = (EditText) findViewById(R.id.txt_name);
        txt_idcard = (EditText) findViewById(R.id.txt_idcard);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_clear_name = (ImageButton) findViewById(R.id.btn_clear_name);
        btn_clear_idcard = (ImageButton) findViewById(R.id.btn_clear_idcard);

        btn_bar_left.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        btn_clear_name.setOnClickListener(this);
        btn_clear_idcard.setOnClickListener(this);

        txt_name.addTextChangedListener(textWatcher1);
        txt_name.setOnFocusChangeListener(this);

        txt_idcard.addTextChangedListener(textWatcher2);
        txt_idcard.setOnFocusChangeListener(this);
        txt_idcard.setOnEditorActionListener(this);
    }

    private void loadData() {
        btn_bar_left.setImageResource(R.drawable.icon_back);
        title.setText("实名认证");

        // With no extras, showType keeps its default of 0 and the switch is skipped, so the fields
        // keep their layout text but the confirm button still submits.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // showType is assigned before the setText calls below because those calls fire the
            // text watchers, which read it to decide whether a clear button may appear.
            showType = bundle.getInt("showType");

            switch (showType) {
                case 0:
                    lbl_tips.setText("请输入姓名和身份证号：");
                    btn_ok.setText("确认认证");
                    txt_name.setText("");
                    txt_idcard.setText("");
                    txt_name.setEnabled(true);
                    txt_idcard.setEnabled(true);
                    break;
                case 1:
                    lbl_tips.setText("我的实名认证：");
                    btn_ok.setText("确定");
                    // Mode 1 shows the masked name and ID from the stored user and disables both
                    // fields so they cannot be edited.
                    txt_name.setText(MyApplication.getInstance().getUser_2().getHideName());
                    txt_idcard.setText(MyApplication.getInstance().getUser_2().getHideIdCardNo());
                    txt_name.setEnabled(false);
                    txt_idcard.setEnabled(false);
                    break;
                // Any other value leaves the layout as inflated, and the confirm button then only
                // finishes, since showType is not 0.
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.btn_bar_left:
                finish();
                break;
            case R.id.btn_clear_name:
                txt_name.setText("");
                break;
            case R.id.btn_clear_idcard:
                txt_idcard.setText("");
                break;
            case R.id.btn_ok:
                // Only mode 0 submits; every other mode treats the button as a close.
                if (showType == 0) {
                    doOK();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    private void doOK() {
        // Checks run in order: network, then name, then ID number, and the first failure shows its
        // toast and stops. Only an exactly empty string is rejected, so text made only of spaces
        // passes and is sent.
        if (!NetworkHelper.checkNetWorkStatus()) {
            MsgToastUtil.MsgBox(AuthenTication.this, "当前手机没有连入网络！");
        } else {
            if (txt_name.getText().toString().equals("")) {
                MsgToastUtil.MsgBox(AuthenTication.this, "请输入你的真实姓名");
            } else {
                if (txt_idcard.getText().toString().equals("")) {
                    MsgToastUtil.MsgBox(AuthenTication.this, "请输入你的身份证号");
                } else {
                    if (proDialog == null) {
                        proDialog = MessageHelper.showProgress(AuthenTication.this, null,
                                "正在实名认证...", false, true, R.drawable.loading);
                    }

                    RequestParams params = new RequestParams();
                    // Posted as form fields userid, xm and zh to the smrz path, with the user id
                    // taken from the shared user object.
                    params.put("userid", MyApplication.getInstance().getUser_2().getUserid());
                    params.put("xm", txt_name.getText().toString());
                    params.put("zh", txt_idcard.getText().toString());

                    MyHttpRestClient.post("smrz", params, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            if (proDialog != null) {
                                proDialog.dismiss();
                                proDialog = null;
                            }

                            // On success the name and ID are read from the fields again at
                            // response time and stored in the shared user object, which is then
                            // marked as authenticated before the analytics events fire and the
                            // screen closes.
                            if (MyApplication.success(response)) {
                                MyApplication.getInstance().getUser_2().setName(txt_name.getText().toString());
                                MyApplication.getInstance().getUser_2().setIdCardNo(txt_idcard.getText().toString());
                                MyApplication.getInstance().getUser_2().setAuthenTication(true);

                                MsgToastUtil.MsgBox(AuthenTication.this, "实名认证成功！");

                                //统计
                                TalkingDataAppCpa.onCustEvent1();
                                TCAgent.onEvent(AuthenTication.this, "shiming");
                                //结束

                                finish();
                            } else {
                                MyApplication.showMsgInfo(response, "实名认证失败！");
                            }
                        }

                        // This overload is used for a non-JSON failure body, so only the fixed
                        // message is shown.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                            if (proDialog != null) {
                                proDialog.dismiss();
                                proDialog = null;
                            }

                            MyApplication.showMsgInfo("实名认证失败！");
                        }

                        // This overload receives a JSON error body, which showMsgInfo gets as is.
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
            }
        }
    }

    /**
     * Keeps the name field's clear button in step with its text: it is hidden when the field is
     * empty and shown when it is not, but only in mode 0.
     */
    private TextWatcher textWatcher1 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field itself rather than s; both hold the same text once the change has
            // been applied.
            if (txt_name.getText().toString().equals("")) {
                btn_clear_name.setVisibility(View.GONE);
            } else {
                // The visibility check skips a redundant setVisibility when the button is already
                // shown.
                if (btn_clear_name.getVisibility() != View.VISIBLE) {
                    if (showType == 0) {
                        btn_clear_name.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Same rule as textWatcher1, applied to the ID field and its clear button.
     */
    private TextWatcher textWatcher2 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (txt_idcard.getText().toString().equals("")) {
                btn_clear_idcard.setVisibility(View.GONE);
            } else {
                if (btn_clear_idcard.getVisibility() != View.VISIBLE) {
                    if (showType == 0) {
                        btn_clear_idcard.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Registered only on the two EditTexts, so the cast to TextView holds. Gaining focus shows
     * that field's clear button if the field has text and the mode is 0.
     */
    @Override
    public void onFocusChange(View arg0, boolean arg1) {
        if (((TextView) arg0).hasFocus()) {
            if (!((TextView) arg0).getText().toString().equals("")) {
                switch (arg0.getId()) {
                    case R.id.txt_name:
                        if (showType == 0) {
                            btn_clear_name.setVisibility(View.VISIBLE);
                        }
                        break;
                    case R.id.txt_idcard:
                        if (showType == 0) {
                            btn_clear_idcard.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            // Losing focus hides the field's clear button whatever its text or the mode.
            switch (arg0.getId()) {
                case R.id.txt_name:
                    btn_clear_name.setVisibility(View.GONE);
                    break;
                case R.id.txt_idcard:
                    btn_clear_idcard.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
        switch (arg0.getId()) {
            case R.id.txt_idcard:
                // Pressing the IME done action on the ID field submits just like the confirm
                // button. Returning false leaves the event unconsumed, so the editor's default
                // handling still runs.
                if (arg1 == EditorInfo.IME_ACTION_DONE) {
                    doOK();
                }
                break;
            default:
                break;
        }

        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rtn;

        switch (keyCode) {
            // Returning true after finish consumes the back key so the default handling does not
            // also run.
            case KeyEvent.KEYCODE_BACK:
                finish();
                rtn = true;
                break;
            default:
                rtn = super.onKeyDown(keyCode, event);
                break;
        }

        return rtn;
    }

	@Override
	public void onResume() {
	    super.onResume();
	    // Session tracking for analytics; every onResume report is matched by an onPause report
	    // below.
	    TCAgent.onResume(this);
	}
	  
	@Override
	public void onPause() {
	    super.onPause();
	    TCAgent.onPause(this);
	}
}
