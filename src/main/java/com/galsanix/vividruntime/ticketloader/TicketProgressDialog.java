/*
 * A ProgressDialog whose onSearchRequested returns false, so the search key does not open search
 * while the dialog is shown.
 */
package com.galsanix.vividruntime.ticketloader;

import android.app.ProgressDialog;
import android.content.Context;

final class TicketProgressDialog extends ProgressDialog
{

    TicketProgressDialog(TicketLoader ticketloader, Context context)
    {
        super(context);
        loader = ticketloader;
    }

    @Override
    public final boolean onSearchRequested()
    {
        return false;
    }

    private TicketLoader loader;
}
