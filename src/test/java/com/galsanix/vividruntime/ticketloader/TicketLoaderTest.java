/*
 * Runs the TicketLoader activity under Robolectric with PostShadow in place, and checks its
 * licence refusal, portal post, page calls, download calls, back key and options menu. The
 * LicenseChecker in these runs always refuses. Most tests therefore wait for the refusal dialog
 * first, then send handler message 50 themselves to make the loader show what it shows behind the
 * check. Effects are read back through Robolectric shadows (started activities, the latest dialog,
 * WebView state) and through PostShadow's url and data fields. The licence permission is granted
 * before every test, and await lets work done off the main thread catch up before a check.
 */
package com.galsanix.vividruntime.ticketloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.galsanix.vividruntime.launcher.DSInterface;
import com.galsanix.vividruntime.launcher.DownloadRecords;
import com.galsanix.vividruntime.launcher.DownloadService;
import com.galsanix.vividruntime.launcher.JacketView;
import com.galsanix.vividruntime.launcher.Launcher;
import com.galsanix.vividruntime.license.LicenseChecker;
import com.ggee.vividruntime.gg_911.R;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;

import org.junit.Before;
import com.galsanix.vividruntime.PostShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostShadow.class)
public class TicketLoaderTest {

	final Application app = RuntimeEnvironment.getApplication();
	TicketLoader loader;

