/*
 * A WebView that posts app and device parameters to a page and exposes a JavaScript bridge named
 * vividruntime. Bridge methods either start activities directly or post messages to a Handler
 * supplied by the host. The host must call set() before loadUrlAddData(), because set() fills the
 * handler, the cookie URL and the base POST data that loading and the bridge rely on.
 * loadUrlAddData() records the URL and its host, and isOwnPage() checks the current URL against
 * those hosts, the asset prefix and the cookie URL's host before most bridge methods act. The back
 * key walks WebView history and otherwise finishes the hosting activity.
 */
package com.galsanix.vividruntime.launcher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.util.EncodingUtils;

import com.galsanix.vividruntime.support.AppUtils;

// WebViewクラスを継承
public class JacketView extends WebView {
	
	
	/**
	 * Prefix of pages loaded from the APK assets; isOwnPage() accepts any URL starting with it.
	 */
	protected static final String URL_LOCAL_ADDRESS = "file:///android_asset/";
	static final String URL_ERROR = "file:///android_asset/jacket/view/error.html";

	private String mAppID; //appid
	/**
	 * Built by set() as key=value pairs joined by '&'; loadUrlAddData() splits and encodes it, so
	 * set() must run before any load.
	 */
	private String mPostdata; //post送信データ
	/**
	 * Starts empty so loadUrlAddData() can test its length directly; non-empty text is appended
	 * after an '&'.
	 */
	private String mAddPostdata = ""; //post追加データ
	private String mOrientation; //画面の向き
	/**
	 * Destination of the session cookie copy and an extra host accepted by isOwnPage().
	 */
	private String mCookieurl; // jacketcookieを指定したURL
	/**
	 * Filled by set() from a template with placeholders replaced, then applied to the settings.
	 */
	private String mUserAgent;
	
	
	// ハンドラ
	Handler mHandler;
	ProgressBar mProgressBar = null;

	// アニメーション
	private Animation mInAnimation = null;
	
	//キー処理用
	protected boolean mBackKeyTracking = false;

	
	//エラー
	public boolean mReceivedError = false;

