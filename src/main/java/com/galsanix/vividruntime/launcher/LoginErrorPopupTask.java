package com.galsanix.vividruntime.launcher;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ggee.vividruntime.gg_911.R;

/**
 * The not-logged-in popup of goSocial; the jacket's mIsPopupDisplayed is set while it is shown.
 */
final class LoginErrorPopupTask implements Runnable, DialogInterface.OnDismissListener {
	private Jacket jacket;

	LoginErrorPopupTask(Jacket jacket) {
		this.jacket = jacket;
	}

	@Override
	public final void run() {
		// A second task posted before the first ran finds the popup already shown.
		if (jacket.mIsPopupDisplayed)
			return;
		// Cleared only in onDismiss, so any way the dialog closes resets the flag.
		jacket.mIsPopupDisplayed = true;
		final AlertDialog dialog = new AlertDialog.Builder(jacket.getContext())
				.setMessage(R.string.jacket_login_error)
				.setPositiveButton(android.R.string.ok, null)
				.create();
		// Building and showing the dialog needs the UI thread.
		dialog.setOnDismissListener(this);
		dialog.show();
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		jacket.mIsPopupDisplayed = false;
	}
}
