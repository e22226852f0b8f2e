/*
 * Runs MyPopup's dialog work on the thread whose looper this handler was created on, calling
 * showDialog() for SHOW and cancelDialog() for CANCEL messages. Other message codes are ignored.
 */
package com.galsanix.vividruntime.launcher;

import android.os.Handler;
import android.os.Message;

class PopupHandler extends Handler {
	final MyPopup popup;
	PopupHandler(MyPopup popup) {
		this.popup = popup;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MyPopup.POPUP_PARAM_SHOW:
			popup.showDialog();
			break;
		case MyPopup.POPUP_PARAM_CANCEL:
	    	popup.cancelDialog();
			break;
		}
	}
}
