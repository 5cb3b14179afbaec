/*
 * Shows the password settings screen, with rows for the login password, the business password and
 * a gesture-lock switch with its setup row. Once the host activity exists, initView looks up the
 * views and registers this fragment as their click listener, then loadData fills the labels and
 * applies the stored switch value through setSSMMOn. onClick sends each row to the password or
 * gesture activity that fits the current state. The switch button's tag "0" or "1" and the shared
 * value "obvilor_ssmm" are both written by setSSMMOn, and onClick reads the tag.
 */
package com.obvilor.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvilor.R;
import com.obvilor.activity.GesturePwd_Create;
import com.obvilor.activity.GesturePwd_Unlock;
import com.obvilor.activity.MainActivity;
import com.obvilor.activity.Modify_PWD;
import com.obvilor.util.MyApplication;

import me.dawson.kisstools.utils.FileUtil;

/**
 * <p>
 * 修改密码的视图显示
 */
public class Fragment_PassWord extends Fragment implements View.OnClickListener {

    private TextView title;
    private ImageButton btn_bar_left;
    private LinearLayout layout_dlmm, layout_jymm;
    private LinearLayout layout_ssmm_onoff, layout_ssmm_setup;
    private TextView lbl_handpwd, lbl_businesspwd;
    private ImageButton btn_ssmm_onoff;
    private View view_line_ssmm;

    /**
     * The layout is inflated without a parent, so its root layout params are not applied. The
     * fragment manager attaches the returned view to the container.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_view_password, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initView must run before loadData, because loadData writes into the views that initView
        // looks up.
        super.onActivityCreated(savedInstanceState);
        initView();
        loadData();
    }

    /**
     * Views are found through the activity's whole view tree, which already holds this fragment's
     * layout at this point. Ids such as title and btn_bar_left may belong to the activity's own
     * title bar.
     */
    @SuppressLint("InlinedApi")
    private void initView() {
        title = (TextView) getActivity().findViewById(R.id.title);
        btn_bar_left = (ImageButton) getActivity().findViewById(R.id.btn_bar_left);
        lbl_handpwd = (TextView) getActivity().findViewById(R.id.lbl_handpwd);
        lbl_businesspwd = (TextView) getActivity().findViewById(R.id.lbl_businesspwd);
        btn_ssmm_onoff = (ImageButton) getActivity().findViewById(R.id.btn_ssmm_onoff);
        layout_dlmm = (LinearLayout) getActivity().findViewById(R.id.layout_dlmm);
        layout_jymm = (LinearLayout) getActivity().findViewById(R.id.layout_jymm);
        layout_ssmm_onoff = (LinearLayout) getActivity().findViewById(R.id.layout_ssmm_onoff);
        layout_ssmm_setup = (LinearLayout) getActivity().findViewById(R.id.layout_ssmm_setup);
        view_line_ssmm = getActivity().findViewById(R.id.view_line_ssmm);
        btn_ssmm_onoff.setOnClickListener(this);
        btn_bar_left.setOnClickListener(this);
        layout_dlmm.setOnClickListener(this);
        layout_jymm.setOnClickListener(this);
        layout_ssmm_setup.setOnClickListener(this);
    }

    private void loadData() {
        title.setText("密码修改");
        btn_bar_left.setImageResource(R.drawable.icon_menu);
        // The business-password label depends on whether the current user has already changed that
        // password.
        if (MyApplication.getInstance().getUser_2().isChangedbusinessPwd()) {
            lbl_businesspwd.setText("修改交易密码");
        } else {
            lbl_businesspwd.setText("设置交易密码");
        }
        // The stored value is passed straight back into setSSMMOn, which writes it again. A stored
        // 0 also clears any saved pattern on every load.
        int onOff = FileUtil.readSharedInteger("obvilor_system", "obvilor_ssmm");
        setSSMMOn(onOff);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.layout_dlmm:
                Intent intent1 = new Intent(getActivity(), Modify_PWD.class);
                Bundle bundle1 = new Bundle();
                // Type 1 opens the password screen for the login password.
                bundle1.putInt("type", 1);
                intent1.putExtras(bundle1);
                getActivity().startActivity(intent1);
                break;
            case R.id.layout_jymm:
                Intent intent2 = new Intent(getActivity(), Modify_PWD.class);
                Bundle bundle2 = new Bundle();
                // Type 2 is sent while the business password has not been changed, and type 3 once
                // it has.
                if (!MyApplication.getInstance().getUser_2().isChangedbusinessPwd()) {
                    bundle2.putInt("type", 2);
                } else {
                    bundle2.putInt("type", 3);
                }
                intent2.putExtras(bundle2);
                getActivity().startActivity(intent2);
                break;
            case R.id.btn_ssmm_onoff:
                // Tag "0" means off, so switching on starts pattern creation with request code 3.
                // Otherwise switching off first requires unlocking with showType 2 and request
                // code 6. The activity starts both, so the results reach the activity, not this
                // fragment.
                if (btn_ssmm_onoff.getTag().toString().equals("0")) {
                    Intent intent = new Intent(getActivity(), GesturePwd_Create.class);
                    getActivity().startActivityForResult(intent, 3);
                } else {
                    Intent intent = new Intent(getActivity(), GesturePwd_Unlock.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("showType", 2);
                    intent.putExtras(bundle);
                    getActivity().startActivityForResult(intent, 6);
                }
                break;
            case R.id.layout_ssmm_setup:
                Intent intent;
                // Setup creates a pattern when none is saved, or else asks to unlock with showType
                // 1. No result is awaited.
                if (!MyApplication.getInstance().getLockPatternUtils().savedPatternExists()) {
                    intent = new Intent(getActivity(), GesturePwd_Create.class);
                } else {
                    intent = new Intent(getActivity(), GesturePwd_Unlock.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("showType", 1);
                    intent.putExtras(bundle);
                }
                getActivity().startActivity(intent);
                break;
            case R.id.btn_bar_left:
                ((MainActivity) getActivity()).showContent();
                break;
            default:
                break;
        }
    }

    /**
     * 设置是否开启手势密码
     *
     * @param flag 0 关闭，其他值开启
     */
    public void setSSMMOn(int flag) {
        // For example, flag 5 takes the "on" branch and stores 1, so every non-zero value is
        // normalised to 1.
        if (flag == 0) {
            btn_ssmm_onoff.setImageResource(R.drawable.icon_off);
            btn_ssmm_onoff.setTag("0");
            layout_ssmm_setup.setVisibility(View.GONE);
            view_line_ssmm.setVisibility(View.GONE);
            // Turning off removes the saved pattern, so turning it back on always goes through
            // pattern creation.
            MyApplication.getInstance().getLockPatternUtils().clearLock();
            FileUtil.writeShared("obvilor_system", 0, "obvilor_ssmm");
        } else {
            btn_ssmm_onoff.setImageResource(R.drawable.icon_on);
            btn_ssmm_onoff.setTag("1");
            layout_ssmm_setup.setVisibility(View.VISIBLE);
            view_line_ssmm.setVisibility(View.VISIBLE);
            // The setup label reflects whether a pattern is already saved.
            if (MyApplication.getInstance().getLockPatternUtils().savedPatternExists()) {
                lbl_handpwd.setText("修改手势密码");
            } else {
                lbl_handpwd.setText("设置手势密码");
            }
            FileUtil.writeShared("obvilor_system", 1, "obvilor_ssmm");
        }
    }

}
