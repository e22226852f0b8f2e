/*
 * A JacketLayer shown as a strip the full width of the Jacket and panelHeight tall, placed at the
 * top (state 1) or the bottom (state 8). setViewLayout switches the state and posts a
 * ShowPanelRunnable or HidePanelRunnable to the Jacket's handler. getBounds reports the strip's
 * rectangle from the current state and the Jacket's current size. slide installs the 200 ms
 * translate animations used for entering and leaving.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public final class SlidePanel extends
        JacketLayer
        implements
        LayoutControl
{

	/**
	 * Strip height, set to 60 in the constructor and used as the height in getBounds.
	 */
	int panelHeight = 0;
	
	private Jacket jacket;
	private int state;
	private int panelWidth = 0;

    public SlidePanel(Jacket jacket, Context context, String layerName)
    {
        super(jacket, context, layerName);
        this.jacket = jacket;
        // The width is captured once here, but getBounds reads jacket.mW directly, so later size
        // changes still reach the bounds.
        panelWidth = jacket.mW;
        panelHeight = 60;
        // The panel starts at the top and gets top-edge animations that move 60 units.
        state = 1;
        slide(1, 60);
    }


    // Layout 1 places the panel at the top of the screen, 8 at the bottom
    @Override
    public final int setViewLayout(int layout) {
        // -2 is returned when the request matches the current state or sets neither bit 1 nor bit
        // 8.
        int result = -2;
        // Bit 1 is tested first. With state 1 and layout 9 (both bits), the first test fails
        // because the panel is already at the top, and the second moves it to the bottom.
        if((layout & 1) != 0 && state != 1) {
            state = 1;
            jacket.mHandler.post(new ShowPanelRunnable(this, this));
            result = 0;
        } else
        if((layout & 8) != 0 && state != 8) {
            state = 8;
            jacket.mHandler.post(new HidePanelRunnable(this, this));
            result = 0;
        }
        return result;
    }

    @Override
    public final void onShow()
    {
        super.onShow();
    }

    @Override
    public final void getBounds(int[] bounds)
    {
        if(state == 8)
        {
            // The array holds x, y, width and height in that order, so the caller must supply at
            // least four elements. For example, with mH 800 and panelHeight 60 the strip starts at
            // y = 740.
            bounds[0] = 0;
            bounds[1] = jacket.mH - panelHeight;
            bounds[2] = jacket.mW;
            bounds[3] = panelHeight;
            return;
        } else
        {
            bounds[0] = 0;
            bounds[1] = 0;
            bounds[2] = jacket.mW;
            bounds[3] = panelHeight;
            return;
        }
	}

	@Override
	public final void onHide()
    {
        super.onHide();
    }

    /**
     * Layout 8 slides in from below and out downward; any other layout uses the top edge with
     * negated offsets. Both directions take 200 ms.
     */
    public final void slide(final int layout, final int height) {
        Animation in;
        Animation out;
        if (layout == 8) {
            in = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,  Animation.ABSOLUTE,  height, Animation.ABSOLUTE, 0);
            out = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,  Animation.ABSOLUTE,   0, Animation.ABSOLUTE, height);
        } else {
            in = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,  Animation.ABSOLUTE,  -height, Animation.ABSOLUTE, 0);
            out = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,  Animation.ABSOLUTE,   0, Animation.ABSOLUTE, -height);
        }
        in.setDuration(200L);
        out.setDuration(200L);
        setAnimations(in, out);	
    }
}
