/*
 * onTouch returns false, so every event is left for the view's own handling; the scale, offset and
 * handleTouch methods accept values and discard them.
 */
package com.galsanix.vividruntime.launcher;

import android.view.MotionEvent;
import android.view.View;

//
// Touch listener that ignores all input
//
class EmptyTouchListener
    implements View.OnTouchListener
{

    public EmptyTouchListener()
    {
    }

    public EmptyTouchListener(byte b)
    {
    }

    public void setScale(double scale)
    {
    }

    public void setOffset(int x, int y)
    {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        return false;
    }

    public void handleTouch(MotionEvent event)
    {
    }
}
