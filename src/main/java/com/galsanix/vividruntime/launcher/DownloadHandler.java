/*
 * Drives the service's job queue from message 4096: each poll looks at the head of mPackageBases,
 * starts it, watches it and, when it ends, removes it, updates mDownloads, notifications and
 * mLastError, and broadcasts the result. Install and uninstall jobs are RpkPackage objects polled
 * by state; downloads (type 2) are DownloadTask objects polled by status. A finished download is
 * swapped at the head for an install of the downloaded file. Polling repeats every 500 ms, or
 * after 3 s or 4 s once a job ends, and stops when the queue is empty, where the process may be
 * ended.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ggee.vividruntime.gg_911.R;

final class DownloadHandler extends Handler {
    /**
     * The service whose lists, flags and notifications every branch reads and changes.
     */
    final DownloadService service;

    DownloadHandler(DownloadService svc) {
        this.service = svc;
    }

    // Message 4096 processes the head of the package queue and re-polls itself
    @Override
    public final void handleMessage(Message message) {
        // A 4096 arriving with an empty queue falls to the final else, which is where polling
        // ends.
        if (message.what == 4096 && this.service.mPackageBases.size() != 0) {
            int type = this.service.mPackageBases.get(0).getType();
            if (type != 2) {
                RpkPackage rpkPackage = (RpkPackage)this.service.mPackageBases.get(0);
                // State 0 is a job not yet started; start moves it to 3, which, like any other
                // unlisted state, just waits for the next 500 ms poll.
                switch (rpkPackage.getState()) {
                default:
                    break;
                case 0:
                    rpkPackage.start();
                    if (type == 0) {
                        // Only installs show a notification, which is why closeNotification below
                        // is also limited to type 0.
                        this.service.initNotification(this.service.getString(R.string.install_StartMessage, rpkPackage.getTitle()),
                                this.service.getString(R.string.install_Message),
                                rpkPackage.getAppId(),
                                rpkPackage.getTitle(), true);
                    }
                    break;
                case 1: case 2:
                    if (rpkPackage.getState() == 2) {
                        this.service.mLastError = rpkPackage.getErrorCode();
                    }
                    // The failure record uses the first mDownloads entry whatever its id, with
                    // received bytes in whole KB, e.g. 5000 bytes gives 4.
                    if (this.service.mDownloads.size() != 0 && type == 0 && rpkPackage.getState() == 2) {
                        DownloadTask download = this.service.mDownloads.get(0);
                        DownloadRecords.recordFailedDownload(this.service.getApplicationContext(), download.getId(),
                                download.getTitle(), download.getDeveloper(),
                                download.getCategory(), download.getReceivedSize() / 1024, download.getArg1());
                    }
                    if (type == 0) {
                        this.service.closeNotification();
                    }
                    // The download entry is dropped only when its id matches the install's app id;
                    // otherwise it stays in the list.
                    if (this.service.mDownloads.size() != 0 && this.service.mDownloads.get(0).getId().equals(rpkPackage.getAppId())) {
                        this.service.mDownloads.remove(0);
                    }
                    // Removing the head before rescheduling lets the next poll start the following
                    // job.
                    this.service.mPackageBases.remove(0);
                    // Broadcasts and the 3 s delay happen only when DownloadService's class name
                    // starts with the app's package name; otherwise the break leads to the normal
                    // 500 ms poll.
                    if (DownloadService.class.getName().startsWith(this.service.getApplicationContext().getPackageName())) {
                        if (type == 0 && rpkPackage.getState() == 1) {
                            this.service.sendBroadcast(new Intent("android.intent.action.vividruntime.installed"));
                        } else if (type == 0 && rpkPackage.getState() == 2) {
                            this.service.sendBroadcast(new Intent("android.intent.action.vividruntime.installerror"));
                        } else {
                            // Every uninstall ending, success or failure, is reported as
                            // uninstalled.
                            this.service.sendBroadcast(new Intent("android.intent.action.vividruntime.uninstalled"));
                        }
                    }
                    if (DownloadService.class.getName().startsWith(this.service.getApplicationContext().getPackageName())) {
                        sendMessageDelayed(obtainMessage(4096), 3000L);
                        return;
                    }
                    break;
                }
            } else {
                DownloadTask download = (DownloadTask)this.service.mPackageBases.get(0);
                // Refreshed on each poll so getNetworkState reflects the head download.
                this.service.mIsNetworkConnect = download.isNetworkConnected();
                if (this.service.mIsDownloadPause) {
                    // Status 0 is the one paused here; after that the poll skips the switch unless
                    // status is 2, 3 or 4.
                    if (download.getStatus() == 0) {
                        download.pause();
                        this.service.updateNotification(
                                android.R.drawable.stat_sys_download_done,
                                this.service.getString(R.string.Download_Pause_Message),
                                download.getTitle());
                    }
                    int status = download.getStatus();
                    if (status != 3 && status != 2 && status != 4) {
                        sendMessageDelayed(obtainMessage(4096), 500L);
                        return;
                    }
                }
                switch (download.getStatus()) {
                default:
                    break;
                case -1:
                    // Status -1 is a download not yet started; mLastError is cleared so an earlier
                    // failure does not linger.
                    this.service.mLastError = 0;
                    download.start();
                    this.service.initNotification(this.service.getString(R.string.Download_StartMessage, download.getTitle()),
                            this.service.getString(R.string.Download_Message), download.getId(),
                            download.getTitle(), true);
                    break;
                case 10:
                    // markStarting runs here on the handler's thread; DownloadStartRunnable then
                    // gets this handler and the task and runs on a new thread.
                    download.markStarting();
                    new Thread(new DownloadStartRunnable(this, download)).start();
                    break;
                case 13: {
                    this.service.closeNotification();
                    // The download leaves the queue but stays in mDownloads; the install built
                    // below takes index 0 so it runs before later jobs, and its ending drops the
                    // mDownloads entry when ids match.
                    this.service.mPackageBases.remove(0);
                    Toast.makeText(this.service.getApplicationContext(), this.service.getString(R.string.download_complete), Toast.LENGTH_SHORT).show();
                    RpkPackage rpkPackage = new RpkPackage(0);
                        rpkPackage.setData(this.service.getApplicationContext(),
                                0, download.getTitle(), download.getDeveloper(),
                                this.service.mBootstrapPath, this.service.mAPKPath,
                                this.service.mRootPath, download.getId(), download.getCategory(),
                                PathConstants.downloadDir + download.getFilename(), download.getOption(), download.getArg1(), download.getExtraData());
                    // An install (type 0), as for status 2, so its notification, failure record and
                    // broadcast follow.
                    this.service.mPackageBases.add(0, rpkPackage);
                    break;
                }
                // Handled the same way as status 13.
                case 2: {
                    this.service.closeNotification();
                    this.service.mPackageBases.remove(0);
                    Toast.makeText(this.service.getApplicationContext(),
                            this.service.getString(R.string.download_complete), Toast.LENGTH_SHORT).show();
                    RpkPackage rpkPackage = new RpkPackage(0);
                        rpkPackage.setData(this.service.getApplicationContext(),
                                0, download.getTitle(), download.getDeveloper(),
                                this.service.mBootstrapPath, this.service.mAPKPath,
                                this.service.mRootPath, download.getId(), download.getCategory(),
                                PathConstants.downloadDir + download.getFilename(), download.getOption(), download.getArg1(), download.getExtraData());
                    this.service.mPackageBases.add(0, rpkPackage);
                    break;
                }
                case 1:
                    // Status 1 pauses the download and switches the notification to the paused
                    // text.
                    download.pause();
                    this.service.updateNotification(
                            android.R.drawable.stat_sys_download_done,
                            this.service.getString(R.string.Download_Pause_Message),
                            download.getTitle());
                    break;
                case 4:
                    // Status 4 is a failure: its error code is kept for getLastError and the task
                    // leaves both lists.
                    this.service.mLastError = download.getErrorCode();
                    this.service.closeNotification();
                    this.service.mPackageBases.remove(0);
                    this.service.mDownloads.remove(0);
                    if (DownloadService.class.getName().startsWith(this.service.getApplicationContext().getPackageName())) {
                        // Received size is stored in whole KB by integer division, e.g. 3000 bytes
                        // gives 2.
                        DownloadRecords.recordFailedDownload(this.service.getApplicationContext(), download.getId(),
                                download.getTitle(), download.getDeveloper(), download.getCategory(),
                                download.getReceivedSize() / 1024, download.getArg1());
                        Toast.makeText(this.service.getApplicationContext(),
                                this.service.getString(R.string.download_error), Toast.LENGTH_LONG).show();
                        this.service.sendBroadcast(new Intent("android.intent.action.vividruntime.installerror"));
                        // A 4000 ms wait follows the error toast in place of the 500 ms poll.
                        sendMessageDelayed(obtainMessage(4096), 4000L);
                        return;
                    }
                    break;
                case 3:
                    // Status 3 removes the task from both lists and broadcasts installerror, with
                    // no failure record and mLastError left as it was.
                    this.service.closeNotification();
                    this.service.mPackageBases.remove(0);
                    this.service.mDownloads.remove(0);
                    this.service.sendBroadcast(new Intent("android.intent.action.vividruntime.installerror"));
                    break;
                case 5:
                    // Status 5 restarts only once the task reports a connection; until then each
                    // 500 ms poll checks again.
                    if (download.isNetworkConnected()) {
                        this.service.updateNotification(android.R.drawable.stat_sys_download,
                                this.service.getString(R.string.Download_Message),
                                download.getTitle());
                        download.start();
                        break;
                    }
                    break;
                }
            }

            // Reached by every branch that did not return, keeping the queue polled every 500 ms.
            sendMessageDelayed(obtainMessage(4096), 500L);
        } else if (this.service.mIsProcessKillType && DownloadService.class.getName().startsWith(this.service.getApplicationContext().getPackageName())) {
            // addFileDownloadList and addFileUninstallList set mIsProcessKillType; with it set and
            // the queue empty, the service stops and the process is killed.
            this.service.stopSelf();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
