package com.galsanix.vividruntime.launcher;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Passes the page's load progress to the view's progress bar.
 */
final class JacketChromeClient extends WebChromeClient {

	private JacketView jacketView;

	JacketChromeClient(JacketView view) {
		super();
		jacketView = view;
	}

	@Override
	public final void onProgressChanged(WebView view, int progress) {
		// WebView reports progress from 0 to 100, and it goes to the bar as it is.
		jacketView.mProgressBar.setProgress(progress);
	}
}
