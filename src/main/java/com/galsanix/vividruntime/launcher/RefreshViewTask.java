package com.galsanix.vividruntime.launcher;

/**
 * Shows or hides the current banner as the jacket's draw flag says; runs on the UI thread.
 */
final class RefreshViewTask implements Runnable {
	private Jacket jacket;

	RefreshViewTask(Jacket jacket) {
		this.jacket = jacket;
	}

	@Override
	public final void run() {
		// A jacket built without a game view has no banner until setBannerView.
		if (jacket.mBannerInterface == null)
			return;
		// mIsDrawFlg is read when the task runs, not when it was posted.
		if (jacket.mIsDrawFlg)
			jacket.mBannerInterface.onShow();
		else
			jacket.mBannerInterface.onHide();
	}
}
