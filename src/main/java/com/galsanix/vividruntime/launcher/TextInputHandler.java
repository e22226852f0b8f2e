/*
 * Runs MyTextInput's show and cancel requests on this handler's thread; other message codes are
 * dropped.
 */
package com.galsanix.vividruntime.launcher;

import android.os.Handler;
import android.os.Message;

class TextInputHandler extends Handler {
	final MyTextInput textInput;
	/**
	 * The no-argument Handler constructor binds to the looper of the constructing thread, so that
	 * thread must have one.
	 */
	TextInputHandler(MyTextInput textInput) {
		this.textInput = textInput;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MyTextInput.TEXTINPUT_PARAM_SHOW:
			textInput.showDialog();
			break;
		case MyTextInput.TEXTINPUT_PARAM_CANCEL:
			textInput.cancelDialog();
			break;
		}
	}
}
