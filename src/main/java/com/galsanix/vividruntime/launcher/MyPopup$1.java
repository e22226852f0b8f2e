package com.galsanix.vividruntime.launcher;

import android.os.Handler;
import android.os.Message;

class MyPopup$1 extends Handler {
	final MyPopup popup;
	MyPopup$1(MyPopup popup) {
		this.popup = popup;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			popup.showDialog();
			break;
		case 1:
	    	popup.cancelDialog();
			break;
		}
	}
}
