/*
 * Hosts a GridSignListFragment in the content frame below a toolbar that shows an up arrow.
 */
package com.dallemex.citymanager.activity;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.fragment.GridSignListFragment;
import com.dallemex.citymanager.util.ActivityUtils;

public class GridSignListActivity extends BaseActivity {
    private ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_sign_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(true);

        // Looks for a fragment already in the container, for example one the fragment manager
        // restored after recreation, so that a second copy is not added.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        GridSignListFragment mCameraFragment = (GridSignListFragment) fragment;
        if (null == mCameraFragment) {
            // A new fragment is created and attached only when the container is empty.
            mCameraFragment = new GridSignListFragment();

            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(),
                    mCameraFragment,
                    R.id.contentFrame);
        }
    }

}
