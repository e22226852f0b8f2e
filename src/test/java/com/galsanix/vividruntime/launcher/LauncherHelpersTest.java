/*
 * Exercises the helper objects a Launcher hands to the engine: popups, text input, location, media
 * player, the resource-check overlay and the licences dialog. Each blocking call runs through
 * engine() from LauncherTest on a thread of its own. Meanwhile the test thread drives the main
 * looper with dialog(), idle() and result(), and clicks dialog buttons to release the waiting
 * call. Outcomes come back either as the helper's return value and getText() or as strings
 * recorded in Runtime.calls, which start() empties before every test so indexes and counts start
 * at zero.
 */
package com.galsanix.vividruntime.launcher;

import static com.galsanix.vividruntime.launcher.LauncherTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ggee.vividruntime.gg_911.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** The helpers the engine calls on the game screen, each called from an engine thread where it blocks. */
@RunWith(RobolectricTestRunner.class)
public class LauncherHelpersTest {
    /**
     * Launcher taken by setup() through create, start and resume. Its helper fields are the
     * objects under test, so every test gets fresh helpers.
     */
    Launcher l;

    @Before
    public void start() {
        Runtime.calls.clear();
        // Built from launcher(), so the intent carries appid "abc", as the game screen needs when
        // it starts.
        l = launcher().setup().get();
    }

    /**
     * Wraps MyPopup.show in an engine-thread task, because show blocks until the dialog is
     * dismissed and would hang the main looper if called on it.
     */
    FutureTask<Integer> show(final MyPopup p) {
        return engine(new Callable<Integer>() {
            public Integer call() {
                return p.show();
            }
        });
    }

    @Test
    public void popupShowsProgressMessageYesNoAndRadio() throws Exception {
        // One popup object is reused for every kind. Property 2 picks the kind and property 0
        // holds the text, so later shows depend on the properties left set by earlier ones.
        MyPopup p = l.myPopup;
        // the progress popup returns at once; Back cancels it, and popups show again after it
        p.setPropertycv(2, "progress");
        // A progress popup does not wait for a click. Its task finishes with 0 while the dialog is
        // still showing, and onBackPressed then dismisses it before the next show.
        assertEquals(0, (int) result(show(p)));
        dialog().onBackPressed();
        p.setPropertycv(0, "Saved");
        p.setPropertycv(2, "message");
        FutureTask<Integer> f = show(p);
        AlertDialog d = dialog();
        assertEquals("Saved", shadowOf(d).getMessage().toString());
        // The message kind closes with 0 once OK is clicked, and result() idles the looper until
        // the engine thread sees the click.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, (int) result(f));

        p.setPropertycv(0, "Yes,No");
        p.setPropertycv(2, "yesno");
        f = show(p);
        d = dialog();
        // Labels "Yes,No" are split at the comma. The negative button still gives 0, and the
        // choice is read back through getText() as the second label.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(0, (int) result(f));
        assertEquals("No", p.getText());
        // without two labels the yes/no popup closes with OK
        p.setPropertycv(0, "Continue");
        f = show(p);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, (int) result(f));

