package com.dallemex.citymanager.activity;

import androidx.fragment.app.Fragment;

import com.dallemex.citymanager.fragment.ProblemDisposeItemFragment;

/**
 * 问题处置填报页面，任务由 intent 的 UPLOAD_TEXT 给出，上报成功后返回 5
 */
public class ProblemDisposeItemActivity extends ParentActivity {

    private ProblemDisposeItemFragment mProblemDisposeItemFragment = null;

    @Override
    public Fragment createFragment() {
        if (mProblemDisposeItemFragment == null) {
            mProblemDisposeItemFragment = new ProblemDisposeItemFragment();
        }
        return mProblemDisposeItemFragment;
    }
}
