/*
 * An AlertDialog builder that only keeps a reference to its MyPopup and adds no behaviour of its
 * own.
 */
package com.galsanix.vividruntime.launcher;

import android.app.AlertDialog;
import android.content.Context;

class PopupMailDialog extends AlertDialog.Builder {
	final MyPopup popup;
	PopupMailDialog(MyPopup popup, Context context) {
		super(context);
		this.popup = popup;
	}
}
