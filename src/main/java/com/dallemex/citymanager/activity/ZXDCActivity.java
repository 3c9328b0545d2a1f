/*
 * Hosts a single ZXDCFragment and sets the public mContext field to this activity once onCreate
 * runs.
 */
package com.dallemex.citymanager.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.fragment.ZXDCFragment;

public class ZXDCActivity extends ParentActivity {
    private ZXDCFragment mZXDCFragment = null;
    public Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    @Override
    public Fragment createFragment() {
        if (mZXDCFragment == null) {
            mZXDCFragment = new ZXDCFragment();
        }
        return mZXDCFragment;
    }

    @Override
    public void finish() {
        super.finish();
        // Every call to finish plays the left-in, right-out animation pair.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
