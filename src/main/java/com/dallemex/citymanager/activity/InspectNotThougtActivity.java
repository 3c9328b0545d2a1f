package com.dallemex.citymanager.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.fragment.InspectNotThoughFragment;

/**
 * 问题核查上报页面，上报成功后 InspectNotThoughFragment 返回 6。返回键和左上角返回都要先确认。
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmBack();
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            confirmBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void confirmBack() {
        new SimpleDialog(this, R.string.are_you_sure_back)
                .setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                    @Override
                    public void onOk(Bundle bundle) {
                        finish();
                    }
                }).show();
    }
}