	/**
	 * The condition is checked before any wait, so one that is already true returns at once.
	 * Otherwise await runs up to 500 rounds, each a 10 ms sleep plus 10 ms of main-looper time, so
	 * about 5 s of sleeping before the final assert fails the test.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The licence refusal dialog, when it is the latest dialog shown. */
	AlertDialog refusal() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Gives null unless the latest dialog is showing and carries the licence error text, so
		// await can poll this method. The shadow's message is a CharSequence, so it goes through
		// String.valueOf before the compare.
		return d != null && d.isShowing() && app.getString(R.string.license_error_message).equals(String.valueOf(shadowOf(d).getMessage())) ? d : null;
	}

	@Before
	public void start() throws Exception {
		// granted at install, as on a device
		shadowOf(app).grantPermissions("com.android.vending.CHECK_LICENSE");
	}

	/**
	 * Only create() is run, not start or resume; it leaves loader set and returns once the refusal
	 * dialog is up.
	 */
	void startRefused() throws Exception {
		loader = Robolectric.buildActivity(TicketLoader.class).create().get();
		await(() -> refusal() != null);
	}

	/** The portal page, as it shows behind the check. */
	void portal() {
		// Message 50 goes straight to the loader's handler, skipping the check that refuses in
		// these runs; idling the main looper runs it before this returns.
		loader.handler.sendMessage(loader.handler.obtainMessage(50));
		ShadowLooper.idleMainLooper();
	}

	Intent next() {
		// Each call removes one intent from Robolectric's list, newest first, so any intent can be
		// read only once.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void startIsRefusedRetryChecksAgainFinishEnds() throws Exception {
		startRefused();
		AlertDialog first = refusal();
		LicenseChecker checker = loader.licenseChecker;
		// The positive button is the retry: it must build a new LicenseChecker, whose refusal then
		// shows a second dialog.
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Comparing with first keeps the old dialog, if still showing, from ending the wait.
		await(() -> refusal() != null && refusal() != first);
		assertNotSame(checker, loader.licenseChecker);
		// The repeated refusal can't be cancelled away, only answered, and its negative button
		// must finish the activity.
		assertFalse(shadowOf(refusal()).isCancelable());
		refusal().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(loader.isFinishing());
	}

	@Test
	public void behindCheckPostsPortalPageWithDeviceData() throws Exception {
		startRefused();
		portal();
		// Fields are matched as substrings, so their order and any extra fields don't matter; imsi
		// and imei are only checked to be present.
		assertEquals(TicketLoader.START_URL, PostShadow.url);
		for (String field : new String[] { "applicationId=" + app.getPackageName(), "vh=1", "packageName=" + app.getPackageName(), "lang=en", "imsi=", "imei=" }) {
			assertTrue(PostShadow.data, PostShadow.data.contains(field));
		}
		// the menu's user agent carries the device hashes (no SIM: the IMSI placeholder's)
		CRC32 imsi = new CRC32();
		// The expected suffix is the CRC32 of the fifteen-zero placeholder, written by
		// Long.toHexString in lower case without leading zeros.
		imsi.update("000000000000000".getBytes());
		String agent = ((WebView) loader.findViewById(R.id.menu_webview)).getSettings().getUserAgentString();
		assertTrue(agent, agent.startsWith("Mozilla/5.0 (Linux; U; Android)") && agent.endsWith(" imsi/" + Long.toHexString(imsi.getValue())));
		// No "%HASH_" text may be left anywhere in the agent.
		assertFalse(agent, agent.contains("%HASH_"));
	}

	@Test
	public void offlineLoadsLocalizedErrorPage() throws Exception {
		// With no active network the loader must load the English error page from its assets on
		// its own, with no message 50; English matches Robolectric's default locale.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		loader = Robolectric.buildActivity(TicketLoader.class).create().get();
		WebView web = loader.findViewById(R.id.menu_webview);
		await(() -> "file:///android_asset/webview/en/view/error.html".equals(shadowOf(web).getLastLoadedUrl()));
	}

	@Test
	public void pageCallsHaveTheirEffects() throws Exception {
		startRefused();
		portal();
		WebView web = loader.findViewById(R.id.menu_webview);
		VIVIDRuntimeJsObj js = (VIVIDRuntimeJsObj) shadowOf(web).getJavascriptInterface("ticketloader");
		JacketView.JI ji = (JacketView.JI) shadowOf(web).getJavascriptInterface("vividruntime");

		// Each of these five calls starts an activity, and one looper pass runs them all. next()
		// then hands the intents back newest first, so the asserts go from the browser call back
		// to ticket_launchGame.
		js.ticket_launchGame();
		ji.jacket_launchGameByID("other");
		ji.jacket_storeLaunch("other");
		js.ticket_accountSetting();
		js.ticket_launchBrowser("https://example.org/");
		ShadowLooper.idleMainLooper();
		// the latest first
		assertEquals("https://example.org/", next().getDataString());
		assertEquals(Settings.ACTION_SYNC_SETTINGS, next().getAction());
		assertEquals("market://details?id=other", next().getDataString());
		assertEquals("other", next().getStringExtra("appid"));
		// The game launch goes to Launcher, with the loader's own package as appid and a portrait
		// orientation.
		Intent game = next();
		assertEquals(Launcher.class.getName(), game.getComponent().getClassName());
		assertEquals(app.getPackageName(), game.getStringExtra("appid"));
		assertEquals("portrait", game.getStringExtra("orientation"));

		// The gamecenter call must post GAMECENTER_URL, and the game menu call must post START_URL
		// again.
		ji.ticket_showGamecenterWeb();
		ShadowLooper.idleMainLooper();
		assertEquals(TicketLoader.GAMECENTER_URL, PostShadow.url);
		js.ticket_showGameMenu();
		ShadowLooper.idleMainLooper();
		assertEquals(TicketLoader.START_URL, PostShadow.url);

		// For id 2 the test expects the name stored encrypted under key userinfo2. It reads it
		// back with a TicketDataStore rooted at "/" and the token from buildToken.
		js.ticket_updateUserInfo("2", "user two");
		ShadowLooper.idleMainLooper();
		assertEquals("user two", new TicketDataStore("/").loadDecrypted("userinfo2", TicketDataStore.buildToken()));

		// The test expects message 327683 to show the progress overlay and
		// ticket_openLocalMenu(true) to hide it.
		loader.handler.sendMessage(loader.handler.obtainMessage(327683));
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, loader.progressOverlay.getVisibility());
		ji.ticket_openLocalMenu(true);
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, loader.progressOverlay.getVisibility());

		LicenseChecker checker = loader.licenseChecker;
		// Retrial must put a new checker in place; the reference compare keeps the wait from
		// ending if the old one stays.
		js.ticket_reTrialApp();
		await(() -> loader.licenseChecker != checker);

		js.ticket_finish();
		ShadowLooper.idleMainLooper();
		assertTrue(loader.isFinishing());
	}

	@Test
	public void downloadCallsGoToDownloadService() throws Exception {
		// The service is built here and its binder handed to Robolectric. The loader's bindService
		// then reaches this instance, and the test can query the same object.
		DSInterface downloads = (DSInterface) Robolectric.buildService(DownloadService.class).create().get().onBind(null);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), downloads.asBinder());
		DownloadRecords.countRecords(app);
		// Three installed rows, a to c, each at version 1; the loader below is started for a.
		for (String id : new String[] { "a", "b", "c" }) {
			UpdateCheckTest.sql(app, "INSERT INTO installed VALUES(?,?,'','1')", id, id);
		}
		loader = Robolectric.buildActivity(TicketLoader.class, new Intent().putExtra("appid", "a")).create().get();
		await(() -> refusal() != null);
		portal();
		WebView web = loader.findViewById(R.id.menu_webview);
		VIVIDRuntimeJsObj js = (VIVIDRuntimeJsObj) shadowOf(web).getJavascriptInterface("ticketloader");
		JacketView.JI ji = (JacketView.JI) shadowOf(web).getJavascriptInterface("vividruntime");

		// Deleting asks first, and the positive answer must remove only a's row, leaving 2 of the
		// 3.
		js.ticket_deleteGame();
		ShadowLooper.idleMainLooper();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.uninstall_confirm_message), String.valueOf(shadowOf(confirm).getMessage()));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> DownloadRecords.findRecord(app, "a") == null);
		assertEquals(2, DownloadRecords.countRecords(app));
		// Initializing must then remove every remaining row.
		ji.jacket_initializeApp();
		await(() -> DownloadRecords.countRecords(app) == 0);

		// The first queued download must be for the activity's appid a, and the page's error code
		// must equal whatever the service reports as its last error.
		js.ticket_downloadRpk();
		ShadowLooper.idleMainLooper();
		assertEquals("a", downloads.getDownloadId(0));
		assertEquals(downloads.getLastError(), js.ticket_getDownloadApplicationGetLastErrorCode());
	}

	@Test
	public void backAsksBeforeFinishing() throws Exception {
		startRefused();
		// Negative comes first because a positive answer finishes the activity, after which a
		// later round could not test staying. Each round sends a full down-and-up pair of the back
		// key.
		for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
			loader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			loader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(app.getString(R.string.MainFinish_Title), String.valueOf(shadowOf(dialog).getMessage()));
			dialog.getButton(button).performClick();
			ShadowLooper.idleMainLooper();
			assertFalse(dialog.isShowing());
			assertEquals(button == DialogInterface.BUTTON_POSITIVE, loader.isFinishing());
		}
	}

	@Test
	public void optionsMenuRunsMenuController() throws Exception {
		// Menu items 1 and 5 must post pages with targetPageCode HELP and SETTING, item 4 must
		// reload the WebView once, and item 0 must clear its cache.
		startRefused();
		WebView web = loader.findViewById(R.id.menu_webview);
		shadowOf(loader).clickMenuItem(1);
		assertTrue(PostShadow.data.contains("targetPageCode=HELP"));
		shadowOf(loader).clickMenuItem(5);
		assertTrue(PostShadow.data.contains("targetPageCode=SETTING"));
		shadowOf(loader).clickMenuItem(4);
		assertEquals(1, shadowOf(web).getReloadInvocations());
		shadowOf(loader).clickMenuItem(0);
		assertTrue(shadowOf(web).wasClearCacheCalled());
	}
}
