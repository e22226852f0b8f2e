/*
 * Cancel button of the text input dialog: sets mStatus false, dismisses and clears the dialog, and
 * wakes the waiting caller with false.
 */
package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;

class TextInputCancelListener implements DialogInterface.OnClickListener {
	final MyTextInput textInput;
	TextInputCancelListener(MyTextInput textInput) {
		this.textInput = textInput;
	}
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		//キャンセルされた
		textInput.mStatus = false;
		textInput.mDlg.dismiss();
		textInput.mDlg = null;
		textInput.mArg.setResult(false);
	}
}
