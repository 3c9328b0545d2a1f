/*
 * Hosts a map fragment in ParentActivity and hands it the launching intent's extras as its
 * arguments. createFragment keeps one fragment instance. onNewIntent stores the newer intent, so
 * the fragment's arguments follow the most recent extras.
 */
package com.dallemex.citymanager.map;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dallemex.citymanager.activity.ParentActivity;

/**
 * 【View】地图Activity
 * 显示地图页面
 */
public class ArcGISMapActivity extends ParentActivity {
    private ArcGISMapFragment mArcGISMapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActionBar can return null, for example under a theme with no action bar, so the home
        // icon is set only when one exists.
        if (getActionBar() != null) {
            getActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Fragment createFragment() {
        if (mArcGISMapFragment == null) {
            mArcGISMapFragment = new ArcGISMapFragment();
        }
        // Extras are re-applied on every call, not only when the fragment is first created.
        mArcGISMapFragment.setArguments(getIntent().getExtras());
        return mArcGISMapFragment;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls, including createFragment's, see
        // the new extras.
        setIntent(intent);
        if (mArcGISMapFragment != null) {
            mArcGISMapFragment.setArguments(getIntent().getExtras());
        }
    }
}
