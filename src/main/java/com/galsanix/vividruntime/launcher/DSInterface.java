/*
 * Declares the download service's calls: queuing installs, uninstalls, file downloads and file
 * removals, reading each listed download's status, percent, size, id and text by index, and
 * pausing, resuming or cancelling the work. Extending IInterface lets one object answer callers in
 * the same process and also stand behind a binder for other processes.
 */
package com.galsanix.vividruntime.launcher;

import android.os.IInterface;

/**
 * The download service's interface, served in-process by DownloadControl and across processes by
 * DSInterfaceStub's transaction codes.
 */
public interface DSInterface extends IInterface {

    void addInstallList(String title, String developer, String appId, String key, String path);

    void addUninstallList(String title, String appId);

    void addFileDownloadList(String url, String appId, String title, String developer, String category, String thumbUrl);

    void addFileUninstallList(String title, String appId);

    int getDownloadCount();

    int getDownloadStatus(int index);

    int getDownloadPercent(int index);

    String getDownloadId(int index);

    String getDownloadTitle(int index);

    String getDownloadDeveloper(int index);

    String getDownloadFilename(int index);

    String getDownloadArg1(int index);

    void resumeDownload();

    void cancelDownload(String id);

    void pauseDownload();

    void stopIfIdle();

    int getNetworkState();

    int getLastError();

    int getDownloadSize(int index);

    int isDownloadPaused();
}
