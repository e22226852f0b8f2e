/*
 * Holds one WebView, created from the given context in the constructor, with the bookkeeping for
 * its page: paused, loaded and failed flags, error and retry counts, three progress values and the
 * url, title and data strings, all starting false, zero or empty.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.webkit.WebView;

final class WebViewState {
	 boolean paused;
	  boolean loaded;
	  private int progressA;
	  private int progressB;
	  private int progressC;
	  String url;
	  String data;
	  int errorCount;
	  int retryCount;
	  boolean failed;
	  String title;
	  private WebView webView;
	  private AvatarWebView owner;

	  public WebViewState(AvatarWebView avatarWebView, Context context)
	  {
	    this.owner = avatarWebView;
	    this.loaded = false;
	    this.failed = false;
	    this.paused = false;
	    this.errorCount = 0;
	    this.retryCount = 0;
	    this.progressA = 0;
	    this.progressB = 0;
	    this.progressC = 0;
	    this.webView = new WebView(context);
	    this.url = "";
	    this.title = "";
	    this.data = "";
	  }

	  public final WebView getWebView() {
	    return this.webView;
	  }
}
