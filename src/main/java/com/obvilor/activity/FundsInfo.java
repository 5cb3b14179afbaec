/*
 * Shows the signed-in user's fund records as a paged, filterable list loaded from the "zjjl"
 * endpoint. onCreate builds the views and routes clicks and pull-to-refresh events to this
 * activity, then loadData sets the starting filter and requests page 1. Every request goes through
 * getData, which keeps the current page in iPageIndex and the filter in type. Header pulls and
 * filter buttons restart at page 1, and footer pulls ask for the next page. The asynchronous
 * handler appends parsed rows to listModels, which the adapter shares, then closes the progress
 * dialog and refresh indicators; on failure it steps the page back so the next pull retries it.
 */
package com.obvilor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;
import com.obvilor.R;
import com.obvilor.adapter.FundsInfoAdapter;
import com.obvilor.model.FundsInfoModel;
import com.obvilor.pulltorefreshview.PullToRefreshView;
import com.obvilor.util.MyApplication;
import com.obvilor.util.MyHttpRestClient;

import java.util.ArrayList;

import me.dawson.kisstools.utils.DateTimeUtil;
import me.dawson.kisstools.utils.JSONUtil;
import me.dawson.kisstools.utils.MessageHelper;
import me.dawson.kisstools.utils.MsgToastUtil;
import me.dawson.kisstools.utils.NetworkHelper;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

//资金记录
public class FundsInfo extends Activity implements View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {
    private ImageButton btn_bar_left,btn_bar_right;
    private ListView list;
    private TextView title,lbl_useramount,lbl_nolist;
    /**
     * Filter buttons inside layout_where; each one sets type to its code from the list at the type
     * field and reloads page 1.
     */
    private Button  btn_cz,btn_tx,btn_hk,btn_qt,btn_tb,btn_all;
    /**
     * Filter panel, shown and hidden by the right bar button and hidden again by tapping it,
     * choosing a filter or pressing back.
     */
    private LinearLayout layout_where;

    /**
     * Rows shown by listAdapter; the adapter holds this same list object, so it is only cleared or
     * appended in place, each time followed by notifyDataSetChanged.
     */
    private ArrayList<FundsInfoModel> listModels;
    private FundsInfoAdapter listAdapter;
    private PullToRefreshView mPullToRefreshView;

