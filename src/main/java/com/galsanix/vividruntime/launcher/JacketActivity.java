/*
 * Full-screen activity showing a JacketView web page with a centred progress spinner, opened with
 * extras for app id, orientation, cookie URL, and an optional start page and POST data. onCreate
 * makes sure the cookie sync manager exists and cookies are accepted, hands the extras and handler
 * to the view, then loads the start page or a fixed redirect page. The options menu reloads that
 * redirect page with a help or settings POST code, reloads, closes, or asks before clearing the
 * cache.
 */
package com.galsanix.vividruntime.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galsanix.vividruntime.support.AppUtils;
import com.ggee.vividruntime.gg_911.R;

public class JacketActivity extends Activity {

    JacketView jacketView = null;
    private ProgressBar progressBar = null;
    private RelativeLayout rootLayout = null;

    /**
     * Created with the activity and given to the view in set.
     */
    private final Handler handler = new JacketActivityHandler(this);

    @Override
    public boolean dispatchKeyEvent(final KeyEvent keyevent) {

    	boolean ret = false;

        // Back is passed to the default handling but always reported as handled, whatever that
        // handling returned.
        switch (keyevent.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                super.dispatchKeyEvent(keyevent);
                ret = true;
                break;
            default:
            	ret = super.dispatchKeyEvent(keyevent);
        }

        return ret;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Window と Activity のタイトルバーを非表示にします。
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        final DisplayMetrics metrics = new DisplayMetrics();

        getWindowManager()
                .getDefaultDisplay()
                .getMetrics(metrics);

        rootLayout = new RelativeLayout(this);

        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleInverse);
        progressBar.setVisibility(View.GONE);

        // The spinner is 25 scaled pixels square; for example, at scaledDensity 2.0 it is 50 by 50
        // px.
        final RelativeLayout.LayoutParams progressBarLayoutParams =
                 new RelativeLayout.LayoutParams((int) (25 * metrics.scaledDensity), (int) (25 * metrics.scaledDensity));
        // A rule value of 1 (true) centres the spinner in the root layout.
        progressBarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);


        try {
            try {

                // getInstance throws until an instance exists, so the catch creates one before
                // cookies are switched on.
                CookieSyncManager.getInstance();
            } catch (final Exception e) {
                CookieSyncManager.createInstance(this);
            }
            CookieManager.getInstance().setAcceptCookie(true);

            final Intent intent = getIntent();
            final String appid = intent.getStringExtra("appid");
            final String orientation = intent.getStringExtra("orientation");
            final String cookie_url = intent.getStringExtra("cookie_url");

            final String startpage = intent.getStringExtra("jacket_start_url");
            final String addpost = intent.getStringExtra("jacket_add_post");

            // Create and set JacketView
            jacketView = new JacketView(this);
            // The view gets its handler, ids and spinner first, and any extra POST data is applied
            // before the first loadUrlAddData call.
            jacketView.set(handler, appid, orientation, cookie_url, progressBar);

            // Add POST
            if (addpost != null) {
                jacketView.setAddPostData(addpost);
            }
            // start page
            if (startpage != null) {
                jacketView.loadUrlAddData(startpage);
            } else {
                jacketView.loadUrlAddData("https://social.example/jacket/1.0.0/view/jacket/redirectToSocial.html");
            }

            jacketView.visibleAnimation();

        } catch (final Exception e) {
           /* do nothing */
        }

        // The web view is added before the spinner, so the spinner draws on top of the page.
        rootLayout.addView(jacketView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
        rootLayout.addView(progressBar, progressBarLayoutParams);
        setContentView(rootLayout);
    }



    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Item ids 0, 1, 3, 4 and 5 match the cases in onOptionsItemSelected; menu order follows
        // the add calls, not the ids.
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.jacket_webview_help).setIcon(R.drawable.menu_help);
        menu.add(Menu.NONE, 3, Menu.NONE, R.string.jacket_webview_close).setIcon(R.drawable.menu_finish);
        menu.add(Menu.NONE, 4, Menu.NONE, R.string.jacket_webview_refresh).setIcon(R.drawable.menu_refresh);
        menu.add(Menu.NONE, 5, Menu.NONE, R.string.jacket_webview_setting).setIcon(R.drawable.menu_manage);
        menu.add(Menu.NONE, 0, Menu.NONE, R.string.jacket_webview_clean).setIcon(R.drawable.menu_clear_cache);
        return true;
    }

    @Override
    public void onDestroy() {
    	try {
	        // Exceptions are swallowed, including when onCreate left jacketView unset.
	        jacketView.destroy();
    	} catch (final Exception e) {
    		/* do nothing */
    	}
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuitem) {

        // A dialog is built for every item, but only the clear-cache item shows it; the No button
        // just dismisses it.
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        AppUtils.setBackKeyListener(dialog);
        dialog.setNegativeButton(getString(R.string.Main_No), null);
        switch (menuitem.getItemId()) {
            case 0:

                dialog.setMessage(getString(R.string.jacket_webview_clean_message));
                // ClearCacheListener runs only when the user confirms.
                dialog.setPositiveButton(getString(R.string.Main_Yes), new ClearCacheListener(this));
                dialog.show();
                return true;

            case 1:
                // Help and settings both load the same redirect page and differ only in the
                // targetPageCode POST value.
                jacketView.setAddPostData("targetPageCode=HELP");
                jacketView.loadUrlAddData("https://social.example/jacket/1.0.0/view/jacket/redirectToSocial.html");
                return true;


            case 3:
                finish();
                // Close and reload break to return false, while the other handled items return
                // true.
                break;

            case 4:
                jacketView.reload();
                break;

            case 5:
                jacketView.setAddPostData("targetPageCode=SETTING");
                jacketView.loadUrlAddData("https://social.example/jacket/1.0.0/view/jacket/redirectToSocial.html");
                return true;
        }

        return false;
    }

}
