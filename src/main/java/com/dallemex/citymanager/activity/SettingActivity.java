/*
 * Hosts the settings fragment and listens to the application for update results, registering in
 * onCreate and unregistering in onDestroy. A reported result hides progress. If the fragment's
 * getUpdateSize() is 0, it then shows a dialog whose confirm and cancel both return result code
 * 666 with UPDATE set to true and close the screen; otherwise the fragment is told to continue
 * with update(). A non-empty reload value asks the application to reload, unless the first result
 * value was present.
 */
package com.dallemex.citymanager.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.core.SettingListener;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.fragment.SettingFragment;
import com.dallemex.citymanager.util.TextUtil;

public class SettingActivity extends ParentActivity implements SettingListener {

    private SettingFragment settingFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration is undone in onDestroy, so the listener is only attached while this
        // activity exists.
        mMainApplication.addSettingListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mMainApplication.removeSettingListener();
    }

    @Override
    public Fragment createFragment() {
        if (settingFragment == null) {
            settingFragment = new SettingFragment();
        }
        return settingFragment;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the slide animation applies to this closing transition; every
        // finish, including those from the dialogs below, plays it.
        overridePendingTransition(R.anim.in_from_left_slow,R.anim.out_to_right);
    }

    @Override
    public void update(String result,String dResult,String Reload) {
        // result takes priority: when it is non-empty, dResult is ignored and the method returns
        // before the reload check. Only the exact text RESULT_SUCCESS counts as success. For
        // example, an empty result, a dResult of "RESULT_SUCCESS" and a non-empty Reload lead to
        // success() followed by a reload.
        if (!TextUtil.isNullOrEmpty(result)) {
            hideProgress();
            if (result.equals("RESULT_SUCCESS")) {
                success();
            } else {
                error();
            }
            return;
        } else if (!TextUtil.isNullOrEmpty(dResult)) {
            hideProgress();
            if (dResult.equals("RESULT_SUCCESS")) {
                success();
            } else {
                error();
            }
        }
        if (!TextUtil.isNullOrEmpty(Reload)) {
            mMainApplication.reload();
        }
    }

    private void success() {
        // A zero update size ends the flow in a dialog. Either button sets result 666 with UPDATE
        // true before finishing, so the caller sees the same outcome whichever is pressed.
        if(settingFragment.getUpdateSize()==0)
        {
            new SimpleDialog(this, "请安装新版本")
                    .setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                        @Override
                        public void onOk(Bundle data) {
                            Intent intent = new Intent();
                            intent.putExtra("UPDATE", true);
                            setResult(666, intent);
                            finish();
                        }

                        @Override
                        public void onCancel(Bundle data) {
                            super.onCancel(data);
                            Intent intent = new Intent();
                            intent.putExtra("UPDATE", true);
                            setResult(666, intent);
                            finish();
                        }
                    }).show();
        }
        else {
            settingFragment.update();
        }
    }

    private void error() {
        // Same ending as success(), differing only in the dialog text; with a non-zero size the
        // fragment's update() is called just as on success.
        if(settingFragment.getUpdateSize()==0) {
            new SimpleDialog(this, "下载失败~").setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                @Override
                public void onOk(Bundle data) {
                    Intent intent = new Intent();
                    intent.putExtra("UPDATE", true);
                    setResult(666, intent);
                    finish();
                }

                @Override
                public void onCancel(Bundle data) {
                    super.onCancel(data);
                    Intent intent = new Intent();
                    intent.putExtra("UPDATE", true);
                    setResult(666, intent);
                    finish();
                }
            }).show();
        }
        else {
            settingFragment.update();
        }
    }

}
