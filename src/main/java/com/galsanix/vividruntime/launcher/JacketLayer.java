package com.galsanix.vividruntime.launcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;

/**
 * A banner page over the game: a transparent WebView whose JavaScript reaches the Jacket as
 * "vividruntime", shown and hidden with its in and out animations.
 */
abstract class JacketLayer extends WebView implements BannerInterface {

	private Animation mInAnimation = null;
	private Animation mOutAnimation = null;
	private final Jacket mJacket;

	@SuppressLint("SetJavaScriptEnabled")
	JacketLayer(Jacket jacket, Context context, String layerName) {
		super(context);
		mJacket = jacket;
		// Transparent, so the game shows through wherever the page draws nothing.
		setBackgroundColor(Color.TRANSPARENT);
		getSettings().setJavaScriptEnabled(true);
		// Each layer gets its own JI object, under the same script name.
		addJavascriptInterface(jacket.new JI(), "vividruntime");
	}

	/**
	 * Either may be null. That side then only switches visibility, without an animation.
	 */
	public final void setAnimations(Animation in, Animation out) {
		mInAnimation = in;
		mOutAnimation = out;
	}

	// Posted to the jacket's handler, so the view changes run on its thread whoever calls.
	@Override
	public void onShow() {
		mJacket.mHandler.post(new Runnable() {
			@Override
			public void run() {
				// VISIBLE comes first, so the in animation runs on a view that is already shown.
				setVisibility(View.VISIBLE);
				if (mInAnimation != null)
					startAnimation(mInAnimation);
			}
		});
	}

	@Override
	public void onHide() {
		mJacket.mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mOutAnimation != null)
					startAnimation(mOutAnimation);
				setVisibility(View.GONE);
			}
		});
	}
}
