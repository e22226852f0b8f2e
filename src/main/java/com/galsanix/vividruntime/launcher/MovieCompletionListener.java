/*
 * Ends playback normally when the player reports completion; unlike MovieErrorListener, it leaves
 * the cancelled flag untouched.
 */
package com.galsanix.vividruntime.launcher;

import android.media.MediaPlayer;

/**
 * 動画再生完了時の処理：動画を終了する
 */
final class MovieCompletionListener implements MediaPlayer.OnCompletionListener {

	private MovieActivity mActivity;

	MovieCompletionListener(MovieActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mActivity.finishMovie(false);
	}
}
