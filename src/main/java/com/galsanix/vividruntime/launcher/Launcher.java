/*
 * Hosts a running game. onCreate puts the avatar web view over the Jacket in a FrameLayout, builds
 * the helpers that share the SurfaceView, and starts ForegroundService with ACTION_FOREGROUND;
 * onDestroy stops those helpers and sends ACTION_BACKGROUND. Sensors follow the visible lifecycle:
 * onResume registers the accelerometer, gyroscope and magnetic field sensors to one listener, and
 * onPause removes them before pausing the popup, the text input and the jacket. Results of the
 * activities started for images or movies come back through onActivityResult, routed by the
 * request codes declared here.
 */
package com.galsanix.vividruntime.launcher;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * ゲーム画面のアクティビティ
 * エンジンの描画先(SurfaceView)と、エンジンから呼ばれる各機能のインスタンスを持つ
 */
public class Launcher extends Activity {
	/** 画像取得(カメラ)のリクエストコード */
	static final int UTIL_IMAGEPICKER_ACTIVITY_CAMERA = 65537;
	/** 画像取得(ギャラリー)のリクエストコード */
	static final int UTIL_IMAGEPICKER_ACTIVITY_GALLERY = 65538;
	/** 動画再生のリクエストコード(MyMovie) */
	static final int UTIL_MOVIE_ACTIVITY = 65541;

	/**
	 * Created with the activity, so it is bound to the looper of the thread that builds the
	 * activity, the main thread; it is handed to the Jacket.
	 */
	private final Handler handler = new Handler();
	private SurfaceView surfaceView;
	private SensorManager sensorManager;
	private String appid;

	ResourceCheckView resourceCheckView;
	Jacket jacket;
	AvatarWebView avatarView;
	MyImagePicker myImagePicker;
	MyMovie myMovie;
	MyPopup myPopup;
	MyTextInput myTextInput;
	MyLaunch myLaunch;
	MyLocation myLocation;
	MyAvatar myAvatar;
	MyLicensesDialog myLicensesDialog;
	MySensorListener mySensorListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView below, because the platform throws if a window feature
		// is requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		appid = intent.getStringExtra("appid");

		// ゲーム画面 (SurfaceView > ResourceCheckView > Jacket) とアバターを重ねる
		surfaceView = new SurfaceView(this);
		surfaceView.setOnTouchListener(new EmptyTouchListener());
		resourceCheckView = new ResourceCheckView(this, surfaceView);
		jacket = new Jacket(this, handler, resourceCheckView, appid,
				intent.getStringExtra("orientation"), intent.getStringExtra("cookie_url"));
		avatarView = new AvatarWebView(this);
		FrameLayout layout = new FrameLayout(this);
		// The jacket is added first and the avatar view second, so the avatar view draws above the
		// jacket in the FrameLayout.
		layout.addView(jacket);
		layout.addView(avatarView);
		setContentView(layout);

		myImagePicker = new MyImagePicker(this, this, surfaceView);
		myMovie = new MyMovie(this, this, surfaceView);
		myPopup = new MyPopup(this, surfaceView);
		myTextInput = new MyTextInput(this, surfaceView);
		myLaunch = new MyLaunch(this);
		myLocation = new MyLocation(this);
		myAvatar = new MyAvatar(this);
		myAvatar.seAvatarView(avatarView);
		myLicensesDialog = new MyLicensesDialog(this);
		mySensorListener = new MySensorListener();
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		// ゲーム実行中はフォアグラウンド
		Intent service = new Intent(ForegroundService.ACTION_FOREGROUND);
		service.setClass(this, ForegroundService.class);
		service.putExtra("appid", appid);
		service.putExtra("title", intent.getStringExtra("title"));
		startService(service);
	}

	/**
	 * エンジンの描画先
	 */
	public View getSurfaceView() {
		return surfaceView;
	}

	@Override
	protected void onResume() {
		super.onResume();
		jacket.resume();
		// Read on each resume, before the sensors are registered, because the display may have
		// rotated while the activity was paused.
		mySensorListener.setRotationInfo(getWindowManager().getDefaultDisplay().getRotation(),
				getResources().getConfiguration().orientation);
		int[] types = { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD };
		for (int type : types) {
			// getDefaultSensor gives null on a device without that sensor; registerListener then
			// returns false, and the loop goes on with the other sensors.
			sensorManager.registerListener(mySensorListener, sensorManager.getDefaultSensor(type), SensorManager.SENSOR_DELAY_GAME);
		}
	}

	@Override
	protected void onPause() {
		// With no sensor argument, this removes the listener from all three sensors at once.
		sensorManager.unregisterListener(mySensorListener);
		myPopup.pause();
		myTextInput.pause();
		jacket.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		myImagePicker.stop();
		myMovie.stop();
		myLaunch.stop();
		myLocation.stop();
		myAvatar.stop();
		myPopup.destroy();
		myTextInput.destroy();
		jacket.destroy();

		// ゲーム終了でフォアグラウンド解除
		Intent service = new Intent(ForegroundService.ACTION_BACKGROUND);
		service.setClass(this, ForegroundService.class);
		startService(service);
		IntentReceiverActivity.resetAppId();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes other than the three constants fall through with no action.
		switch (requestCode) {
		case UTIL_IMAGEPICKER_ACTIVITY_CAMERA:
			myImagePicker.resultCamera(resultCode, data);
			break;
		case UTIL_IMAGEPICKER_ACTIVITY_GALLERY:
			myImagePicker.resultGallery(resultCode, data);
			break;
		case UTIL_MOVIE_ACTIVITY:
			myMovie.result(resultCode, data);
			break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		myImagePicker.focusChanged(hasFocus);
		myMovie.focusChanged(hasFocus);
	}
}
