/*
 * On a playback error, sets the movie activity's cancelled flag before finishing it.
 */
package com.galsanix.vividruntime.launcher;

import android.media.MediaPlayer;

/**
 * 動画再生エラー時の処理：キャンセル扱いで動画を終了する
 */
final class MovieErrorListener implements MediaPlayer.OnErrorListener {

	private MovieActivity mActivity;

	MovieErrorListener(MovieActivity activity) {
		mActivity = activity;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mActivity.cancelled = true;
		mActivity.finishMovie(false);
		// Returning true tells MediaPlayer the error was handled, so the completion listener is
		// not called as well.
		return true;
	}
}
