/*
 * Wraps the loader's TicketGameMenuWebView. Each public action forwards to the web view and
 * swallows any exception, so a failure leaves the UI as it was. checkForUpdate holds the logic:
 * when the device is connected and the stored update flag is not "true", it runs at most about
 * once a minute using a stored timestamp and then starts TicketLoaderUpdateCheckService. When the
 * flag is already "true", it shows the update indicator instead.
 */
package com.galsanix.vividruntime.ticketloader;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;

import com.galsanix.vividruntime.support.AppUtils;
import com.ggee.vividruntime.gg_911.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

final class MenuController
{
    public final void showSettings()
    {
        try
        {
        	// The page codes travel as post data set before loadUrlAddData; showHelp differs only
        	// in targetPageCode.
        	webView.setAddPostData("targetPageCode=SETTING&refererPageCode=1");
        	webView.loadUrlAddData("https://portal.example/jacket/1.0.0/view/jacket/redirectToSocial.html");
        }
        catch(Exception exception) { }
    }

    public final void forwardKeyEvent(KeyEvent keyevent)
    {
        try
        {
        	webView.dispatchKeyEvent(keyevent);
        }
        catch(Exception exception) { }
    }

    public final void showHelp()
    {
        try
        {
        	webView.setAddPostData("targetPageCode=HELP&refererPageCode=1");
        	webView.loadUrlAddData("https://portal.example/jacket/1.0.0/view/jacket/redirectToSocial.html");
        }
        catch(Exception exception) { }
    }

    final synchronized void checkForUpdate()
    {
        // connected starts true and is cleared when isNetworkConnected disagrees; any exception
        // from the connectivity lookup ends the method with nothing done.
        boolean connected = true;
        try
        {
            ConnectivityManager connectivitymanager = (ConnectivityManager)loader.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(AppUtils.isNetworkConnected(connectivitymanager) != connected)
            {
                connected = false;
            }
        }
        catch(Exception exception)
        {
            return;
        }
        if(connected)
        {
            String key = TicketLoader.PREFS_KEY;
            String update = AppUtils.readEncryptedPref(loader.appContext, "update_flg", key);
            // Any value other than the exact string "true", including an empty one, takes the path
            // that may start the service.
            if(update.length() <= 0 || !update.equals("true")) {
                try
                {
                    String format = "yyyy/MM/dd/HH/mm/ss"; // 24-hour: an afternoon date must parse back to itself
                    SimpleDateFormat simpledateformat = new SimpleDateFormat(format);
                    String now = simpledateformat.format((new Date()).getTime());
                    Calendar c = new GregorianCalendar();
                    c.setTime(new Date());
                    // Both the current and the saved times are reduced to whole seconds since the
                    // epoch for the comparison below.
                    long nowSeconds = c.getTimeInMillis() / 1000;
                    // savedSeconds stays 0 when the stored date is missing or cannot be parsed, so
                    // the one-minute window below cannot block the check.
                    long savedSeconds = 0;
                    try {
                        String pref = AppUtils.readEncryptedPref(loader.appContext, "gamemenu_update_date", key);
                        Date date = simpledateformat.parse(pref);
                        Calendar d = new GregorianCalendar();
                        d.setTime(date);
                        savedSeconds = d.getTimeInMillis() / 1000;
                    } catch (Exception e){
                        
                    }
                    // Skip the check if the last one ran less than a minute ago
                    if( (nowSeconds < savedSeconds+60) && (nowSeconds >= savedSeconds)  ) {
                        // Saved 1000 and now 1030 skips the check, while now 1060 runs it. A saved
                        // time later than now, as after the clock is set back, does not block it.
                        return;
                    }
                    // The timestamp is written before the service starts; if the write throws, the
                    // method returns without starting the service.
                    AppUtils.writeEncryptedPref(loader.appContext, "gamemenu_update_date", now, key);
                }
                catch(Exception e)
                {
                    return;
                }
                // The extras carry the preference key names, not their values; the service reads
                // them back under these same extra names.
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.setClass(loader, TicketLoaderUpdateCheckService.class);
                intent.putExtra("appid", loader.appId);
                intent.putExtra("data_key", key);
                intent.putExtra("key_update_flg", "update_flg");
                intent.putExtra("key_apk_update_url", "apk_update_url");
                intent.putExtra("key_update_date", "update_date");
                loader.startService(intent);
            } else {
            	// With the flag already "true", no request is made; only the update indicator in
            	// the menu layout is shown.
            	loader.findViewById(R.id.menu_main_layout_update_visible).setVisibility(View.VISIBLE);
            }
        }
    }

    public final void forwardSecondaryKeyEvent(KeyEvent keyevent)
    {
        try
        {
        	webView.dispatchKeyEvent(keyevent);
        }
        catch(Exception exception) { }
    }

    public final void clearCache()
    {
        try
        {
        	webView.clearCache(true);
        }
        catch(Exception exception) { }
    }

    public final void reload()
    {
        try
        {
        	webView.reload();
        }
        catch(Exception exception) { }
    }

    MenuController(TicketLoader ticketloader, TicketGameMenuWebView webview)
    {
        loader = ticketloader;
        webView = webview;
    }

    private TicketLoader loader;
    private TicketGameMenuWebView webView;
}
