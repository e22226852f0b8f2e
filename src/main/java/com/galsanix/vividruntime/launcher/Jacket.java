/*
 * Wraps the game view in a RelativeLayout and overlays one of two WebView banners: a full-width
 * bar or a fixed-size icon, each loaded from a local asset page. The full constructor builds both
 * banners hidden and makes the bar current. setBannerView switches the current view and its
 * BannerInterface, which getBannerRect and setValues delegate to. Login state is read from the
 * WebView cookie store for mCookieurl. goSocial opens JacketActivity when logged in and otherwise
 * posts an error popup task to mHandler, as refreshes are posted too.
 */
package com.galsanix.vividruntime.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.RelativeLayout;

/**
 * The Class Jacket.
 *
 * @brief Jacket クラス。\n
 * このクラスはSNSバナーの制御を行うビューのクラスです\n
 */
public class Jacket extends RelativeLayout {

	// バナーのローカル参照URL
    final private static String URL_LOCAL_ADDRESS = "file:///android_asset/";

	private static final String URL_ICON_BASE = URL_LOCAL_ADDRESS+"jacket/view/jacket_icon.html";

	private static final String URL_BAR_BASE = URL_LOCAL_ADDRESS+"jacket/view/jacket_bar.html";

	/** アイコンサイズ幅 */
	private static final int JACKET_ICON_SIZE_WIDTH = 96;
	/** アイコンサイズ高さ */
	private static final int JACKET_ICON_SIZE_HEIGHT = 96;
	/** バータイプ高さ */
	private static final int JACKET_BAR_SIZE_HEIGHT = 60;

	// バナーのタイプを示す文字列
	private static final String JACKET_ICON_NAME = "icon";
	private static final String JACKET_BAR_NAME = "bar";

	/**
	 * Banner type codes used by setBannerView and setValues; any other value yields no banner.
	 */
	public static final int GGEE_JACKET_TYPE_BAR = 0;
	public static final int GGEE_JACKET_TYPE_ICON = 1;

	/**
	 * setValues keys: 8192 passes type to the current banner's setViewLayout, and 8193 makes type
	 * the current banner.
	 */
	private static final int GGEE_JACKET_KEY_LAYOUT_PARAM = 8192;	// バナーの表示座標の位置取得コード
	private static final int GGEE_JACKET_KEY_TYPE_JACKET = 8193;	// JACKETのタイプ表示の種類ID取得コード


    /** ソーシャル機能の開始ページのURL */
    private String mStarturl = null;
    /** バナーの表示/非表示制御 */
    boolean mIsDrawFlg = false;

    /** ポップアップ表示中 */
    boolean mIsPopupDisplayed = false;

    /** アプリのID */
    private String mAppid;
    /** アプリの起動方向 */
    private String mOrientation;
    /** ログイン確認用のクッキーのあるURL */
    private String mCookieurl;
    /** HttpPOSTによるPostDataの追加情報 */
    private String mAddPostData = null;

    /** UIスレッド制御用のハンドラー */
    Handler mHandler;

	/** バナー機能のインターフェース */
	BannerInterface mBannerInterface;
	/** 現在表示中のビューオブジェクト(バナー) */
	private View mBannerView;

	/** タイプがBarの際のWebViewの領域 */
	private SlidePanel mJacketBarView = null;
	/** タイプがIconの際のWebViewの領域 */
	private JacketIconView mJacketIconView = null;

	/**
	 * Display size in pixels, read only by the full constructor; the shorter constructor leaves
	 * both at 0.
	 */
	int mW;
	int mH;

