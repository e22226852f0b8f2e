package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.os.AsyncTask;

import com.galsanix.vividruntime.support.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * RpkPackage's job off the main thread. Type 1 uninstalls the game; any other type installs the
 * package at filePath: a zip of the game's files whose package.xml holds
 * &lt;package name="..." versionCode="..." icon="..."/&gt; (icon: a file of the package). The files go
 * to rootPath + appId + "/" and the game is recorded in DownloadRecords.
 * Ends with RpkPackage.state 1 (done) or 2 (failed; errorCode -2 install, -3 uninstall).
 */
final class InstallTask extends AsyncTask<Void, Void, Void> {
    private final RpkPackage rpkPackage;
    private final Context context;
    private final int type;
    private final String rootPath;
    private final String appId;
    private final String filePath;
    // The app id of the entry; DownloadHandler matches it with the download's id.
    String entryAppId;

    InstallTask(RpkPackage rpkPackage, Context context, int type, String title, String developer,
            String bootstrapPath, String apkPath, String rootPath, String appId, String category,
            String filePath, String option, String arg1, String extraData) {
        this.rpkPackage = rpkPackage;
        this.context = context;
        this.type = type;
        this.rootPath = rootPath;
        this.appId = appId;
        this.filePath = filePath;
        // entryAppId starts as appId; DownloadHandler matches it against the download's id.
        this.entryAppId = appId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        File dir = new File(this.rootPath + this.appId);
        if (this.type == 1) {
            // The record goes before the files. If deletion fails the game is already unlisted and
            // the state is 2 with -3.
            DownloadRecords.deleteRecord(this.context, this.appId);
            if (AppUtils.deleteDirectoryTree(dir)) {
                this.rpkPackage.state = 1;
            } else {
                this.rpkPackage.errorCode = -3;
                this.rpkPackage.state = 2;
            }
            return null;
        }
        try {
            // Unzips over any existing directory. Files of the same name are overwritten; others
            // are left.
            unzip(new File(this.filePath), dir);
            String descriptor = new File(dir, "package.xml").getPath();
            // A package without package.xml fails as an install (-2).
            if (!new File(descriptor).isFile()) {
                throw new IOException("no package.xml");
            }
            String name = AppUtils.readXmlAttribute(descriptor, "package", "name");
            String versionCode = AppUtils.readXmlAttribute(descriptor, "package", "versionCode");
            String icon = AppUtils.readXmlAttribute(descriptor, "package", "icon");
            // The icon is stored as a path under the game's directory, e.g. dir + "/icon.png".
            DownloadRecords.addRecord(this.context, this.appId, name,
                    new File(dir, icon).getPath(), versionCode);
            this.rpkPackage.state = 1;
        } catch (Exception e) {
            this.rpkPackage.errorCode = -2;
            this.rpkPackage.state = 2;
        }
        return null;
    }

    private static void unzip(File file, File dir) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(file));
        try {
            byte[] buffer = new byte[4096];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // The entry name is resolved under dir; "img/a.png" becomes dir/img/a.png.
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Entries may come without their directory entries, so the parent is created here.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    int length;
                    // in.read returns -1 at the end of the current entry, not of the archive.
                    while ((length = in.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
