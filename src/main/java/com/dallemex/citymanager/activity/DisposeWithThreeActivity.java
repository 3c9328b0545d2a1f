/*
 * Dispose screen variant that fills the info page with a HotLineCityInfoFragment, taking an
 * existing one tagged with its simple class name from the fragment manager or creating a fresh
 * instance.
 */
package com.dallemex.citymanager.activity;

import com.dallemex.citymanager.fragment.HotLineCityInfoFragment;
import com.dallemex.citymanager.fragment.InfoFragment;

public class DisposeWithThreeActivity extends DisposeBaseActivity {


    public InfoFragment getInfoFragment(){
        androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        HotLineCityInfoFragment infoFragment = (HotLineCityInfoFragment) fm.findFragmentByTag(HotLineCityInfoFragment.class.getSimpleName());
        if (infoFragment == null) {
            infoFragment = new HotLineCityInfoFragment();
        }
        return infoFragment;
    }

}
