/*
 * Hosts a single WebFragment built from the launching intent's extras, with the extra "name" as
 * the action bar title. It sends map locations and back navigation to that fragment.
 */
package com.dallemex.citymanager.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.dallemex.citymanager.fragment.WebFragment;

public class WebActivity extends ParentActivity {

    private WebFragment mWebFragment = null;

    @Override
    public Fragment createFragment() {
        // The fragment is created once and reused on later calls. The intent must carry extras,
        // because the bundle is read directly.
        if (mWebFragment == null) {
            Bundle bundle = getIntent().getExtras();
            mWebFragment = new WebFragment();
            String name = bundle.getString("name");
            getSupportActionBar().setTitle(name);
            mWebFragment.setArguments(bundle);
        }
        return mWebFragment;
    }

    @Override
    public void handleMapLocation(String partSn, String partName, double x, double y) {
        // Only the coordinates are passed on; the part serial and name go unused here.
        mWebFragment.setLongitude(x, y);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first navigates inside the web fragment. The activity finishes only when the
        // fragment cannot go back. Back returns true; other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mWebFragment.back()) {
                return true;
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            //返回键与后退键绑定
            case android.R.id.home:
                // Home behaves like the back key: it tries the web fragment's own back step first
                // and finishes only when WebFragment.back returns false.
                if (mWebFragment.back()) {
                    return true;
                } else {
                    finish();
                    return true;
                }
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
