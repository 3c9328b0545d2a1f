package com.dallemex.citymanager.activity;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.dallemex.citymanager.core.RequestCode;
import com.dallemex.citymanager.core.ResultCode;
import com.dallemex.citymanager.fragment.ProblemDisposeFragment;
import com.dallemex.citymanager.helper.BundleHelper;

/**
 * 问题处置详情页面。列表放进 UPLOAD_TEXT 的任务字符串已由 ParentActivity 还原成 UploadText，
 * 这里作为参数交给 ProblemDisposeFragment。处置、退单、延期上报成功（返回 5）后，本页返回 2 给列表并关闭。
 */
public class ProblemDisposeActivity extends ParentActivity {

    private ProblemDisposeFragment mProblemDisposeFragment = null;

    @Override
    public Fragment createFragment() {
        if (mProblemDisposeFragment == null) {
            mProblemDisposeFragment = new ProblemDisposeFragment();
            mProblemDisposeFragment.setArguments(BundleHelper.create(getIntent()));
        }
        return mProblemDisposeFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCode.PROBLEM_DISPOSE_CODE && resultCode == ResultCode.PROBLEM_DISPOSE_CODE) {
            setResult(ResultCode.PROBLEM_DISPOSE_LIST_CODE);
            finish();
        }
    }
}
