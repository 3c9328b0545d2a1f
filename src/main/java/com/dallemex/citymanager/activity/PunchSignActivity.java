package com.dallemex.citymanager.activity;

import androidx.fragment.app.Fragment;

import com.dallemex.citymanager.fragment.PunchSignFragment;

/**
 * 打卡签到页面
 */
public class PunchSignActivity extends ParentActivity {

    private PunchSignFragment mPunchSignFragment = null;

    @Override
    public Fragment createFragment() {
        if (mPunchSignFragment == null) {
            mPunchSignFragment = new PunchSignFragment();
        }
        return mPunchSignFragment;
    }
}
