package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the progress bar while a page loads; a failed page is replaced by the bundled error page.
 */
public class JacketWebViewClient extends WebViewClient {

	private JacketView jacketView;

	public JacketWebViewClient(JacketView view, Context context) {
		super();
		jacketView = view;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		jacketView.mProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		jacketView.mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		jacketView.setReceivedError(true);
		view.loadUrl(JacketView.URL_ERROR);
	}
}
