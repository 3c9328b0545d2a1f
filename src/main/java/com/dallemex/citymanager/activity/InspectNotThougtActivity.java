package com.dallemex.citymanager.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.fragment.InspectNotThoughFragment;

/**
 * 问题核查上报页面，上报成功后 InspectNotThoughFragment 返回 6。返回键和左上角返回（BaseActivity.destroy）都要先确认。
 */
public class InspectNotThougtActivity extends ParentActivity {

    private InspectNotThoughFragment mInspectNotThoughFragment = null;

    @Override
    public Fragment createFragment() {
        if (mInspectNotThoughFragment == null) {
            mInspectNotThoughFragment = new InspectNotThoughFragment();
        }
        return mInspectNotThoughFragment;
    }

    @Override
    public void destroy() {
        new SimpleDialog(this, R.string.are_you_sure_back)
                .setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                    @Override
                    public void onOk(Bundle bundle) {
                        finish();
                    }
                }).show();
    }
}
