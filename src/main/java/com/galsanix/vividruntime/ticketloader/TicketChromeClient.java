package com.galsanix.vividruntime.ticketloader;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class TicketChromeClient extends WebChromeClient
{

    TicketChromeClient(TicketLoader ticketloader)
    {
        super();
        loader = ticketloader;
    }

    @Override
    public final boolean onJsAlert(WebView webview, String url, String message, JsResult jsresult)
    {
        (new android.app.AlertDialog.Builder(loader.uiContext)).setMessage(message).setPositiveButton(0x104000a, new JsConfirmListener(this, jsresult)).create().show();
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView webview, String url, String message, JsResult jsresult)
    {
        (new android.app.AlertDialog.Builder(loader.uiContext)).setMessage(message).setPositiveButton(0x104000a, new JsAlertListener(this, jsresult)).setNegativeButton(0x1040000, new JsCancelListener(this, jsresult)).create().show();
        return true;
    }

    @Override
    public final void onProgressChanged(WebView webview, int i)
    {
        String s = (new StringBuilder("progress:")).append(i).toString();
        // At 100 the bar and overlay are hidden (GONE, 8); below 100 they are shown (VISIBLE, 0)
        // with the value.
        if(i == 100)
        {
            loader.progressBar.setVisibility(8);
            loader.progressOverlay.setVisibility(8);
        } else
        {
            loader.progressBar.setVisibility(0);
            loader.progressBar.setProgress(i);
            loader.progressOverlay.setVisibility(0);
        }
    }

    private TicketLoader loader;
}
