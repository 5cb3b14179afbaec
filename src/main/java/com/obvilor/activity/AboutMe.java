/*
 * Shows an about screen whose labels are filled from the server's about response, with each
 * contact row opening a follow-up action. onCreate must run initView before loadData, because
 * loadData writes to the views that initView looks up. loadData shows a progress dialog and
 * fetches the JSON. It also stores the contact values in fields that onClick later passes on to
 * Dialog_OkCancel. All response callbacks share the single progress dialog field, and each one
 * dismisses and clears it. Resume and pause are reported to TCAgent.
 */
package com.obvilor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.tendcloud.tenddata.TCAgent;
import com.obvilor.R;
import com.obvilor.util.MyApplication;
import com.obvilor.util.MyHttpRestClient;

import me.dawson.kisstools.utils.JSONUtil;
import me.dawson.kisstools.utils.MessageHelper;
import me.dawson.kisstools.utils.MsgToastUtil;
import me.dawson.kisstools.utils.NetworkHelper;
import me.dawson.kisstools.utils.SystemUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 关于我们
 */
public class AboutMe extends Activity implements View.OnClickListener {

    /**
     * 左按钮
     */
    private ImageButton btn_bar_left;

    private TextView title;
    private TextView lbl_info;
    private TextView lbl_tel;
    private TextView lbl_qq;
    private TextView lbl_wx;
    private TextView lbl_url;
    private TextView lbl_address;
    private TextView lbl_version;

    private LinearLayout layout_kfrx;
    private LinearLayout layout_qq;
    private LinearLayout layout_wx;
    private LinearLayout layout_gfwz;
    private LinearLayout layout_address;

    /**
     * Null whenever no request is running; loadData only creates a dialog when this is null, and
     * every response callback resets it so the next load starts fresh.
     */
    private ProgressDialog proDialog = null;

