package com.galsanix.vividruntime.launcher;

/**
 * An entry of DownloadService's package queue: type 0 install, 1 uninstall, 2 file download
 * (DownloadTask), 3 the install variant of status 13.
 */
abstract class PackageBase {
    /**
     * 0 (install) until setType is called.
     */
    private int type;

    public final int getType() {
        return this.type;
    }

    public final void setType(int type) {
        this.type = type;
    }
}
