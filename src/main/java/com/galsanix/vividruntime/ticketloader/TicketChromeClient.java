/*
 * A WebChromeClient that replaces JavaScript alert and confirm with dialogs built on
 * loader.uiContext. It also mirrors page-load progress in the loader's progress bar and overlay.
 */
package com.galsanix.vividruntime.ticketloader;

import android.view.View;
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
        (new android.app.AlertDialog.Builder(loader.uiContext)).setMessage(message).setPositiveButton(android.R.string.ok, new JsConfirmListener(this, jsresult)).create().show();
        // Returning true tells WebView the app is showing its own dialog, so the page waits until
        // a listener confirms or cancels the JsResult.
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView webview, String url, String message, JsResult jsresult)
    {
        (new android.app.AlertDialog.Builder(loader.uiContext)).setMessage(message).setPositiveButton(android.R.string.ok, new JsAlertListener(this, jsresult)).setNegativeButton(android.R.string.cancel, new JsCancelListener(this, jsresult)).create().show();
        // The confirm dialog gives OK and Cancel separate listeners, one for each outcome of the
        // JsResult.
        return true;
    }

    @Override
    public final void onProgressChanged(WebView webview, int newProgress)
    {
        // At 100 the bar and overlay are hidden; below 100 they are shown with the value.
        if(newProgress == 100)
        {
            loader.progressBar.setVisibility(View.GONE);
            loader.progressOverlay.setVisibility(View.GONE);
        } else
        {
            loader.progressBar.setVisibility(View.VISIBLE);
            loader.progressBar.setProgress(newProgress);
            loader.progressOverlay.setVisibility(View.VISIBLE);
        }
    }

    private TicketLoader loader;
}
