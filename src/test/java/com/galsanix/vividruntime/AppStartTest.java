package com.galsanix.vividruntime;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import com.ggee.vividruntime.gg_911.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start: the package's MAIN/LAUNCHER activity started as a device's launcher does,
 * inside Robolectric, printing what its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // installed as a device installs it: the permissions the manifest asks for are granted
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(
                app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the manifest's launcher entry, so the test follows whichever
        // activity that names.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        System.out.println("Started " + launch.getComponent().flattenToShortString() + " for " + launch);

        // the licence check runs on a thread of its own; wait for the screen it leads to
        AlertDialog dialog = null;
        // Up to 100 × 50 ms, about 5 s. ProgressDialog extends AlertDialog, so a progress dialog
        // does not end the wait.
        for (int i = 0; i < 100 && (dialog == null || dialog instanceof ProgressDialog); i++) {
            Thread.sleep(50);
            // Runs what the licence thread has posted to the main looper meanwhile.
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        WebView webView = (WebView) activity.findViewById(R.id.menu_webview);
        // Printed before the assert, so the page shows even when no dialog came up.
        System.out.println("Web view page: " + shadowOf(webView).getLastLoadedUrl());
        assertNotNull("no dialog came up", dialog);
        System.out.println("Dialog up: " + shadowOf(dialog).getMessage()
                + " [" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText()
                + "] [" + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
    }
}
