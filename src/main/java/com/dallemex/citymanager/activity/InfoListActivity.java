/*
 * Shows the info list screen by giving ParentActivity an InfoListFragment to host.
 */
package com.dallemex.citymanager.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dallemex.citymanager.fragment.InfoListFragment;

/**
 * 信息列表页面
 */
public class InfoListActivity extends ParentActivity {

    InfoListFragment mInfoListFragment;
    /**
     * 子类实现，返回加载的fragment对象（子类可能分别加载不同的fragment）
     *
     * @return 需要加载的fragment
     */
    @Override
    public Fragment createFragment() {

        // Created on the first call; later calls return the same instance.
        if (mInfoListFragment == null) {
            mInfoListFragment = new InfoListFragment();
        }
        return mInfoListFragment;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


}