	// 表示中のページのURL（読み込み開始時に設定）
	public volatile String mPageUrl;
	// アプリが読み込んだページのホスト
	private final Set<String> mOwnHosts = Collections.synchronizedSet(new HashSet<String>());

	
	/**
	 * コンストラクタ
	 */
	public JacketView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Every constructor ends in init(), so the view is configured however it is created or
		// inflated.
		init();
	}

	/**
	 * コンストラクタ
	 */
	public JacketView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * コンストラクタ
	 */
	public JacketView(Context context) {
		super(context);
		init();
	}

	
	/**
	 * jacketのセッション情報取得
	 */
	private void setJacketCookie(){
		
	   //クッキーの情報をコピー
        try{
        	// getInstance() throws when the manager was never created, which routes to
        	// createInstance(); if creation also fails the cookie copy is skipped.
        	CookieSyncManager.getInstance();
        }
        catch (Exception e) {
        	try{
        		CookieSyncManager.createInstance( getContext() );
        	}
        	catch (Exception e1) {
				e1.printStackTrace();
				return;
			}
		}
        
        try{
        	// Pending cookies are flushed first, then the session cookie is copied from the fixed
        	// service URL to mCookieurl.
        	CookieSyncManager.getInstance().sync();
	        // JACKETセッションのクッキーをコピーする
	        AppUtils.copySessionCookie("https://jacket.service.example/jacket/1.0.0/view/", mCookieurl);
	    } catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	
	/**
	 * キーイベント処理 
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		// Back-key events are always reported as handled, on both down and up; other keys go to
		// WebView.
		boolean ret = true;
		switch(event.getKeyCode()) {
		
		// 戻るキー
        case KeyEvent.KEYCODE_BACK:
        	// Only a first press with repeat count 0 starts tracking, so the action fires once on
        	// the matching release and auto-repeat adds nothing.
        	if(event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0){
        		mBackKeyTracking = true;
        	}
        	if(event.getAction() == KeyEvent.ACTION_UP && mBackKeyTracking){
        		mBackKeyTracking = false;
        		
        		// While mReceivedError is set, back closes the activity instead of going back in
        		// history.
        		if(canGoBack() && !mReceivedError){
        			goBack();
        		}else{
            		// If the context is not an Activity the cast throws, the exception is
            		// swallowed and the key does nothing.
            		try{
            			((Activity)getContext()).finish();
            		}catch (Exception e) {}
        		}
        	}
        	break;
        	
		default:
			ret = super.dispatchKeyEvent(event); 
		}

		return ret;
	}

	/**
	 * Viewの初期設定
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void init() {
		
		mReceivedError = false;
		setWebViewClient(new JacketWebViewClient(this,getContext()));

		// scrollbarを表示
		this.setScrollBarStyle( ScrollView.SCROLLBARS_INSIDE_OVERLAY );

		WebSettings websetting = getSettings();
		// javascriptを実行可能に設定
		websetting.setJavaScriptEnabled( true );
		// ズーム無効
		websetting.setSupportZoom(false);
		// AppCachの設定
        websetting.setAppCacheEnabled(true);
        websetting.setCacheMode(android.webkit.WebSettings.LOAD_NORMAL);
		
		websetting.setUserAgentString(mUserAgent);
		
		// Exposes JI to page scripts as window.vividruntime; most of its methods act only when
		// isOwnPage() is true.
		addJavascriptInterface( new JI(this), "vividruntime" );
		
		setWebChromeClient(new JacketChromeClient(this));
		requestFocus();

        //出現アニメーションの定義
		mInAnimation = new ScaleAnimation( 0.0f, 1.0f, 0.0f, 1.0f, 0, 0 );
		// Scales from 0 to full size about the top-left corner over 300 ms; visibleAnimation()
		// plays it.
		mInAnimation.setDuration(300);
	}
	

	/**
	 * 指定されたURLを読み込む
	 * 
	 * @param urlStr
	 */
	public void loadUrlAddData(String urlStr) {
		
		// Recording the URL and its host first lets isOwnPage() accept this page and any later
		// page on the same host.
		mPageUrl = urlStr;
		mOwnHosts.add(Uri.parse(urlStr).getHost());
		try {
			// 引数をエンコード
			String requiredString = mPostdata;
			// Extra data is joined only when non-empty, e.g. base 'a=1' plus 'b=2' gives
			// 'a=1&b=2'.
			if (mAddPostdata.length() > 0) {
				requiredString += "&" + mAddPostdata;
			}
			String[] args = requiredString.split("&");
			String encodedString = "";
			for (int i=0; i<args.length; i++) {
				if (i != 0) {
					encodedString += "&";
				}

				// Limit -1 keeps trailing empty pieces, so 'k=' gives ['k',''] and still posts
				// 'k='; a piece with no '=' has length 1 and is dropped.
				String[] argPair = args[i].split("=", -1);

				if (argPair.length > 1) {
					// 最初の"="までがKey
					encodedString += URLEncoder.encode(argPair[0], "UTF-8");
					encodedString += "=";

					// 複数設定されている可能性を考慮し、Valueは"="で分解して再結合
					for (int j = 0; j < argPair.length - 1; j++) {
						if (j != 0) encodedString += URLEncoder.encode("=", "UTF-8");
						encodedString += URLEncoder.encode(argPair[j+1], "UTF-8");
					}
				}
			}

			// POSTさせる
			super.postUrl(urlStr, EncodingUtils.getBytes(encodedString, "BASE64"));
		} catch (Exception e) {
		}
	}
	
	/**
	 * 表示中のページがアセット、アプリが読み込んだサイト、クッキーURLのサイトのいずれかならtrue
	 * （ブリッジはこのページにだけ応える）
	 */
	boolean isOwnPage() {
		// Reads the volatile field once, so the prefix and host checks see the same URL even if
		// another thread updates it.
		String url = mPageUrl;
		String host = url == null ? null : Uri.parse(url).getHost();
		// Accepts asset URLs, hosts recorded by loadUrlAddData(), or the host of mCookieurl; a
		// null URL or a non-asset URL without a host is rejected.
		return url != null && (url.startsWith(URL_LOCAL_ADDRESS)
				|| host != null && (mOwnHosts.contains(host) || mCookieurl != null && host.equals(Uri.parse(mCookieurl).getHost())));
	}

	/**
	 * ローカルメニュー表示
	 */
	protected void openLocalMenu(){
	}
	
	
	
	/**
	 * 各種データのセット
	 */
    public void set(Handler handler,String appid,String orientation,String cookieurl,ProgressBar progress){
    	
 		mHandler = handler;
 		mAppID = appid;
 		mOrientation = orientation;
 		mCookieurl = cookieurl;
 		mProgressBar = progress;
 		
 		// tm is only used for the IMSI value in the POST data.
 		TelephonyManager tm = (TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE);
 		
 		mUserAgent = PathConstants.userAgentTemplate;
 		// Each placeholder is replaced with a value from AppUtils, and the result replaces the
 		// agent string set in init().
 		mUserAgent=mUserAgent.replaceAll("%HASH_IMEI%", AppUtils.getImeiParam());
 		mUserAgent=mUserAgent.replaceAll("%HASH_IMSI%", AppUtils.getImsiParam());
 		getSettings().setUserAgentString(mUserAgent);
 		
 		// JacketのSessionCookieをコピーする
        setJacketCookie();
		
 		// 言語
 		String language="en";
 		try{
 			// Keeps the first two characters of the locale string, e.g. 'ja_JP' gives 'ja'; on any
 			// failure 'en' stays.
 			language = getContext().getResources().getConfiguration().locale.toString().substring(0, 2);
 		}catch (Exception e) {}
 		
 		// 縦横
 		String vh = "2";
 		// vh is 1 only for 'portrait' and 2 for every other value.
 		if (mOrientation.equals("portrait")) {
 			vh = "1";
 		}

 		// Values are joined unencoded; loadUrlAddData() splits on '&' and encodes each key and
 		// value when posting.
 		mPostdata = "applicationId=" + mAppID + 
 				"&vh=" + vh + 
 				"&packageName="+getContext().getPackageName()+
 				"&lang="+ language + 
 				"&imsi="+AppUtils.getImsi(tm)+
 				"&imei="+AppUtils.getDeviceId(getContext());
 	}

	/**
	 * 各種データのセット
	 */
    public void setAddPostData(String addPostData){
 		// Appended to the base POST data on the next loadUrlAddData() call.
 		mAddPostdata = addPostData;
 	}

	/**
	 * 各種データのセット
	 */
    public void setReceivedError(boolean received){
    	// Read by the back-key handler, which skips history while this is set.
    	mReceivedError = received;
 	}
    
	/**
	 * アニメーション
	 */
    public void visibleAnimation() {
		// The view is made visible before the scale-in starts; animation failures are ignored.
		setVisibility(View.VISIBLE);
		try {
			startAnimation(mInAnimation);
		} catch (Exception e) {
		}
	}

	//jsブリッジクラス
	public static class JI {

		//javaスクリプト呼び出し定数値
	    public final static int TYPE_RPK_UPDATE         = 52;
		/**
		 * Message codes posted to mHandler; the host's handler decides what each one does.
		 */
		public final static int TYPE_RPK_UNINSTALL_CONFIRM         = 54;
	    public final static int TYPE_RPK_ALL_UNINSTALL  = 55;
		public static final int TYPE_LOAD_GAMECENTER_TOP = 22;
		public static final int TYPE_VISIBLE_MENU =      0x050002;

		/**
		 * The bridge reads this view's current page, handler and context.
		 */
		final JacketView jacketView;

		public JI(JacketView view) {
			jacketView = view;
		}

		/**
		 * 端末にインストールされているアプリを起動します。
		 * (既にインストールされていたら起動するがインストールされていなければ起動しない)
		 *
		 * @param class_name
		 * @param url
		 */
		public void jacket_launchApp(String class_name,String url){
			// Like most bridge methods, returns silently unless isOwnPage() accepts the current
			// page.
			if (!jacketView.isOwnPage()) return;
			
			try {
				// class_name must be 'package/activity'; a missing '/' throws on name[1] and falls
				// through to the browser branch, as does an activity that cannot start.
				String name[] = class_name.split("/");
				Intent intent = new Intent();
				intent.setClassName(name[0],name[1]);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				jacketView.getContext().startActivity(intent);
			}catch (Exception e) {
				
				//urlが指定されていればブラウザ起動
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try{
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					jacketView.getContext().startActivity(intent);
				}catch (Exception e1) {
				}
			}
		}

		/**
		 * 外部のブラウザーを起動します。
		 *
		 * @param uri_name
		 */
		public void jacket_browserLaunch(String uri_name){
			if (!jacketView.isOwnPage()) return;
			
			// Started without NEW_TASK, unlike jacket_launchApp; a failure such as no matching
			// activity is ignored.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri_name));
			try{
				jacketView.getContext().startActivity(intent);
			}catch (Exception e) {
			}
		}

		/**
		 * ストア起動のメッセージを送信します。
		 *
		 * @param appid
		 */
		public void jacket_storeLaunch(String appid){
			if (!jacketView.isOwnPage()) return;
			
			// Forwards the app id to the host handler as message code 3; mHandler must already be
			// set by set().
			Message msg = jacketView.mHandler.obtainMessage(3, appid);
			jacketView.mHandler.sendMessage( msg );
		}

		/**
		 * 現在起動しているゲームからインストールされている別のゲームを即座に起動します。
		 *
		 * @param appid
		 */
		public void jacket_launchGameByID(String appid){
			if (!jacketView.isOwnPage()) return;
			
			// Same hand-off as jacket_storeLaunch, but with message code 2.
			Message msg = jacketView.mHandler.obtainMessage(2, appid);
			jacketView.mHandler.sendMessage( msg );
		}

		public void jacket_screenshotTake(){
			// NOP
		}

		public void jacket_screenshotUpload(){
			// NOP
		}

		/**
		 * クッキーを同期します。
		 */
		public void jacket_syncCookie(){
			if (!jacketView.isOwnPage()) return;
			CookieSyncManager cookieSyncMngr;
			try {
				// Creates the manager when getInstance() reports it does not exist yet, then
				// syncs.
				cookieSyncMngr = CookieSyncManager.getInstance();
			} catch (IllegalStateException e) {
				cookieSyncMngr = CookieSyncManager.createInstance(jacketView.getContext());
			}
			cookieSyncMngr.sync();
		}

		public void jacket_viewAdd(String id, int x, int y, int w, int h, boolean disable){
			// NOP
		}

		public void jacket_viewLoadUrl(String id, String url){
			// NOP
		}

		public void jacket_viewSetLayout(String id, int x, int y, int w, int h){
			// NOP
		}

		public void jacket_viewSetVisibility(String id, boolean visible){
			// NOP
		}

		/**
		 * 画面を閉じる。
		 */
		public void jacket_viewRemove(String id){
			// Finishes the hosting activity; the id argument is not used.
			if (!jacketView.isOwnPage()) return;
			((Activity) jacketView.getContext()).finish();
		}

		/**
		 * trueの場合、ローカルメニューを表示します。
		 *
		 * @param use
		 */
		public void ticket_openLocalMenu(boolean use){
			if (!jacketView.isOwnPage()) return;
			
			if(use){
				// openLocalMenu() does nothing in this class and can be overridden, since it is
				// protected; false posts nothing.
				jacketView.openLocalMenu();
				Message msg = jacketView.mHandler.obtainMessage(TYPE_VISIBLE_MENU, null);
				jacketView.mHandler.sendMessage( msg );
			}
		}

		public void ticket_accountSetting(){
			// NOP
		}

		/**
		 * ゲームセンターのWeb画面を表示するメッセージを送信します。
		 */
		public void ticket_showGamecenterWeb(){
			if (!jacketView.isOwnPage()) return;
			Message msg = jacketView.mHandler.obtainMessage(TYPE_LOAD_GAMECENTER_TOP, null);
			jacketView.mHandler.sendMessage( msg );
		}

		/**
		 * バージョンチェックのメッセージを送信します。
		 */
		public void ticket_versionCheck(){
			if (!jacketView.isOwnPage()) return;
			Message msg = jacketView.mHandler.obtainMessage(TYPE_RPK_UPDATE, null);
			jacketView.mHandler.sendMessage( msg );
		}

		/**
		 * ビューの幅を返します。
		 */
		public int jacket_displayWidth(){
			// The size queries skip the own-page check and return the view's pixel size, which is
			// 0 before layout.
			return jacketView.getWidth();
		}

		/**
		 * ビューの高さを返します。
		 */
		public int jacket_displayHeight(){
			return jacketView.getHeight();
		}
		/**
		 * ゲームの削除
		 */
		public void ticket_deleteGame(){
			if (!jacketView.isOwnPage()) return;
			Message msg = jacketView.mHandler.obtainMessage(TYPE_RPK_UNINSTALL_CONFIRM, null);
			jacketView.mHandler.sendMessage( msg );
		}
		
		/**
		 * 全アプリ削除
		 *
		 */
		public void jacket_initializeApp(){
			if (!jacketView.isOwnPage()) return;
			
			try{
				// Unlike the other handler posts, failures here, such as a null handler, are
				// swallowed.
				Message msg = jacketView.mHandler.obtainMessage(TYPE_RPK_ALL_UNINSTALL, null);
				jacketView.mHandler.sendMessage( msg );
			}catch (Exception e) {
			}
			
		}


	}
    
}
