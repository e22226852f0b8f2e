package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Records the page that starts loading, for the bridge, and shows the progress bar while it
 * loads; a failed page is replaced by the bundled error page.
 */
public class JacketWebViewClient extends WebViewClient {

	private JacketView jacketView;

	public JacketWebViewClient(JacketView view, Context context) {
		super();
		jacketView = view;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Set when each load starts, so it names the page before it finishes.
		jacketView.mPageUrl = url;
		jacketView.mProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		jacketView.mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Loading the error page starts a new load. mPageUrl then becomes URL_ERROR and the bar
		// shows again.
		jacketView.setReceivedError(true);
		view.loadUrl(JacketView.URL_ERROR);
	}
}
