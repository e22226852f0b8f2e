package com.galsanix.vividruntime.launcher;

/**
 * One installed game as DownloadRecords keeps it.
 */
public final class ShortcutInfo {
    public String appId;
    public String name;
    public String iconPath;
    /**
     * The version code is held as text, not a number.
     */
    public String versionCode;
}
