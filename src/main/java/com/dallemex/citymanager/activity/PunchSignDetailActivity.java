package com.dallemex.citymanager.activity;

import androidx.fragment.app.Fragment;

import com.dallemex.citymanager.fragment.PunchSignDetailFragment;

/**
 * 打卡记录详情页面，记录由 intent 的 taskID、time、shangxiaban 给出
 */
public class PunchSignDetailActivity extends ParentActivity {

    private PunchSignDetailFragment mPunchSignDetailFragment = null;

    @Override
    public Fragment createFragment() {
        if (mPunchSignDetailFragment == null) {
            mPunchSignDetailFragment = new PunchSignDetailFragment();
        }
        return mPunchSignDetailFragment;
    }
}
