/*
 * Lets the user set a new unlock pattern by drawing it twice. LockPatternView reports strokes to
 * this activity as its OnPatternListener; mUiStatus moves from First to Second after a valid first
 * drawing, and the second drawing must equal the stored copy in mChosenPattern before
 * LockPatternUtils saves it. On success the activity finishes with result 1, while back and the
 * left bar button finish with RESULT_CANCELED. A shared runnable clears the drawn pattern one
 * second after each feedback state and is cancelled when a new stroke starts.
 */
package com.obvilor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.obvilor.R;
import com.obvilor.lockpattern.LockPatternView;
import com.obvilor.util.MyApplication;

import java.util.ArrayList;
import java.util.List;

import me.dawson.kisstools.utils.MsgToastUtil;

//手势密码-设置
public class GesturePwd_Create extends Activity implements View.OnClickListener,LockPatternView.OnPatternListener {
    private ImageButton btn_bar_left;
    /**
     * Reset button, visible only while waiting for the second drawing.
     */
    private Button btn_bar_right;
    private TextView title,lbl_tips;

    private LockPatternView lockview;
    /**
     * Stage of the two-step entry; only onPatternDetected advances it, and the reset button
     * returns it to First.
     */
    private status mUiStatus = status.First;//密码设置的第一次,第二次
    /**
     * Copy of the first valid drawing, compared against the second; null until a first drawing of
     * at least four cells.
     */
    protected List<LockPatternView.Cell> mChosenPattern = null;

    /**
     * Posted with a one-second delay after each result; removed when a new stroke starts or the
     * pattern clears, so it cannot wipe a drawing in progress.
     */
    private Runnable mClearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            lockview.clearPattern();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.view_gesturepwd_create);
        initView();
        loadData();
    }

    private void initView(){
        btn_bar_left=(ImageButton)findViewById(R.id.btn_bar_left);
        btn_bar_right=(Button)findViewById(R.id.btn_bar_right);
        title=(TextView)findViewById(R.id.title);
        lbl_tips=(TextView)findViewById(R.id.lbl_tips);
        lockview=(LockPatternView)findViewById(R.id.lockview);

        btn_bar_left.setOnClickListener(this);
        btn_bar_right.setOnClickListener(this);
        lockview.setOnPatternListener(this);
        lockview.setTactileFeedbackEnabled(true);
    }

    private void loadData(){
        btn_bar_left.setImageResource(R.drawable.icon_back);
        title.setText("修改手势密码");

        btn_bar_right.setText("重设");
        btn_bar_right.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bar_left:
                // RESULT_CANCELED is a cancel. Result 1 is returned only after a pattern has been
                // saved.
                setResult(RESULT_CANCELED);
                finish();
                break;
            // Reset returns to First, and the next valid drawing overwrites mChosenPattern.
            case R.id.btn_bar_right:
                mUiStatus = status.First;
                lbl_tips.setText("绘制解锁图案");
                lockview.clearPattern();
                btn_bar_right.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPatternStart() {
        lockview.removeCallbacks(mClearPatternRunnable);
        lbl_tips.setText("完成后松开手指");
    }

    @Override
    public void onPatternCleared() {
        lockview.removeCallbacks(mClearPatternRunnable);
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        if(pattern==null)
            return;

        // A drawing of fewer than four cells is rejected in either stage without changing
        // mUiStatus, so a short second drawing does not restart the process.
        if(pattern.size() >= 4){
            if (mUiStatus == status.First){
                // Copies the cells so the stored first drawing stays fixed even if the list passed
                // in is later changed.
                mChosenPattern = new ArrayList<LockPatternView.Cell>(pattern);
                lbl_tips.setText("请再次绘制解锁图案");
                lockview.setDisplayMode(LockPatternView.DisplayMode.Correct);
                lockview.postDelayed(mClearPatternRunnable, 1000);

                btn_bar_right.setVisibility(View.VISIBLE);
                mUiStatus = status.Second;
            }else{
                // List.equals compares element by element in order using Cell.equals, so the same
                // cells drawn in another order do not match; a mismatch stays in Second so the
                // user can retry without redrawing the first pattern.
                if (mChosenPattern.equals(pattern)){
                    lockview.setDisplayMode(LockPatternView.DisplayMode.Correct);
                    lockview.postDelayed(mClearPatternRunnable, 1000);
                    MyApplication.getInstance().getLockPatternUtils().saveLockPattern(mChosenPattern);
                    lbl_tips.setText("新解锁图案已经保存");
                    MsgToastUtil.MsgBox(this,"密码设置成功!");
                    // Result 1 tells the caller that a pattern was saved.
                    setResult(1);
                    finish();
                }else{
                    lockview.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    lockview.postDelayed(mClearPatternRunnable, 1000);
                    lbl_tips.setText("与上次输入不一致，请重试！");
                }
            }
        }else{
            lockview.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            MsgToastUtil.MsgBox(this, "至少连接4个点，请重试!");
            lockview.postDelayed(mClearPatternRunnable, 1000);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result=true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back counts as cancel with RESULT_CANCELED, the same as the left bar button.
            setResult(RESULT_CANCELED);
            finish();
        } else {
            result= super.onKeyDown(keyCode, event);
        }
        return result;
    }

    protected enum status {
        First,//第一次设置
        Second//第二次重复密码，进行对比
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
