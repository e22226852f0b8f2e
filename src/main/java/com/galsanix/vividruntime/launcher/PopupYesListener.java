/*
 * Yes-button handler of a yes/no popup: the first comma-separated part of mPrompt becomes the
 * result, then the dialog is dismissed and cleared.
 */
package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;

class PopupYesListener implements DialogInterface.OnClickListener {
	final MyPopup popup;
	PopupYesListener(MyPopup popup) {
		this.popup = popup;
	}
	@Override
	public void onClick(DialogInterface dialog, int whichButton){
		//Yesボタンの文字列を結果にする
		popup.mText = popup.mPrompt.split(",")[0];
		popup.mStatus = true;
		popup.mDlg.dismiss();
		popup.mDlg = null;
		if(popup.mArg != null) {
			// mArg is checked for null, so the waiter is only woken when an argument was supplied.
			popup.mArg.setResult(true);
		}
	}
}
