/*
 * Hosts a SeeMessageFragment as its single screen content. createFragment builds it lazily and
 * returns the cached instance on later calls, and onCreate adds nothing beyond the base setup.
 */
package com.dallemex.citymanager.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dallemex.citymanager.fragment.SeeMessageFragment;

public class SeeMessageActivity extends ParentActivity {

    private SeeMessageFragment notificationMessageFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Fragment createFragment() {
	    if (notificationMessageFragment == null) {
	        notificationMessageFragment = new SeeMessageFragment();
	    }
	    return notificationMessageFragment;
	}
}
