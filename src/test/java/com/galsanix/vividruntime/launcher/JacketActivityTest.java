/*
 * Starts JacketActivity with appid, orientation, cookie_url and jacket_add_post extras and checks
 * what it posts, its options menu, its "vividruntime" script bridge and its page-load handling.
 * PostShadow stores the URL and body of the latest postUrl in static fields, so each check reads
 * them right after the action that posts. The bridge ignores calls while a page from another host
 * is open and answers again once a page on the social site starts.
 */
package com.galsanix.vividruntime.launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galsanix.vividruntime.PostShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostShadow.class)
public class JacketActivityTest {
	/**
	 * The page JacketActivity posts to; the same URL as the ticket loader's game center page.
	 */
	static final String REDIRECT = "https://social.example/jacket/1.0.0/view/jacket/redirectToSocial.html";

	static JacketActivity social() {
		Intent intent = new Intent().putExtra("appid", "app1").putExtra("orientation", "portrait")
				.putExtra("cookie_url", "https://social.example/").putExtra("jacket_add_post", "x=y");
		// setup runs the full start, so the first post has happened when social returns.
		return Robolectric.buildActivity(JacketActivity.class, intent).setup().get();
	}

	@Test
	public void socialPagePostsDeviceDataAndAddedPost() {
		JacketActivity a = social();
		assertEquals(REDIRECT, PostShadow.url);
		// The & on both sides makes each fragment a whole form field; imsi and imei are only
		// checked to be present.
		for (String s : new String[] { "applicationId=app1&", "&vh=1&", "&packageName=" + a.getPackageName() + "&",
				"&lang=en&", "&imsi=", "&imei=", "&x=y" })
			assertTrue(PostShadow.data, PostShadow.data.contains(s));
	}

	@Test
	public void menuHelpSettingsRefreshClearCacheAndClose() {
		JacketActivity a = social();
		ShadowActivity sa = shadowOf(a);
		ShadowWebView web = shadowOf(a.jacketView);
		assertTrue(sa.clickMenuItem(1));
		// Help and settings post again, each with its page code as the last field.
		assertTrue(PostShadow.data.endsWith("&targetPageCode=HELP"));
		assertTrue(sa.clickMenuItem(5));
		assertTrue(PostShadow.data.endsWith("&targetPageCode=SETTING"));
		sa.clickMenuItem(4);
		assertEquals(1, web.getReloadInvocations());

		// Clear cache only asks first; the cache, disk files included, is cleared after Yes and a
		// looper run.
		assertTrue(sa.clickMenuItem(0));
		assertFalse(web.wasClearCacheCalled());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(web.wasClearCacheCalled());
		assertTrue(web.didClearCacheIncludeDiskFiles());

		assertFalse(a.isFinishing());
		// Item 3 finishes the activity.
		sa.clickMenuItem(3);
		assertTrue(a.isFinishing());
	}

	@Test
	public void bridgeStartsStorePageAndGameAndIgnoresOtherMessages() {
		JacketActivity a = social();
		JacketView.JI ji = (JacketView.JI) shadowOf(a.jacketView).getJavascriptInterface("vividruntime");
		// deleteGame starts nothing; the store and game requests have run by the time the looper
		// idles.
		ji.ticket_deleteGame();
		ji.jacket_storeLaunch("app2");
		ji.jacket_launchGameByID("app3");
		ShadowLooper.idleMainLooper();
		// most recent first
		Intent game = shadowOf(a).getNextStartedActivity();
		// The game intent carries the page's appid, orientation and cookie_url on to Launcher in a
		// new task.
		assertEquals(Launcher.class.getName(), game.getComponent().getClassName());
		assertEquals("app3", game.getStringExtra("appid"));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, game.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		assertEquals("portrait", game.getStringExtra("orientation"));
		assertEquals("https://social.example/", game.getStringExtra("cookie_url"));
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=app2", store.getDataString());
		// Nothing else was started, so ticket_deleteGame started no activity.
		assertNull(shadowOf(a).getNextStartedActivity());

		// that game's own social page opens and posts
		Launcher l = Robolectric.buildActivity(Launcher.class, game).create().get();
		// The session cookie lets goSocial start the social page instead of showing the login
		// error.
		CookieManager.getInstance().setCookie("https://social.example/", "session_key=abc");
		l.jacket.goSocial();
		// Cleared so the next assert proves the new activity posted again.
		PostShadow.url = null;
		Robolectric.buildActivity(JacketActivity.class, shadowOf(l).getNextStartedActivityForResult().intent).setup();
		assertEquals(REDIRECT, PostShadow.url);
	}

	@Test
	public void bridgeAnswersOnlyTheAppsOwnPages() {
		JacketActivity a = social();
		JacketView v = a.jacketView;
		JacketView.JI ji = (JacketView.JI) shadowOf(v).getJavascriptInterface("vividruntime");
		// a link followed to another site: its page starts no app, page or game and closes nothing
		shadowOf(v).getWebViewClient().onPageStarted(v, "https://other.example/page.html", null);
		ji.jacket_launchApp("com.other/com.other.Main", "https://other.example/");
		ji.jacket_browserLaunch("https://other.example/");
		ji.jacket_launchGameByID("app3");
		ji.jacket_viewRemove("x");
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
		// back on the social site it answers again
		shadowOf(v).getWebViewClient().onPageStarted(v, "https://social.example/jacket/menu.html", null);
		// The same bridge call now opens the URL.
		ji.jacket_browserLaunch("https://social.example/help");
		assertEquals("https://social.example/help", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void pageLoadDrivesProgressAndAnErrorShowsErrorPageAndBackCloses() {
		JacketActivity a = social();
		JacketView v = a.jacketView;
		WebViewClient client = shadowOf(v).getWebViewClient();
		client.onPageStarted(v, REDIRECT, null);
		// The progress bar shows between page start and finish.
		assertEquals(View.VISIBLE, v.mProgressBar.getVisibility());
		client.onPageFinished(v, REDIRECT);
		assertEquals(View.GONE, v.mProgressBar.getVisibility());

		// Error -2 sets mReceivedError and swaps in the bundled error page.
		client.onReceivedError(v, -2, "host lookup", REDIRECT);
		assertTrue(v.mReceivedError);
		assertEquals("file:///android_asset/jacket/view/error.html", shadowOf(v).getLastLoadedUrl());
		shadowOf(v).setCanGoBack(true);
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// After an error, Back finishes the activity instead of going back, even though history
		// exists.
		assertEquals(0, shadowOf(v).getGoBackInvocations());
		assertTrue(a.isFinishing());
	}
}
