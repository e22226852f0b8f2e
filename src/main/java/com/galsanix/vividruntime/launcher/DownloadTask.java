package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.net.ConnectivityManager;

import com.galsanix.vividruntime.support.AppUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

/**
 * One file download of the package queue (type 2). Status: -1 new, 10 start asked, 0 running,
 * 1 interrupted, 5 paused or waiting for the network, 2 complete, 3 cancelled, 4 error.
 * The handler moves the status on the main thread; the transfer runs in DownloadStartRunnable.
 */
final class DownloadTask extends PackageBase {
    private final Context context;
    private final URL url;
    private final String id;
    private final String title;
    private final String developer;
    private final String category;
    private final String option;
    private final String arg1;
    private int status;
    private int errorCode;
    private long receivedSize;
    private long totalSize;
    // The transfer that may write; one left over from before a pause stops at its next chunk.
    private DownloadStartRunnable runner;

    DownloadTask(Context context, URL url, String id, String title, String developer,
            String category, String option, String arg1) {
        // Type 2 marks a file download in the package queue.
        setType(2);
        this.context = context;
        this.url = url;
        this.id = id;
        this.title = title;
        this.developer = developer;
        this.category = category;
        this.option = option;
        this.arg1 = arg1;
        this.status = -1;
    }

    final URL getUrl() {
        return this.url;
    }

    final String getId() {
        return this.id;
    }

    final String getTitle() {
        return this.title;
    }

    final String getDeveloper() {
        return this.developer;
    }

    final String getCategory() {
        return this.category;
    }

    final String getOption() {
        return this.option;
    }

    final String getArg1() {
        return this.arg1;
    }

    /** A file download carries no extra data (addInstallList passes none either). */
    final String getExtraData() {
        return null;
    }

    /** The file's name in PathConstants.downloadDir: the last segment of the URL's path. */
    final String getFilename() {
        String path = this.url.getPath();
        // "/dl/game.rpk" gives "game.rpk".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The status is written from the main thread and the transfer thread, so every access holds
     * the lock.
     */
    final synchronized int getStatus() {
        return this.status;
    }

    final synchronized int getErrorCode() {
        return this.errorCode;
    }

    final synchronized long getReceivedSize() {
        return this.receivedSize;
    }

    final synchronized long getTotalSize() {
        return this.totalSize;
    }

    final synchronized int getPercent() {
        // Before setSizes the total is 0; this avoids dividing by it.
        if (this.totalSize <= 0) {
            return 0;
        }
        // The multiply is done in long. 512 of 2048 gives 25.
        return (int)(this.receivedSize * 100 / this.totalSize);
    }

    /** Asks for a transfer; the handler's next poll starts the thread. */
    final synchronized void start() {
        this.status = 10;
    }

    final synchronized void markStarting() {
        // write and finish act only while the status is 0.
        this.status = 0;
    }

    /** The running transfer stops at its next chunk; start() continues from the received size. */
    final synchronized void pause() {
        // Only the status changes; receivedSize and the partial file are kept for the next start.
        this.status = 5;
    }

    final synchronized void cancel() {
        this.status = 3;
    }

    final boolean isNetworkConnected() {
        return AppUtils.isNetworkConnected(
                (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    /** Makes runner the only transfer that writes; returns the size to continue from. */
    final synchronized long attach(DownloadStartRunnable runner) {
        // A new runner replaces the old one, whose writes, setSizes and finish calls are then
        // ignored.
        this.runner = runner;
        return this.receivedSize;
    }

    final synchronized void setSizes(DownloadStartRunnable runner, long receivedSize, long totalSize) {
        if (this.runner == runner) {
            this.receivedSize = receivedSize;
            this.totalSize = totalSize;
        }
    }

    /**
     * Writes one chunk while the transfer may go on; false once it is paused, cancelled or
     * replaced, so the file always holds exactly the received size.
     */
    final synchronized boolean write(DownloadStartRunnable runner, OutputStream out, byte[] buffer,
            int length) throws IOException {
        // The check and the write hold the same lock. Once pause() or cancel() returns, no further
        // bytes are written.
        if (this.runner != runner || this.status != 0) {
            return false;
        }
        out.write(buffer, 0, length);
        this.receivedSize += length;
        return true;
    }

    /** Ends a running transfer with status 2, 1 or 4. */
    final synchronized void finish(DownloadStartRunnable runner, int status, int errorCode) {
        // Only a running transfer can end. A pause or cancel set meanwhile is kept.
        if (this.runner == runner && this.status == 0) {
            this.status = status;
            this.errorCode = errorCode;
        }
    }
}