    /**
     * Any exception during setup is swallowed, so the layout may end up without the game view or
     * banners.
     */
    public Jacket(final Context context, final Handler handler, final View gameView, final String appid, final String orientation, final String cookieurl) {

		super(context);

		try {
			this.mHandler = handler;
			this.mAppid = appid;
			this.mOrientation = orientation;
			this.mCookieurl = cookieurl;

			final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			this.mW = display.getWidth();
			this.mH = display.getHeight();

			// ゲーム画面を表示
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// The game view is added first so the banners added after it draw above it.
			this.addView(gameView, lp);

			// Both banners are built up front and left GONE; setBannerView only makes the bar
			// current and does not show it.
			createBannerView(Jacket.GGEE_JACKET_TYPE_BAR);
			createBannerView(Jacket.GGEE_JACKET_TYPE_ICON);
			this.setBannerView(Jacket.GGEE_JACKET_TYPE_BAR);

		} catch (final Exception e) {
			//  Exceptionはキャッチしてjacketは表示させない
		}

	}

    /**
     * @brief Jacket クラスの新しいインスタンスを初期化します。
     *
     * @param appid
     *          アプリのID。\n
     * @param orientation
     *          アプリの方向。\n
     * @param cookieurl
     *          アプリのクッキーの保存されるドメインのURL。\n
     *          ログイン状態を確認するために使用する。\n
     */
    public Jacket(final Context context, final Handler handler, final String appid, final String orientation, final String cookieurl) {

		// Only stores its arguments; no child views exist until setBannerView or setValues asks
		// for a banner.
		super(context);
		try {
			this.mHandler = handler;
			this.mAppid = appid;
			this.mOrientation = orientation;
			this.mCookieurl = cookieurl;
		} catch (final Exception e) {
			//  Exceptionはキャッチしてjacketは表示させない
		}

	}

	/**
	 * Lazily builds and caches the banner for type, so repeated calls return the same view; it
	 * returns null for an unknown type or when building threw.
	 */
	private View createBannerView(final int type) {
		View bannerView=null;
		if (Jacket.GGEE_JACKET_TYPE_BAR == type) {
	        if (this.mJacketBarView == null) {
	        	try {
	        		final SlidePanel jacketBarView = new SlidePanel(this, getContext(), JACKET_BAR_NAME);
	        		// The bar is full width and 60 px tall, and the icon below is 96 by 96 px;
	        		// LayoutParams sizes are raw pixels.
	        		this.addView(jacketBarView, new LayoutParams(LayoutParams.MATCH_PARENT, JACKET_BAR_SIZE_HEIGHT));
	        		jacketBarView.loadUrl(Jacket.URL_BAR_BASE);
	        		// The field is set only after loading, so a failure leaves it null and a later
	        		// call tries again.
	        		this.mJacketBarView = jacketBarView;
	        		this.mJacketBarView.setVisibility(View.GONE);
				} catch (final Exception e) {
					/* do nothing */
				}
			}
	        bannerView=this.mJacketBarView;
		}
		else if (Jacket.GGEE_JACKET_TYPE_ICON == type) {
			if (this.mJacketIconView == null) {
	        	try {
	        		final JacketIconView jacketIconView = new JacketIconView(this, getContext(), JACKET_ICON_NAME);
					this.addView(jacketIconView, new LayoutParams(JACKET_ICON_SIZE_WIDTH, JACKET_ICON_SIZE_HEIGHT));
					jacketIconView.loadUrl(Jacket.URL_ICON_BASE);
					this.mJacketIconView = jacketIconView;
					this.mJacketIconView.setVisibility(View.GONE);
	        	} catch (final Exception e) {
					/* do nothing */
				}
	        }
			bannerView = this.mJacketIconView;
		}
		return bannerView;
	}

	/**
	 * The bar and icon views are assigned to BannerInterface, so the interface returned is the
	 * same object createBannerView returned for that type.
	 */
	private BannerInterface getBannerInterface(final int type) {
		BannerInterface bannerInterface = null;

		if (type == Jacket.GGEE_JACKET_TYPE_BAR) {
			bannerInterface = this.mJacketBarView;
		} else if (type == Jacket.GGEE_JACKET_TYPE_ICON) {
			bannerInterface = this.mJacketIconView;
		}
		return bannerInterface;
	}

