/*
 * Hosts a VerifyInvalidFragment as the screen's single fragment and asks for confirmation before
 * leaving, by either the back key or the toolbar home button.
 */
package com.dallemex.citymanager.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.dialog.SimpleDialog.OkDialogUser;
import com.dallemex.citymanager.fragment.VerifyInvalidFragment;

public class VerifyInvalidActivity extends ParentActivity {

	private VerifyInvalidFragment verifyInvalidFragment = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public Fragment createFragment() {
		if (verifyInvalidFragment == null) {
			verifyInvalidFragment = new VerifyInvalidFragment();
		}

		return verifyInvalidFragment;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any back key event, down or up, opens the confirmation. Other keys return false without
		// reaching the parent class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new SimpleDialog(this, R.string.are_you_sure_back)
					.setAlertDialogUser(new OkDialogUser() {

						@Override
						public void onOk(Bundle bundle) {
							finish();
						}
					}).show();
			return true;
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			new SimpleDialog(this, R.string.are_you_sure_back)
					.setAlertDialogUser(new OkDialogUser() {

						@Override
						public void onOk(Bundle bundle) {
							finish();
						}
					}).show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	
}
