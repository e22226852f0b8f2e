/*
 * Overlays numbered WebViews on the game screen, one WebViewState per number in mStates, and lets
 * engine threads drive them through static methods that act on sView, the last constructed
 * instance. Each method hands its work to runOnUi, which runs it on the main thread and returns
 * only when it has finished, so a value written inside it, as in loadErrorPage, can be returned.
 * The WebViewClient set in create writes page progress into that number's state and error codes
 * into mErrors. loadUrl, reload, loadErrorPage and setTabTouched clear loaded, and onPageFinished
 * sets it again.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import com.galsanix.vividruntime.support.UtilArgument;

/**
 * ゲーム画面の上に重ねるアバター表示ビュー
 * 番号ごとのWebView(WebViewStateひとつずつ)を持つ。static メソッドは最後に生成したインスタンスに対して働く。
 * エンジンのスレッドから呼ばれるため、処理はUIスレッドで行い終わるまで待つ。
 */
public class AvatarWebView extends AbsoluteLayout {

	/**
	 * Set by the constructor; every static method reads it, so a view must exist before any of
	 * them is called.
	 */
	private static AvatarWebView sView = null;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final SparseArray<WebViewState> mStates = new SparseArray<WebViewState>();
	/** 最後に発生したエラーコード */
	private final SparseIntArray mErrors = new SparseIntArray();

	public AvatarWebView(Context context) {
		super(context);
		sView = this;
	}

	/**
	 * UIスレッドで実行し、終わるまで待つ
	 */
	private static void runOnUi(final Runnable runnable) {
		// On the main thread the work runs directly, because posting it and then waiting would
		// block the very thread that has to run it.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
			return;
		}
		final UtilArgument arg = new UtilArgument();
		sView.mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The finally releases the waiting caller even when the work throws.
				try {
					runnable.run();
				} finally {
					arg.setResult(true);
				}
			}
		});
		arg.await();
	}

	private static WebView webView(int no) {
		WebViewState state = sView.mStates.get(no);
		return state != null ? state.getWebView() : null;
	}

	/**
	 * WebViewの生成 (w, h が -1 の場合は全体)
	 */
	public static void create(final int no, final int x, final int y, final int w, final int h) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				final AvatarWebView view = sView;
				final WebViewState state = new WebViewState(view, view.getContext());
				WebView web = state.getWebView();
				web.getSettings().setJavaScriptEnabled(true);
				web.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageStarted(WebView v, String url, Bitmap favicon) {
						state.url = url;
					}

					@Override
					public void onPageFinished(WebView v, String url) {
						// Ends the touch block that setTabTouched or a load started.
						state.loaded = true;
						state.title = v.getTitle();
					}

					@Override
					public void onReceivedError(WebView v, int errorCode, String description, String failingUrl) {
						state.failed = true;
						state.errorCount++;
						// Keeps only the latest code per number; getError reads it until destroy.
						view.mErrors.put(no, errorCode);
					}
				});
				// A width or height of -1 is MATCH_PARENT, so the view fills the layout.
				view.addView(web, new AbsoluteLayout.LayoutParams(w, h, x, y));
				view.mStates.put(no, state);
			}
		});
	}

	public static void addJavascriptInterface(final int no, final String name, final Object obj) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				WebView web = webView(no);
				if (web != null) {
					web.addJavascriptInterface(obj, name);
				}
			}
		});
	}

	public static void destroy(final int no) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				WebView web = webView(no);
				if (web != null) {
					sView.removeView(web);
					web.destroy();
					// Dropping the state and the error makes isCreated false and getError return
					// -1 for this number.
					sView.mStates.remove(no);
					sView.mErrors.delete(no);
				}
			}
		});
	}

	/**
	 * 最後に発生したエラーコード (0:エラーなし, -1:WebViewなし)
	 */
	public static int getError(int no) {
		if (!isCreated(no)) {
			return -1;
		}
		// 0 when no error was received for this number.
		return sView.mErrors.get(no, 0);
	}

	public static boolean isCreated(int no) {
		return sView.mStates.get(no) != null;
	}

	/**
	 * タブのタッチ後、次のページの読み込みが終わるまではタッチを受け付けない
	 */
	public static boolean isTouchBlocked(int no) {
		// True between setTabTouched (or any load) and the next onPageFinished.
		return !sView.mStates.get(no).loaded;
	}

	public static void setTabTouched(int no) {
		sView.mStates.get(no).loaded = false;
	}

	/**
	 * エラーページの表示
	 * @return 0:成功, -1:WebViewなし
	 */
	public static int loadErrorPage(final int no, final String baseUrl, final String html) {
		// An array, since the inner class cannot assign a local; runOnUi's wait means the value
		// set on the UI thread is ready for the return.
		final int[] ret = { -1 };
		runOnUi(new Runnable() {
			@Override
			public void run() {
				WebViewState state = sView.mStates.get(no);
				if (state != null) {
					state.data = html;
					state.loaded = false;
					state.getWebView().loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
					ret[0] = 0;
				}
			}
		});
		return ret[0];
	}

	public static void loadUrl(final int no, final String url) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				WebViewState state = sView.mStates.get(no);
				if (state != null) {
					state.url = url;
					state.loaded = false;
					state.getWebView().loadUrl(url);
				}
			}
		});
	}

	public static void reload(final int no) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				WebViewState state = sView.mStates.get(no);
				if (state != null) {
					state.retryCount++;
					state.loaded = false;
					state.getWebView().reload();
				}
			}
		});
	}

	/**
	 * WebViewの表示・非表示
	 * @return 0:成功, -1:WebViewなし
	 */
	public static int setVisibility(final int no, final int visibility) {
		final int[] ret = { -1 };
		runOnUi(new Runnable() {
			@Override
			public void run() {
				WebView web = webView(no);
				if (web != null) {
					web.setVisibility(visibility);
					ret[0] = 0;
				}
			}
		});
		return ret[0];
	}
}
