/*
 * Keeps the service in the foreground with a status-bar notification. It is driven by intents
 * carrying one of two action strings. Because the platform API differs by OS level, onCreate looks
 * up startForeground and stopForeground by reflection, and falls back to setForeground plus a
 * manual notify and cancel through the NotificationManager. Whichever Method fields onCreate sets
 * decide the path startForegroundCompat and stopForegroundCompat take later. onStart,
 * onStartCommand and onBind all go through handleCommand, and onDestroy drops foreground state, so
 * onCreate must have run first.
 */
package com.galsanix.vividruntime.launcher;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ggee.vividruntime.gg_911.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ForegroundService extends Service {
    /**
     * Action strings compared with the incoming intent's action in handleCommand.
     */
    static final String ACTION_BACKGROUND = "com.ggee.BACKGROUND";
    static final String ACTION_FOREGROUND = "com.ggee.FOREGROUND";
    /**
     * onCreate sets either the start/stop pair or mSetForeground, and a null mStartForeground is
     * what selects the legacy path.
     */
    private Method mSetForeground;
    private Method mStartForeground;
    private Method mStopForeground;
    /**
     * Argument arrays are reused for every reflective call and overwritten just before each one;
     * their lengths match the signatures built in the static block.
     */
    private Object[] mSetForegroundArgs = new Object[1];
    private Object[] mStartForegroundArgs = new Object[2];
    private Object[] mStopForegroundArgs = new Object[1];
    private NotificationManager mNM;

    static {
        // Parameter types for getMethod are startForeground(int, Notification),
        // stopForeground(boolean) and setForeground(boolean); the blank finals may be assigned
        // before their declaration because they are only written here.
        Class[] startSignature = new Class[2];
        startSignature[0] = Integer.TYPE;
        startSignature[1] = Notification.class;
        mStartForegroundSignature = startSignature;
        Class[] stopSignature = new Class[1];
        stopSignature[0] = Boolean.TYPE;
        mStopForegroundSignature = stopSignature;
        Class[] setSignature = new Class[1];
        setSignature[0] = Boolean.TYPE;
        mSetForegroundSignature = setSignature;
    }

    private static final Class[] mSetForegroundSignature;
    private static final Class[] mStartForegroundSignature;
    private static final Class[] mStopForegroundSignature;

    void handleCommand(Intent intent) {
        String title;
        Notification notification;
        // Any action other than the two recognised ones is ignored and no state changes, as is the
        // null intent of a sticky restart.
        if (intent == null) {
            return;
        }
        if (ACTION_FOREGROUND.equals(intent.getAction())) {
            // The title is the "title" extra when it is non-empty, otherwise the "appid" extra,
            // which may itself be null.
            String apptitle=intent.getStringExtra("title");
            if (null!=apptitle && 0!=apptitle.length())
                title = apptitle;
            else {

                title=intent.getStringExtra("appid");
            }

            notification = new Notification(R.drawable.statusbar_icon, title, System.currentTimeMillis());
           Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            // When this class name starts with the running application's package, the notification
            // reopens IntentReceiverActivity; otherwise it names the ticket loader activity in
            // this context's package.
            if (ForegroundService.class.getName().startsWith(getApplicationContext().getPackageName())) {
            	launchIntent.setClassName(this, IntentReceiverActivity.class.getName());
			} else {
				launchIntent.setClassName(this, "com.galsanix.vividruntime.ticketloader.TicketLoader");
			}

            // A service has no task of its own, so the activity is started in a new task, and
            // RESET_TASK_IF_NEEDED brings an existing task back to its root state.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            launchIntent.putExtra("appid", intent.getStringExtra("appid"));
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so the
            // appid extra always comes from the latest foreground command.
            PendingIntent pendingIntent=PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);


            notification.setLatestEventInfo(this, getText(R.string.application_name), title, pendingIntent);
            // The string resource id doubles as the notification id, and stopForegroundCompat
            // reuses it to remove the same notification.
            startForegroundCompat(R.string.application_name, notification);
           return;
        }
        if (ACTION_BACKGROUND.equals(intent.getAction())) {
            stopForegroundCompat(R.string.application_name);
            return;
        }
    }

    /**
     * Exceptions thrown by the target method or by access checks are swallowed, so a failed switch
     * returns normally.
     */
    void invokeMethod(Method method, Object[] args) {
        try {
            method.invoke(this, args);
            return;
        } catch (InvocationTargetException e) {
            return;
        } catch (IllegalAccessException e) {
            return;
        }
    }

	@Override
	public IBinder onBind(Intent intent) {
        handleCommand(intent);
        return null;
    }

    @Override
    public void onCreate() {
		// The notification manager is used only on the legacy path, which posts and cancels the
		// notification itself.
		this.mNM = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
	    try {
			// If both methods resolve, onCreate returns early and mSetForeground stays null.
			this.mStartForeground = getClass().getMethod("startForeground", mStartForegroundSignature);
			this.mStopForeground = getClass().getMethod("stopForeground", mStopForegroundSignature);
			return;
		} catch (NoSuchMethodException e) {
			// A partial lookup is discarded so that the start/stop pair is used only when both
			// exist.
			this.mStopForeground = null;
			this.mStartForeground = null;
		}
	    // Older systems only have setForeground
	    try {
			this.mSetForeground=getClass().getMethod("setForeground", mSetForegroundSignature);
		} catch (NoSuchMethodException e) {
			// With neither API available, creation fails.
			throw new IllegalStateException("OS doesn't have Service.startForeground OR Service.setForeground!");
		}
	}

	@Override
	public void onDestroy() {
		// Leaving the foreground here also removes the notification on either path.
		stopForegroundCompat(R.string.application_name);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// onStart is the callback used on older systems instead of onStartCommand; both lead to
		// handleCommand.
		handleCommand(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleCommand(intent);
		// START_STICKY lets the system restart the service; a restart may deliver a null intent.
		return START_STICKY;
	}

	void startForegroundCompat(int id, Notification notification) {
        if (this.mStartForeground != null) {
            this.mStartForegroundArgs[0]=Integer.valueOf(id);
            this.mStartForegroundArgs[1] = notification;
            invokeMethod(this.mStartForeground, this.mStartForegroundArgs);
            return;
        }else {
        	// On the legacy path the service is marked foreground, and then the notification is
        	// posted directly under the same id.
        	this.mSetForegroundArgs[0]=Boolean.valueOf(true);
            invokeMethod(this.mSetForeground, this.mSetForegroundArgs);
             this.mNM.notify(id, notification);
        }
	}

	void stopForegroundCompat(int id) {
		if (this.mStopForeground != null) {
			// Passing true also removes the notification shown by startForeground.
			this.mStopForegroundArgs[0] = Boolean.valueOf(true);
			try {
				this.mStopForeground.invoke(this, this.mStopForegroundArgs);
			} catch (InvocationTargetException e) {
			} catch (IllegalAccessException e) {
			}

	    } else {
	       // This reverses the legacy start: it cancels the notification posted under this id,
	       // then clears the foreground flag.
	       this.mNM.cancel(id);
	       this.mSetForegroundArgs[0] = Boolean.valueOf(false);
	       invokeMethod(this.mSetForeground, this.mSetForegroundArgs);
	    }
	}
}
