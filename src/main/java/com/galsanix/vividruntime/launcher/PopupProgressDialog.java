/*
 * A progress dialog that tells its MyPopup through cancelDialog whenever it is cancelled, after
 * the platform's own cancel has run.
 */
package com.galsanix.vividruntime.launcher;

import android.app.ProgressDialog;
import android.content.Context;

class PopupProgressDialog extends ProgressDialog {
	final MyPopup popup;
	PopupProgressDialog(MyPopup popup, Context context) {
		super(context);
		this.popup = popup;
	}
	@Override
	public void cancel() {
		super.cancel();
		popup.cancelDialog();
	}
}
