package com.dallemex.citymanager.activity;

import androidx.fragment.app.Fragment;

import com.dallemex.citymanager.fragment.LeaveFragment;

/**
 * 请假登记页面
 */
public class LeaveActivity extends ParentActivity {

    private LeaveFragment mLeaveFragment = null;

    @Override
    public Fragment createFragment() {
        if (mLeaveFragment == null) {
            mLeaveFragment = new LeaveFragment();
        }
        return mLeaveFragment;
    }
}