    /**
     * iPageIndex is the page last requested and is 1 after the first load; type -1 (no extras) and
     * 5 both send no type parameter, so both list all records.
     */
    private int iPageIndex=0,type;//type 0-充值，1-提现，2-还款，3-其他，4-投标，5-全部
    /**
     * Time of the last successful load, shown in the header refresh label.
     */
    private String lastModifyDate="";
    /**
     * Non-null only while a request is in flight; getData creates it only when none exists, so
     * overlapping requests share one dialog, and each response handler dismisses and nulls it.
     */
    private ProgressDialog proDialog = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.view_fundsinfo);
        initView();
        loadData();
    }

    private void initView() {
        btn_bar_left=(ImageButton)findViewById(R.id.btn_bar_left);
        btn_bar_right=(ImageButton)findViewById(R.id.btn_bar_right);
        title=(TextView)findViewById(R.id.title);
        lbl_nolist=(TextView)findViewById(R.id.lbl_nolist);

        layout_where=(LinearLayout)findViewById(R.id.layout_where);
        btn_cz=(Button)findViewById(R.id.btn_cz);
        btn_tx=(Button)findViewById(R.id.btn_tx);
        btn_hk=(Button)findViewById(R.id.btn_hk);
        btn_qt=(Button)findViewById(R.id.btn_qt);
        btn_tb=(Button)findViewById(R.id.btn_tb);
        btn_all=(Button)findViewById(R.id.btn_all);

        list = (ListView) findViewById(R.id.list);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);

        listModels=new ArrayList<FundsInfoModel>();
        listAdapter=new FundsInfoAdapter(this,listModels);
        list.setAdapter(listAdapter);

        btn_bar_left.setOnClickListener(this);
        btn_bar_right.setOnClickListener(this);
        btn_cz.setOnClickListener(this);
        btn_tx.setOnClickListener(this);
        btn_hk.setOnClickListener(this);
        btn_qt.setOnClickListener(this);
        btn_tb.setOnClickListener(this);
        btn_all.setOnClickListener(this);
        layout_where.setOnClickListener(this);

        lbl_useramount=(TextView)findViewById(R.id.lbl_useramount);
        // The balance text is set once here from the user center and is not updated by later list
        // loads.
        lbl_useramount.setText("￥"+ MyApplication.getInstance().getUserCenter().getfSjje());
    }

    private void loadData(){
        btn_bar_left.setImageResource(R.drawable.icon_back);
        btn_bar_right.setImageResource(R.drawable.icon_where);
        title.setText("资金记录");
        // Default when the activity starts without extras; a bundle without a "type" key yields 0
        // from getInt, which selects the "cz" filter.
        type=-1;
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            type= bundle.getInt("type");
        }
        // The first request already applies the filter read from the bundle.
        getData(1,type);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Pulling the header reloads from page 1 with the current filter, replacing the list.
        getData(1,type);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Asks for the next page. getData stores the index only once the request goes out, and the
        // new rows are appended because only page 1 clears the list.
        getData(iPageIndex + 1, type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_bar_left:
                finish();
                break;
            case R.id.btn_bar_right:
                // The right bar button toggles the filter panel.
                if(layout_where.getVisibility()==View.VISIBLE)
                    layout_where.setVisibility(View.GONE);
                else
                    layout_where.setVisibility(View.VISIBLE);
                break;
            case R.id.layout_where:
                layout_where.setVisibility(View.GONE);
                break;
            // Each filter button first stores its code in the field so later header and footer
            // pulls keep the same filter, then closes the panel and reloads from page 1.
            case R.id.btn_all:
                type=5;
                layout_where.setVisibility(View.GONE);
                getData(1,type);
                break;
            case R.id.btn_tb:
                type=4;
                layout_where.setVisibility(View.GONE);
                getData(1,type);
                break;
            case R.id.btn_cz:
                type=0;
                layout_where.setVisibility(View.GONE);
                getData(1, type);
                break;
            case R.id.btn_tx:
                type=1;
                layout_where.setVisibility(View.GONE);
                getData(1,type);
                break;
            case R.id.btn_hk:
                type=2;
                layout_where.setVisibility(View.GONE);
                getData(1,type);
                break;
            case R.id.btn_qt:
                type=3;
                layout_where.setVisibility(View.GONE);
                getData(1,type);
                break;
            default:
                break;
        }
    }

    /**
     * The type parameter shadows the field; callers pass the field, and only this parameter
     * decides the request's filter.
     */
    private void getData(int iIndex, int type){
        // Without a network, both refresh indicators are closed so a pull gesture does not keep
        // spinning, and the page index and list stay unchanged.
        if(!NetworkHelper.checkNetWorkStatus()){
            MsgToastUtil.MsgBox(this,"当前手机没有连入网络！");
            mPullToRefreshView.onHeaderRefreshComplete();
            mPullToRefreshView.onFooterRefreshComplete();
            return;
        }

        // The index is stored before the response arrives so the handlers can roll it back; page 1
        // clears the rows at once so old results vanish while the new page loads.
        iPageIndex=iIndex;
        if(iPageIndex==1) {
            listModels.clear();
            listAdapter.notifyDataSetChanged();
        }
        if(proDialog==null){
            proDialog = MessageHelper.showProgress(this, null, "正在加载...", false, true, R.drawable.loading);
        }
        RequestParams params = new RequestParams();
        params.put("userid", MyApplication.getInstance().getUser_2().getUserid());
        // Requests pages of 20 rows, numbered by p starting at 1.
        params.put("pageSize", 20);
        params.put("p",iPageIndex);
        // Codes 0 to 4 map to a type string; -1, 5 and any other value fall to default and send
        // none.
        switch (type){
            case 0:
                params.put("type","cz");
                break;
            case 1:
                params.put("type","tx");
                break;
            case 2:
                params.put("type","hk");
                break;
            case 3:
                params.put("type","qt");
                break;
            case 4:
                params.put("type","tb");
                break;
            default:
                break;
        }

        System.out.println(type);
        MyHttpRestClient.get("zjjl", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (proDialog != null) {
                    proDialog.dismiss();
                    proDialog = null;
                }

                // MyApplication.success decides whether the body is a valid result; rows are read
                // from content.zjjl and appended, since page 1 was already cleared before the
                // request.
                if (MyApplication.success(response)) {
                    JSONObject jsoncontent= JSONUtil.getJSONObject(response, "content");
                    if(jsoncontent!=null){
                        JSONArray jsonArray= JSONUtil.getJSONArray(jsoncontent,"zjjl");
                        int iSize = 0;
                        if (jsonArray != null)
                            iSize = jsonArray.length();
                        if (iSize>0) {
                            FundsInfoModel model;
                            for (int i = 0; i < iSize; i++) {
                                JSONObject jsonObject= JSONUtil.getJSONObject(jsonArray, i);
                                if (jsonObject != null) {
                                    model = new FundsInfoModel();
                                    model.initWithJSONObject(jsonObject);
                                    listModels.add(model);
                                }
                            }
                        }
                        listAdapter.notifyDataSetChanged();
                        // The time of this load becomes part of the header label passed when the
                        // header refresh completes.
                        lastModifyDate= DateTimeUtil.getDateTime(DateTimeUtil.getNowDateTime());
                        mPullToRefreshView.onFooterRefreshComplete();
                        mPullToRefreshView.onHeaderRefreshComplete("最近更新于：" + lastModifyDate);

                        // Visibility depends on the whole accumulated list, so an empty later page
                        // keeps earlier rows on screen; only an empty list shows lbl_nolist in
                        // place of the list view.
                        if(listModels.size()>0){
                            lbl_nolist.setVisibility(View.GONE);
                            mPullToRefreshView.setVisibility(View.VISIBLE);
                        }else{
                            lbl_nolist.setVisibility(View.VISIBLE);
                            mPullToRefreshView.setVisibility(View.GONE);
                        }
                    }
                }else{
                    // Rolls the page back so the next footer pull asks for the same page again;
                    // for example, a failed request for page 3 leaves iPageIndex at 2 and the
                    // retry sends p=3. Page 1 is never lowered.
                    if (iPageIndex > 1) iPageIndex--;
                    mPullToRefreshView.onFooterRefreshComplete();
                    mPullToRefreshView.onHeaderRefreshComplete();
                    MyApplication.showMsgInfo(response, "获取奖金记录信息失败！");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (proDialog != null){
                    proDialog.dismiss();
                    proDialog = null;
                }
                // A transport failure with a text body gets the same rollback and a fixed message.
                if (iPageIndex > 1) iPageIndex--;
                mPullToRefreshView.onFooterRefreshComplete();
                mPullToRefreshView.onHeaderRefreshComplete();
                MyApplication.showMsgInfo("获取奖金记录信息失败！");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (proDialog != null){
                    proDialog.dismiss();
                    proDialog = null;
                }
                // A JSON error body is handed to showMsgInfo instead of the fixed text.
                if (iPageIndex > 1) iPageIndex--;
                mPullToRefreshView.onFooterRefreshComplete();
                mPullToRefreshView.onHeaderRefreshComplete();
                MyApplication.showMsgInfo(errorResponse);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result=true;
        // Back first closes an open filter panel and finishes the activity only when the panel is
        // hidden; the key is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(layout_where.getVisibility()==View.VISIBLE)
                layout_where.setVisibility(View.GONE);
            else
                finish();
        } else {
            result= super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onResume(this);		//统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPause(this);		//统计时长
    }
}
