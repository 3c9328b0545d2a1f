/*
 * Lets the user set a gesture password by drawing the same pattern twice. On creation it
 * overwrites the stored gesture password with a fixed value and writes the per-user config, then
 * attaches a gesture view in setting mode whose callback drives the flow. The first valid draw is
 * remembered. A matching second draw saves it with login_way set to gestures and finishes with
 * result 555 and SETTING_GESTURE true, while a mismatch shakes the tip and keeps the line for a
 * moment. Draws shorter than four characters are rejected at either step.
 */
package com.dallemex.citymanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallemex.citymanager.MainApplication;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.core.ConfigHelper;
import com.dallemex.thirdparty.gesturelock.widget.GestureContentView;
import com.dallemex.thirdparty.gesturelock.widget.GestureDrawline;

public class GestureEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stays true until a valid first draw is stored and is never set back, so after a mismatch the
     * next draw is still compared against that first pattern.
     */
    private boolean mIsFirstInput = true;
    private String mFirstPassword = null;

    private TextView mTextTip;
    private FrameLayout mGestureContainer;
    private GestureContentView mGestureContentView;

    private MainApplication mMainApplication = null;
    private ConfigHelper mConfigHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gestureedit);
        mMainApplication = (MainApplication) getApplication();
        mConfigHelper = mMainApplication.getUserConfig();
        initTextView();
        // The reset is written to file before any drawing, so leaving early leaves the fixed value
        // stored rather than the previous pattern.
        resetPassword();
        setUpViews();
    }

    private void initTextView() {
        mTextTip = (TextView) findViewById(R.id.text_tip);
        mTextTip.setText("请设置您的手势密码");
    }

    private void resetPassword() {
        mConfigHelper.set(GestureVerifyActivity.GESTURE_PASSWORD, "000000");
        mConfigHelper.writeToFile(ConfigHelper.getUserSettingPath(mMainApplication.getKeeperSn()).getPath());
    }

    private void setUpViews() {
        mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);

        // init call back
        GestureDrawline.GestureCallBack gestureCallBack = new GestureDrawline.GestureCallBack() {

            @Override
            public void checkedSuccess() {
                // 正确 什么都不做
            }

            @Override
            public void checkedFail() {
                // 错误 什么都不做
            }

            @Override
            public void onGestureCodeInput(String inputCode) {

                // A code shorter than four characters, for example "123", shows the red hint and
                // clears the line at once without advancing the step.
                if (!isInputPassValidate(inputCode)) {
                    mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>" + "最少链接4个点, 请重新输入" + "</font>"));
                    mGestureContentView.clearDrawlineState(0L);
                    return;
                }

                if (mIsFirstInput) {
                    mIsFirstInput = false;
                    mFirstPassword = inputCode;
                    mGestureContentView.clearDrawlineState(0L);

                } else {
                    if (inputCode.equals(mFirstPassword)) {
                        mGestureContentView.clearDrawlineState(0L);
                        setGesturePassWord(mFirstPassword);
                        Toast.makeText(GestureEditActivity.this, R.string.gesture_setting_success, Toast.LENGTH_SHORT).show();
                        Intent data = new Intent();
                        data.putExtra("SETTING_GESTURE", true);
                        // Callers get result code 555 together with the SETTING_GESTURE extra set
                        // to true.
                        setResult(555, data);
                        finish();
                    } else {
                        mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>" + "与上一次绘制不一致，请重新绘制" + "</font>"));
                        // 左右移动动画
                        Animation shakeAnimation = AnimationUtils.loadAnimation(GestureEditActivity.this, R.anim.gesture_shake);
                        mTextTip.startAnimation(shakeAnimation);

                        // 保持绘制的线，1.3秒后清除
                        mGestureContentView.clearDrawlineState(1300L);
                    }
                }
            }
        };
        // 设置手势解锁显示到哪个布局里面
        mGestureContentView = new GestureContentView(this, false, "", gestureCallBack);
        mGestureContentView.setParentView(mGestureContainer);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Switches the login way to gestures and stores the pattern in the same per-user settings file
     * that resetPassword wrote. It is keyed by GestureVerifyActivity.GESTURE_PASSWORD, the key the
     * verify screen reads.
     */
    private void setGesturePassWord(String password) {
        mConfigHelper.set("login_way", "gestures");
        mConfigHelper.set(GestureVerifyActivity.GESTURE_PASSWORD, password);
        mConfigHelper.writeToFile(ConfigHelper.getUserSettingPath(mMainApplication.getKeeperSn()).getPath());
    }

    /**
     * 检查输入是否合法
     */
    private boolean isInputPassValidate(String inputPassword) {
        // Null, empty and 1 to 3 character codes fail; a length of 4 or more passes.
        if (TextUtils.isEmpty(inputPassword) || inputPassword.length() < 4) {
            return false;
        }

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only adds a failure toast, and the event still goes to the default handling,
        // leaving the stored password at the value written by resetPassword.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Toast.makeText(GestureEditActivity.this, R.string.gesture_setting_failure, Toast.LENGTH_SHORT).show();
        }
        return super.onKeyDown(keyCode, event);
    }
}
