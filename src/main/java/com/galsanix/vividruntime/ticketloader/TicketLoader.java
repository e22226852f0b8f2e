/*
 * Hosts the game menu web view and turns every request from its helpers into a message on one
 * main-looper Handler, whose handleMessage switches on the message code to show dialogs, load
 * pages, start the game or the store, or queue downloads. onCreate reads the appid, orientation
 * and cookie_url extras, wires the web view, the "ticketloader" script bridge and the menu
 * controller, registers the update receiver, binds DownloadService and starts a licence check on
 * its own thread. The licence and update tasks run off the main thread and report back only
 * through that handler. Download and uninstall requests go through the DSInterface received on
 * connection, so they need the binding to have completed; onDestroy undoes the receiver and the
 * binding.
 */
package com.galsanix.vividruntime.ticketloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.galsanix.vividruntime.launcher.DSInterface;
import com.galsanix.vividruntime.launcher.DownloadRecords;
import com.galsanix.vividruntime.launcher.DownloadService;
import com.galsanix.vividruntime.launcher.JacketView;
import com.galsanix.vividruntime.launcher.Launcher;
import com.galsanix.vividruntime.launcher.PathConstants;
import com.galsanix.vividruntime.launcher.ShortcutInfo;
import com.galsanix.vividruntime.launcher.ViewHolder;
import com.galsanix.vividruntime.license.LicenseChecker;
import com.galsanix.vividruntime.support.AppUtils;
import com.ggee.vividruntime.gg_911.R;

/**
 * The app's start: the game menu web view behind the licence check. Every helper of this package
 * reports to it through one Handler on the main thread.
 */
