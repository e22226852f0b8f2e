package com.galsanix.vividruntime.launcher;

import android.app.AlertDialog;
import android.content.Context;

class MyPopup$MailDialog extends AlertDialog.Builder {
	final MyPopup popup;
	MyPopup$MailDialog(MyPopup popup, Context context) {
		super(context);
		this.popup = popup;
	}
}
