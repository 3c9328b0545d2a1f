/*
 * Hosts a single CaseQueryFragment through ParentActivity, with no arguments and no other
 * behaviour of its own.
 */
package com.dallemex.citymanager.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dallemex.citymanager.fragment.CaseQueryFragment;

public class CaseQueryActivity extends ParentActivity {

    private CaseQueryFragment taskQueryFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Fragment createFragment() {
        // Creates the fragment on the first call and returns that same instance on every later
        // call.
        if(taskQueryFragment == null) {
            taskQueryFragment = new CaseQueryFragment();
        }
        return taskQueryFragment;
    }

}