	/*
	 * @brief ソーシャル機能へのログイン状態を調べます
	 *
	 * @return boolean \n
	 *      true : ゲームユーザーがログイン確定の状態である。\n
	 *      false: ゲームユーザーがログインしていない。
	 */
	private boolean isJacketCookie() {

        // Logged in means the cookie string for mCookieurl contains "session_key". A sync manager
        // that cannot be created, a null URL, or any exception all give false.
        boolean isLogin = false;
        try {
            // getInstance throws when no instance exists yet, so the catch creates one.
            CookieSyncManager.getInstance();
        } catch (final Exception e) {
            try {
                CookieSyncManager.createInstance(getContext());
            } catch (final Exception e1) {
                e1.printStackTrace();
                return isLogin;
            }
        }
        try {
            CookieSyncManager.getInstance().sync();
            // クッキーからログイン状態を取得
            final CookieManager cManager = CookieManager.getInstance();

            String cookie = mCookieurl;
            if (cookie == null)
            return isLogin;
            cookie = cManager.getCookie(cookie);
            // A URL with no cookies is read as an empty string, which means not logged in.
            if (cookie == null) {
                cookie = "";
            }
            if (cookie.indexOf("session_key") != -1)
                isLogin = true;
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return isLogin;
	}

	/**
	 * Skipped while mIsPopupDisplayed is true; otherwise the popup task runs later on the
	 * handler's thread.
	 */
	private void loginErrorPopup() {
	// 未ログイン時のエラーポップアップを出す
		if (!mIsPopupDisplayed)
		mHandler.post(new LoginErrorPopupTask(this));
	}

	/**
	 * Posted rather than run inline, so the views are updated on the handler's thread whichever
	 * thread changed the flag.
	 */
	private void refreshAllView() {
		// バナーリフレッシュ
		mHandler.post(new RefreshViewTask(this));
	}

	/**
	 * ソーシャル機能のアクティビティを開始する
	 */
	private void startSocialPage() {
	// インテントの生成
	    final Activity activity = (Activity)getContext();

	    // The extras are the ones JacketActivity reads: start page and POST data are added only
	    // when set.
	    Intent intent = new Intent(getContext(), JacketActivity.class);
	    intent.putExtra("appid", this.mAppid);
		intent.putExtra("cookie_url", this.mCookieurl);
		intent.putExtra("orientation", this.mOrientation);

		if (this.mCookieurl != null)
			intent.putExtra("cookie_url", this.mCookieurl);

		if (this.mStarturl != null)
			intent.putExtra("jacket_start_url", this.mStarturl);

		if (this.mAddPostData != null)
			intent.putExtra("jacket_add_post", this.mAddPostData);

		try {
			// Request code 65539 identifies the result returned to the host activity; getContext
			// must be an Activity, or the cast above throws outside this try.
			activity.startActivityForResult(intent, 65539);
		} catch (final Exception e) {
			/* do nothing */
		}
	}

    /**
     * Jacket機能終了時の処理。
     * 内部のレイアウトの破棄や開放を行う
     */
	public void destroy() {
		// Drops both banner references, so a later createBannerView builds new ones.
		try {
	       	 if (this.mJacketBarView != null) {
		           this.mJacketBarView.destroy();
	    		   this.mJacketBarView = null;
			}
	       	if (this.mJacketIconView != null) {
		           this.mJacketIconView.destroy();
		           this.mJacketIconView = null;
	       	}
		} catch (final Exception e) {
			// nop
		}
	}

	/**
	 * バナー画面を表示するか非表示にするかの設定を変更する。
	 */
	public void drawBanner(final boolean aDrawFlg) {
		// Refreshes only on a real change; for example, calling drawBanner(true) twice posts one
		// refresh.
		final boolean previousDrawFlg = mIsDrawFlg;

		// プロパティに設定
		mIsDrawFlg = aDrawFlg;

		if (previousDrawFlg != mIsDrawFlg) {
			refreshAllView();
		}
	}

	// 表示されているバナーサイズを取得する
	public void getBannerRect(final int[] params) {
		// Before any banner is current, mBannerInterface is null, the exception is caught, and
		// params is left untouched.
		try {
			//  GGEE_JACKET_TYPE_BAR と GGEE_JACKET_TYPE_ICON の形式の違いは
			// BannerInterface で吸収する
			mBannerInterface.getBounds(params);
		} catch (final Exception e) {
			/* do nothing */
		}
	}

	// jacket_goSocial機能（アプリから明示的にソーシャル機能を呼び出す時）
	public void goSocial() {
		// Login is read from cookies on every call, not cached, as isSocialLogin also does.
		final boolean isLogin = isJacketCookie();

		if (isLogin) {
			//  ゲームユーザーのログイン状態が正常であれば、ソーシャル機能を起動する
			startSocialPage();
		} else {
		// 未ログイン時のエラーポップアップを出す
			loginErrorPopup();
			//  ゲームユーザーのログイン状態が異常であれば、ソーシャル機能起動時のエラーポップアップを表示して、
			// ソーシャル機能を起動しない。
		}
	}

	// バナーの表示状態取得
	public boolean isDrawBanner() {
		return mIsDrawFlg;
	}

	// ソーシャル機能へのログインを取得
	public boolean isSocialLogin() {
		return isJacketCookie();
	}

	// 一時停止の際に呼ばれるメソッド
	public void pause() {
	}

	// レジュームの際に呼ばれるメソッド
	public void resume() {
	}

	public int setBannerView(final int type) {
		// -5 means an unknown type or a banner that failed to build; 0 means the banner is
		// current, including when it already was.
		int result = -5;

		final View bannerView = createBannerView(type);
		if (bannerView == null)
			return result;

		final BannerInterface bannerInterface = getBannerInterface(type);
		if (bannerInterface == null)
			return result;

		result = 0;
		if ((this.mBannerView != bannerView)) {
		    // The outgoing banner, if any, is told to hide only while banners are drawn; the new one
		    // is not shown here.
		    if (isDrawBanner() && this.mBannerInterface != null)
		      this.mBannerInterface.onHide();
			this.mBannerView = bannerView;
			this.mBannerInterface = bannerInterface;
		}
		return result;
	}

	/**
	 * HttpPOST時に追加で渡すデータをセットします。\n
	 * ここで設定されたデータは、次にソーシャル機能を起動した時のHttpPOSTに使用します。
	 *
	 * @param addPostData
	 *            HttpPOST追加データ
	 */
	public void setJacketAddPostdata(final String addPostData) {
		mAddPostData = addPostData;
	}

	/**
	 * ソーシャル機能の開始ページを指定する
	 */
	public void setJacketStartpage(final String startpage) {
		mStarturl = startpage;
	}

	/**
	 * Returns -2 for an unknown key and for the type key, whose setBannerView result is dropped.
	 * The layout key returns setViewLayout's result, and any exception, for example with no
	 * current banner, gives -32768.
	 */
	public int setValues(final int key, final int type) {
		int ret = -2;
		try {
			switch (key) {
			case GGEE_JACKET_KEY_LAYOUT_PARAM:
				ret = mBannerInterface.setViewLayout(type);
				break;
			case GGEE_JACKET_KEY_TYPE_JACKET:
				setBannerView(type);
				break;
			default:
				break;
			}
		} catch (final Exception e) {
			ret = -32768;
		}
		return ret;
	}

	/**
	 * This class is used to allow the Javascript in WebView to invoke jacket
	 * sdk methods
	 */
	public class JI {

		/**
		 * jacketSDK  'goSocial()'
		 */
		public void jacket_goSocial() {
			// Runs the same cookie check and launch or popup as a direct goSocial call.
			Jacket.this.goSocial();
		}
	}
}
