package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class MyTextInput$3$1 implements Runnable {
	final MyTextInput$3 dialog;
	MyTextInput$3$1( MyTextInput$3 dialog ) {
		this.dialog = dialog;
	}
	@Override
	public void run() {
		InputMethodManager inputMethodManager =  (InputMethodManager)dialog.textInput.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(dialog.textInput.edit, 0);
	}
}
