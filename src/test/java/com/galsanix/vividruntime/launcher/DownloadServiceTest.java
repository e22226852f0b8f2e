/*
 * Drives DownloadService through the DSInterface binder its onBind returns, against a local server
 * that serves .rpk zip files from a temporary folder. setUp starts a fresh server and service for
 * each test; pkg writes a package into the served folder and returns its random game bytes, which
 * the tests compare with the installed data/game.bin. Transfers and installs run on other threads
 * and report through the main looper, so tick advances that looper and drive repeats it until the
 * service's mPackageBases queue is empty. The tests cover queue order, pause and resume, an HTTP
 * error, broken packages, cancelling, uninstalling, shortcuts and raw Parcel transactions.
 */
package com.galsanix.vividruntime.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.widget.ListView;

import com.galsanix.vividruntime.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Downloads from the stand-in file server, installs, shortcuts and uninstalls. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * Its root is both the server's file folder and where pkg writes packages.
     */
    @Rule public TemporaryFolder files = new TemporaryFolder();
    private StubServer server;
    private DownloadService service;
    private DSInterface ds;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(files.getRoot());
        server.start();
        service = Robolectric.setupService(DownloadService.class);
        ds = (DSInterface) service.onBind(new Intent());
        ctx = service.getApplicationContext();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A package as the server holds it: package.xml, an icon and the game's data. */
    private byte[] pkg(String appId, String name, int size) throws Exception {
        byte[] game = new byte[size];
        // Seeding with the size makes the bytes repeatable, and packages of different sizes get
        // different contents.
        new Random(size).nextBytes(game);
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(files.getRoot(), appId + ".rpk")));
        zip.putNextEntry(new ZipEntry("package.xml"));
        // The versionCode written here is the "3" the first test reads back from the record.
        zip.write(("<package name=\"" + name + "\" versionCode=\"3\" icon=\"icon.png\"/>").getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry("icon.png"));
        // Gives the package a readable icon; the shortcut test expects an icon extra.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, zip);
        zip.putNextEntry(new ZipEntry("data/game.bin"));
        zip.write(game);
        zip.close();
        return game;
    }

    private void add(String appId) {
        // Same URL shape as the game's own download, e.g. packageUrl + "ga.rpk"; the title is the
        // app id.
        ds.addFileDownloadList(PathConstants.packageUrl + appId + ".rpk", appId, appId, "", "", "");
    }

    private void tick() {
        // Runs every main-looper message due within 500 ms of simulated time, delayed ones
        // included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Polls the handler until the queue is empty, giving the transfer and install threads time. */
    private void drive() throws Exception {
        // At most 1000 rounds of 500 ms simulated and 10 ms real time; the assert then fails a
        // test whose queue never drains.
        for (int i = 0; i < 1000 && !service.mPackageBases.isEmpty(); i++) {
            tick();
            Thread.sleep(10);
        }
        assertTrue(service.mPackageBases.isEmpty());
    }

    private byte[] installed(String appId) throws Exception {
        // Installed data lands under mRootPath + appId + "/data/game.bin".
        return Files.readAllBytes(new File(service.mRootPath + appId + "/data/game.bin").toPath());
    }

    @Test
    public void downloadsBothInTurnInstallsAndListsShortcuts() throws Exception {
        byte[] beta = pkg("gb", "Beta", 3000);
        byte[] alpha = pkg("ga", "Alpha", 2000);
        // gb is queued before ga; both must install with their own bytes.
        add("gb");
        add("ga");
        assertEquals(2, ds.getDownloadCount());
        drive();
        assertEquals(0, ds.getDownloadCount());
        assertArrayEquals(beta, installed("gb"));
        assertArrayEquals(alpha, installed("ga"));
        ShortcutInfo info = DownloadRecords.findRecord(ctx, "ga");
        assertEquals("Alpha", info.name);
        assertEquals("3", info.versionCode);

        LauncherShortcut activity = Robolectric.buildActivity(LauncherShortcut.class).setup().get();
        ListView list = activity.getListView();
        // Both installed games are listed; position 0 is Alpha although ga was queued second.
        assertEquals(2, list.getCount());
        list.performItemClick(null, 0, 0);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Alpha", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertNotNull(result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
        Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("ga", shortcut.getStringExtra("appid"));
        // the home screen starts the shortcut's intent: it resolves to IntentReceiverActivity, which starts the game
        assertEquals(IntentReceiverActivity.class.getName(), ctx.getPackageManager().resolveActivity(shortcut, 0).activityInfo.name);
        // The receiver activity's next started activity is the game itself, carrying the
        // shortcut's appid.
        Intent game = shadowOf(Robolectric.buildActivity(IntentReceiverActivity.class, shortcut).setup().get()).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), game.getComponent().getClassName());
        assertEquals("ga", game.getStringExtra("appid"));
    }

    @Test
    public void pauseAndResumeContinueTheTransfer() throws Exception {
        // 4 << 20 bytes, 4 MiB, so the transfer spans many chunks and can be paused midway.
        byte[] game = pkg("big", "Big", 4 << 20);
        add("big");
        // Two ticks let the service take the queued task and start its transfer.
        tick();
        tick();
        DownloadTask task = service.mDownloads.get(0);
        long paused = 0;
        // Spins until the first chunk has arrived, unless the download ends first.
        while (paused == 0 && task.getStatus() == 0) {
            // the transfer writes while holding the task, so it waits here between two chunks
            synchronized (task) {
                if (task.getReceivedSize() > 0) {
                    // Pausing while holding the task lock means no chunk is written between the
                    // pause and reading the received size.
                    ds.pauseDownload();
                    tick();
                    paused = task.getReceivedSize();
                }
            }
        }
        // Real time for the transfer thread to see the pause, then a tick for the status message.
        Thread.sleep(300);
        tick();
        // Status 5 after a pause, with no bytes added since and the file unfinished.
        assertEquals(5, ds.getDownloadStatus(0));
        assertEquals(paused, task.getReceivedSize());
        assertTrue(paused < task.getTotalSize());
        ds.resumeDownload();
        drive();
        // The full byte match shows the resumed transfer completed the file without losing or
        // repeating data.
        assertArrayEquals(game, installed("big"));
    }

    @Test
    public void missingFileEndsInStatus4AndLastError() throws Exception {
        // No none.rpk is served, so the request fails.
        add("none");
        tick();
        tick();
        // Polls up to 500 × 10 ms for the status to leave 0.
        for (int i = 0; i < 500 && ds.getDownloadStatus(0) == 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(4, ds.getDownloadStatus(0));
        // The tick delivers the failure: the last error is the HTTP code 404 and the task leaves
        // the list.
        tick();
        assertEquals(404, ds.getLastError());
        assertEquals(0, ds.getDownloadCount());
    }

    @Test
    public void packageWithoutDescriptorOrItsTagFailsToInstall() throws Exception {
        // 100 zero bytes are no zip, so no package.xml can be read.
        Files.write(new File(files.getRoot(), "bad.rpk").toPath(), new byte[100]);
        add("bad");
        drive();
        // Install failure reports -2 and stores no record.
        assertEquals(-2, ds.getLastError());
        assertNull(DownloadRecords.findRecord(ctx, "bad"));
        assertEquals(0, ds.getDownloadCount());

        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(files.getRoot(), "notag.rpk")));
        zip.putNextEntry(new ZipEntry("package.xml"));
        // A package.xml whose root is not the package tag fails the same way.
        zip.write("<game/>".getBytes("UTF-8"));
        zip.close();
        add("notag");
        drive();
        assertEquals(-2, ds.getLastError());
        assertNull(DownloadRecords.findRecord(ctx, "notag"));
    }

    @Test
    public void cancelDropsAQueuedDownload() throws Exception {
        pkg("ga", "Alpha", 100);
        pkg("gb", "Beta", 100);
        add("ga");
        add("gb");
        // Cancelling before any tick removes gb from the queue while ga stays first.
        ds.cancelDownload("gb");
        assertEquals(1, ds.getDownloadCount());
        assertEquals("ga", ds.getDownloadId(0));
        drive();
        assertNotNull(DownloadRecords.findRecord(ctx, "ga"));
        assertNull(DownloadRecords.findRecord(ctx, "gb"));

        // queued behind an uninstall, which the download list does not hold
        ds.addUninstallList("Alpha", "ga");
        add("gc");
        // gc is the only download entry, so cancelling it leaves a count of 0.
        ds.cancelDownload("gc");
        assertEquals(0, ds.getDownloadCount());
    }

    @Test
    public void uninstallRemovesFilesAndRecord() throws Exception {
        pkg("ga", "Alpha", 100);
        add("ga");
        drive();
        // Installed games live in a directory named by app id under mRootPath.
        assertTrue(new File(service.mRootPath + "ga").isDirectory());
        ds.addFileUninstallList("Alpha", "ga");
        drive();
        assertFalse(new File(service.mRootPath + "ga").exists());
        assertNull(DownloadRecords.findRecord(ctx, "ga"));
        // The record store is empty again, not just free of ga.
        assertEquals(0, DownloadRecords.countRecords(ctx));
    }

    @Test
    public void parcelTransactionReachesDownloadControl() throws Exception {
        IBinder binder = (IBinder) ds;
        Parcel data = Parcel.obtain();
        // Written first, as a client proxy does, before the call's arguments.
        data.writeInterfaceToken("com.galsanix.vividruntime.launcher.DSInterface");
        // Six strings in addFileDownloadList's order, with "dev" as the fourth.
        for (String s : new String[] { PathConstants.packageUrl + "ga.rpk", "ga", "Alpha", "dev", "", "" }) {
            data.writeString(s);
        }
        data.setDataPosition(0);
        Parcel reply = Parcel.obtain();
        // Transaction code 3 adds the download, so entry 0 now has the title Alpha.
        assertTrue(binder.transact(3, data, reply, 0));
        assertEquals("Alpha", ds.getDownloadTitle(0));

        data = Parcel.obtain();
        data.writeInterfaceToken("com.galsanix.vividruntime.launcher.DSInterface");
        data.writeInt(0);
        data.setDataPosition(0);
        reply = Parcel.obtain();
        // Code 10 with index 0 returns that entry's fourth string, "dev".
        assertTrue(binder.transact(10, data, reply, 0));
        reply.setDataPosition(0);
        // The reply starts with the exception header, which must be read before the result string.
        reply.readException();
        assertEquals("dev", reply.readString());
    }
}
