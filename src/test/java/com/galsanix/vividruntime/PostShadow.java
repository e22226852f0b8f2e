package com.galsanix.vividruntime;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Keeps what postUrl was handed (JacketView posts its pages); Robolectric's WebView drops it. */
@Implements(WebView.class)
public class PostShadow extends ShadowWebView {
	/**
	 * Static, so the last postUrl of any WebView wins and values carry over between tests.
	 */
	public static String url;
	public static String data;

	@Implementation
	protected void postUrl(String u, byte[] d) {
		url = u;
		// Decoded with the default charset.
		data = new String(d);
	}
}
