package com.dallemex.citymanager.activity;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.dallemex.citymanager.core.RequestCode;
import com.dallemex.citymanager.fragment.InterestPointFragment;

/**
 * 兴趣点设置页面
 */
public class InterestPointActivity extends ParentActivity {

    private InterestPointFragment mInterestPointFragment = null;

    @Override
    public Fragment createFragment() {
        if (mInterestPointFragment == null) {
            mInterestPointFragment = new InterestPointFragment();
        }
        return mInterestPointFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 兴趣点保存成功后编辑页返回 390，重新加载列表
        if (requestCode == RequestCode.PROBLEM_INTEREST_POINT_CODE && resultCode == 390) {
            mInterestPointFragment.resetListView();
        }
    }
}
