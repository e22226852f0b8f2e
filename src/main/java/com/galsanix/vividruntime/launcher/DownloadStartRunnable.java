package com.galsanix.vividruntime.launcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The transfer of one DownloadTask into PathConstants.downloadDir, on a thread of its own. After a
 * pause it asks the server for the rest ("Range: bytes=N-") and appends it.
 * Status on its end: 2 complete, 4 no answer or an HTTP error (errorCode -1 or the HTTP status),
 * 1 broken off during the body (the handler waits for the network and continues).
 */
final class DownloadStartRunnable implements Runnable {
    private final DownloadTask download;
    private final long startSize;

    // The handler learns the outcome from the task's status at its next poll.
    DownloadStartRunnable(DownloadHandler handler, DownloadTask download) {
        this.download = download;
        // attach makes this runner the task's only writer. A runner left from before a pause then
        // has its writes and finish ignored.
        this.startSize = download.attach(this);
    }

    @Override
    public void run() {
        long received = this.startSize;
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            try {
                new File(PathConstants.downloadDir).mkdirs();
                connection = (HttpURLConnection)new URL(PathConstants.serverUrl(this.download.getUrl().toString())).openConnection();
                if (received > 0) {
                    // Asks only for the missing tail. With 1048576 bytes received the header is
                    // "bytes=1048576-".
                    connection.setRequestProperty("Range", "bytes=" + received + "-");
                }
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    this.download.finish(this, 4, code);
                    return;
                }
                // A full answer (200) starts the file again.
                if (code == HttpURLConnection.HTTP_OK) {
                    received = 0;
                }
                // For a 206 the content length is only the rest. 1000 received plus 4000 sent
                // gives a total of 5000.
                this.download.setSizes(this, received, received + connection.getContentLength());
                in = connection.getInputStream();
                out = new FileOutputStream(PathConstants.downloadDir + this.download.getFilename(), received > 0);
            } catch (IOException e) {
                this.download.finish(this, 4, -1);
                return;
            }
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                if (!this.download.write(this, out, buffer, length)) {
                    // Stopped by pause, cancel or a newer runner. finish is not called, so the
                    // status they set stays.
                    return;
                }
            }
            this.download.finish(this, 2, 0);
        } catch (IOException e) {
            this.download.finish(this, 1, 0);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
