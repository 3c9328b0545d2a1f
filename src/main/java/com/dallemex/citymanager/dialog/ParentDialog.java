/*
 * Dialog that ignores outside touches and cancel requests but still closes on Back.
 */
package com.dallemex.citymanager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

public class ParentDialog extends Dialog {
	/**
	 * 构造
	 */
	public ParentDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back calls dismiss directly, so cancel listeners never run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)){
			dismiss();
            return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
