/*
 * Hosts CaseManagerFragment through ParentActivity and hands it the launch extras, such as the
 * "task_id" that AspirationReportActivity sends.
 */
package com.dallemex.citymanager.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dallemex.citymanager.fragment.CaseManagerFragment;

/**
 * 居民报事工单详细处理流程办理情况
 */
public class CaseManageActivity extends ParentActivity{

    private CaseManagerFragment fragment = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle data = getIntent().getExtras();
        // Depends on createFragment having assigned the field during super.onCreate; before that
        // it is null.
        fragment.setArguments(data);

    }

    @Override
    public Fragment createFragment() {
        if(fragment == null)
            fragment = new CaseManagerFragment();
        return fragment;
    }

}
