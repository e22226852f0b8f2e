/*
 * Implements the download service's remote interface by reading and changing the service's shared
 * state. That state is the mPackageBases queue, whose head mHandler works through one job at a
 * time, the mDownloads list of download tasks, and the pause, network and process-kill flags. The
 * add methods append a job and send message 4096 only when the queue was empty, because the
 * handler keeps re-polling on its own while jobs remain. Index-based getters read mDownloads, not
 * the queue, so index 0 is the oldest remaining download even while an install sits at the queue
 * head.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import java.net.URL;

final class DownloadControl extends DSInterfaceStub {
    private DownloadService service;

    DownloadControl(DownloadService service) {
        this.service = service;
    }

    @Override
    public final int getDownloadCount() {
        return this.service.mDownloads.size();
    }

    @Override
    public final int getDownloadStatus(int index) {
        // index is not range-checked; an out-of-range value throws to the caller.
        DownloadTask download = this.service.mDownloads.get(index);
        return download.getStatus();
    }

    @Override
    public final void cancelDownload(String id) {
        try {
            // The head may be an install or uninstall package, which has no download id.
            boolean headIsDownload = this.service.mPackageBases.get(0).getType() == 2;
            // A matching head is only cancelled, not removed; it stays in the queue so the
            // handler's next poll acts on its new status. An empty queue makes get(0) throw, and
            // the catch turns that into a silent return.
            if (headIsDownload && ((DownloadTask)this.service.mPackageBases.get(0)).getId().equals(id)) {
                if (this.service.mPackageBases.get(0).getType() == 2) {
                    ((DownloadTask)this.service.mPackageBases.get(0)).cancel();
                }
            } else {
                // Searches from 1 because index 0 was handled above; a download further back has
                // not started, so it is removed outright. No match leaves both lists unchanged.
                for (int i = 1; i < this.service.mPackageBases.size(); i++) {
                    if (this.service.mPackageBases.get(i).getType() == 2 && ((DownloadTask)this.service.mPackageBases.get(i)).getId().equals(id)) {
                        // The package queue may hold installs and uninstalls that the download list
                        // lacks, so the task itself is removed from the list.
                        PackageBase download = this.service.mPackageBases.remove(i);
                        this.service.mDownloads.remove(download);
                        // Listeners get the same installerror broadcast as for a failed job.
                        this.service.sendBroadcast(new Intent("android.intent.action.vividruntime.installerror"));
                        return;
                    }
                }
                return;
            }
        } catch (Exception e) {
            return;
        }
    }

    @Override
    public final void addUninstallList(String title, String appId) {
        // Clearing the kill flag keeps the process alive once the queue empties;
        // addFileUninstallList sets it back after calling this method.
        this.service.mIsProcessKillType = false;
        RpkPackage rpkPackage = new RpkPackage(1);
        rpkPackage.setData(this.service.getApplicationContext(),
                1, title, "", this.service.mBootstrapPath,
                this.service.mAPKPath, this.service.mRootPath, appId, "",
                "", "", "", null);
        this.service.mPackageBases.add(rpkPackage);
        // Size 1 means the queue was empty and the handler had stopped polling, so it must be
        // kicked; otherwise its running loop reaches this job in turn.
        if (this.service.mPackageBases.size() == 1) {
             this.service.mHandler.sendMessage(
                     this.service.mHandler.obtainMessage(4096));
        }
    }

    @Override
    public final void addInstallList(String title, String developer,
            String appId, String key, String path) {
        this.service.mIsProcessKillType = false;
        RpkPackage rpkPackage = new RpkPackage(0);
        rpkPackage.setData(this.service.getApplicationContext(),
                0, title, developer, this.service.mBootstrapPath,
                this.service.mAPKPath, this.service.mRootPath, appId, key,
                path, "", "", null);
        this.service.mPackageBases.add(rpkPackage);
        // Same kick rule as addUninstallList: only the first job in an empty queue sends 4096.
        if (this.service.mPackageBases.size() == 1) {
            this.service.mHandler.sendMessage(this.service.mHandler.obtainMessage(4096));
        }
    }

    @Override
    public final void addFileDownloadList(String url, String appId,
            String title, String developer, String category,
            String thumbUrl) {
        try {
            // File-based downloads let the process be killed once the queue drains; the network
            // flag reads as connected until the handler's next poll takes it from the head task.
            this.service.mIsProcessKillType = true;
            this.service.mIsNetworkConnect = true;
            int downloadCnt = this.service.mDownloads.size();
            // A second request for an appId already in mDownloads is dropped silently, so adding
            // the same id twice leaves one task.
            for (int index = 0; index < downloadCnt; index++) {
                if (appId.equals(this.service.mDownloads.get(index).getId())) return;
            }
            // A malformed url makes the URL constructor throw, and the outer catch drops the
            // request without queueing anything.
            DownloadTask dl = new DownloadTask(this.service.getApplicationContext(), new URL(url), appId, title, developer, category, "", thumbUrl);
            Context context = this.service.getApplicationContext();
            try {
                // Clears any earlier failure record for this appId; the inner catches swallow
                // database errors so the download is still queued if the delete fails.
                SQLiteDatabase db =
                        new DownloadDBHelper(context,
                                DownloadRecords.getDatabaseName(context)).getWritableDatabase();
                db.beginTransaction();
                try {
                    db.delete("dl_failed", "id=?", new String[] { appId });
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                } finally {
                    db.endTransaction();
                    db.close();
                }
            } catch (Exception e) {
            }
            // Added to both lists: the queue drives processing and mDownloads backs the index
            // getters; the handler removes it from each when it ends.
            this.service.mPackageBases.add(dl);
            this.service.mDownloads.add(dl);
            if (this.service.mPackageBases.size() == 1) { this.service.mHandler.sendMessage(this.service.mHandler.obtainMessage(4096)); }
            return;
        } catch (Exception e) {
            return;
        }
    }

    @Override
    public final int getDownloadSize(int index) {
        return (int)this.service.mDownloads.get(index).getTotalSize();
    }

    @Override
    public final void stopIfIdle() {
        // Stops the service and kills the process only when no jobs are queued; otherwise does
        // nothing.
        if (this.service.mPackageBases.size() == 0) {
            this.service.stopSelf();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public final void addFileUninstallList(String title, String appId) {
        // Order matters: addUninstallList clears the kill flag, so it is set to true only after
        // that call returns.
        addUninstallList(title, appId);
        this.service.mIsProcessKillType = true;
    }

    @Override
    public final String getDownloadFilename(int index) {
        DownloadTask download = this.service.mDownloads.get(index);
        return download.getFilename();
    }

    @Override
    public final void pauseDownload() {
        // Only sets the flag; the handler pauses the head download on its next poll, and statuses
        // 2, 3 and 4 are still handled while paused.
        this.service.mIsDownloadPause = true;
    }

    @Override
    public final String getDownloadId(int index) {
        return this.service.mDownloads.get(index).getId();
    }

    @Override
    public final void resumeDownload() {
        this.service.mIsDownloadPause = false;
    }

    @Override
    public final int isDownloadPaused() {
        // Returns 1 when paused and 0 otherwise.
        if (this.service.mIsDownloadPause) {
            return 1;
        }
        return 0;
    }

    @Override
    public final String getDownloadTitle(int index) {
        DownloadTask download = this.service.mDownloads.get(index);
        return download.getTitle();
    }

    @Override
    public final int getNetworkState() {
        // Returns 0 when the handler's last poll saw a connection and 1 when it did not.
        if (this.service.mIsNetworkConnect)
            return 0;
        return 1;
    }

    @Override
    public final String getDownloadDeveloper(int index) {
        DownloadTask download = this.service.mDownloads.get(index);
        return download.getDeveloper();
    }

    @Override
    public final int getLastError() {
        // The error code of the last failed job, set by the handler and reset to 0 whenever a
        // download starts.
        return this.service.mLastError;
    }

    @Override
    public final String getDownloadArg1(int index) {
        DownloadTask download = this.service.mDownloads.get(index);
            return download.getArg1();
    }

    @Override
    public final int getDownloadPercent(int index) {
        DownloadTask download = this.service.mDownloads.get(index);
        return download.getPercent();
    }
}
