/*
 * Hosts a single SignFragment, created on the first createFragment call and reused after that, and
 * guards leaving the screen. Both the hardware back key and the action bar up button open a
 * confirmation dialog, and the activity finishes only when the user confirms.
 */
package com.dallemex.citymanager.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.fragment.SignFragment;

public class SignActivity extends ParentActivity {

    private SignFragment signFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Fragment createFragment() {
        if (signFragment == null) {
            signFragment = new SignFragment();
        }
        return signFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed whether or not the user confirms; any other key returns false without
        // reaching the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new SimpleDialog(this, R.string.are_you_sure_back)
                    .setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                        @Override
                        public void onOk(Bundle data) {
                            SignActivity.this.finish();
                        }
                    }).show();
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items other than up go to the base class handling.
        if (item.getItemId() == android.R.id.home) {
            new SimpleDialog(this, R.string.are_you_sure_back)
                    .setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                        @Override
                        public void onOk(Bundle data) {
                            SignActivity.this.finish();
                        }
                    }).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