public class TicketLoader extends Activity
        implements Handler.Callback
{

    /** The licence checker's refusal. */
    public static final int MSG_LICENSE_REFUSED = 53;

    /** Pass phrase of the update check's stored values (an AES key: 16, 24 or 32 bytes). */
    static final String PREFS_KEY = "PREFS_KEY_PLACEHOLDER_0000000000";

    /**
     * Loaded with empty added post data by messages 23 and 50; it is also the default of pageUrl,
     * which message 20 reloads.
     */
    static final String START_URL = "https://portal.example/jacket/1.0.0/view/ticket/index.html";
    /**
     * Loaded with empty added post data when the game center message arrives.
     */
    static final String GAMECENTER_URL = "https://social.example/jacket/1.0.0/view/jacket/redirectToSocial.html";

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ticket_loader);
        appContext = getApplicationContext();
        uiContext = this;
        Intent intent = getIntent();
        // Without an appid extra the activity serves its own package; the game's download URL then
        // ends in the package name plus ".rpk".
        appId = intent.getStringExtra("appid");
        if(appId == null)
        {
            appId = getPackageName();
        }
        orientation = intent.getStringExtra("orientation");
        if(orientation == null)
        {
            // Defaulted so the game started by startGame always gets an orientation extra.
            orientation = "portrait";
        }
        // May stay null; it is passed as is to the web view and to the started game.
        cookieUrl = intent.getStringExtra("cookie_url");
        AppUtils.initDeviceParams(appContext);

        progressBar = (ProgressBar)findViewById(R.id.menu_progress);
        progressOverlay = findViewById(R.id.menu_progress_overlay);
        webView = (TicketGameMenuWebView)findViewById(R.id.menu_webview);
        // The web view gets the handler so its page events come back as messages to handleMessage.
        webView.set(handler, appId, orientation, cookieUrl, progressBar);
        webView.setWebChromeClient(new TicketChromeClient(this));
        // JacketView already holds "vividruntime" for its own bridge.
        webView.addJavascriptInterface(new VIVIDRuntimeJsObj(handler, this), "ticketloader");
        menuController = new MenuController(this, webView);
        // The update button only asks first; the Yes and Later listeners get this activity so they
        // can act on the answer.
        findViewById(R.id.menu_main_layout_update_visible).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                (new AlertDialog.Builder(uiContext)).setMessage(getString(R.string.update_confirm_message)).setPositiveButton(getString(R.string.Main_Yes), new UpdateDialogListener(TicketLoader.this)).setNegativeButton(getString(R.string.update_later), new IgnoreClickListener(TicketLoader.this)).show();
            }
        });

        updateReceiver = new UpdateReceiver(this);
        // Registered for a custom broadcast action; onDestroy must unregister it, or the receiver
        // leaks with the activity.
        registerReceiver(updateReceiver, new IntentFilter("android.intent.action.ggee.ticketloader.update.911"));
        // Binding completes later on the main thread, so downloadControl stays null until
        // onServiceConnected runs.
        bindService(new Intent(this, DownloadService.class), connection, Context.BIND_AUTO_CREATE);
        (new Thread(new LicenseCheckTask(this))).start();
    }

    @Override
    public void onDestroy()
    {
        // Undone before the superclass tears the activity down, matching the registration and
        // binding made in onCreate.
        unregisterReceiver(updateReceiver);
        unbindService(connection);
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyevent)
    {
        // Back goes to the web view, which goes back or asks to finish.
        if(keyevent.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            // Both the down and the up event of Back are forwarded and consumed, so the activity
            // never finishes on Back by itself; the web view decides.
            menuController.forwardKeyEvent(keyevent);
            return true;
        }
        return super.dispatchKeyEvent(keyevent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Ids here must match onOptionsItemSelected; the add order sets the display order, so help
        // shows first though its id is 1.
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.jacket_webview_help).setIcon(R.drawable.menu_help);
        menu.add(Menu.NONE, 4, Menu.NONE, R.string.jacket_webview_refresh).setIcon(R.drawable.menu_refresh);
        menu.add(Menu.NONE, 5, Menu.NONE, R.string.jacket_webview_setting).setIcon(R.drawable.menu_manage);
        menu.add(Menu.NONE, 0, Menu.NONE, R.string.jacket_webview_clean).setIcon(R.drawable.menu_clear_cache);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        switch(menuitem.getItemId())
        {
        case 0:
            menuController.clearCache();
            return true;
        case 1:
            menuController.showHelp();
            return true;
        case 4:
            menuController.reload();
            return true;
        case 5:
            menuController.showSettings();
            return true;
        }
        // Any other id is left to the framework.
        return false;
    }

    final boolean isNetworkAvailable()
    {
        // Asks the connectivity service on each call, so the answer follows the current network.
        return AppUtils.isNetworkConnected((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    /**
     * Whether the last update check stored an update; reads preferences, so it runs off the main
     * thread.
     */
    final boolean hasUpdate()
    {
        // Only the exact stored string "true" counts as an update; any other stored value means
        // none.
        return AppUtils.readEncryptedPref(appContext, "update_flg", PREFS_KEY).equals("true");
    }

    /**
     * Starts the request of requestType; callable from any thread. "update" clears the stored flag,
     * so the next check asks the server again, and downloads the game's new package (message 30).
     */
    final void startRequest()
    {
        // With the default empty requestType nothing happens.
        if(requestType.equals("update"))
        {
            AppUtils.writeEncryptedPref(appContext, "update_flg", "false", PREFS_KEY);
            // The download itself is queued by message 30 on the main thread, where
            // downloadControl is set.
            handler.sendMessage(handler.obtainMessage(30, null));
        }
    }

    final int getLastErrorCode()
    {
        // Relayed from the bound download service, so it also needs the binding.
        return downloadControl.getLastError();
    }

    private void startGame(String id)
    {
        Intent intent = new Intent(this, Launcher.class);
        intent.putExtra("appid", id);
        intent.putExtra("orientation", orientation);
        intent.putExtra("cookie_url", cookieUrl);
        // NEW_TASK puts the game in its own task; the game receives the same orientation and
        // cookie_url this activity got.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void dismissProgress()
    {
        // Does nothing when no dialog is shown; clearing the field lets the next message 1 create
        // a fresh dialog.
        if(progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public boolean handleMessage(Message message)
    {
        switch(message.what)
        {
        case 0:
            dismissProgress();
            break;

        case 1:
            // Dismissing first keeps at most one wait dialog on screen; it cannot be cancelled, so
            // a later dismissing message must close it.
            dismissProgress();
            progressDialog = new TicketProgressDialog(this, uiContext);
            progressDialog.setMessage(getString(R.string.main_wait_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
            break;

        case 2:
            // obj carries the id of the game to start.
            startGame((String)message.obj);
            break;

        case 3:
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + message.obj)));
            break;

        case 10:
            // Starts this activity's own game, whose id came from the intent or the package name.
            startGame(appId);
            break;

        case 20:
            dismissProgress();
            // Reloads pageUrl, adjusted by AppUtils.localizeUrl, after closing any wait dialog.
            webView.loadUrl(AppUtils.localizeUrl(this, pageUrl));
            break;

        case 21:
            // Opens the system sync settings screen.
            startActivity(new Intent(Settings.ACTION_SYNC_SETTINGS));
            break;

        case JacketView.JI.TYPE_LOAD_GAMECENTER_TOP:
            // The added post data is emptied before each such load, so no earlier added data goes
            // with it.
            webView.setAddPostData("");
            webView.loadUrlAddData(GAMECENTER_URL);
            break;

        case 23:
            webView.setAddPostData("");
            webView.loadUrlAddData(START_URL);
            break;

        case 24:
            // obj is a full URL string, opened in whatever app handles it.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String)message.obj)));
            break;

        case 30:
            dismissProgress();
            // E.g. appId "app1" queues PathConstants.packageUrl + "app1.rpk" under the game's
            // localised name; the three empty strings fill the remaining fields.
            downloadControl.addFileDownloadList(PathConstants.packageUrl + appId + ".rpk", appId, getString(R.string.application_game_name), "", "", "");
            break;

        case 50:
            dismissProgress();
            webView.setAddPostData("");
            webView.loadUrlAddData(START_URL);
            // Closes the wait dialog, loads the start page, then has the menu controller check for
            // an update.
            menuController.checkForUpdate();
            break;

        case 51:
        case 70:
            (new Thread(new LicenseCheckTask(this))).start();
            break;

        case JacketView.JI.TYPE_RPK_UPDATE:
            (new Thread(new UpdateCheckTask(this))).start();
            break;

        case MSG_LICENSE_REFUSED:
            dismissProgress();
            (new AlertDialog.Builder(uiContext)).setMessage(getString(R.string.license_error_message)).setCancelable(false).setPositiveButton(getString(R.string.license_retry), new RetryClickListener(this)).setNegativeButton(getString(R.string.MainFinish_OKButton), new FinishClickListener(this)).show();
            break;

        case JacketView.JI.TYPE_RPK_UNINSTALL_CONFIRM:
            (new AlertDialog.Builder(uiContext)).setMessage(getString(R.string.uninstall_confirm_message)).setPositiveButton(getString(R.string.Main_Yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Only Yes queues the uninstall; No closes the dialog without action.
                    downloadControl.addFileUninstallList(getString(R.string.application_game_name), appId);
                }
            }).setNegativeButton(getString(R.string.Main_No), null).show();
            break;

        case JacketView.JI.TYPE_RPK_ALL_UNINSTALL:
            // Every stored game record is queued for uninstall, in record order; the count is read
            // once before the loop.
            int count = DownloadRecords.countRecords(appContext);
            for(int i = 0; i < count; i++)
            {
                ShortcutInfo info = DownloadRecords.getRecord(appContext, i);
                downloadControl.addFileUninstallList(info.name, info.appId);
            }
            break;

        case 60:
        case 61:
        case 62:
            (new TicketDataStore(getFilesDir().getAbsolutePath())).saveEncrypted("userinfo" + (message.what - 59), (String)message.obj, TicketDataStore.buildToken());
            break;

        case 90:
            finish();
            break;

        case JacketView.JI.TYPE_VISIBLE_MENU:
            webView.setVisibility(View.VISIBLE);
            // Shows the menu page and removes the cover over it.
            new ViewHolder(this).hideOverlay();
            break;

        case 327683:
            // Shows the progress overlay over the menu.
            progressOverlay.setVisibility(View.VISIBLE);
            break;
        }
        // Every code, known or not, is reported as handled.
        return true;
    }

    /**
     * Bound to the main looper, so messages sent from the licence, update or page threads all run
     * handleMessage on the UI thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper(), this);
    /**
     * What message 20 reloads.
     */
    String pageUrl = START_URL;
    Context appContext;
    Context uiContext;
    String appId;
    /**
     * startRequest acts only when this is "update".
     */
    String requestType = "";
    LicenseChecker licenseChecker;
    ProgressBar progressBar;
    public View progressOverlay;

    private String orientation;
    private String cookieUrl;
    private TicketGameMenuWebView webView;
    private MenuController menuController;
    private UpdateReceiver updateReceiver;
    /**
     * Null whenever no wait dialog is showing.
     */
    private TicketProgressDialog progressDialog;
    private DSInterface downloadControl;
    /**
     * Keeps downloadControl in step with the binding: set on connect, cleared on disconnect.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            downloadControl = (DSInterface)service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            downloadControl = null;
        }
    };
}
