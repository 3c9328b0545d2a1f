package com.dallemex.citymanager.activity;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.dallemex.citymanager.core.RequestCode;
import com.dallemex.citymanager.core.ResultCode;
import com.dallemex.citymanager.fragment.ProblemInspectFragment;
import com.dallemex.citymanager.helper.BundleHelper;

/**
 * 问题核查详情页面。核查结果上报成功（返回 6）后，本页返回 3 给列表并关闭。
 */
public class ProblemInspectActivity extends ParentActivity {

    private ProblemInspectFragment mProblemInspectFragment = null;

    @Override
    public Fragment createFragment() {
        if (mProblemInspectFragment == null) {
            mProblemInspectFragment = new ProblemInspectFragment();
            mProblemInspectFragment.setArguments(BundleHelper.create(getIntent()));
        }
        return mProblemInspectFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCode.PROBLEM_INSPECT_CODE && resultCode == ResultCode.PROBLEM_INSPECT_CODE) {
            setResult(ResultCode.PROBLEM_INSPECT_LIST_CODE);
            finish();
        }
    }
}
