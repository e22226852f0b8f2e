/*
 * Asks the input method manager to show the soft keyboard for the text input's EditText, reaching
 * both the context and the field through dialog.textInput. It relies on showDialog() having
 * created the edit field.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowSoftInputRunnable implements Runnable {
	final TextInputDialog dialog;
	ShowSoftInputRunnable( TextInputDialog dialog ) {
		this.dialog = dialog;
	}
	@Override
	public void run() {
		InputMethodManager inputMethodManager =  (InputMethodManager)dialog.textInput.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(dialog.textInput.edit, 0);
	}
}
