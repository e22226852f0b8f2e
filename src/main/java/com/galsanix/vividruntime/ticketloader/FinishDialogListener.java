package com.galsanix.vividruntime.ticketloader;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * <p>
 * Both buttons of the finish dialog: OK finishes the activity,<br>
 * Cancel closes the dialog<br>
 * </p>
 */
final class FinishDialogListener implements
		DialogInterface.OnClickListener {
	/**
	 * The menu web view that shows the dialog
	 */
	private TicketGameMenuWebView view;

	FinishDialogListener(TicketGameMenuWebView view) {
		this.view = view;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Only the positive button finishes; negative and neutral just cancel. The view's context
		// must be an Activity for the cast.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			((Activity) view.getContext()).finish();
		} else {
			dialog.cancel();
		}
	}
}
