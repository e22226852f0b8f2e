/*
 * Runs TicketLoader's update check against StubServer on a local port. Before each test it starts
 * the server, records game1 as installed at version 1 and binds a DownloadService built in the
 * test. It then creates the loader for game1 and waits for its first dialog. pass() sends message
 * 50 and, if that started TicketLoaderUpdateCheckService, runs the service by hand until it stops
 * itself. Results are read from the encrypted prefs update_flg and apk_update_url and from the
 * update banner's visibility. After each test the server is stopped, which also clears its system
 * property.
 */
package com.galsanix.vividruntime.ticketloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import com.galsanix.vividruntime.launcher.DSInterface;
import com.galsanix.vividruntime.launcher.DownloadRecords;
import com.galsanix.vividruntime.launcher.DownloadService;
import com.galsanix.vividruntime.launcher.PathConstants;
import com.galsanix.vividruntime.server.StubServer;
import com.galsanix.vividruntime.support.AppUtils;
import com.ggee.vividruntime.gg_911.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	static final String APP = "game1";
	final Application app = RuntimeEnvironment.getApplication();
	StubServer server;
	DSInterface downloads;
	TicketLoader loader;

	@Before
	public void start() throws Exception {
		// The server serves files from the app's files folder, and start() sets the property that
		// points the code's server host at this port.
		server = new StubServer(app.getFilesDir());
		server.start();
		shadowOf(app).grantPermissions("com.android.vending.CHECK_LICENSE");
		// the installed game's record, version 1
		DownloadRecords.countRecords(app);
		sql(app, "INSERT INTO installed VALUES(?,?,'','1')", APP, "Game");
		downloads = (DSInterface) Robolectric.buildService(DownloadService.class).create().get().onBind(null);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), downloads.asBinder());
		loader = Robolectric.buildActivity(TicketLoader.class, new Intent().putExtra("appid", APP)).create().get();
		// The first dialog is the licence refusal. Clearing started services after it leaves only
		// those started by message 50 for pass() to find.
		TicketLoaderTest.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		shadowOf(app).clearStartedServices();
	}

	static void sql(Context context, String statement, Object... args) {
		// Opens DownloadRecords' own database file by name, runs one statement with bound
		// arguments and closes it again.
		SQLiteDatabase db = context.openOrCreateDatabase(DownloadRecords.getDatabaseName(context), 0, null);
		db.execSQL(statement, args);
		db.close();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Hands the start message 50 (behind the licence check) and runs the service it starts, if any. */
	Intent pass() throws Exception {
		loader.handler.sendMessage(loader.handler.obtainMessage(50));
		ShadowLooper.idleMainLooper();
		// Null when message 50 started no update service, which the offline test expects.
		Intent intent = shadowOf(app).getNextStartedService();
		if (intent != null) {
			// Robolectric only records started services, so the service is built here and its
			// onStartCommand called with start id 1. The wait ends when the service stops itself,
			// and the last idle runs whatever it left on the main looper.
			TicketLoaderUpdateCheckService service = Robolectric.buildService(TicketLoaderUpdateCheckService.class, intent).create().get();
			service.onStartCommand(intent, 0, 1);
			TicketLoaderTest.await(() -> shadowOf(service).isStoppedBySelf());
			ShadowLooper.idleMainLooper();
		}
		return intent;
	}

	int banner() {
		return loader.findViewById(R.id.menu_main_layout_update_visible).getVisibility();
	}

	String stored(String key) {
		return AppUtils.readEncryptedPref(app, key, TicketLoader.PREFS_KEY);
	}

	@Test
	public void newerVersionOnServerShowsBanner() throws Exception {
		// The stub answers updated true when its version is above the posted one: here 2 against
		// the installed 1.
		server.setVersion(APP, 2);
		assertNotNull(pass());
		assertEquals("true", stored("update_flg"));
		assertEquals(PathConstants.packageUrl + APP + ".rpk", stored("apk_update_url"));
		assertEquals(View.VISIBLE, banner());
	}

	@Test
	public void sameVersionShowsNothing() throws Exception {
		// With equal versions the stub's check 1 > 1 is false.
		server.setVersion(APP, 1);
		assertNotNull(pass());
		assertEquals("false", stored("update_flg"));
		assertEquals(View.GONE, banner());
	}

	@Test
	public void noRecordFallsBackToNoUpdate() throws Exception {
		server.setVersion(APP, 2);
		// With the row gone, the flag must stay false even though the server has version 2.
		sql(app, "DELETE FROM installed");
		assertNotNull(pass());
		assertEquals("false", stored("update_flg"));
		assertEquals(View.GONE, banner());
	}

	@Test
	public void secondCheckWithinAMinuteAsksNothing() throws Exception {
		// Both messages are queued before one idle, so they run back to back, and only the first
		// may start a service.
		loader.handler.sendMessage(loader.handler.obtainMessage(50));
		loader.handler.sendMessage(loader.handler.obtainMessage(50));
		ShadowLooper.idleMainLooper();
		assertNotNull(shadowOf(app).getNextStartedService());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void offlineAsksNothing() throws Exception {
		// With no network, pass() finds no started service.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertNull(pass());
	}

	@Test
	public void bannerAsksThenDownloadsNewPackage() throws Exception {
		server.setVersion(APP, 2);
		pass();
		// Negative comes first because the download count only grows: it must stay 0 after
		// declining and reach 1 after accepting.
		for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
			loader.findViewById(R.id.menu_main_layout_update_visible).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(app.getString(R.string.update_confirm_message), String.valueOf(shadowOf(dialog).getMessage()));
			dialog.getButton(button).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(button == DialogInterface.BUTTON_POSITIVE ? 1 : 0, downloads.getDownloadCount());
		}
		assertEquals(APP, downloads.getDownloadId(0));
		// Accepting the download also resets the stored flag to false.
		assertEquals("false", stored("update_flg"));
		// the page's version check now finds nothing more and only closes its progress
		((VIVIDRuntimeJsObj) shadowOf((WebView) loader.findViewById(R.id.menu_webview)).getJavascriptInterface("ticketloader")).ticket_versionCheck();
		TicketLoaderTest.await(() -> ShadowDialog.getLatestDialog() instanceof TicketProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
	}
}
