/*
 * Starts the game screen as the app does and checks the paths that pass through it: the outside
 * start, URL launches, picking pictures, playing movies and forwarding sensors. Its static
 * helpers, engine(), result(), dialog(), idle() and asked(), are shared with the other launcher
 * tests. engine() plays the engine's own thread, while the rest pump the Robolectric main looper
 * in 10 ms steps until that thread or the UI reaches the awaited state. Calls the game screen
 * makes into the engine are recorded as strings in Runtime.calls, which clear() empties first.
 */
package com.galsanix.vividruntime.launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Surface;

import com.ggee.vividruntime.gg_911.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** The game screen, started as the app starts it; the engine's calls come from a thread of its own. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Before
    public void clear() {
        // Clearing the stored app id makes every test start as if no game had run. Without it,
        // outsideStart() could bring an older game forward instead of starting Launcher.
        Runtime.calls.clear();
        IntentReceiverActivity.resetAppId();
    }

    /** Runs c as the engine does, on a thread other than the main one. */
    static <T> FutureTask<T> engine(Callable<T> c) {
        // A bare thread per call, not a pool, so each blocking engine call has its own thread and
        // never waits behind another test's call.
        FutureTask<T> f = new FutureTask<T>(c);
        new Thread(f).start();
        return f;
    }

    /** Idles the main looper until f is done (the engine thread returned) and gives its result. */
    static <T> T result(FutureTask<T> f) throws Exception {
        // Up to 300 rounds of idle(), each sleeping 10 ms, gives the engine thread about three
        // seconds. The 1 ms get then throws a TimeoutException if the task is still running.
        for (int i = 0; i < 300 && !f.isDone(); i++) {
            idle();
        }
        return f.get(1, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Idles the main looper until a dialog shows. */
    static AlertDialog dialog() throws Exception {
        // Checks after each idle, because the dialog is created by work the engine thread posts.
        // After 300 rounds without a showing dialog the test fails.
        for (int i = 0; i < 300; i++) {
            idle();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d != null && d.isShowing()) return d;
        }
        throw new AssertionError("no dialog");
    }

    static void idle() throws InterruptedException {
        // Runs the tasks already queued on the main looper. The sleep then gives the engine thread
        // time to post more before the next check.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    /** Idles the main looper until a starts an activity for a result. */
    static ShadowActivity.IntentForResult asked(Activity a) throws InterruptedException {
        ShadowActivity.IntentForResult r;
        while ((r = shadowOf(a).getNextStartedActivityForResult()) == null) idle();
        return r;
    }

    static ActivityController<Launcher> launcher() {
        // The "appid" extra names the game. Each test that builds Launcher this way runs app
        // "abc".
        return Robolectric.buildActivity(Launcher.class, new Intent().putExtra("appid", "abc"));
    }

    /** An outside start of app "abc"; gives the intent IntentReceiverActivity started. */
    static Intent outsideStart() {
        Intent main = new Intent(Intent.ACTION_MAIN).putExtra("appid", "abc");
        // IntentReceiverActivity forwards the MAIN intent instead of showing anything, so its next
        // started activity is the decision it made.
        return shadowOf(Robolectric.buildActivity(IntentReceiverActivity.class, main).setup().get()).getNextStartedActivity();
    }

    @Test
    public void startFromIntentReceiverRunsTheGameUntilItEnds() {
        Intent started = outsideStart();
        assertEquals(Launcher.class.getName(), started.getComponent().getClassName());
        assertEquals("abc", started.getStringExtra("appid"));
        // the same app again is brought forward, not started again
        Intent again = outsideStart();
        assertEquals(IntentReceiverActivity.class.getName(), again.getComponent().getClassName());
        // For an app already running, the forward goes back to IntentReceiverActivity with
        // FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, bringing the existing task forward.
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) != 0);

        ActivityController<Launcher> c = Robolectric.buildActivity(Launcher.class, started).setup();
        Launcher l = c.get();
        assertTrue(l.getSurfaceView().isShown());
        Intent fg = shadowOf(l.getApplication()).getNextStartedService();
        // Starting the game asks ForegroundService to go to the foreground for the same app id.
        // Destroying it below sends ACTION_BACKGROUND.
        assertEquals(ForegroundService.ACTION_FOREGROUND, fg.getAction());
        assertEquals("abc", fg.getStringExtra("appid"));
        c.pause().stop().destroy();
        assertEquals(ForegroundService.ACTION_BACKGROUND, shadowOf(l.getApplication()).getNextStartedService().getAction());
        // once the game has ended the same app starts the game again
        assertEquals(Launcher.class.getName(), outsideStart().getComponent().getClassName());
        // the system restarts the killed sticky foreground service with no intent
        assertEquals(Service.START_STICKY, Robolectric.setupService(ForegroundService.class).onStartCommand(null, 0, 1));
    }

    @Test
    public void launchOpensEachKindOfUrl() {
        Launcher l = launcher().setup().get();
        ShadowActivity s = shadowOf(l);
        MyLaunch launch = l.myLaunch;
        // The sms: scheme is split at '?', so "sms:123?body=hi" opens "sms:123" with "hi" as the
        // sms_body extra.
        assertEquals(0, launch.launch("sms:123?body=hi"));
        Intent sms = s.getNextStartedActivity();
        assertEquals(Uri.parse("sms:123"), sms.getData());
        assertEquals("hi", sms.getStringExtra("sms_body"));
        assertEquals(0, launch.launch("store:abc"));
        assertEquals(0, launch.launch("app:xyz"));
        // store: and app: start no activity and only notify the engine, which is why the next
        // started activity is still null.
        assertNull(s.getNextStartedActivity());
        // A GameCenter: prefix is stripped and the rest opened as a URL, yet the result is -1. A
        // null URL gives -17 and records nothing.
        assertEquals(-1, launch.launch("GameCenter:http://example.com/a"));
        assertEquals("http://example.com/a", s.getNextStartedActivity().getDataString());
        assertEquals(0, launch.launch("http://example.com/b"));
        assertEquals(Intent.ACTION_VIEW, s.getNextStartedActivity().getAction());
        assertEquals(-17, launch.launch(null));
        // Five calls, in order: sms, store, app, GameCenter and http. The sms, GameCenter and http
        // launches each record launchFinish, while store and app record launchMarket and
        // launchRuntime with the text after the prefix.
        assertEquals("[launchFinish(), launchMarket(abc), launchRuntime(xyz), launchFinish(), launchFinish()]",
                Runtime.calls.toString());
    }

    @Test
    public void galleryPickCopiesThePictureToThePath() throws Exception {
        ActivityController<Launcher> c = launcher().setup();
        final Launcher l = c.get();
        File picked = new File(l.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picked);
        out.write("PNGDATA".getBytes());
        out.close();
        final File path = new File(l.getFilesDir(), "out.png");
        // Type 2 picks from the gallery, which shows up below as an ACTION_GET_CONTENT request.
        l.myImagePicker.setType(2);
        FutureTask<Integer> f = engine(new Callable<Integer>() {
            public Integer call() {
                return l.myImagePicker.getImage(path.getPath());
            }
        });
        ShadowActivity.IntentForResult asked = asked(l);
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        shadowOf(l).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // the engine's thread then waits for the game screen to come back; ending the game releases it
        while (l.myImagePicker.mArgView == null) idle();
        c.pause().stop().destroy();
        assertEquals(0, (int) result(f));
        // The copied file is 7 bytes long, the length of "PNGDATA", so the picture was copied
        // whole to the requested path.
        assertEquals(7, path.length());
    }

    @Test
    public void cancelOrACameraThatCannotStartGivesTheEngineCancel() throws Exception {
        ActivityController<Launcher> c = launcher().setup();
        final Launcher l = c.get();
        Callable<Integer> pick = new Callable<Integer>() {
            public Integer call() {
                return l.myImagePicker.getImage(new File(l.getFilesDir(), "out.png").getPath());
            }
        };
        FutureTask<Integer> f = engine(pick);
        // With no type set, getImage first shows a choice dialog. Its cancel button ends the pick
        // without starting any activity.
        dialog().findViewById(R.id.id_imagepicker_cancel).performClick();
        // the pick is over: the engine's thread goes on to wait for the game screen
        for (int i = 0; i < 300 && l.myImagePicker.mArgView == null; i++) idle();
        assertNotNull(l.myImagePicker.mArgView);
        c.pause().stop().destroy();
        // A cancelled pick reaches the engine as -29, but only once the game screen is gone and
        // releases the waiting thread.
        assertEquals(-29, (int) result(f));
        assertNull(shadowOf(l).getNextStartedActivityForResult());

        // no camera app: the capture cannot start
        shadowOf(l.getApplication()).checkActivities(true);
        l.myImagePicker.setType(1);
        assertEquals(-29, (int) result(engine(pick)));
    }

    @Test
    public void moviePlaysAndItsResultReachesTheEngine() throws Exception {
        final Launcher l = launcher().setup().get();
        FutureTask<Integer> f = engine(new Callable<Integer>() {
            public Integer call() {
                return l.myMovie.play("//sdcard/op.mp4", 0, 0);
            }
        });
        ShadowActivity.IntentForResult asked = asked(l);
        // The "//sdcard" path is passed to the movie screen with "file:" put in front.
        assertEquals("file:///sdcard/op.mp4", asked.intent.getStringExtra("movie_path"));
        // A movie ending with movie_game_finish set gives the engine 0 and also ends the game,
        // which shows as a single launchFinish call.
        shadowOf(l).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("movie_game_finish", true));
        assertEquals(0, (int) result(f));
        assertEquals("[launchFinish()]", Runtime.calls.toString());
    }

    @Test
    public void sensorsReachTheEngineRotated() {
        // Only create() runs at first, so the three sensors exist before start and resume register
        // the listener.
        ActivityController<Launcher> c = launcher().create();
        SensorManager sm = (SensorManager) c.get().getSystemService(Activity.SENSOR_SERVICE);
        int[] types = { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD };
        for (int type : types) shadowOf(sm).addSensor(ShadowSensor.newInstance(type));
        // a portrait screen turned 90 degrees: x and y swap
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        c.start().resume();
        for (int type : types) {
            Sensor sensor = sm.getDefaultSensor(type);
            assertTrue(shadowOf(sm).hasListener(c.get().mySensorListener, sensor));
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] { 1, 2, 3 }).build(), sensor);
        }
        assertEquals("[SensorChangeAccelerometer(2.0,-1.0,3.0), SensorChangeGyro(3.0,2.0,-1.0), SensorChangeMagnetic(20.0,-10.0,30.0)]",
                Runtime.calls.toString());
        c.pause();
        // Pausing the screen removes the listener from every sensor, so no further events reach
        // the engine.
        assertFalse(shadowOf(sm).hasListener(c.get().mySensorListener));
    }
}
