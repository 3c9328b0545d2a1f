package com.dallemex.citymanager.activity;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.dallemex.citymanager.core.RequestCode;
import com.dallemex.citymanager.core.ResultCode;
import com.dallemex.citymanager.fragment.ProblemVerifyFragment;
import com.dallemex.citymanager.helper.BundleHelper;

/**
 * 问题核实详情页面。核实结果上报成功（返回 7）后，本页返回 4 给列表并关闭。
 */
public class ProblemVerifyActivity extends ParentActivity {

    private ProblemVerifyFragment mProblemVerifyFragment = null;

    @Override
    public Fragment createFragment() {
        if (mProblemVerifyFragment == null) {
            mProblemVerifyFragment = new ProblemVerifyFragment();
            mProblemVerifyFragment.setArguments(BundleHelper.create(getIntent()));
        }
        return mProblemVerifyFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCode.PROBLEM_VERIFY_CODE && resultCode == ResultCode.PROBLEM_VERIFY_CODE) {
            setResult(ResultCode.PROBLEM_VERIFY_LIST_CODE);
            finish();
        }
    }
}
