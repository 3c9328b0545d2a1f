/*
 * Dispose screen whose info page is a GridInfoFragment, reused from the fragment manager when one
 * is already registered under its simple class-name tag, otherwise newly created.
 */
package com.dallemex.citymanager.activity;

import com.dallemex.citymanager.fragment.GridInfoFragment;
import com.dallemex.citymanager.fragment.InfoFragment;

public class DisposeWithOneActivity extends DisposeBaseActivity {

    public InfoFragment getInfoFragment(){
        androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        GridInfoFragment gridInfoFragment = (GridInfoFragment) fm.findFragmentByTag(GridInfoFragment.class.getSimpleName());
        if (gridInfoFragment == null) {
            gridInfoFragment = new GridInfoFragment();
        }
        return gridInfoFragment;
    }
}
