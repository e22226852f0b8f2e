/*
 * Dialog of MyTextInput that, once shown, posts a task to the edit field, so the soft keyboard is
 * asked for only after the window exists.
 */
package com.galsanix.vividruntime.launcher;

import android.app.AlertDialog;
import android.content.Context;

class TextInputDialog extends AlertDialog {
	final MyTextInput textInput;
	TextInputDialog(MyTextInput textInput, Context context) {
		super(context);
		this.textInput = textInput;
	}
	@Override
	public void show() {
		super.show();
		//表示後にソフトキーボードを出す
		textInput.edit.post(new ShowSoftInputRunnable(this));
	}
}
