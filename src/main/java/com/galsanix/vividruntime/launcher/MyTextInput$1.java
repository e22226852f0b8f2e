package com.galsanix.vividruntime.launcher;

import android.os.Handler;
import android.os.Message;

class MyTextInput$1 extends Handler {
	final MyTextInput textInput;
	MyTextInput$1(MyTextInput textInput) {
		this.textInput = textInput;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			textInput.showDialog();
			break;
		case 1:
			textInput.cancelDialog();
			break;
		}
	}
}
