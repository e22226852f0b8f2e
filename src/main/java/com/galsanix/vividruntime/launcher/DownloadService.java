package com.galsanix.vividruntime.launcher;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import java.util.ArrayList;

/**
 * Holds the package queue (downloads, installs, uninstalls) that DownloadHandler works through and
 * hands out DownloadControl to the clients that bind it.
 */
public class DownloadService extends Service {
    /**
     * All entries share this id and differ by tag. Another notify with the same tag replaces that
     * entry's notification.
     */
    private static final int NOTIFICATION_ID = 1;

    // The downloads the clients can list; a download stays here until its install ends.
    final ArrayList<DownloadTask> mDownloads = new ArrayList<DownloadTask>();
    // The work queue; the head is the entry the handler is working on.
    final ArrayList<PackageBase> mPackageBases = new ArrayList<PackageBase>();
    DownloadHandler mHandler;
    boolean mIsDownloadPause;
    boolean mIsNetworkConnect = true;
    boolean mIsProcessKillType;
    int mLastError;
    String mBootstrapPath;
    String mAPKPath;
    // Installed games live in mRootPath + appId + "/".
    String mRootPath;

    private DownloadControl mControl;
    private NotificationManager mNotificationManager;
    private String mNotificationTag;
    private boolean mNotificationOngoing;

    @Override
    public void onCreate() {
        super.onCreate();
        // Ends with "/", so appId + "/" can be appended directly.
        this.mRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RuntimeApps/";
        this.mBootstrapPath = getFilesDir().getAbsolutePath() + "/";
        this.mAPKPath = getPackageCodePath();
        this.mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        this.mHandler = new DownloadHandler(this);
        this.mControl = new DownloadControl(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every binding client gets the same DownloadControl.
        return this.mControl;
    }

    /**
     * Shows the progress notification of one entry; tag is the entry's app id.
     */
    final void initNotification(String tickerText, String text, String tag, String title, boolean ongoing) {
        // The tag and ongoing flag are kept. Later updateNotification and closeNotification calls
        // act on the entry of the last initNotification.
        this.mNotificationTag = tag;
        this.mNotificationOngoing = ongoing;
        showNotification(android.R.drawable.stat_sys_download, tickerText, text, title);
    }

    final void updateNotification(int icon, String text, String title) {
        // No ticker, so an update changes the text without showing the ticker again.
        showNotification(icon, null, text, title);
    }

    final void closeNotification() {
        this.mNotificationManager.cancel(this.mNotificationTag, NOTIFICATION_ID);
    }

    private void showNotification(int icon, String tickerText, String text, String title) {
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(icon)
                .setTicker(tickerText)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(this.mNotificationOngoing)
                .build();
        this.mNotificationManager.notify(this.mNotificationTag, NOTIFICATION_ID, notification);
    }
}
