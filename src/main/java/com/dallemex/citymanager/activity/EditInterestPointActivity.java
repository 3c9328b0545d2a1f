/*
 * Hosts an EditInterestPointFragment and forwards map location results to it. createFragment
 * creates the fragment once and keeps it in a field. handleMapLocation passes on only the two
 * coordinates, so createFragment must have run before a location arrives.
 */
package com.dallemex.citymanager.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dallemex.citymanager.fragment.EditInterestPointFragment;

public class EditInterestPointActivity extends ParentActivity {

    private EditInterestPointFragment editInterestPointFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Fragment createFragment() {
        if (null == editInterestPointFragment) {
            editInterestPointFragment = new EditInterestPointFragment();
        }
        return editInterestPointFragment;
    }

    @Override
    public void handleMapLocation(String filePath, String description, double posX, double posY) {
        editInterestPointFragment.setLongitude(posX, posY);
    }
}
