/*
 * Lets a caller pick an image from the camera or the gallery, write it to a given path, and get
 * back 0 on success or -29 otherwise. getImage posts a message to mHandler, which shows the choice
 * popup or starts the camera or gallery activity. The result callbacks resultCamera and
 * resultGallery then put the image at mPath and release the wait on mArg. A second wait, on
 * mArgView, ends when focusChanged, a one-second timer or stop() finds the drawing surface valid
 * again. setType picks which message getImage posts, and stop() also sets mStop so that later
 * calls skip the screen wait.
 */
package com.galsanix.vividruntime.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.ggee.vividruntime.gg_911.R;
import com.galsanix.vividruntime.support.AppUtils;
import com.galsanix.vividruntime.support.UtilArgument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Bridges a caller thread to the camera or gallery activity: getImage blocks on mArg until a
 * result callback, a cancel, a failed start or stop() releases it, then waits on mArgView until
 * the launcher screen is back.
 */
class MyImagePicker {
	// ハンドラタイプ(sendMessageObtainの時のフラグ)
	private static final int HANDLER_TYPE_SELECT = 0;
	private static final int HANDLER_TYPE_CAMERA = 1;
	private static final int HANDLER_TYPE_GALLERY = 2;
	private Context mContext = null;
	private View mView = null;
	/**
	 * Starts as HANDLER_TYPE_SELECT. setType can change it to 1 (camera) or 2 (gallery), and
	 * getImage treats any other value as the popup.
	 */
	private int mType = 0;
	private boolean mStop = false;
	
	// 実行アクティビティ
	Activity mAct = null;
	
	// パス
	String mPath = "";
	
	// 同期クラス
	UtilArgument mArg = null;
	/**
	 * Exists only during getImage's screen-return wait and is null otherwise, so focusChanged, the
	 * timer and stop() do nothing to it outside that wait.
	 */
	UtilArgument mArgView = null;
	
	// コンストラクタ
	public MyImagePicker(Activity act, Context con, View view) {
		// アクティビティを設定
		this.mAct = act;
		
		// コンテキストを設定
		this.mContext = con;
		
		//View
		this.mView = view;
		
		this.mType = HANDLER_TYPE_SELECT;
		
	}
	
	/**
	 * Handler
	 */
	final Handler mHandler = new Handler(){
		/**
		 * Message を処理します。
		 * @param message メッセージ
		 */
		@Override
		public void handleMessage(Message message) {
			try {
				switch (message.what) {
				case HANDLER_TYPE_CAMERA:
					try{
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// 撮影画像を保存するためのIntentを作成
					File photo = new File(mPath);
					// 保存先とファイル名を指定
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
					// EXTRA_OUTPUT makes the camera app write the photo to mPath itself, which is
					// why resultCamera decides success by whether that file exists.
					mAct.startActivityForResult(intent, Launcher.UTIL_IMAGEPICKER_ACTIVITY_CAMERA);
					}catch (final Exception e) {
						// 起動できなければ待っている呼び出し元を戻す
						if (mArg != null) {
							mArg.setResult(false);
						}
					}
					break;
				case HANDLER_TYPE_GALLERY:
					Intent gintent = new Intent(Intent.ACTION_GET_CONTENT);
					// 出力形式をimageに設定(動画やオーディオなども指定可能)
					gintent.setType("image/*");
					// No output path is given here, so resultGallery copies the content stream
					// from the returned URI into mPath.
					mAct.startActivityForResult(gintent, Launcher.UTIL_IMAGEPICKER_ACTIVITY_GALLERY);
					break;
				case HANDLER_TYPE_SELECT:
					// 選択して下さいのポップアップ表示
					selectPopup();
					break;
				}
			} catch (final Exception e) {
				// ギャラリーやポップアップが出せなければ待っている呼び出し元を戻す
				if (mArg != null) {
					// This catch covers the gallery and popup cases; without this release getImage
					// would stay blocked in await.
					mArg.setResult(false);
				}
			}
		}
	};
	