        // The radio kind also splits at commas, giving three list rows. Clicking row index 1 and
        // then OK leaves getText() as the second entry.
        p.setPropertycv(0, "red,green,blue");
        p.setPropertycv(2, "radio");
        f = show(p);
        d = dialog();
        assertTrue(d.getListView().isShown());
        assertEquals(3, d.getListView().getCount());
        shadowOf(d).clickOnItem(1);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, (int) result(f));
        assertEquals("green", p.getText());
    }

    @Test
    public void textInputReturnsTypedTextOrNullOnCancel() throws Exception {
        final MyTextInput t = l.myTextInput;
        // Property 1000 caps the length and 1001 sets the keyboard. With "5" and "number", typing
        // seven digits keeps only the first five and the input type is TYPE_CLASS_NUMBER.
        t.setPropertycv(1000, "5");
        t.setPropertycv(1001, "number");
        Callable<Integer> modal = new Callable<Integer>() {
            public Integer call() {
                // doModal blocks until OK, Cancel or pause: 0 for OK, 1 otherwise. The same
                // Callable is reused so each run reads the same MyTextInput.
                return t.doModal();
            }
        };
        FutureTask<Integer> f = engine(modal);
        AlertDialog d = dialog();
        assertEquals(InputType.TYPE_CLASS_NUMBER, t.edit.getInputType());
        t.edit.setText("1234567");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, (int) result(f));
        // Seven characters typed, five kept: "1234567" becomes "12345", matching the limit of 5
        // set through property 1000.
        assertEquals("12345", t.getText());

        // the next input, cancelled as the screen pauses, keeps nothing of the last one
        f = engine(modal);
        dialog();
        // pause() is called from the test thread while the dialog shows. It ends the modal with 1,
        // as Cancel does, and leaves getText() null instead of the previous "12345".
        t.pause();
        assertEquals(1, (int) result(f));
        assertNull(t.getText());

        f = engine(modal);
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(1, (int) result(f));
        assertNull(t.getText());
    }

    @Test
    public void locationReportsAFixAndATimeout() throws Exception {
        // Location needs both the fine-location permission and an enabled GPS provider, or no fix
        // is delivered through the shadow LocationManager.
        shadowOf(l.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) l.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final MyLocation loc = l.myLocation;
        assertEquals(0, (int) result(engine(new Callable<Integer>() {
            public Integer call() {
                // The first argument turns updates on and returns 0 at once. With a third argument
                // of 0 no timeout follows, so only the simulated fix produces a call.
                return loc.setEnable(1, 0, 0);
            }
        })));
        idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35);
        fix.setLongitude(139);
        shadowOf(lm).simulateLocation(fix);
        idle();
        // A fix at latitude 35, longitude 139 reaches the engine as a single LocationChange with
        // status 0, the two coordinates and zeros for the fields the fix leaves unset.
        assertEquals("[LocationChange(0,35.0,139.0,0.0,0.0,0.0,0.0,0.0)]", Runtime.calls.toString());
        // a new request right after the fix is not timed out by the first request's wait
        loc.setEnable(1, 0, 5000);
        idle();
        // 200 ms is far below the 5000 ms given, so the size staying at 1 shows that neither this
        // request nor any wait left from the first one fired.
        Thread.sleep(200);
        assertEquals(1, Runtime.calls.size());
        loc.setEnable(0, 0, 0);
        // a single fix stops; with no further fix the next request times out
        loc.setEnable(1, 0, 50);
        idle();
        // With 50 ms given and 200 ms slept, the request expires. A second entry, index 1, records
        // the timeout code with all coordinates zero.
        Thread.sleep(200);
        assertEquals("LocationChange(" + Runtime.EGGS_ERROR_TIMEOUT + ",0.0,0.0,0.0,0.0,0.0,0.0,0.0)", Runtime.calls.get(1));
    }

    @Test
    public void mediaPlayerOpensPlaysPausesAndReports() throws Exception {
        // Every data source reports a 1500 ms duration, so getDuration and the end position can be
        // checked exactly.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        // as on a device, a call in the wrong state throws
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        File sound = new File(l.getFilesDir(), "se.ogg");
        FileOutputStream out = new FileOutputStream(sound);
        // Sixty-four zero bytes are enough for the shadow player, which never decodes the content.
        out.write(new byte[64]);
        out.close();
        MyMediaPlayer p = new MyMediaPlayer();
        p.openFile(sound.getPath(), 0, 0);
        assertEquals(1500, p.getDuration());
        p.start();
        assertTrue(p.isPlaying());
        p.pause();
        assertFalse(p.isPlaying());
        p.start();
        // Idling the main looper for two seconds runs past the 1500 ms duration, so the shadow
        // completes playback.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // played to the end: not playing, position at the end
        assertFalse(p.isPlaying());
        assertEquals(1500, p.getPosition());
        assertEquals(0, p.getErrorState());
        // closed, it opens the next sound, and holds no descriptor of the file
        p.closeFile();
        p.openFile(sound.getPath(), 0, 0);
        assertEquals(1500, p.getDuration());
        // Lists this process's open descriptors and resolves each link. None may point at the
        // sound file once the player has reopened it.
        for (File fd : new File("/proc/self/fd").listFiles())
            assertNotEquals(sound.getCanonicalPath(), fd.getCanonicalPath());
        // a player that never opened a file closes and is released
        new MyMediaPlayer().destory();
    }

    @Test
    public void resourceCheckDrawsBarsAndKeepsSettings() throws Exception {
        final ResourceCheckView v = l.resourceCheckView;
        result(engine(new Callable<Object>() {
            public Object call() {
                // updateStatus is called from an engine thread and its view changes only show
                // after idle() runs the posted work on the main looper.
                v.updateStatus("fps 60", new float[] { 10, 15, 10 });
                return null;
            }
        }));
        idle();
        assertEquals("fps 60", v.statusView.getText().toString());
        // frame 10, using 15, wait 10: bar 1 is half using, half waiting
        assertEquals(50f, ((LinearLayout.LayoutParams) v.cpuUsingBars[1].getLayoutParams()).weight, 0.01);
        assertEquals(50f, ((LinearLayout.LayoutParams) v.cpuWaitBars[1].getLayoutParams()).weight, 0.01);
        // Index 2 is the third bar. Its empty part is also checked at weight 50, to within 0.01.
        assertEquals(50f, ((LinearLayout.LayoutParams) v.cpuEmptyBars[2].getLayoutParams()).weight, 0.01);

        v.showSettingsDialog();
        AlertDialog d = dialog();
        ((ToggleButton) d.findViewById(R.id.res_check_information_str_toggleButton)).setChecked(false);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.GONE, v.statusView.getVisibility());
        // A new ResourceCheckView built afterwards starts with showInformation false, so the
        // setting outlives the view that saved it.
        assertFalse(new ResourceCheckView(l, new View(l)).showInformation);
    }

    @Test
    public void licensesDialogShowsTheNotices() throws Exception {
        l.myLicensesDialog.showLicensesDialog();
        AlertDialog d = dialog();
        // The licence dialog's content is a ScrollView whose first child is the TextView holding
        // the whole notice text.
        String text = ((TextView) ((ScrollView) shadowOf(d).getView()).getChildAt(0)).getText().toString();
        assertTrue(text.contains("Lombok"));
        assertTrue(text.contains("Apache License"));
    }
}
