package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The 96 x 96 icon banner in the left corner at the top (layout bit 1) or the bottom (bit 8).
 */
final class JacketIconView extends JacketLayer implements LayoutControl {

	private static final int ICON_SIZE = 96;

	private Jacket jacket;
	private int state;

	JacketIconView(Jacket jacket, Context context, String layerName) {
		super(jacket, context, layerName);
		this.jacket = jacket;
		// Starts at the top, so a first call with bit 1 changes nothing and returns -2.
		state = 1;
	}

	// Like SlidePanel: bit 1 wins over bit 8; 0 when the corner changed, -2 when not.
	@Override
	public final int setViewLayout(int layout) {
		int result = -2;
		if ((layout & 1) != 0 && state != 1) {
			state = 1;
			result = 0;
		} else if ((layout & 8) != 0 && state != 8) {
			state = 8;
			result = 0;
		}
		if (result == 0) {
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ICON_SIZE, ICON_SIZE);
			// Only the vertical edge is set, so the icon stays at the left.
			params.addRule(state == 8 ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP);
			// Posted, so the result is returned before the new layout is applied on the handler's
			// thread.
			jacket.mHandler.post(new Runnable() {
				@Override
				public void run() {
					jacket.updateViewLayout(JacketIconView.this, params);
				}
			});
		}
		return result;
	}

	@Override
	public final void getBounds(int[] bounds) {
		bounds[0] = 0;
		// Bounds are x, y, width and height. With mH 800, the bottom icon's y is 800 - 96 = 704.
		bounds[1] = state == 8 ? jacket.mH - ICON_SIZE : 0;
		bounds[2] = ICON_SIZE;
		bounds[3] = ICON_SIZE;
	}
}
