/*
 * No-button handler of a yes/no popup: the second comma-separated part of mPrompt becomes the
 * result, then the dialog is dismissed and cleared.
 */
package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;

class PopupNoListener implements DialogInterface.OnClickListener {
	final MyPopup popup;
	PopupNoListener(MyPopup popup) {
		this.popup = popup;
	}
	@Override
	public void onClick(DialogInterface dialog, int whichButton){
		//Noボタンの文字列を結果にする
		popup.mText = popup.mPrompt.split(",")[1];
		// mStatus is true for No as well, so only mText tells which button was pressed.
		popup.mStatus = true;
		popup.mDlg.dismiss();
		popup.mDlg = null;
		if(popup.mArg != null) {
			popup.mArg.setResult(true);
		}
	}
}
