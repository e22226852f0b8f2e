/*
 * Shows an AlertDialog in one of five modes (message, progress, radio, yes/no, mail) and lets a
 * worker thread wait for it to close. setPropertycv() stores prompt, caption and mode; show()
 * creates mArg and posts a SHOW message to PopupHandler, whose thread builds and shows the dialog
 * in showDialog(), and then blocks on mArg except in progress mode. The button listeners set
 * mStatus and release mArg; getText() returns mText only after such a confirmation.
 * cancelDialog(), pause() and destroy() dismiss the dialog and release any waiter with false. The
 * "versioncheck" and "reinstall" modes also store mFinishIt, which PopupOkListener launches when
 * OK is pressed.
 */
package com.galsanix.vividruntime.launcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galsanix.vividruntime.support.AppUtils;
import com.galsanix.vividruntime.support.UtilArgument;
import com.ggee.vividruntime.gg_911.R;

public class MyPopup {
	/**
	 * Internal dialog modes chosen by the "mode" property in setPropertycv().
	 */
	private static final int MODE_MESSAGE = 0;
	private static final int MODE_PROGRESS = 1;
	private static final int MODE_RADIO = 2;
	private static final int MODE_YESNO = 3;
	private static final int MODE_MAIL = 4; 
	/**
	 * Property types understood by setPropertycv(); any other type is ignored and still returns 0.
	 */
	private static final int PARAM_TYPE_PROMPT = 0;
	private static final int PARAM_TYPE_CAPTION = 1;
	private static final int PARAM_TYPE_MODE = 2;
	/**
	 * Message codes sent to PopupHandler, which calls showDialog() or cancelDialog() on its own
	 * thread.
	 */
	static final int POPUP_PARAM_SHOW = 0;
	static final int POPUP_PARAM_CANCEL = 1;

	Context mContext;
	
	/** 表示中のダイアログ */
	AlertDialog mDlg = null;
	/** 表示するメッセージ */
	String mPrompt;
	/** ダイアログのステータス */
	boolean mStatus;
	/** 処理の結果 */
	String mText;
	/** 表示するキャプション */
	private String mCaption;
	/** モード */
	private int mMode;
	/** インテント */
	Intent mFinishIt = null;
	
	/**
	 * Items for radio mode; cleared to null by init().
	 */
	String[] mRadioDatas;
	/**
	 * Non-null while show() waits; it also marks a show in progress for later show() calls.
	 */
	UtilArgument mArg = null;

	/**
	 * ダイアログの表示・キャンセルを行うハンドラ
	 */
	private final Handler mHandler = new PopupHandler(this);
	
	/**
	 * The view argument is not stored; only the context is used to build dialogs and read
	 * resources.
	 */
	public MyPopup( Context context, View view ) {
		mContext = context;
		init();
	}
	/**
	 * ダイアログをキャンセルする
	 * 
	 * @param なし
	 * @return 実行結果 0：成功
	 */
	final int cancelDialog() {
		// Dismissing and clearing mDlg first lets show() accept a new request, then the waiter is
		// released with false, meaning cancelled.
		if (mDlg != null) {
			mDlg.dismiss();
			mDlg = null;
		}
		if(mArg != null) {
			mArg.setResult(false);	//表示処理完了
		}
		return 0;
	}
	/**
	 * 初期化
	 * @param なし
	 * @return なし
	 */
	private void init() {
		mPrompt = "";
		mCaption = "";
		mText = "";
		mMode = MODE_MESSAGE;
		mRadioDatas = null;
		mStatus = false;
		// A show() still waiting is released with false before mArg is dropped, so resetting never
		// leaves a caller blocked.
		if(mArg != null) {
			mArg.setResult(false);
		}
		mArg = null;
	}
	
