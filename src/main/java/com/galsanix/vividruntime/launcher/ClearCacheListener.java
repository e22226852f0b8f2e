package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;

/**
 * The clear-cache dialog's Yes: clears the social page's web view cache, disk files included.
 */
final class ClearCacheListener implements DialogInterface.OnClickListener {
	private JacketActivity activity;

	ClearCacheListener(JacketActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// true makes clearCache delete the disk files too. which is not read.
		activity.jacketView.clearCache(true);
	}
}
