/*
 * Forwards web-view operations addressed by number to an AvatarWebView, and installs a per-view
 * JavaScript object whose calls go to Runtime.AvatarJavaScript or to activity starts.
 * seAvatarView() must supply the view first: each outer method that touches mView returns -1 or
 * does nothing while it is null. setExtData() fills a static base directory that
 * webViewErrorPage() prefixes to error-page URLs, so it is shared by all instances.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;

public class MyAvatar {
	
	private static String mBaseDir; // ゲームが展開されたベースディレクトリ
    /**
     * Size of the byte buffer allocated on each Runtime.AvatarJavaScript call.
     */
    private static final int BUFFER_SIZE = 1024 * 1024;	// バッファサイズ(現時点では1MB)

	Context mContext;
	AvatarWebView mView = null;

	/**
	 * コンストラクタ
	 */
	public MyAvatar(Context context) {
		mContext = context;
	}

	/**
	 * avatar表示WebViewのセッター
	 */
	public void seAvatarView(AvatarWebView view) {
		
		String str="seAvatarView:"+view.toString();
		
		mView = view;
	}

	/**
	 * ゲーム展開パスの設定
	 */
	public void setExtData(String baseDir, String extDir) {
	
		// Stored as extDir/baseDir, e.g. 'ext' and 'game' give 'ext/game'.
		mBaseDir = extDir + "/" + baseDir;
	}
	
	/**
	 * 終了処理
	 */
	public void stop() {
	}
	
	/**
	 * JavaScriptInterfaceのセット
	 */	
	public void webViewAddJavascriptInterface(final int webViewNo, final String objectName) {
		if (mView != null) {
			// Registers an anonymous object for view webViewNo under objectName; its methods
			// capture webViewNo, so each view's calls carry its own number.
			mView.addJavascriptInterface(webViewNo, objectName,
				new Object() {
							
					/**
					 * 端末にインストールされているアプリを起動します。
					 * (既にインストールされていたら起動するがインストールされていなければ起動しない)
					 *
					 * @param class_name
					 * @param url
					 */
					public void avatar_launchApp(String class_name,String url){
						try {
							// Same 'package/activity' rule as JacketView: a bad name or failed
							// start falls back to opening url.
							String name[] = class_name.split("/");
							Intent intent = new Intent();
							intent.setClassName(name[0],name[1]);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							mContext.startActivity(intent);
						}catch (Exception e) {
							
							//urlが指定されていればブラウザ起動
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							try{
								mContext.startActivity(intent);
							}catch (Exception e1) {
							}
						}
					}

					/**
					 * 外部のブラウザーを起動します。
					 *
					 * @param uri_name
					 */
					public void avatar_browserLaunch(String uri_name){
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri_name));
						try{
							mContext.startActivity(intent);
						}catch (Exception e) {
						}
					}

					
					/**
					 * webviewを閉じる
					 */					
					public void close() {
						// Sends an empty value and a fresh buffer; the returned size is ignored.
						Runtime.AvatarJavaScript(webViewNo, "close", "", new byte[BUFFER_SIZE]);
					}
					
					/**
					 * パラメータ付きの呼び出し
					 */
					public String proxy(String func, String val){
						String ret = "";
						
						//WebView作成チェック
						if(mView.isCreated(webViewNo))	{
							// For 'tabTouched', a blocked view returns '' before anything is
							// forwarded; otherwise the tab is marked touched first.
							if(func.equals("tabTouched"))  if(mView.isTouchBlocked(webViewNo)) return ret;
							if(func.equals("tabTouched"))  mView.setTabTouched(webViewNo);
							
							byte[] buf = new  byte[BUFFER_SIZE];
							int size = Runtime.AvatarJavaScript(webViewNo, func, val, buf);

							// Only 'getCaptureImage' returns data: the first size bytes decoded as
							// ISO-8859-1, which maps each byte to one char; every other function
							// returns ''.
							if(func.equals("getCaptureImage") && size > 0){
									try{
										ret = new String( buf,0,size,"ISO-8859-1");
									}catch (UnsupportedEncodingException e) {}
							}
							
						}
						
						return ret;
					}
					
					
					/**
					 * リロードのワーニング
					 */
					public void reloadStart()
					{
						mView.reload(webViewNo);
					}					
					
				});				
		}
	}

	/**
	 * WebViewの削除
	 */
	public void webViewDestroy(int webViewNo) {
		if (mView != null) {
			mView.destroy(webViewNo);
		}
	}

	/**
	 * エラー表示ページの表示
	 */
	public int webViewErrorPage(int webViewNo, String url, final String errorPageHtml) {
		if (mView != null) {
			String basePath = "file://" + mBaseDir + url;
			return mView.loadErrorPage(webViewNo, basePath, errorPageHtml);
		} else {
			return	-1;
		}
	}

	/**
	 * 最後に発生したエラーコードの取得
	 */
	public int webViewGetError(int webViewNo) {
		if (mView != null) {
			return mView.getError(webViewNo);
		} else {
			return -1;
		}
	}	
	
	/**
	 * URLの読み込み
	 */
	public void webViewLoadUrl(int webViewNo, final String url) {
		if (mView != null) {
			mView.loadUrl(webViewNo, url);
		}
	}
	
	/**
	 * WebViewの表示・非表示
	 */
	public int webViewSetVisibility(int webViewNo, int visibility) {
		if (mView != null) {
			return mView.setVisibility(webViewNo, visibility);
		}
		else {
			return	-1;
		}
	}
	
	/**
	 * WebViewの生成(オーバーロード関数)
	 */
	public int webviewCreate(int webViewNo) {
		if (mView == null) {
			return	-1;
		}
		// Default position 0,0 and size -1,-1; create() is static, so mView serves only as a
		// readiness check.
		AvatarWebView.create(webViewNo, 0, 0, -1, -1);
		return	0;
	}
	
	/**
	 * 表示位置のセット
	 */
	public int webviewCreate(int webViewNo, int x, int y, int w, int h) {
		if (mView == null) {
			return	-1;
		}
		AvatarWebView.create(webViewNo, x, y, w, h);
		return	0;
	}
}
