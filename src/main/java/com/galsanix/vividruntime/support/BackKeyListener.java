package com.galsanix.vividruntime.support;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Keeps the back key from closing a dialog.
 */
public final class BackKeyListener implements DialogInterface.OnKeyListener {

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Consumes both the down and the up of back. Other keys reach the dialog as usual.
		return keyCode == KeyEvent.KEYCODE_BACK;
	}
}
