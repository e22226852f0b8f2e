package com.galsanix.vividruntime.license;

import android.content.Context;
import android.os.Handler;

import com.galsanix.vividruntime.ticketloader.TicketLoader;

/**
 * Stand-in for the licence server's check, which can't be had here. It always refuses: check()
 * sends TicketLoader's refusal message (MSG_LICENSE_REFUSED) to the handler it was given. No key,
 * setting, date or message lets a run pass it.
 */
public class LicenseChecker
{
    private Handler mHandler;

    public LicenseChecker(Context context, Handler handler)
    {
        mHandler = handler;
    }

    public void check()
    {
        mHandler.sendMessage(mHandler.obtainMessage(TicketLoader.MSG_LICENSE_REFUSED, null));
    }
}
