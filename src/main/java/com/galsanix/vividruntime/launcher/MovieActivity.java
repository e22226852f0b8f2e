/*
 * Full-screen activity that plays a movie described by intent extras (path, offset, size, type) in
 * an ExtVideoView. onCreate() starts playback and finishes on any setup error. Touches either show
 * playback controls (type 0) or end the movie (type 1). A long back press pauses playback and
 * shows an exit dialog handled by ExitDialogListener. Pauses from onPause() or the dialog save the
 * position, and regaining window focus restarts playback and seeks back to it. finishMovie()
 * returns RESULT_CANCELED or RESULT_OK depending on cancelled, with the caller's game-finish flag
 * as an extra.
 */
package com.galsanix.vividruntime.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.ggee.vividruntime.gg_911.R;
import com.galsanix.vividruntime.support.AppUtils;

public class MovieActivity extends Activity {

	private ExtVideoView videoView = null;
	private MediaController mediaController = null;
	private String moviePath = "";
	private long movieOffset = 0;
	private long movieSize = 0;
	private int movieType;
	/**
	 * Package-visible; it decides whether finishMovie() reports RESULT_CANCELED or RESULT_OK.
	 */
	boolean cancelled;
	private boolean paused;
	private int pausedPosition;

	/**
	 * finishMovie<br>
	 *
	 * 動画を終了する。
	 */
	final void finishMovie(boolean isGameFinished) {

		// Clearing the reference makes the later videoView null checks skip pause work after
		// finishing.
		videoView = null;
		Intent intent = new Intent();
		intent.putExtra("movie_game_finish", isGameFinished);
		if (cancelled) {
			setResult(RESULT_CANCELED, intent);
		} else {
			setResult(RESULT_OK, intent);
		}
		finish();
	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// キーイベント処理
		boolean ret = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// Only a long press without Alt opens the dialog; shorter back key-downs are still
				// consumed.
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.isLongPress() && !event.isAltPressed()) {
					ret = true;
					//NCチェック
					try {
						// On API 9 and later, a long back press from a gamepad is consumed without
						// showing the dialog.
						if(Build.VERSION_CODES.GINGERBREAD <= Build.VERSION.SDK_INT) {
							int source = event.getSource();
							if((source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) return true;
						}
					}catch (Exception e) {
					}
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					AppUtils.setBackKeyListener(dialog);
					dialog.setCancelable(false);

					String buttonOk = getString(R.string.MainFinish_OKButton);
					String buttonCancel = getString(R.string.MainFinish_OKCancel);
					DialogInterface.OnClickListener dialogOnClickListener = new ExitDialogListener(this);

					String msg= getString(R.string.MainFinish_Title);
					dialog.setMessage(msg);
					dialog.setPositiveButton(buttonOk, dialogOnClickListener);
					dialog.setNegativeButton(buttonCancel, dialogOnClickListener);
					dialog.show();
					try {
						// The paused flag stops a second dialog from overwriting the saved
						// position.
						if (!paused && videoView != null) {
							pausedPosition = videoView.getCurrentPosition();
							videoView.pause();
							paused = true;
						}
					}catch (Exception e) {
					}

				}else{
					ret = true;
				}
				break;
			}
		}
		if (!ret) {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// 画面タッチ時の処理
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Other movie types ignore taps; every touch is consumed either way.
			switch (movieType) {
			// インタロ動画の場合：  メディアコントローラーはまだ設定されていなければ設定して表示する
			case 0:
				// The controller is created on the first tap and reused afterwards.
				if(mediaController == null){
					mediaController = new MediaController(this);
					videoView.setMediaController(mediaController);
				}
				mediaController.show();
				break;
			// シーン動画の場合：  動画を終了する
			case 1:
				finishMovie(false);
				break;
			}
		}

		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 動画BGM音量設定設定
        setVolumeControlStream( AudioManager.STREAM_MUSIC );

		// 動画再生している場合は前回の再生状態を破棄する
		cancelled = false;
		paused = false;
		videoView = null;
		mediaController = null;

		// 再生動画のパス、オフセットサイズ・サイズ取得
		moviePath = getIntent().getStringExtra("movie_path");
		movieOffset = getIntent().getLongExtra("movie_offset", 0);
		movieSize = getIntent().getLongExtra("movie_size", 0);
		movieType = getIntent().getIntExtra("movie_type", 0);

		try {

			// 動画再生する
			videoView = new ExtVideoView(this);
			videoView.requestFocus();
			videoView.setErrorListener(new MovieErrorListener(this));
			videoView.setCompletionListener(new MovieCompletionListener(this));
			videoView.setPath(moviePath);
			videoView.setRange(movieOffset, movieSize);
			videoView.start();

			// ビデオをセットする
			RelativeLayout layout = new RelativeLayout(this);
			layout.setBackgroundColor(Color.BLACK);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT,1);
			layout.addView(videoView, params);
			setContentView(layout);
		} catch (Exception e) {
			// Any failure while building or starting the player ends the activity with
			// finishMovie(false).
			finishMovie(false);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// Set even when videoView is null; the focus handler then throws on start() and finishes
		// the movie.
		paused = true;
		try {
			if (videoView != null) {
				pausedPosition = videoView.getCurrentPosition();
				videoView.pause();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if(hasFocus){
			try {
				if (paused) {
					paused = false;
					// Restarts, then seeks to the position saved at pause; any error ends the
					// movie.
					videoView.start();
					videoView.seekTo(pausedPosition);
				}
			}catch (Exception e) {
				finishMovie(false);
			}
		}
	}
}
