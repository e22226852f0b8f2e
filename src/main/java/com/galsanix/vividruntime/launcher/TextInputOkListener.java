/*
 * OK button of the text input dialog: takes the edit field's text as the result, dismisses the
 * dialog and reports true.
 */
package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;

class TextInputOkListener implements DialogInterface.OnClickListener {
	final MyTextInput textInput;
	TextInputOkListener(MyTextInput textInput) {
		this.textInput = textInput;
	}
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		// The text is read before the dialog is dismissed and mDlg cleared.
		textInput.mText = textInput.edit.getText().toString();
		textInput.mStatus = true;
		textInput.mDlg.dismiss();
		textInput.mDlg = null;
		// Reported last, so a thread woken by it already finds mText and mStatus set.
		textInput.mArg.setResult(true);
	}
}
