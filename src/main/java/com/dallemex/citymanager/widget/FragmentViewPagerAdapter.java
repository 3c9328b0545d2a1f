/*
 * Pager adapter that serves a fixed list of fragments by index, with optional page titles from a
 * parallel list. The page count follows the fragment list. When titles are given they need an
 * entry for every page; without them the FragmentStatePagerAdapter default title is returned.
 */
package com.dallemex.citymanager.widget;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class FragmentViewPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> mFragmentList;
    private List<String> mTitles;

    public FragmentViewPagerAdapter(FragmentManager fm , List<String> titles , List<Fragment> fragments) {
        super(fm);
        this.mFragmentList = fragments;
        this.mTitles = titles;
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (mTitles != null) {
            return mTitles.get(position);
        }
        return super.getPageTitle(position);
    }
}
