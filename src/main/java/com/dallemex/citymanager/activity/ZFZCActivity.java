/*
 * Hosts a single ZFZCFragment and refreshes its list when a ZFZC_UPDATING_REQ_CODE request comes
 * back with result data.
 */
package com.dallemex.citymanager.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dallemex.citymanager.core.RequestCode;
import com.dallemex.citymanager.fragment.ZFZCFragment;

public class ZFZCActivity extends ParentActivity {
    private ZFZCFragment mZFZCFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Fragment createFragment() {
        if (mZFZCFragment == null) {
            mZFZCFragment = new ZFZCFragment();
        }
        return mZFZCFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored. Only the request code and a non-null data Intent decide
        // whether resetListView runs.
        if (requestCode == RequestCode.ZFZC_UPDATING_REQ_CODE && data != null) {
            mZFZCFragment.resetListView();
        }
    }
}
