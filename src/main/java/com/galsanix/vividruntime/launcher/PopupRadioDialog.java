package com.galsanix.vividruntime.launcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Radio mode: the prompt's comma-separated items are the choices; the checked one is the result.
 */
class PopupRadioDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener {
	final MyPopup popup;
	PopupRadioDialog(MyPopup popup, Context context) {
		super(context);
		this.popup = popup;
		popup.mRadioDatas = popup.mPrompt.split(",");
		// The first item starts checked, so with no tap it is the result. Example: prompt "a,b,c"
		// offers three choices with a checked.
		popup.mText = popup.mRadioDatas[0];
		setSingleChoiceItems(popup.mRadioDatas, 0, this);
	}
	@Override
	public void onClick(DialogInterface dialog, int which){
		popup.mText = popup.mRadioDatas[which];
	}
}
