/*
 * First sends message 1 to the loader's handler, then takes one of three paths. With no network it
 * sets the error page URL and sends 20. If the licence-check permission is granted, it starts a
 * LicenseChecker that reports to the same handler. Otherwise it sends 50.
 */
package com.galsanix.vividruntime.ticketloader;

import com.galsanix.vividruntime.license.LicenseChecker;

final class LicenseCheckTask
        implements Runnable
{

    @Override
    public final void run()
    {
        loader.handler.sendMessage(loader.handler.obtainMessage(1, null));
        if(!loader.isNetworkAvailable())
        {
            loader.pageUrl = "file:///android_asset/webview/%locale%/view/error.html";
            loader.handler.sendMessage(loader.handler.obtainMessage(20, null));
        } else
        if(loader.appContext.checkCallingOrSelfPermission("com.android.vending.CHECK_LICENSE") == 0)
        {
            loader.licenseChecker = new LicenseChecker(loader.getApplicationContext(), loader.handler);
            loader.licenseChecker.check();
        } else
        {
            loader.handler.sendMessage(loader.handler.obtainMessage(50, null));
        }
    }


    private TicketLoader loader;

    LicenseCheckTask(TicketLoader ticketloader)
    {
        super();
        loader = ticketloader;
    }
}
