/*
 * Hosts a single ResetFragment, creating it on the first createFragment call and returning that
 * same instance afterwards.
 */
package com.dallemex.citymanager.activity;

import androidx.fragment.app.Fragment;

import com.dallemex.citymanager.fragment.ResetFragment;

public class ResetPasswordActivity extends ParentActivity {

    private ResetFragment mResetFragment;

    @Override
    public Fragment createFragment() {
        if (mResetFragment == null) {
            mResetFragment = new ResetFragment();
        }
        return mResetFragment;
    }
}