	/**
	 * 選択して下さいのポップアップ表示
	 */
	final void selectPopup() {
		// アラートポップアップ
		AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// 独自のレイアウトxmlを指定
		View layout = inflater.inflate(R.layout.image_picker, (ViewGroup) mAct
				.findViewById(R.id.id_imagepicker_layout));
		
		//バックキーを禁止
		AppUtils.setBackKeyListener(dlg);
		
		dlg.setView(layout);
		
		// 表示
		final AlertDialog ad = dlg.create();
		
		// カメラボタン
		Button camera_button = layout.findViewById(R.id.id_imagepicker_camera);
		camera_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The start goes through the handler instead of happening here, so a failed camera
				// start is caught there and still releases mArg.
				mHandler.sendMessage(mHandler.obtainMessage(HANDLER_TYPE_CAMERA, null));
				ad.dismiss();
			}
		});
		// ギャラリーボタン
		Button gallery_button = layout.findViewById(R.id.id_imagepicker_gallery);
		gallery_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mHandler.sendMessage(mHandler.obtainMessage(HANDLER_TYPE_GALLERY, null));
				ad.dismiss();
			}
		});
		// キャンセルボタン
		Button close_button = layout.findViewById(R.id.id_imagepicker_cancel);
		close_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ad.dismiss();
				if (mArg != null) {
					mArg.setResult(false);
				}
			}
		});
		//表示中は閉じない
		ad.setCancelable(false);
		// Outside touches and the back key are disabled, so only the three buttons close the
		// dialog: camera and gallery post a message that starts their activity, and cancel
		// releases getImage with false.
		ad.show();
	}
	
	/**
	 * フォーカス変更
	 * @param _hasFocus
	 */
	public void focusChanged(boolean _hasFocus){
		try{
			//OpenGLが生きている＆フォーカスが来たら終了
			if(((SurfaceView)((Launcher)mAct).getSurfaceView()).getHolder().getSurface().isValid() 
					&& _hasFocus && mArgView != null){
				// Ends the screen wait only once the window has focus again and the GL surface is
				// valid, meaning the launcher screen is back.
				mArgView.setResult(false);
			}
		}catch (final Exception e) {
		}
		
	}
	
	/**
	 * イメージの取得
	 * @param _path
	 * @return int 0=OK
	 */
	public int getImage(String _path) {
		// SDKバージョン4以下の場合は対応しない
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.DONUT) {
			// API level 4 (DONUT) and below are refused at once, with the same -29 as a failure.
			return -29;
		}
		
		int ret = 0;
		mPath = _path;
		// replace changes every "//", not only the leading one: "//sdcard//a.png" becomes
		// "/sdcard/a.png". A path such as "/a//b" does not start with "//" and is left unchanged.
		if (mPath.startsWith("//")) {
			mPath = mPath.replace("//", "/");
		}
		
		// 同期クラス初期化
		mArg = new UtilArgument();
		//メッセージ送信
		switch (mType) {
			case HANDLER_TYPE_CAMERA:
				mHandler.sendMessage(mHandler.obtainMessage(HANDLER_TYPE_CAMERA, null));
				break;
			case HANDLER_TYPE_GALLERY:
				mHandler.sendMessage(mHandler.obtainMessage(HANDLER_TYPE_GALLERY, null));
				break;
			case HANDLER_TYPE_SELECT:
			default:
				// Any mType other than 1 or 2 falls through to the choice popup.
				mHandler.sendMessage(mHandler.obtainMessage(HANDLER_TYPE_SELECT, null));
				break;
		}
		// Blocks until resultCamera, resultGallery, a cancel, a failed start or stop() sets a result,
		// so it must not run on the Handler's thread, or the posted message would never be handled.
		boolean result = mArg.await();
		
		//終了
		mArg = null;
		
		//Activityが終了されるのを待つThread
		try{
			String shown = "mView.isShown:"+mView.isShown();
			// After stop() the screen wait is skipped and getImage returns at once.
			if(!mStop){
				// A daemon timer checks once after 1000 ms whether the surface is valid. If it is,
				// it ends the wait, which covers the case where the screen is back but no focus
				// change arrives.
				Timer timer = new Timer(true);
				//画面が復帰されるのを待ち、画面が復帰されても、返事がない場合キャンセルと見なす
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						
						//SurfaceViewを取得
						SurfaceView view = (SurfaceView) ((Launcher)mAct).getSurfaceView();
						//OpenGLが生きているときはキャンセルとする
						if(view.getHolder().getSurface().isValid()){
							if(mArgView != null){
								mArgView.setResult(false);
							}
						}
					}
				}, 1000);
				
				//同期開始
				mArgView = new UtilArgument();
				// Returns when focusChanged, the timer or stop() sets a result; its value is
				// ignored.
				mArgView.await();
				mArgView = null;
				// Cancels the timer so that a check still pending does not run after the wait has
				// ended.
				timer.cancel();
			}
		}catch (final Exception e) {
		}
		
		// Only the first wait's outcome decides the return value; the screen wait never changes
		// it.
		if (true == result) {
			ret = 0;
		} else {
			ret = -29;
		}
		return ret;
	}
	
	/**
	 * 保存処理
	 */
	public void resultCamera(int _resultCode, Intent data) {
		// 結果判定
		if (_resultCode == Activity.RESULT_OK) {
			Cursor cursor = null;
			try {
				if (data != null) {
					// Looks up the file path of the returned image in the DATA column and copies
					// that file over mPath. Any exception is swallowed, and success is still
					// judged below.
					cursor = mAct.getContentResolver().query(data.getData(),
							null, null, null, null);
					cursor.moveToFirst();
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					String fname = cursor.getString(column_index);
					
					
					File infile = new File(fname);
					File outfile = new File(mPath);
					AppUtils.copyFile(infile, outfile);
					
				}
				
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else {
			//キャンセル
			if (mArg != null) {
				mArg.setResult(false);
			}
			return;
		}
		
		boolean result = false;
		//ファイルが生成されていれば、成功
		File outfile = new File(mPath);
		// Success rests only on a file existing at mPath, so a photo the camera wrote through
		// EXTRA_OUTPUT counts even when data is null or the copy failed.
		if(outfile.isFile()){
			result = true;
		}
		
		//スレッドを復帰
		if (mArg != null) {
			mArg.setResult(result);
		}
	}
	
	/**
	 * Gives true only when the stream copy finishes without an exception. A null intent, a non-OK
	 * result code or any failure gives false.
	 */
	public void resultGallery(int _resultCode, Intent data) {
		boolean result = false;
		Uri uri = null;
		// 結果判定
		if (_resultCode == Activity.RESULT_OK) {
			if (data != null) {
				try {
					uri = data.getData();
					File outfile = new File(mPath);
					InputStream in=mContext.getContentResolver().openInputStream(uri);
					FileOutputStream fos = new FileOutputStream(outfile, false);
					AppUtils.copyStream(in, fos);
					result = true;
				} catch (Exception e) {
				}
			}
		}
		//スレッドを復帰
		if (mArg != null) {
			mArg.setResult(result);
		}
		
	}
	
	public int setType(int type) {
		mType = type;
		return 0;
	}
	
	/**
	 * Releases whichever of the two waits is active, so a blocked getImage returns -29.
	 */
	public int stop(){
		try{
			mStop = true;
			if(mArg != null){
				mArg.setResult(false);
			}
			if(mArgView != null){
				mArgView.setResult(false);
			}
		}catch (final Exception e) {
		}
		return 0;
	}
}
