/*
 * Shows case details by supplying a CaseDetailFragment to ParentActivity and passing it the launch
 * extras as arguments.
 */
package com.dallemex.citymanager.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dallemex.citymanager.fragment.CaseDetailFragment;

public class CaseDetailActivity extends ParentActivity {

    private CaseDetailFragment caseDetailFragment = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle data = getIntent().getExtras();
        // Requires createFragment to have run during super.onCreate; otherwise the field is still
        // null at this line.
        caseDetailFragment.setArguments(data);

    }

    @Override
    public Fragment createFragment() {
        if(caseDetailFragment == null)
            caseDetailFragment = new CaseDetailFragment();
        return caseDetailFragment;
    }


}
