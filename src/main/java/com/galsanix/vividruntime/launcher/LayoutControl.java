package com.galsanix.vividruntime.launcher;

/**
 * A view that places itself by the layout bits: 1 at the top, 8 at the bottom.
 */
interface LayoutControl {

	/**
	 * In JacketIconView, returns 0 when the view moved and -2 when it stayed.
	 */
	int setViewLayout(int layout);
}
