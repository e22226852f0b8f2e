/*
 * Plays a movie by launching MovieActivity for a result and blocking the calling thread until that
 * activity reports back. play() passes the path, offset, size and type as extras, then waits on
 * mArg, which result() settles from the activity result and stop() settles with false. After that,
 * if playback was not stopped and mView is not yet shown, play() waits again on mArgView, which
 * focusChanged(true), stop() or a 500 ms timer releases. Because play() waits, result(), stop()
 * and focusChanged() have to be called from another thread for it to return.
 */
package com.galsanix.vividruntime.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.galsanix.vividruntime.support.UtilArgument;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 動画再生を行うクラス
 * 
 */
class MyMovie {
	/**
	 * The activity that starts MovieActivity, so its result comes back through that activity's
	 * result callback.
	 */
	private Activity mAct;
	/** コンテキスト */
	private Context mContext;
	/** 再生停止 */
	private boolean mStop = false;

	/** 動画ファイルパス */
	private String mPath = "";
	/** オフセット */
	private long mOffset = 0;
	/** サイズ */
	private long mSize = 0;

	/**
	 * Non-null only while play() waits for the activity result; it also serves as the busy flag
	 * for play().
	 */
	private UtilArgument mArg = null;

	private View mView;
	/**
	 * Second waiter, non-null only while play() waits for mView to be shown again after the movie
	 * closes.
	 */
	UtilArgument mArgView = null;

	/**
	 * Passed unchanged to MovieActivity as the "movie_type" extra; 0 until setType() changes it.
	 */
	private int mType;

	/**
	 * コンストラクタ
	 * 
	 * @param act アクティビティ
	 * @param context コンテキスト
	 * @param view ビュー
	 */
	public MyMovie(Activity act, Context context, View view) {
		mAct = act;
		mContext = context;
		mView = view;
		mType = 0;
	}

	/**
	 * フォーカスが変化した時に呼び出される
	 * @param isfocused フォーカス
	 */
	public void focusChanged(boolean isfocused) {
		// フォーカスありの場合
		if( isfocused && mArgView != null ) {
			// Focus coming back means the view is visible again, so the second wait in play() can
			// end.
			mArgView.setResult(false);
		}
	}
	
	/**
	 * 動画再生
	 * 
	 * @param path 再生ファイルパス
	 * @param offset オフセット
	 * @param size サイズ
	 * @return 実行結果 0:成功
	 */
	public int play(String path, long offset, long size) {
		//再生中の場合は実行中エラー
		if (mArg != null) {
			// -8 is returned while an earlier play() is still waiting, so only one playback runs
			// at a time.
			return -8;
		}
		mPath = path;
		mOffset = offset;
		mSize = size;
		mStop = false;
		
		//パス先頭が「//」で始まっている場合は「/」に置換
		if (mPath.startsWith("//")) {
			// replace() changes every "//" in the string, not just the first, so "//sd//m.mp4"
			// becomes "/sd/m.mp4".
			mPath = mPath.replace("//", "/");
		}
		mPath = "file://"  + mPath;
		
		//処理結果を受け取る待ち合わせクラスの生成
		mArg = new UtilArgument();

		try {
	        Intent intent = new Intent(mContext, MovieActivity.class);
	        intent.putExtra("movie_path", mPath);
	        intent.putExtra("movie_offset", mOffset);
	        intent.putExtra("movie_size", mSize);
	        intent.putExtra("movie_type", mType);
	        // The request code lets the launcher's result handling route this result to result().
	        mAct.startActivityForResult(intent, Launcher.UTIL_MOVIE_ACTIVITY);
		}
		catch( Exception e ) {
			mArg = null;
			// mArg is cleared before returning -31 so a later play() is not refused as busy.
			return -31;
		}
		//処理が完了するまで待機
		boolean result = mArg.await();
		// Cleared right after the wait so that a result arriving later finds no waiter.
		mArg = null;
		
		try {
			//フォーカスが戻っていなければ再度待ち合わせ
			if( mStop == false && mView.isShown() == false ) {
				//タイマーを実行しフォーカスがうまく戻ってこないときは待ち合わせを終了
				Timer tm = new Timer(true);
				// Daemon timer: if focus has not come back within 500 ms, it releases mArgView
				// with false so play() does not stay blocked.
				tm.schedule(new TimerTask() {
					@Override
					public void run() {
						if( mArgView != null ) {
							mArgView.setResult(false);
						}
					}
				}, 500);

				mArgView = new UtilArgument();
				mArgView.await();
				mArgView = null;
				tm.cancel();
			}
		}
		catch( Exception e ) {
		}
		
		// 0 only when the waiter was released with true, that is, an RESULT_OK result; a cancel,
		// stop() or failed result gives -31.
		return result ? 0 : -31;
	}

	public void result( int resultCode, Intent data ) {
		// ゲーム終了が設定されているか
		try {
			// A "movie_game_finish" extra set to true ends the game before the waiter is released;
			// a null data throws and is ignored here.
			if( data.hasExtra("movie_game_finish") && data.getBooleanExtra("movie_game_finish", false) == true ) {
				Runtime.launchFinish();
			}
		}
		catch( Exception e ) {}
		
		// Any result code other than RESULT_OK releases play() with false, which it turns into
		// -31.
		if (resultCode != Activity.RESULT_OK) {
			if (mArg != null) {
				mArg.setResult(false);
			}
		}
		else {
			if(mArg != null) {
				mArg.setResult(true);
			}
		}
	}
	/**
	 * 再生タイプを設定する
	 * @param type タイプ
	 * @return 実行結果 0:成功
	 */
	public int setType(int type) {
		mType = type;
		return 0;
	}
	
	/**
	 * 動画停止
	 * 
	 * @return 実行結果 0:成功
	 */
	public int stop() {
		mStop = true;
		if (mArg != null) {
			mArg.setResult(false);
		}
		// stop() also ends the focus wait, and mStop keeps play() from starting that wait if it
		// has not begun yet.
		if (mArgView != null) { 
			mArgView.setResult(false);
		}
		return 0;
	}
}
