package com.galsanix.vividruntime.ticketloader;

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
		if(menuView.mReceivedError) {
    		Message msg = menuView.handler.obtainMessage(327682);
    		menuView.handler.sendMessage(msg);
		} else {
			TicketGameMenuWebView.clearLocalMenuOpen(menuView);
			String msg = "onPageFinished url:" + url;
		}
	}

	/**
	 * <p>
	 * 読込開始時に呼ばれる
	 * </p>
	 */
	@Override
	public final void onPageStarted(WebView view, String url, Bitmap bitmapicon) {
		String msg = "onPageStarted url:" + url;
		menuView.mPageUrl = url;
		TicketGameMenuWebView.markDialogShown(menuView);
		if (menuView.dialogShown) {
			if (!menuView.localMenuOpen) {
				//ローカルメニュー画面がopenになっている場合以外
				Message MSG = menuView.handler.obtainMessage(327683);
				menuView.handler.sendMessage(MSG);
			}
		} else {
			Message msg2 = menuView.handler.obtainMessage(327682);
			menuView.handler.sendMessage(msg2);
		}
	}

	/**
	 * <p>
	 * WebViewにエラーが発生した時に呼ばれる
	 * </p>
	 */
	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		menuView.setReceivedError(true);
		view.loadUrl("file:///android_asset/jacket/view/error_nojacket.html");
	}
}
