package com.galsanix.vividruntime.launcher;

import android.app.ProgressDialog;
import android.content.Context;

class MyPopup$2 extends ProgressDialog {
	final MyPopup popup;
	MyPopup$2(MyPopup popup, Context context) {
		super(context);
		this.popup = popup;
	}
	@Override
	public void cancel() {
		super.cancel();
		popup.cancelDialog();
	}
}
