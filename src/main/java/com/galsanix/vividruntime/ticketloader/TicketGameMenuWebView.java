/*
 * A JacketView for the game menu that takes over the back key. It goes back in history when it can
 * and no error was received; otherwise it shows a finish dialog that cannot be cancelled. It
 * requests focus on a touch-down when not focused, and set installs a MenuWebViewClient. It keeps
 * two flags, pageStarted and localMenuOpen, that the static helpers and openLocalMenu change.
 */
package com.galsanix.vividruntime.ticketloader;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ProgressBar;

import com.galsanix.vividruntime.launcher.JacketView;
import com.galsanix.vividruntime.support.AppUtils;
import com.ggee.vividruntime.gg_911.R;

public class TicketGameMenuWebView extends
        JacketView
{

    public TicketGameMenuWebView(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        pageStarted = false;
        localMenuOpen = false;
    }

    public TicketGameMenuWebView(Context context, AttributeSet attributeset, int defStyle)
    {
        super(context, attributeset, defStyle);
        pageStarted = false;
        localMenuOpen = false;
    }

    /**
     * Both static helpers set a flag on the given view and return the value they set.
     */
    static boolean clearLocalMenuOpen(TicketGameMenuWebView view)
    {
        view.localMenuOpen = false;
        return false;
    }

    static boolean markPageStarted(TicketGameMenuWebView view)
    {
        view.pageStarted = true;
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyevent)
    {
        boolean handled;
        switch(keyevent.getKeyCode())
        {
        case KeyEvent.KEYCODE_BACK:
            // Tracking starts only on the first down, not on repeats, and the action below runs
            // only on an up that follows a tracked down. An up with no matching down is ignored.
            if(keyevent.getAction() == KeyEvent.ACTION_DOWN && keyevent.getRepeatCount() == 0)
            {
                mBackKeyTracking = true;
            }
            if(keyevent.getAction() == KeyEvent.ACTION_UP && mBackKeyTracking)
            {
                mBackKeyTracking = false;
                // mReceivedError comes from JacketView; after an error, the back key skips history
                // and goes straight to the finish dialog.
                if(canGoBack() && !mReceivedError)
                {
                    goBack();
                } else
                {
                    try
                    {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
                        AppUtils.setBackKeyListener(builder);
                        String okText = getContext().getString(R.string.MainFinish_OKButton);
                        String cancelText = getContext().getString(R.string.MainFinish_OKCancel);
                        // One FinishDialogListener instance is attached to both the OK and the
                        // Cancel button.
                        FinishDialogListener finishListener = new FinishDialogListener(this);
                        builder.setCancelable(false);
                        builder.setTitle(getContext().getString(R.string.application_game_name));
                        builder.setMessage(getContext().getString(R.string.MainFinish_Title));
                        builder.setPositiveButton(okText, finishListener);
                        builder.setNegativeButton(cancelText, finishListener);
                        builder.show();
                    }
                    catch(Exception exception)
                    {
                    }
                }
            }
            // The back key is always consumed, on both down and up, so the superclass never
            // receives it.
            handled = true;
            break;

        default:
            handled = super.dispatchKeyEvent(keyevent);
            break;
        }
        return handled;
    }


    @Override
    protected void openLocalMenu()
    {
        // Only records that the local menu is open; the superclass version is not called.
        localMenuOpen = true;
    }

    @Override
    public void set(Handler handler, String appid, String orientation, String cookieurl, ProgressBar progress)
    {
        super.set(handler, appid, orientation, cookieurl, progress);
        this.handler = handler;
        // The client is set after super.set, so it replaces any client the superclass installed
        // there.
        setWebViewClient(new MenuWebViewClient(this, getContext()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent)
    {
        try
        {
            // ACTION_MASK removes the pointer-index bits, so only the first finger's down is
            // compared.
            if((motionevent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN && !isFocused())
            {
                requestFocus();
            }
        }
        catch(Exception exception)
        {
        }
        // The event still goes to the superclass whether or not focus was requested.
        return super.onTouchEvent(motionevent);
    }

    boolean localMenuOpen;
    boolean pageStarted;
    Handler handler;

}
