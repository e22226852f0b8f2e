package com.galsanix.vividruntime.launcher;

/**
 * What Jacket asks of a banner view, whichever type it is.
 */
interface BannerInterface {

	/** Fills {x, y, width, height} of the banner. */
	void getBounds(int[] bounds);

	/** Moves the banner by the layout bits (1 top, 8 bottom); 0 when it moved, -2 when not. */
	int setViewLayout(int layout);

	void onShow();

	void onHide();
}
