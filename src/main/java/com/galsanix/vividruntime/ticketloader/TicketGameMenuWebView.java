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
        dialogShown = false;
        localMenuOpen = false;
    }

    public TicketGameMenuWebView(Context context, AttributeSet attributeset, int i)
    {
        super(context, attributeset, i);
        dialogShown = false;
        localMenuOpen = false;
    }

    /**
     * Helpers for the listener classes: each sets a flag and returns that flag's new value.
     */
    static boolean clearLocalMenuOpen(TicketGameMenuWebView view)
    {
        view.localMenuOpen = false;
        return false;
    }

    static boolean markDialogShown(TicketGameMenuWebView view)
    {
        view.dialogShown = true;
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyevent)
    {
        boolean flag;
        String s = (new StringBuilder("JacketWebView dispatchKeyEvent:")).append(keyevent.getKeyCode()).append(" ").append(keyevent).toString();
        switch(keyevent.getKeyCode())
        {
        case 4: // KEYCODE_BACK
            // Tracks only the first key-down, so a back key-up is acted on only after a matching
            // non-repeated press; a stray up event or auto-repeat is ignored.
            if(keyevent.getAction() == 0 && keyevent.getRepeatCount() == 0)
            {
                mBackKeyTracking = true;
            }
            if(keyevent.getAction() == 1 && mBackKeyTracking)
            {
                mBackKeyTracking = false;
                // A page that failed to load is not navigated back into; the finish dialog is
                // shown instead.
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
                        FinishDialogListener finishListener = new FinishDialogListener(this);
                        // Not cancelable, so only the two buttons close the dialog; both go to the
                        // same listener, which tells them apart.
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
            // Back is always consumed here and never reaches the superclass.
            flag = true;
            break;

        default:
            flag = super.dispatchKeyEvent(keyevent);
            break;
        }
        return flag;
    }


    @Override
    protected void openLocalMenu()
    {
        localMenuOpen = true;
    }

    @Override
    public void set(Handler handler1, String url, String label, String postData, ProgressBar progressbar)
    {
        super.set(handler1, url, label, postData, progressbar);
        handler = handler1;
        setWebViewClient(new MenuWebViewClient(this, getContext()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent)
    {
        try
        {
            // Masking with 0xff keeps only the action, so a primary down takes focus regardless of
            // the pointer index bits.
            if((motionevent.getAction() & 0xff) == 0 && !isFocused())
            {
                requestFocus();
            }
        }
        catch(Exception exception)
        {
            String s = (new StringBuilder("onTouchEvent e:")).append(exception.toString()).toString();
        }
        return super.onTouchEvent(motionevent);
    }

    boolean localMenuOpen;
    boolean dialogShown;
    Handler handler;

}
