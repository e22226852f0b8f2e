/*
 * Handles keys on the text field: Enter with flags 22 confirms the text, stores it in mText, sets
 * mStatus, closes the dialog and releases doModal() with true; Back closes the dialog and releases
 * it with false. Both paths need mDlg and mArg set by an active doModal(). Returning false leaves
 * the key event to normal handling.
 */
package com.galsanix.vividruntime.launcher;

import android.view.KeyEvent;
import android.view.View;

class TextInputKeyListener implements View.OnKeyListener {
	final MyTextInput textInput;
	TextInputKeyListener(MyTextInput textInput) {
		this.textInput = textInput;
	}
		
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		
		//エンターキーが押下された
	    if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getFlags() == 22)) {
			//同時に閉じるボタンがおされた処理
	        textInput.mText = textInput.edit.getText().toString();
	        // mStatus is set before the waiter is released so getText() returns the text as soon
	        // as doModal() returns 0.
	        textInput.mStatus = true;
	        textInput.mDlg.dismiss();
	        textInput.mDlg = null;
	        textInput.mArg.setResult(true);
	    }
	    //キャンセルされた
					    
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
	    	textInput.mDlg.dismiss();
	    	textInput.mDlg = null;
	    	textInput.mArg.setResult(false);
	    }
		// false also for keys handled above, so the event still passes on to the view's default
		// handling.
		return false;
	}
}
