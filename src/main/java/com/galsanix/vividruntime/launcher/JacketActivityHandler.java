/*
 * Turns bridge messages into activity starts. Case 2 launches Launcher in a new task and forwards
 * this activity's own orientation and cookie_url extras, so the game gets the same ones. Case 3
 * opens the market URI of the appid.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

/**
 * Messages of JacketView.JI: 2 starts the game of the appid in obj, 3 opens its store page;
 * others are ignored.
 */
final class JacketActivityHandler extends Handler {
	private JacketActivity activity;

	JacketActivityHandler(JacketActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// The cast comes before the switch, so a non-String obj throws ClassCastException even for
		// codes that are ignored.
		final String appid = (String) msg.obj;
		switch (msg.what) {
		case 2:
			final Intent game = new Intent(activity, Launcher.class);
			game.putExtra("appid", appid);
			game.putExtra("orientation", activity.getIntent().getStringExtra("orientation"));
			game.putExtra("cookie_url", activity.getIntent().getStringExtra("cookie_url"));
			game.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(game);
			break;
		case 3:
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appid)));
			break;
		default:
			break;
		}
	}
}
