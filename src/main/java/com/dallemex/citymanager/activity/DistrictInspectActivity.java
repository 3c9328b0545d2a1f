/*
 * Hosts a single DistrictInspectFragment in the ParentActivity frame. createFragment builds it
 * lazily on the first call and returns the same instance afterwards, while the onCreate and
 * onDestroy overrides only defer to the parent.
 */
package com.dallemex.citymanager.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dallemex.citymanager.fragment.DistrictInspectFragment;

public class DistrictInspectActivity extends ParentActivity {

    private DistrictInspectFragment districtInspectFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Fragment createFragment() {
        if (null == districtInspectFragment) {
            districtInspectFragment = new DistrictInspectFragment();
        }
        return districtInspectFragment;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
