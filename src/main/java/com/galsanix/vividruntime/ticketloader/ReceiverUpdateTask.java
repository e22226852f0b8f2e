package com.galsanix.vividruntime.ticketloader;

import android.view.View;

import com.ggee.vividruntime.gg_911.R;

/**
 * <p>
 * Shows the update banner; runs on the ticket loader's handler<br>
 * </p>
 */
final class ReceiverUpdateTask implements Runnable {
	/**
	 * The receiver of the update broadcast
	 */
	private UpdateReceiver receiver;

	ReceiverUpdateTask(UpdateReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		// Touches a view, so it must run on the main thread; UpdateReceiver posts it through the
		// loader's handler.
		receiver.loader.findViewById(R.id.menu_main_layout_update_visible).setVisibility(View.VISIBLE);
	}
}
