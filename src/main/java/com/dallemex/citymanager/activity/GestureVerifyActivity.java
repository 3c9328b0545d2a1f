/*
 * Unlock screen that checks a drawn gesture against the stored password and then logs the user in.
 * The gesture view is built in verify mode with the password read from user config and reports
 * checkedSuccess or checkedFail. On success, login picks the server URL from the configured server
 * type. Online, it sends the keeper id, password and phone data, stores the returned name,
 * permission and rule id in the application session, and syncs time before opening MainActivity;
 * offline, it opens MainActivity directly. A link switches to account login, and Back shuts down
 * DataManager and exits the process.
 */
package com.dallemex.citymanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallemex.citymanager.MainApplication;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.core.ConfigHelper;
import com.dallemex.citymanager.util.AppUtil;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.LoginInfo;
import com.dallemex.datautils.entity.LoginResult;
import com.dallemex.thirdparty.gesturelock.widget.GestureContentView;
import com.dallemex.thirdparty.gesturelock.widget.GestureDrawline;

import java.util.List;

public class GestureVerifyActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTextTip;
    private FrameLayout mGestureContainer;
    private GestureContentView mGestureContentView;

    /**
     * Config key shared with GestureEditActivity, which writes the drawn pattern under it.
     */
    public static final String GESTURE_PASSWORD = "gesture_password";
    private String mPassWord = null;

    /**
     * Filled from a successful login result and copied into MainApplication before the time sync
     * starts.
     */
    private String keeperName;
    private String permission;
    private String ruleId;

    private MainApplication mMainApplication = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_verify);
        mMainApplication = (MainApplication) getApplicationContext();
        initView();
        getPassWord();
        setGestureContentView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back releases DataManager and ends the whole process rather than returning to an
            // earlier screen; the key event is consumed.
            DataManager.getInstance().destroy();
            System.exit(0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        mTextTip = (TextView) findViewById(R.id.text_tip);
        mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);

        final View loginButton = findViewById(R.id.text_login);
        loginButton.setOnClickListener(this);

        TextView appVersion = (TextView) findViewById(R.id.app_version);
        // The version label is a fixed string rather than a value read from the package.
        appVersion.setText(String.format("Ver: %s", "1.3.0"));
    }

    private void getPassWord() {
        ConfigHelper configHelper = mMainApplication.getUserConfig();
        mPassWord = configHelper.getString(GESTURE_PASSWORD);
        // A missing key becomes an empty string, so the gesture view is never given a null
        // password.
        if (null == mPassWord) {
            mPassWord = "";
        }
    }

    /***
     * 初始化Gesture View
     */
    private void setGestureContentView() {

        // 初始化一个显示各个点的viewGroup
        GestureDrawline.GestureCallBack gestureCallBack = new GestureDrawline.GestureCallBack() {

            @Override
            public void onGestureCodeInput(String inputCode) {
            }

            @Override
            public void checkedSuccess() {
                // A correct pattern clears the line immediately and starts login; a wrong one
                // keeps the line for 1300 ms and shows the error toast.
                mGestureContentView.clearDrawlineState(0L);
                login();
            }

            @Override
            public void checkedFail() {
                mGestureContentView.clearDrawlineState(1300L);
                Toast.makeText(GestureVerifyActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
            }
        };
        // 设置手势解锁显示到哪个布局里面
        mGestureContentView = new GestureContentView(this, true, mPassWord, gestureCallBack);
        mGestureContentView.setParentView(mGestureContainer);
    }

    private void login() {
        String phoneData = AppUtil.getPhoneData(getApplicationContext());
        // Login needs phone data from AppUtil; if it is null, a toast is shown and the user stays
        // on this screen.
        if (null == phoneData) {
            Toast.makeText(GestureVerifyActivity.this, "获取手机信息失败！", Toast.LENGTH_SHORT).show();
            return;
        }

        String url = getUrl();
        String keeperSN = mMainApplication.getKeeperSn();
        String password = mMainApplication.getPassword();
        // The URL, keeper id and password must all be non-null and non-empty; an unrecognised
        // server type makes getUrl return null and ends here.
        if (null == url || url.isEmpty() || null == keeperSN || keeperSN.isEmpty()
                || null == password || password.isEmpty()) {
            Toast.makeText(GestureVerifyActivity.this, R.string.verfity_fData, Toast.LENGTH_SHORT).show();
            return;
        }

        // The URL is set on DataManager in both branches; offline, no credentials are checked and
        // MainActivity opens straight away.
        boolean isNetworkConnected = isNetworkConnected(this);
        if (isNetworkConnected) {
            DataManager.getInstance().setUrl(url);
            LoginInfo loginInfo = new LoginInfo(keeperSN, password, phoneData);
            showProgress(R.string.text_logining);
            DataManager.getInstance().login(isNetworkConnected, loginInfo, new IDataHandler() {
                @Override
                public void onSuccess(List<IResult> dataList) {
                    hideProgress();
                    boolean isSuccessful = false;
                    String result = getString(R.string.failure_login);
                    // Success requires exactly one LoginResult whose result text equals "True".
                    // Any other list size or type keeps the generic failure message, while another
                    // result value shows its exception message, or "error" when that is null.
                    if (1 == dataList.size()) {
                        IResult loginResult = dataList.get(0);
                        if (loginResult instanceof LoginResult) {
                            LoginResult loginRes = (LoginResult) loginResult;
                            if (loginRes.getResult().equals(("True"))) {
                                isSuccessful = true;
                                keeperName = loginRes.getKeeperName();
                                permission = loginRes.getKeeperPermission();
                                ruleId = loginRes.getRuleId();
                                result = getString(R.string.win_login);
                            } else {
                                isSuccessful = false;
                                if (null == loginRes.getExpMsg()) {
                                    result = "error";
                                } else {
                                    result = loginRes.getExpMsg();
                                }
                            }
                        }
                    }

                    if (!isSuccessful) {
                        Toast.makeText(GestureVerifyActivity.this, result, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Session fields are saved before adjustTimer runs, whatever the outcome of
                    // the time sync.
                    mMainApplication.setUserName(keeperName);
                    mMainApplication.setPermission(permission);
                    mMainApplication.setRuleId(ruleId);
                    mMainApplication.saveUserSession();
                    adjustTimer();
                }

                @Override
                public void onSuccess(IResult data) {
                    // A single-result callback only hides progress, leaving the user on this
                    // screen.
                    hideProgress();
                }

                @Override
                public void onFailure(String exp) {
                    hideProgress();
                    Toast.makeText(GestureVerifyActivity.this, R.string.verfity_fData, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            DataManager.getInstance().setUrl(url);
            jump2MainActivity();
        }
    }

    /**
     * Maps server.type values server1 to server4 onto server.baseuri1 to server.baseuri4 in the
     * system config; for example, "server3" reads server.baseuri3, and any other type returns
     * null.
     */
    private String getUrl() {
        ConfigHelper userConfig = mMainApplication.getUserConfig();
        ConfigHelper systemConfig = ConfigHelper.getSystemConfig();
        String type = userConfig.getString("server.type");
        String url = null;
        if (type.equals("server1")) {
            url = systemConfig.getString("server.baseuri1");
        } else if (type.equals("server2")) {
            url = systemConfig.getString("server.baseuri2");
        } else if (type.equals("server3")) {
            url = systemConfig.getString("server.baseuri3");
        } else if (type.equals("server4")) {
            url = systemConfig.getString("server.baseuri4");
        } else {
            url = null;
        }
        return url;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_login:
                // Records account login as the login way in the per-user settings before handing
                // over to LoginActivity.
                ConfigHelper configHelper = mMainApplication.getUserConfig();
                configHelper.set("login_way", "account");
                configHelper.writeToFile(ConfigHelper.getUserSettingPath(mMainApplication.getKeeperSn()).getPath());
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Every callback outcome, failure included, ends in MainActivity, so the time sync only delays
     * the move.
     */
    private void adjustTimer() {
        showProgress(R.string.synchronizing_time);

        boolean reqResultForTimerAdjust = adjustTimer(new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> dataList) {
                hideProgress();
                jump2MainActivity();
            }

            @Override
            public void onSuccess(IResult data) {
                hideProgress();
                jump2MainActivity();
            }

            @Override
            public void onFailure(String exp) {
                hideProgress();
                jump2MainActivity();
            }
        });

        // A false return from the inherited adjustTimer only hides progress; nothing is opened
        // from here.
        if (!reqResultForTimerAdjust) {
            hideProgress();
        }
    }

    private void jump2MainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