	/**
	 * ダイアログの表示
	 * 
	 * @param なし
	 * @return 実行結果 0：成功
	 */
	final int showDialog() {
		// Each branch sets mDlg; an mMode outside the five modes would leave it as it was before
		// the calls below.
		switch (mMode) {
			case MODE_MAIL: 
			{
				AlertDialog.Builder alert = new PopupMailDialog(this, mContext);
				AppUtils.setBackKeyListener(alert);
				alert.setTitle(mCaption);
				alert.setMessage(mPrompt);
				mDlg = alert.create();
			}
				break;
			case MODE_MESSAGE:
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				AppUtils.setBackKeyListener(alert);
				alert.setTitle(mCaption);
				alert.setMessage(mPrompt);
				mDlg = alert.create();
			}
				break;
			case MODE_PROGRESS:
				mDlg = new PopupProgressDialog(this, mContext);
				mDlg.setTitle(mCaption);
				mDlg.setMessage(mPrompt);
				break;
			case MODE_RADIO:
			{
				AlertDialog.Builder alert = new PopupRadioDialog(this, mContext);
				AppUtils.setBackKeyListener(alert);
				alert.setTitle(mCaption);
				mDlg = alert.create();
			}
				break;
			case MODE_YESNO:
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				AppUtils.setBackKeyListener(alert);
				alert.setMessage(mCaption);
				mDlg = alert.create();	
			}
				break;
		}
		
		//プログレスダイアログ以外はバックキー無効
		if( mMode != MODE_PROGRESS ) {
			// All modes except progress have setCancelable(false), so they close only through
			// their buttons.
			mDlg.setCancelable(false);
		}
		
		//Yes/Noボタンの設定
		if (mMode == MODE_YESNO) {
			// The prompt holds the button labels: "Yes,No" gives a positive "Yes" and a negative
			// "No" button; any other count, such as "A,B,C" or a prompt with no comma, gives a
			// single OK button.
			String[] buttons = mPrompt.split(",");
			if(buttons.length == 2) {
				mDlg.setButton(buttons[0], new PopupYesListener(this));
				mDlg.setButton2(buttons[1], new PopupNoListener(this));
			}
			//ラベルが2つでなければOKボタンで閉じる
			else {
				mDlg.setButton("OK", new PopupOkListener(this));
			}
		}
		//OKボタン
		else if( mMode != MODE_PROGRESS ) {
			//okボタンを表示する
			mDlg.setButton("OK", new PopupOkListener(this));
		}
		mDlg.show();
		
		return 0;
	}
	
	/**
	 * 定型句ポップアップのインスタンスの解放を行う
	 * 
	 * @param なし
	 * @return 実行結果 0：成功
	 */
	public int destroy() {
		// init() runs first so any waiting show() is released with false before the dialog itself
		// is cancelled.
		init();
		
		// 画面非表示を表示スレッドへ通知
		if (mDlg != null) {
			// Dismissal is posted to the handler rather than done here, so the dialog is closed on
			// the thread that showed it.
			Message msg = mHandler.obtainMessage(MyPopup.POPUP_PARAM_CANCEL, 0, 0);
			mHandler.sendMessage(msg);
		}
		return 0;
	}
	
	/**
	 * 処理の結果を取得する
	 * 
	 * @param なし
	 * @return 処理の結果
	 */
	public String getText() {
		// null unless a listener set mStatus to true, so a cancelled or reset popup yields no
		// text.
		return mStatus == false ? null : mText;
	}

	/**
	 * ポーズ
	 */
	public void pause() {
		cancelDialog();
	}
	
	/**
	 * ダイアログパラメータの設定
	 * 以下の処理を行う
	 * 1.ダイアログの表示する設定を行う
	 * 
	 * @param type パラメータタイプ
	 * @param value 設定する値
	 * @return 実行結果 0：成功
	 */
	public int setPropertycv(int type, String value) {
		
		switch (type) {
			case PARAM_TYPE_PROMPT:
				// "&#44;" in the value is turned into a comma, so "A&#44;B" is stored as "A,B".
				mPrompt = value.replace("&#44;", ",");
				break;
			case PARAM_TYPE_CAPTION:
				mCaption = value.replace("&#44;", ",");
				break;
			case PARAM_TYPE_MODE:
				// Mode names are matched case-insensitively; an unknown name leaves mMode as it
				// was.
				if(value.equalsIgnoreCase("progress")) {
					mMode = MODE_PROGRESS;
				}
				else if(value.equalsIgnoreCase("message")) {
					mMode = MODE_MESSAGE;
				}
				else if(value.equalsIgnoreCase("radio")) {
					mMode = MODE_RADIO;
				}
				else if(value.equalsIgnoreCase("yesno")) {
					mMode = MODE_YESNO;
				}
				else if(value.equalsIgnoreCase("mail")) {
					mMode = MODE_MAIL;
				}
				else if(value.equalsIgnoreCase("versioncheck")) {
					mMode = MODE_MESSAGE;
					// Error popups reuse message mode with a prompt from resources; here
					// "%%application_name%%" is replaced by the application name.
					mPrompt = mContext.getString(R.string.loader_init_error).replaceAll("%%application_name%%", mContext.getString(R.string.application_name));
					
					// 自アプリのパッケージで動作している場合
					if( MyPopup.class.getName().startsWith(mContext.getPackageName()) ) {
						String url = mContext.getString(R.string.url_apk_download);
						mFinishIt = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					}
					else {
						mFinishIt = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ mContext.getPackageName()));
					}
				}
				else if(value.equalsIgnoreCase("uidcheck")) {
					mMode = MODE_MESSAGE;
					mPrompt = mContext.getString(R.string.loader_uid_error);
				}
				else if(value.equalsIgnoreCase("expired")) {
					mMode = MODE_MESSAGE;
					mPrompt = mContext.getString(R.string.loader_expired_error);
				}
				else if(value.equalsIgnoreCase("reinstall")) {
					mMode = MODE_MESSAGE;
					// 自アプリのパッケージで動作している場合
					if( MyPopup.class.getName().startsWith(mContext.getPackageName()) ) {
						mPrompt = mContext.getString(R.string.loader_reinstall_error).replaceAll("%%application_name%%", mContext.getString(R.string.application_name));
						// mFinishIt with ACTION_MAIN also makes PopupOkListener kill the process
						// after starting it.
						mFinishIt = new Intent(Intent.ACTION_MAIN, null, mContext, IntentReceiverActivity.class);
					}
					// それ以外はTicketLoaderを起動する
					else {
						mPrompt = mContext.getString(R.string.ticket_loader_reinstall_error);
						mFinishIt = new Intent(Intent.ACTION_MAIN);
						mFinishIt.setClassName(mContext.getPackageName(), "com.galsanix.vividruntime.ticketloader.TicketLoader");
					}
				}
				break;
		}
		return 0;
	}
	
	/**
	 * 画面に表示を行う
	 * 以下の処理を行う
	 * 1.モダールで表示
	 * 2.キャンセルされた時は中断
	 * 3.キャンセルされたときの状態を返す
	 * 
	 * @param なし
	 * @return 実行結果 0：成功,-8：実行中エラー,1：失敗
	 */
	public int show() {
		//表示処理未完了、またはすでに表示されていた場合は、行わない。
		if (mDlg != null) {
			//少々待つ
			try {
				// Gives a cancel posted just before a short chance to clear mDlg before the
				// request is refused.
				Thread.yield();
				Thread.sleep(100);
			}
			catch (Exception e) {
			}
			//それでもnullでない場合はすでに実行済み
			if (mDlg != null) {
				// -8 when a dialog is still showing after the 100 ms pause.
				return -8;
			}
		}
		//処理の完了を待つ
		if (mArg != null) {
			return -8;
		}
		mArg = new UtilArgument();
		Message msg = mHandler.obtainMessage(MyPopup.POPUP_PARAM_SHOW, 0, 0);
		mHandler.sendMessage(msg);
		boolean result = true;
		// Progress mode is not awaited: show() returns 0 at once and the dialog stays until
		// cancelled or destroyed.
		if (mMode != MODE_PROGRESS) {
			result = mArg.await();
		}
		mArg = null;
		// 1 when the dialog was cancelled, reset or dismissed with false.
		return result ? 0 : 1;
	}
}
