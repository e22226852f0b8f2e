/*
 * Drives the movie screen and the avatar web views through the game screen's helpers. For movies,
 * play() starts MyMovie.play on a thread of its own and captures the request Launcher made;
 * movie() builds MovieActivity from that intent; end() hands MovieActivity's result back so the
 * engine thread returns its code. ShadowMediaPlayer is set up so every source lasts 1000 ms and
 * names its offset, and the created player is kept for checks. The avatar tests call the bridge
 * object each WebView exposes to JavaScript by reflection, and read the engine calls from
 * Runtime.calls.
 */
package com.galsanix.vividruntime.launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MovieAvatarTest {
    private Launcher launcher;
    private String file;
    private MediaPlayer player;
    private IntentForResult started;

    @Before
    public void setUp() throws Exception {
        Runtime.calls.clear();
        // Turns a file-descriptor source into "movie@" plus its offset, so the data source shows
        // which part of the file was opened.
        DataSource.setFileDescriptorTransform((fd, offset) -> "movie@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Keeps the last MediaPlayer created, which is the one MovieActivity plays.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player = p);
        File f = File.createTempFile("movie", ".mp4");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Five thousand bytes cover the offset 1000 and size 2000 used below.
            out.write(new byte[5000]);
        }
        file = f.getPath();
        launcher = Robolectric.buildActivity(Launcher.class, new Intent().putExtra("appid", "app1")).setup().get();
    }

    // MyMovie.play on an engine thread; returns the started MovieActivity
    private FutureTask<Integer> play(String path, long offset, long size) throws Exception {
        // Returns the engine task, not the activity; the started request goes into the started
        // field.
        FutureTask<Integer> task = new FutureTask<>(() -> launcher.myMovie.play(path, offset, size));
        new Thread(task).start();
        // Polls every 10 ms without running the main looper, until Launcher has asked for an
        // activity result.
        while ((started = shadowOf(launcher).getNextStartedActivityForResult()) == null) {
            Thread.sleep(10);
        }
        return task;
    }

    private MovieActivity movie() {
        MovieActivity movie = Robolectric.buildActivity(MovieActivity.class, started.intent).setup().get();
        // 300 ms of looper time lets the player prepare and start before the test checks it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return movie;
    }

    // hands the movie's result back to the Launcher and the engine thread
    private int end(MovieActivity movie, FutureTask<Integer> task) throws Exception {
        assertTrue(movie.isFinishing());
        // The movie's own result code and intent are forwarded, as the system would do after it
        // finishes, and the engine thread is given five seconds to return.
        shadowOf(launcher).receiveResult(started.intent, shadowOf(movie).getResultCode(), shadowOf(movie).getResultIntent());
        return task.get(5, TimeUnit.SECONDS);
    }

    private void longBack(MovieActivity movie, int button) {
        // A Back key-down flagged FLAG_LONG_PRESS opens the exit dialog. The given button is then
        // clicked and its posted work run.
        movie.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS));
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsPartAndCompletionReturnsZero() throws Exception {
        FutureTask<Integer> task = play(file, 1000, 2000);
        assertEquals("file://" + file, started.intent.getStringExtra("movie_path"));
        assertEquals(1000, started.intent.getLongExtra("movie_offset", 0));
        assertEquals(2000, started.intent.getLongExtra("movie_size", 0));
        MovieActivity movie = movie();
        // The offset 1000 passed to play reaches the player's data source as "movie@1000".
        assertEquals(DataSource.toDataSource("movie@1000"), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        // One second is the full 1000 ms duration, so completion finishes the activity with a
        // result the engine sees as 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, (int) end(movie, task));
    }

    @Test
    public void exitDialogOkFinishesGame() throws Exception {
        FutureTask<Integer> task = play(file, 0, 0);
        MovieActivity movie = movie();
        longBack(movie, DialogInterface.BUTTON_POSITIVE);
        // OK in the exit dialog gives -31 and also ends the game with launchFinish.
        assertEquals(-31, (int) end(movie, task));
        assertTrue(Runtime.calls.contains("launchFinish()"));
    }

    @Test
    public void exitDialogCancelResumesWherePaused() throws Exception {
        play(file, 0, 0);
        MovieActivity movie = movie();
        longBack(movie, DialogInterface.BUTTON_NEGATIVE);
        int at = player.getCurrentPosition();
        assertFalse(player.isPlaying());
        assertFalse(movie.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Playback stays paused after the dialog closes and resumes only when the window regains
        // focus, from the position saved when the dialog opened.
        movie.onWindowFocusChanged(true);
        assertTrue(player.isPlaying());
        assertEquals(at, player.getCurrentPosition());
    }

    @Test
    public void touchEndsSceneMovie() throws Exception {
        // Type 1 is passed on as the movie_type extra. For that type a touch-up anywhere finishes
        // the movie with 0.
        launcher.myMovie.setType(1);
        FutureTask<Integer> task = play(file, 0, 0);
        assertEquals(1, started.intent.getIntExtra("movie_type", 0));
        MovieActivity movie = movie();
        movie.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(0, (int) end(movie, task));
    }

    @Test
    public void unreadableMovieEndsAsCancelled() throws Exception {
        // A path that does not exist makes the screen finish cancelled. The engine gets the same
        // -31 as an exit, but unlike OK no launchFinish is recorded.
        FutureTask<Integer> task = play(file + ".missing", 0, 0);
        MovieActivity movie = movie();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(movie).getResultCode());
        assertEquals(-31, (int) end(movie, task));
        assertFalse(Runtime.calls.contains("launchFinish()"));
    }

    @Test
    public void avatarWebViews() throws Exception {
        MyAvatar avatar = launcher.myAvatar;
        AvatarWebView view = launcher.avatarView;
        avatar.setExtData("game", "/ext");
        // Each id keeps the rectangle it was created with, and the views are added in creation
        // order, so child 1 is id 2.
        avatar.webviewCreate(1, 10, 20, 300, 200);
        avatar.webviewCreate(2, 0, 400, 320, 80);
        WebView one = (WebView) view.getChildAt(0), two = (WebView) view.getChildAt(1);
        AbsoluteLayout.LayoutParams rect = (AbsoluteLayout.LayoutParams) two.getLayoutParams();
        assertEquals("0,400,320,80", rect.x + "," + rect.y + "," + rect.width + "," + rect.height);
        rect = (AbsoluteLayout.LayoutParams) one.getLayoutParams();
        assertEquals("10,20,300,200", rect.x + "," + rect.y + "," + rect.width + "," + rect.height);

        avatar.webViewLoadUrl(1, "file:///android_asset/avatar.html");
        assertEquals("file:///android_asset/avatar.html", shadowOf(one).getLastLoadedUrl());
        assertEquals(0, avatar.webViewErrorPage(2, "/err/", "<p>error</p>"));
        assertEquals("file:///ext/game/err/", shadowOf(two).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("<p>error</p>", shadowOf(two).getLastLoadDataWithBaseURL().data);
        assertEquals(0, avatar.webViewSetVisibility(2, View.GONE));
        assertEquals(View.GONE, two.getVisibility());
        assertEquals(View.VISIBLE, one.getVisibility());

        avatar.webViewAddJavascriptInterface(1, "avatar");
        // The bridge returns the value it was given and records an AvatarJavaScript call with the
        // view id, the function name and the value.
        assertEquals("QUJD", proxy(one, "getCaptureImage", "QUJD"));
        assertEquals("[AvatarJavaScript(1,getCaptureImage,QUJD)]", Runtime.calls.toString());

        avatar.webViewDestroy(1);
        avatar.webViewDestroy(2);
        assertEquals(0, view.getChildCount());
        // Once destroyed, an id answers -1 to getError and setVisibility alike.
        assertEquals(-1, avatar.webViewGetError(1));
        assertEquals(-1, avatar.webViewSetVisibility(2, View.VISIBLE));
    }

    @Test
    public void tabTouchWaitsForNextPageAndErrorIsKept() throws Exception {
        launcher.myAvatar.webviewCreate(3);
        launcher.myAvatar.webViewAddJavascriptInterface(3, "avatar");
        WebView web = (WebView) launcher.avatarView.getChildAt(0);
        // Only a finished page lets tab touches through, and one touch passes per page, so the
        // second touch on a.html is dropped.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///a.html");
        proxy(web, "tabTouched", "1");
        proxy(web, "tabTouched", "2");
        assertEquals("[AvatarJavaScript(3,tabTouched,1)]", Runtime.calls.toString());
        // An error code received before the next page finishes is kept: getError still gives -2
        // after b.html loads.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host", "http://x/");
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///b.html");
        proxy(web, "tabTouched", "3");
        assertEquals(2, Runtime.calls.size());
        assertEquals(-2, launcher.myAvatar.webViewGetError(3));
    }

    private static String proxy(WebView web, String func, String val) throws Exception {
        Object js = shadowOf(web).getJavascriptInterface("avatar");
        // The bridge class need not be public, so setAccessible allows the reflective call to
        // proxy(func, val).
        Method proxy = js.getClass().getMethod("proxy", String.class, String.class);
        proxy.setAccessible(true);
        return (String) proxy.invoke(js, func, val);
    }
}
