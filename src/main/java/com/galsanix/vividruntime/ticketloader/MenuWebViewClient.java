/*
 * Passes the page-load events of a TicketGameMenuWebView on to that view's handler and flags. When
 * a page starts, it stores the URL, lets the view mark itself started, and then sends either a
 * numeric message or TYPE_VISIBLE_MENU. When a load fails, it flags the view and loads a bundled
 * error page. A finished load then either shows the menu or clears the local-menu state.
 */
package com.galsanix.vividruntime.ticketloader;

import com.galsanix.vividruntime.launcher.JacketView;
import com.galsanix.vividruntime.launcher.JacketWebViewClient;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.WebView;

/**
 * <p>
 * WebViewのイベントを処理する<br>
 * </p>
 */
final class MenuWebViewClient extends JacketWebViewClient {

	/** WebView */
	private TicketGameMenuWebView menuView;

	/**
	 * Keeps its own typed reference to the view so the callbacks can reach its flags and handler.
	 */
	public MenuWebViewClient(TicketGameMenuWebView wv, Context context) {
		super(wv, context);
		menuView = wv;
	}

	/**
	 * <p>
	 * 読込終了時に呼ばれる
	 * </p>
	 */
	@Override
	public final void onPageFinished(WebView view, String url) {
		// On error the menu is shown through the handler; otherwise the static helper clears the
		// view's local-menu state.
		if(menuView.mReceivedError) {
    		Message msg = menuView.handler.obtainMessage(JacketView.JI.TYPE_VISIBLE_MENU);
    		menuView.handler.sendMessage(msg);
		} else {
			TicketGameMenuWebView.clearLocalMenuOpen(menuView);
		}
	}

	/**
	 * <p>
	 * 読込開始時に呼ばれる
	 * </p>
	 */
	@Override
	public final void onPageStarted(WebView view, String url, Bitmap bitmapicon) {
		// The URL is recorded and the view updates its started state before that state is tested
		// below.
		menuView.mPageUrl = url;
		TicketGameMenuWebView.markPageStarted(menuView);
		if (menuView.pageStarted) {
			if (!menuView.localMenuOpen) {
				//ローカルメニュー画面がopenになっている場合以外
				Message msg = menuView.handler.obtainMessage(327683);
				menuView.handler.sendMessage(msg);
			}
		} else {
			Message msg = menuView.handler.obtainMessage(JacketView.JI.TYPE_VISIBLE_MENU);
			menuView.handler.sendMessage(msg);
		}
	}

	/**
	 * <p>
	 * WebViewにエラーが発生した時に呼ばれる
	 * </p>
	 */
	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Sets the error flag, then replaces the failed page with a bundled asset page, whose own
		// load ends in onPageFinished above.
		menuView.setReceivedError(true);
		view.loadUrl("file:///android_asset/jacket/view/error_nojacket.html");
	}
}
