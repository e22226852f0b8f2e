/*
 * Plays a byte range of a local file on this surface through a MediaPlayer and serves as the
 * MediaPlayerControl of an attached MediaController. The player is made on the first start() and
 * prepared asynchronously, and a start or seek asked for before preparation is stored and applied
 * in onPrepared. Surface callbacks give the player its display, whichever of the two exists first.
 * Detaching from the window releases the player, so the next start() opens the file again.
 * onMeasure fits the view to the video's aspect ratio once its size is reported.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;

import java.io.File;
import java.io.FileInputStream;

/**
 * 動画ファイルの一部 [offset, offset+size) を再生するビュー
 * (size 0 の場合はファイルの最後まで)
 */
class ExtVideoView extends SurfaceView implements MediaController.MediaPlayerControl,
		SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener {

	private MediaPlayer mPlayer = null;
	private String mPath = "";
	private long mOffset = 0;
	private long mSize = 0;
	private MediaPlayer.OnErrorListener mErrorListener = null;
	private MediaPlayer.OnCompletionListener mCompletionListener = null;
	private MediaController mMediaController = null;
	private SurfaceHolder mHolder = null;
	/**
	 * Guards every call into the player that needs it prepared; until then the getters answer from
	 * stored values.
	 */
	private boolean mPrepared = false;
	private boolean mStartWhenPrepared = false;
	/**
	 * 0 means no pending seek.
	 */
	private int mSeekWhenPrepared = 0;
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;

	public ExtVideoView(Context context) {
		super(context);
		getHolder().addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setErrorListener(MediaPlayer.OnErrorListener listener) {
		mErrorListener = listener;
	}

	public void setCompletionListener(MediaPlayer.OnCompletionListener listener) {
		mCompletionListener = listener;
	}

	/**
	 * 再生ファイルのパス ("file://..." 形式)
	 */
	public void setPath(String path) {
		mPath = path;
	}

	/**
	 * 再生範囲 (size 0 はファイルの最後まで)
	 */
	public void setRange(long offset, long size) {
		mOffset = offset;
		mSize = size;
	}

	public void setMediaController(MediaController controller) {
		mMediaController = controller;
		mMediaController.setMediaPlayer(this);
		mMediaController.setAnchorView(getParent() instanceof View ? (View) getParent() : this);
		// Controls stay disabled until onPrepared enables them.
		mMediaController.setEnabled(mPrepared);
	}

	private void openVideo() {
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnVideoSizeChangedListener(this);
		mPlayer.setOnCompletionListener(mCompletionListener);
		mPlayer.setOnErrorListener(mErrorListener);
		try {
			File file = new File(mPath.replaceFirst("^file://", ""));
			FileInputStream in = new FileInputStream(file);
			// With size 0 the range runs to the end: a 1000-byte file at offset 200 gives 800.
			long size = mSize == 0 ? file.length() - mOffset : mSize;
			mPlayer.setDataSource(in.getFD(), mOffset, size);
			in.close();
			// The surface may not exist yet; surfaceCreated sets the display later.
			if (mHolder != null) {
				mPlayer.setDisplay(mHolder);
			}
			mPlayer.prepareAsync();
		} catch (Exception e) {
			// Any failure while opening is reported as MEDIA_ERROR_UNKNOWN.
			mErrorListener.onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		if (mMediaController != null) {
			mMediaController.setEnabled(true);
		}
		if (mSeekWhenPrepared != 0) {
			mp.seekTo(mSeekWhenPrepared);
			mSeekWhenPrepared = 0;
		}
		if (mStartWhenPrepared) {
			mp.start();
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		mVideoWidth = width;
		mVideoHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
		int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
		// 動画の縦横比を保つ
		if (mVideoWidth > 0 && mVideoHeight > 0) {
			// Compares aspect ratios by cross-multiplying: a 1920x1080 video in 1000x1000 gives
			// 1920000 > 1080000, so height becomes 1000*1080/1920 = 562.
			if (mVideoWidth * height > width * mVideoHeight) {
				height = width * mVideoHeight / mVideoWidth;
			} else {
				width = height * mVideoWidth / mVideoHeight;
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		if (mPlayer != null) {
			mPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHolder = null;
		if (mPlayer != null) {
			mPlayer.setDisplay(null);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mPlayer != null) {
			// After release the player is dropped and mPrepared cleared, so a later start()
			// reopens the file.
			mPlayer.release();
			mPlayer = null;
			mPrepared = false;
		}
	}

	@Override
	public void start() {
		mStartWhenPrepared = true;
		if (mPlayer == null) {
			openVideo();
		} else if (mPrepared) {
			mPlayer.start();
		}
	}

	@Override
	public void pause() {
		// Clearing the flag stops a pending prepare from starting playback.
		mStartWhenPrepared = false;
		if (mPrepared && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
	}

	@Override
	public void seekTo(int msec) {
		if (mPrepared) {
			mPlayer.seekTo(msec);
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	@Override
	public int getCurrentPosition() {
		// Before preparation this is the stored seek target.
		return mPrepared ? mPlayer.getCurrentPosition() : mSeekWhenPrepared;
	}

	@Override
	public int getDuration() {
		// -1 until prepared.
		return mPrepared ? mPlayer.getDuration() : -1;
	}

	@Override
	public boolean isPlaying() {
		return mPrepared && mPlayer.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		// The source is a local file, so it counts as fully buffered.
		return 100;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		return mPlayer != null ? mPlayer.getAudioSessionId() : 0;
	}
}
