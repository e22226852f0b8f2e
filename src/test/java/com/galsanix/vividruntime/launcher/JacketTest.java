/*
 * Checks Jacket's banner on a created, not resumed, Launcher: where setValues puts it, the
 * bar-to-icon switch made from the engine's thread, a banner taken before any game view exists,
 * and goSocial with and without a session cookie. Banner changes are posted to the main looper, so
 * each check runs idle first.
 */
package com.galsanix.vividruntime.launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.RelativeLayout;

import com.ggee.vividruntime.gg_911.R;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class JacketTest {
	static final String COOKIE_URL = "https://social.example/";

	static Launcher launcher() {
		Intent intent = new Intent().putExtra("appid", "app1").putExtra("orientation", "portrait")
				.putExtra("cookie_url", COOKIE_URL);
		return Robolectric.buildActivity(Launcher.class, intent).create().get();
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Checks that the given RelativeLayout rule is set on the banner and that getBannerRect gives
	 * x, y, width, height; e.g. the bottom bar is {0, mH - 60, mW, 60}.
	 */
	static void assertAt(Jacket j, int rule, int... bounds) {
		View v = (View) j.mBannerInterface;
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) v.getLayoutParams()).getRules()[rule]);
		int[] got = new int[4];
		j.getBannerRect(got);
		assertEquals(Arrays.toString(bounds), Arrays.toString(got));
	}

	@Test
	public void barShowsMovesSwitchesToIconAndHides() throws Exception {
		final Jacket j = launcher().jacket;
		View bar = (View) j.mBannerInterface;
		j.drawBanner(true);
		idle();
		assertEquals(View.VISIBLE, bar.getVisibility());

		// A new position returns 0; repeating the same value returns -2.
		assertEquals(0, j.setValues(8192, 8));
		idle();
		assertAt(j, RelativeLayout.ALIGN_PARENT_BOTTOM, 0, j.mH - 60, j.mW, 60);
		assertEquals(-2, j.setValues(8192, 8));
		assertEquals(0, j.setValues(8192, 9)); // bit 1 wins
		idle();
		assertAt(j, RelativeLayout.ALIGN_PARENT_TOP, 0, 0, j.mW, 60);

		// the engine switches the type from its own thread while the bar is drawn (-2: the switch's own answer)
		assertEquals(-2, (int) LauncherTest.result(LauncherTest.engine(new Callable<Integer>() {
			public Integer call() {
				return j.setValues(8193, Jacket.GGEE_JACKET_TYPE_ICON);
			}
		})));
		idle();
		// The switch hides the bar and puts a new icon view in its place.
		assertEquals(View.GONE, bar.getVisibility());
		View icon = (View) j.mBannerInterface;
		assertNotSame(bar, icon);
		assertEquals(0, j.setValues(8192, 8));
		idle();
		// The icon is 96 by 96 at the bottom-left corner.
		assertAt(j, RelativeLayout.ALIGN_PARENT_BOTTOM, 0, j.mH - 96, 96, 96);

		// Hiding then showing before the looper runs leaves the icon visible.
		j.drawBanner(false);
		j.drawBanner(true);
		idle();
		assertEquals(View.VISIBLE, icon.getVisibility());
		j.drawBanner(false);
		idle();
		assertEquals(View.GONE, icon.getVisibility());
	}

	@Test
	public void jacketWithoutGameViewTakesItsFirstBannerWhileDrawn() {
		// Built directly, with no game view, unlike the launcher's own jacket.
		Jacket j = new Jacket(launcher(), new Handler(Looper.getMainLooper()), "app1", "portrait", COOKIE_URL);
		j.drawBanner(true);
		idle();
		// Taking the bar while drawn gives 0 and creates the banner.
		assertEquals(0, j.setBannerView(Jacket.GGEE_JACKET_TYPE_BAR));
		assertNotNull(j.mBannerInterface);
	}

	@Test
	public void goSocialShowsOnePopupWithoutCookieAndStartsSocialPageWithIt() {
		Launcher l = launcher();
		Jacket j = l.jacket;
		j.goSocial();
		// A second call while the popup is up shows no second dialog.
		j.goSocial();
		idle();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(l.getString(R.string.jacket_login_error), shadowOf(d).getMessage());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Closing the popup clears the flag, so a later goSocial can show it again.
		assertFalse(j.mIsPopupDisplayed);

		CookieManager.getInstance().setCookie(COOKIE_URL, "session_key=abc");
		// The added post data travels to JacketActivity as the jacket_add_post extra.
		j.setJacketAddPostdata("x=y");
		j.goSocial();
		ShadowActivity.IntentForResult started = shadowOf(l).getNextStartedActivityForResult();
		// The social page is started for a result with this request code.
		assertEquals(65539, started.requestCode);
		Intent i = started.intent;
		assertEquals(JacketActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("app1", i.getStringExtra("appid"));
		assertEquals("portrait", i.getStringExtra("orientation"));
		assertEquals(COOKIE_URL, i.getStringExtra("cookie_url"));
		assertEquals("x=y", i.getStringExtra("jacket_add_post"));
	}
}
