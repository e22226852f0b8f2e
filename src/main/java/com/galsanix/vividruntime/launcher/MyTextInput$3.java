package com.galsanix.vividruntime.launcher;

import android.app.AlertDialog;
import android.content.Context;

class MyTextInput$3 extends AlertDialog {
	final MyTextInput textInput;
	MyTextInput$3(MyTextInput textInput, Context context) {
		super(context);
		this.textInput = textInput;
	}
	@Override
	public void show() {
		super.show();
		//表示後にソフトキーボードを出す
		textInput.edit.post(new MyTextInput$3$1(this));
	}
}
