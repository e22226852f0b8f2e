/*
 * Handles the popup's OK button: sets mStatus, dismisses the dialog, clears mDlg and releases the
 * waiting show() with true. When a finish intent was set, it first finishes the Launcher activity
 * and starts that intent.
 */
package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;
import android.content.Intent;

class PopupOkListener implements DialogInterface.OnClickListener {
	final MyPopup popup;
	PopupOkListener(MyPopup popup) {
		this.popup = popup;
	}
	@Override
	public void onClick(DialogInterface dialog, int whichButton){
		if( popup.mFinishIt != null ) {
			((Launcher)popup.mContext).finish();
			try {
				popup.mContext.startActivity(popup.mFinishIt);
			}
			catch( Exception e ) {
			}
			// An ACTION_MAIN intent ends the process, so the status update below does not run in
			// that case.
			if(popup.mFinishIt.getAction().equals(Intent.ACTION_MAIN)) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
		popup.mStatus = true;
		popup.mDlg.dismiss();
		popup.mDlg = null;
		if(popup.mArg != null) {
			popup.mArg.setResult(true);
		}
	}
}
