package com.dallemex.citymanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.core.ConfigHelper;
import com.dallemex.citymanager.core.RequestCode;
import com.dallemex.citymanager.core.SetupHelper;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.helper.UpdateHelper;
import com.dallemex.citymanager.util.AppUtil;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.LoginInfo;
import com.dallemex.datautils.entity.LoginResult;

import java.util.List;

/**
 * 登录页面（启动页）。先建立 sh3h/citymanager 下的目录、配置和数据库；用手势登录的用户转到手势解锁，
 * 否则用账号和密码登录，登录成功后校时、可设置手势密码，再进入主页面。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText mSnEdit;
    private EditText mPasswordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetupHelper setupHelper = new SetupHelper();
        // 恢复出厂设置后先清除配置和数据（MainApplication 已打开的数据库先关闭，下面重新建立）
        if (mMainApplication.getRecovery()) {
            DataManager.getInstance().destroy();
            setupHelper.clearConfigFiles();
            mMainApplication.setRecovery(false);
            mMainApplication.saveUserSession();
        }
        if (setupHelper.initDefaultConfigFile(getApplicationContext())) {
            UpdateHelper.updateSuccess(getApplicationContext());
        }
        if (!DataManager.getInstance().isInitDatabase()) {
            DataManager.getInstance().init(ConfigHelper.getChaoBiaoJiDataFilePath(), getApplicationContext());
        }

        String keeperSn = mMainApplication.getKeeperSn();
        if (!TextUtils.isEmpty(keeperSn) && !TextUtils.isEmpty(mMainApplication.getPassword())) {
            ConfigHelper userConfig = ConfigHelper.loadUserSetting(keeperSn);
            if (userConfig != null && ConfigHelper.UserSetting.GESTURES_LOGIN.equals(
                    userConfig.getString(ConfigHelper.UserSetting.PARAM_LOGIN_WAY))) {
                startActivity(new Intent(this, GestureVerifyActivity.class));
                finish();
                return;
            }
        }
        initView(keeperSn);
    }

    private void initView(String keeperSn) {
        setContentView(R.layout.activity_login);
        mSnEdit = (EditText) findViewById(R.id.login_keeper_sn);
        mPasswordEdit = (EditText) findViewById(R.id.login_password);
        mSnEdit.setText(keeperSn);
        findViewById(R.id.login_button).setOnClickListener(this);
        ((TextView) findViewById(R.id.app_version)).setText(String.format("Ver: %s", "1.3.0"));
    }

    @Override
    public void onClick(View v) {
        final String keeperSn = mSnEdit.getText().toString().trim();
        final String password = mPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(keeperSn) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入账号和密码", Toast.LENGTH_SHORT).show();
            return;
        }
        String phoneData = AppUtil.getPhoneData(getApplicationContext());
        if (null == phoneData) {
            Toast.makeText(this, "获取手机信息失败！", Toast.LENGTH_SHORT).show();
            return;
        }
        SetupHelper.initUserConfig(keeperSn);
        String url = getUrl(keeperSn);
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, R.string.verfity_fData, Toast.LENGTH_SHORT).show();
            return;
        }

        DataManager.getInstance().setUrl(url);
        showProgress(R.string.text_logining);
        DataManager.getInstance().login(isNetworkConnected(this), new LoginInfo(keeperSn, password, phoneData),
                new IDataHandler() {
                    @Override
                    public void onSuccess(List<IResult> dataList) {
                        hideProgress();
                        LoginResult loginRes = null;
                        if (1 == dataList.size() && dataList.get(0) instanceof LoginResult) {
                            loginRes = (LoginResult) dataList.get(0);
                        }
                        if (loginRes == null) {
                            Toast.makeText(LoginActivity.this, R.string.failure_login, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // 密码错误等由服务器给出原因，停留在登录页面
                        if (!"True".equals(loginRes.getResult())) {
                            String result = loginRes.getExpMsg() == null ? "error" : loginRes.getExpMsg();
                            Toast.makeText(LoginActivity.this, result, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        mMainApplication.updateSession(keeperSn, password, loginRes.getKeeperName(),
                                loginRes.getKeeperPermission(), loginRes.getDeptCode(), loginRes.getRuleId());
                        mMainApplication.saveUserSession();
                        adjustTimer();
                    }

                    @Override
                    public void onSuccess(IResult data) {
                        hideProgress();
                    }

                    @Override
                    public void onFailure(String exp) {
                        hideProgress();
                        Toast.makeText(LoginActivity.this, R.string.verfity_fData, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 同手势登录：按 user.properties 的 server.type（server1..4）取 system.properties 的 server.baseuri1..4。
     */
    private String getUrl(String keeperSn) {
        ConfigHelper userConfig = ConfigHelper.loadUserSetting(keeperSn);
        String type = userConfig == null ? null : userConfig.getString(ConfigHelper.UserSetting.PARAM_SERVER_TYPE);
        if (type == null || !type.matches("server[1-4]")) {
            return null;
        }
        return ConfigHelper.getSystemConfig().getString(
                ConfigHelper.SystemSetting.PARAM_SERVER_BASE_URI + type.substring(6));
    }

    /**
     * 校时（CheckTime）结束后，无论成败都询问是否设置手势密码。
     */
    private void adjustTimer() {
        showProgress(R.string.synchronizing_time);
        adjustTimer(new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> dataList) {
                hideProgress();
                offerGesture();
            }

            @Override
            public void onSuccess(IResult data) {
                hideProgress();
                offerGesture();
            }

            @Override
            public void onFailure(String exp) {
                hideProgress();
                offerGesture();
            }
        });
    }

    private void offerGesture() {
        SimpleDialog dialog = new SimpleDialog(this, "是否设置手势密码？");
        dialog.setAlertDialogUser(new SimpleDialog.AlertDialogUser() {
            @Override
            public void onOk(Bundle bundle) {
                startActivityForResult(new Intent(LoginActivity.this, GestureEditActivity.class),
                        RequestCode.GESTURE_REQ_CODE);
            }

            @Override
            public void onCancel(Bundle bundle) {
                jump2MainActivity();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 手势设置成功或放弃，都进入主页面
        if (requestCode == RequestCode.GESTURE_REQ_CODE) {
            jump2MainActivity();
        }
    }

    private void jump2MainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