    /**
     * These four stay null until a successful response with a content object arrives, so a click
     * before that passes null as valueString.
     */
    private String thePhone;
    private String theQQ;
    private String theWX;
    private String theWebUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_aboutme);

        // setContentView has to come first, since findViewById in initView searches the inflated
        // layout.
        initView();
        loadData();
    }

    private void initView() {
        btn_bar_left = (ImageButton) findViewById(R.id.btn_bar_left);
        title = (TextView) findViewById(R.id.title);

        lbl_info = (TextView) findViewById(R.id.lbl_info);
        lbl_tel = (TextView) findViewById(R.id.lbl_tel);
        lbl_qq = (TextView) findViewById(R.id.lbl_qq);
        lbl_wx = (TextView) findViewById(R.id.lbl_wx);
        lbl_url = (TextView) findViewById(R.id.lbl_url);
        lbl_address = (TextView) findViewById(R.id.lbl_address);
        lbl_version = (TextView) findViewById(R.id.lbl_version);

        layout_kfrx = (LinearLayout) findViewById(R.id.layout_kfrx);
        layout_qq = (LinearLayout) findViewById(R.id.layout_qq);
        layout_wx = (LinearLayout) findViewById(R.id.layout_wx);
        layout_gfwz = (LinearLayout) findViewById(R.id.layout_gfwz);
        layout_address = (LinearLayout) findViewById(R.id.layout_address);

        btn_bar_left.setOnClickListener(this);
        layout_kfrx.setOnClickListener(this);
        layout_qq.setOnClickListener(this);
        layout_wx.setOnClickListener(this);
        layout_gfwz.setOnClickListener(this);
        layout_address.setOnClickListener(this);
    }

    private void loadData() {
        btn_bar_left.setImageResource(R.drawable.icon_back);
        title.setText("样例金融");

        // Wraps the installed version name, so a version name of 2.1 shows as "- V2.1 -".
        lbl_version.setText("- V" + SystemUtil.GetSystemVersionName(AboutMe.this) + " -");

        // Without a network no request is sent: the labels keep their layout text and the contact
        // fields stay null.
        if (!NetworkHelper.checkNetWorkStatus()) {
            MsgToastUtil.MsgBox(AboutMe.this, "当前手机没有连入网络！");
        } else {
            if (proDialog == null) {
                proDialog = MessageHelper.showProgress(AboutMe.this, null,
                        "正在加载...", false, true, R.drawable.loading);
            }

            // The handler is created on the main thread, so the loopj callbacks below run there
            // and may touch views directly.
            MyHttpRestClient.get("about", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // Dismissing before anything else keeps the dialog from outliving the request
                    // even if the parsing below throws.
                    if (proDialog != null) {
                        proDialog.dismiss();
                        proDialog = null;
                    }

                    if (MyApplication.success(response)) {
                        // A response that passes but has no content object leaves every label and
                        // field untouched, with no message shown.
                        JSONObject jsonContent = JSONUtil.getJSONObject(response, "content");
                        if (jsonContent != null) {
                            // The four leading spaces indent the first line of the gsjj text like
                            // a paragraph.
                            lbl_info.setText("    " + JSONUtil.getString(jsonContent, "gsjj"));
                            thePhone = JSONUtil.getString(jsonContent, "kfrx");
                            theQQ = JSONUtil.getString(jsonContent, "qqqun");
                            theWX = JSONUtil.getString(jsonContent, "wxgzh");
                            theWebUrl = JSONUtil.getString(jsonContent, "gfwz");

                            lbl_tel.setText(thePhone);
                            lbl_qq.setText(theQQ);
                            lbl_wx.setText(theWX);
                            lbl_url.setText(theWebUrl);
                            lbl_address.setText(JSONUtil.getString(jsonContent, "gsdz"));
                        }
                    } else {
                        // The server answered but MyApplication.success rejected it; the fallback
                        // text goes along with the response to showMsgInfo.
                        MyApplication.showMsgInfo(response, "加载样例金融信息失败！");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                    if (proDialog != null) {
                        proDialog.dismiss();
                        proDialog = null;
                    }

                    MyApplication.showMsgInfo("加载样例金融信息失败！");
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
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.btn_bar_left:
                finish();
                break;
            // Each contact row opens Dialog_OkCancel with its value under valueString and a type
            // code under valueType: 0 for the phone, 1 for the web URL, 2 for both QQ and WX.
            case R.id.layout_kfrx: {
                Bundle bundle = new Bundle();
                bundle.putString("valueString", thePhone);
                bundle.putInt("valueType", 0);

                Intent intent = new Intent(AboutMe.this, Dialog_OkCancel.class);
                intent.putExtras(bundle);

                startActivity(intent);
                break;
            }
            case R.id.layout_qq: {
                Bundle bundle = new Bundle();
                bundle.putString("valueString", theQQ);
                bundle.putInt("valueType", 2);

                Intent intent = new Intent(AboutMe.this, Dialog_OkCancel.class);
                intent.putExtras(bundle);

                startActivity(intent);
                break;
            }
            case R.id.layout_wx: {
                Bundle bundle = new Bundle();
                bundle.putString("valueString", theWX);
                bundle.putInt("valueType", 2);

                Intent intent = new Intent(AboutMe.this, Dialog_OkCancel.class);
                intent.putExtras(bundle);

                startActivity(intent);
                break;
            }
            case R.id.layout_gfwz: {
                Bundle bundle = new Bundle();
                bundle.putString("valueString", theWebUrl);
                bundle.putInt("valueType", 1);

                Intent intent = new Intent(AboutMe.this, Dialog_OkCancel.class);
                intent.putExtras(bundle);

                startActivity(intent);
                break;
            }
            case R.id.layout_address: {
                // Opens a fixed map URL with ACTION_VIEW so the system picks a handling app; none
                // of the fetched fields are used here.
                Uri uri = Uri.parse("http://map.baidu.com/mobile/webapp/place/detail/qt=ninf&wd=样例金融&c=178&searchFlag=bigBox&version=5&exptype=dep&nb_x=13431969.11&nb_y=3232110.96&center_rank=1&uid=6577980b9d9aea04fbf0cbba&industry=enterprise&qid=10399822167324414681/showall=1&detail_from=list&third_party=wi&vt=map");
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
                break;
            }
        }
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
