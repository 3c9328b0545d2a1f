package com.dallemex.citymanager.activity;

import androidx.fragment.app.Fragment;

import com.dallemex.citymanager.fragment.TaskDetailsFragment;

/**
 * 区级督查任务详情页面，任务由 intent 的 UPLOAD_TEXT 给出
 */
public class TaskDetailsActivity extends ParentActivity {

    private TaskDetailsFragment mTaskDetailsFragment = null;

    @Override
    public Fragment createFragment() {
        if (mTaskDetailsFragment == null) {
            mTaskDetailsFragment = new TaskDetailsFragment();
        }
        return mTaskDetailsFragment;
    }
}
