package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;

class MyTextInput$4 implements DialogInterface.OnClickListener {
	final MyTextInput textInput;
	MyTextInput$4(MyTextInput textInput) {
		this.textInput = textInput;
	}
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		textInput.mText = textInput.edit.getText().toString();
		textInput.mStatus = true;
		textInput.mDlg.dismiss();
		textInput.mDlg = null;
		textInput.mArg.setResult(true);
	}
}
