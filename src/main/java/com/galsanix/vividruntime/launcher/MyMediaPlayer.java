package com.galsanix.vividruntime.launcher;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;

/**
 * MediaPlayerのラッパークラス。
 */
class MyMediaPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	/**
	 * MediaPlayerの状態（未初期化）
	 */
	private static final int PLAYERSTATE_UNINITIALIZED	=	1;
	
	/**
	 * MediaPlayerの状態（初期化済み）
	 */
	private static final int PLAYERSTATE_INITIALIZED	=	2;
	
	/**
	 * MediaPlayerの状態（再生の準備完了）
	 */
	private static final int PLAYERSTATE_READY			=	16;

	/**
	 * MediaPlayerの状態（再生中）
	 */
	private static final int PLAYERSTATE_PLAYING		=	17;
	
	/**
	 * MediaPlayerの状態（一時停止中）
	 */
	private static final int PLAYERSTATE_PAUSE			=	18;
	
	/**
	 * MediaPlayerの状態（再生完了）
	 */
	private static final int PLAYERSTATE_DONE			=	32;
	
	/**
	 * Androidのエラー値（エラー無し）
	 */
	private static final int ERRORSTATE_NOERROR				=	0;

	
	/**
	 * MediaPlayerインスタンス
	 */
	private MediaPlayer	mPlayer;

	/**
	 * 音素材の再生時間
	 */
	private int						mDuration		=	0;
	
	/**
	 * MediaPlayerの状態
	 */
	private int						mPlayerState	=	PLAYERSTATE_INITIALIZED;;
	
	/**
	 * Androidのエラー値（MediaPlayer用）
	 * @see android.media.MediaPlayer
	 */
	private int						mErrorState		= 	ERRORSTATE_NOERROR;
	
	//コンストラクタ	
	public MyMediaPlayer() {
		mPlayer	= new MediaPlayer();
		mPlayer.setOnCompletionListener(this);	//音源再生完了のイベントをフックする
		mPlayer.setOnErrorListener(this);	//音源再生エラーのイベントをフックする
	}
	
	/**
	 * 現在開いているMediaPlayerのファイルを閉じる
	 */
	public void closeFile(){
		// Resets the player in any state, so it returns to INITIALIZED as a new one and can open
		// the next file.

		//ファイルを閉じる
		if (null != mPlayer) {
			mPlayer.reset();
			mPlayerState = PLAYERSTATE_INITIALIZED;
			mDuration = 0;		//再生時間0
		}
	}
	
	/**
	 * MediaPlayerインスタンスの破棄
	 * 
	 * 破棄処理後は改めてコンストラクタを呼び出す必要がある。
	 */
	public void destory() {
		// closeFile resets the player before release.
		closeFile();

		//mPlayerオブジェクトの解放
		if (null != mPlayer) {
			// After release the instance cannot be reused; every getter then returns 0 or false
			// because mPlayer is null.
			mPlayer.release();
			mPlayer = null;
		}
		
		//インスタンス変数の初期化
		mPlayerState	= PLAYERSTATE_UNINITIALIZED;
		mErrorState		= ERRORSTATE_NOERROR;
	}
	
	/**
	 * 再生時間を取得する（ミリ秒）
	 * @return 再生時間（ミリ秒）
	 */
	public int getDuration() {
		int duration = 0;

		if(null == mPlayer) {
			duration = 0;
		}
		else if (mPlayerState == PLAYERSTATE_UNINITIALIZED) {	//MediaPlayerが初期化されていない際は０mSと偽装する
			duration = 0;
		}
		else {
			duration = mDuration;
		}
		
		return duration;
	}
	
	/**
	 * MediaPlayerの最後に発生したエラー値を取得する。
	 * エラーが発生しなかった場合は、ERRORSTATE_NOERRORを返す。
	 * @return menidaPlayerのエラー値
	 * @see android.media.MediaPlayer
	 */
	public int getErrorState() {
		return mErrorState;
	}
	
	/**
	 * 再生位置を取得する（ミリ秒）
	 * @return 再生位置（ミリ秒）
	 */
	public int getPosition() {
		int             position = 0;

		if(null == mPlayer) {
			position = 0;
		}
		else if (mPlayerState == PLAYERSTATE_UNINITIALIZED) {	//MediaPlayerが初期化されていない際は０mSと偽装する
			position = 0;
		}
		else if(mPlayerState == PLAYERSTATE_DONE){
			// When done, this reports the full duration instead of asking the player for its
			// position.
			position = mDuration;		//再生完了の場合は、再生時間を返す。
		}
		else {
			try {
				position = mPlayer.getCurrentPosition();
			}
			catch (Throwable t) {
				position = 0;
			}
		}
		
		return position;
	}

	/**
	 * MediaPlayerのループ状態を取得する
	 * @return MediaPlayerのループ状態
	 */
	public boolean isLooping() {
		boolean         loop = false;

		if(null == mPlayer) {
			loop = false;
		}
		else if (mPlayerState == PLAYERSTATE_UNINITIALIZED) {   //MediaPlayerが初期化されていない際はfalseと偽装する
			loop = false;
		}
		else {
			try {
				loop = mPlayer.isLooping();
			}
			catch (Throwable t) {
				loop = false;
			}
		}

		return loop;
	}
	
	/**
	 * MediaPlayerの再生状態を取得する
	 * @return MediaPlayerの再生状態
	 */
	public boolean isPlaying() {
		boolean         playing = false;

		if (null == mPlayer) {
			playing = false;
		}
		else if (mPlayerState == PLAYERSTATE_UNINITIALIZED) {   //MediaPlayerが初期化されていない際はfalseと偽装する
			playing = false;
		}
		else if (mPlayerState == PLAYERSTATE_PLAYING) {	//再生中はtrueを返す
			// Trusts the cached state so a player just started reports true at once.
			playing = true;
		}
		else {
			try {
				playing = mPlayer.isPlaying();
			} catch (Throwable t) {
				playing = false;
			}
		}
		
		return playing;
	}

	/**
	 * 音声再生完了時の処理
	 * @see android.media.MediaPlayer.OnCompletionListener
	 */
	@Override
	public void onCompletion(MediaPlayer mp){
		mPlayerState = PLAYERSTATE_DONE;
	}

	/**
	 * 音声再生エラー時の処理。このメソッドでは音声再生エラーを補足するだけで、エラー処理自体は行わない。
	 * @see android.media.MediaPlayer.OnErrorListener
	 */
	@Override
	public boolean onError(MediaPlayer	mp,	int	what,	int	extra){
		mErrorState	= what;
		// Returning true marks the error as handled, so onCompletion is not called for it; the
		// player has stopped and cannot be used until closeFile resets it.
		mPlayerState = PLAYERSTATE_UNINITIALIZED;
		return true;
	}

	/**
	 * 音声ファイルを開く
	 * @param path 音声ファイルのパス
	 * @param offsetInFile 音声ファイルの開始位置
	 * @param sizeInFile 音声ファイルの長さ(0:ファイル終端)
	 */
	public void openFile(String path, long offsetInFile, long sizeInFile) {
		if(null != mPlayer){
			FileInputStream in = null;

			try {
				File file = new File(path);
				in = new FileInputStream(file);
				
				// A size of 0 means play from the offset to the end of the file; for example
				// length 5000 and offset 1000 passes 5000 even though only 4000 bytes remain.
				if (0 == sizeInFile) {
					sizeInFile = file.length();
				}
			} catch (Throwable t) {
			}

			if (null == in) {
			}
			else {
				try {
					// The player keeps its own copy of the descriptor, so the stream is closed
					// after preparing.
					mPlayer.setDataSource(in.getFD(), offsetInFile, sizeInFile);
					mPlayer.prepare();
					mDuration	=	mPlayer.getDuration();
					mPlayerState = PLAYERSTATE_READY;
				}
				catch (Throwable t) {
				}
				finally {
					try {
						in.close();
					}
					catch (Throwable t) {
					}
				}
				
				//MediaPlayerが正しく準備完了しなかった場合
				if(PLAYERSTATE_READY != mPlayerState){
					mPlayerState = PLAYERSTATE_UNINITIALIZED;
					mDuration	=	0;
				}
			}
		}
	}

	/**
	 * 音声を一時停止する
	 */
	public void pause() {
		if (null == mPlayer) {
		}
		else if(mPlayerState == PLAYERSTATE_UNINITIALIZED || mPlayerState == PLAYERSTATE_INITIALIZED || mPlayerState == PLAYERSTATE_READY){
		}
		else {
			try {
				mPlayer.pause();
			}
			catch (Throwable t) {
			}
			// Set even when pause() threw, so the cached state can differ from the player.
			mPlayerState = PLAYERSTATE_PAUSE;
		}
	}

	/**
	 * MediaPlayerのループ状態をループ（loop == true)もしくは非ループ（loop == false）の状態に設定する
	 * @param loop ループ状態
	 */
	public void setLooping(boolean loop) {
		if((null != mPlayer) && (mPlayerState != PLAYERSTATE_UNINITIALIZED)){
			try {
				mPlayer.setLooping(loop);
			} 
			catch (Throwable t) {
			}
		}
	}

	/**
	 * 再生位置を指定する（ミリ秒）
	 * @param msec 再生位置（ミリ秒）
	 */
	public void setPosition(int msec) {
		if((null != mPlayer) && (mPlayerState != PLAYERSTATE_UNINITIALIZED)){
			try {
				mPlayer.seekTo(msec);
			}
			catch (Throwable t) {
			}
		}
	}

	/**
	 * 音量（左と右）を0-1.0の範囲で指定する
	 * @param left	音量（左）
	 * @param right	音量（右）
	 */
	public void setVolume(float left, float right) {
		if((null != mPlayer) && (mPlayerState != PLAYERSTATE_UNINITIALIZED)){
			try {
				mPlayer.setVolume(left, right);
			}
			catch (Throwable t) {
			}
		}
	}

	/**
	 * MediaPlayerの音素材の再生を開始する
	 */
	public void start() {
		if(null == mPlayer){
		}else if (mPlayerState == PLAYERSTATE_UNINITIALIZED) {
		}else if(mPlayerState == PLAYERSTATE_PLAYING){
		}
		else {
			//仮で再生状態へ
			int playerState = mPlayerState;
			try {
				// Set before start() so isPlaying sees it at once; it is restored if start()
				// throws.
				mPlayerState = PLAYERSTATE_PLAYING;
				mPlayer.start();
			}
			catch (Throwable t) {
				//元の状態へ戻す
				mPlayerState = playerState;
			}
		}
	}

	/**
	 * MediaPlayerの音素材の再生を停止し、再生位置を先頭に戻して準備完了状態に移行する
	 * （具体的にはmPlayer.pause()とmPlayer.seekTo(0)を実行する）。
	 */
	public void stop(){
		if(null == mPlayer){
		}
		else if (mPlayerState == PLAYERSTATE_UNINITIALIZED || mPlayerState == PLAYERSTATE_INITIALIZED || mPlayerState == PLAYERSTATE_READY) {
		}
		else {
			//停止あつかい
			try {
				//再生位置を0に戻す
				mPlayer.pause();
				mPlayer.seekTo(0);
			}
			catch (Throwable t) {
			}
		
			mPlayerState = PLAYERSTATE_READY;
		}
	}
}
