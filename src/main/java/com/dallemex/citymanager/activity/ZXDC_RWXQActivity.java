/*
 * Hosts a single task-detail fragment and closes itself when the screen it opened for
 * RequestCode.RWXQ_CODE returns ResultCode.RWXQ_CODE. Every finish path plays a slide-out
 * animation.
 */
package com.dallemex.citymanager.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dallemex.citymanager.core.RequestCode;
import com.dallemex.citymanager.core.ResultCode;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.fragment.ZxdcRwxqFragment;

public class ZXDC_RWXQActivity extends ParentActivity {

	private ZxdcRwxqFragment mZXDC_RWXQFragment = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Fragment createFragment() {
		if (mZXDC_RWXQFragment == null) {
			mZXDC_RWXQFragment = new ZxdcRwxqFragment();
		}

		return mZXDC_RWXQFragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// close once the questionnaire reports a successful upload
		switch (requestCode) {
		case RequestCode.RWXQ_CODE: {
			switch (resultCode) {
			case ResultCode.RWXQ_CODE:
				finish();
				break;
			}
			break;
		}
		}
	}

	@Override
	public void finish() {
		// overridePendingTransition runs after super.finish. This way the animation also applies
		// when finish is called from onActivityResult.
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
