package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Reports position to Runtime.LocationChange, with an optional timeout report and single-shot or
 * continuous modes.
 */
class MyLocation implements LocationListener {
	private final int DEVICE_ANY = 0;
	private final int START_MODE_ONCE = 1;
	private final int START_MODE_CONTINUOUS = 2;
	/**
	 * Continuous updates are requested at least 60000 ms and 1 m apart.
	 */
	private final int UPDATE_POSITION_TIME = 60000;
	private final int UPDATE_POSITION_DISTANCE = 1;

	private final int LOCATION_START = 0;
	private final int LOCATION_INVALIDATE = 1;

	private int mDevicemode;
	private int mStartmode;
	private boolean mStart;
	private Context mContext;
	private LocationManager locationManager;
	int mTimeout;
	volatile boolean mTimeoutFlg;
	// stopのたびに進む。タイムアウト用のスレッドは自分の開始と同じ値のときだけ通知する
	private volatile int mSession;

	public MyLocation(Context context) {
		mContext = context;
		mStart = false;// 停止状態
		mTimeout = 0;
		mTimeoutFlg = false;
		locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE); // LocationManager
																// の取得
	}

	
	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 地図情報要求
			case LOCATION_START:
				// Cleared by the first fix or error report; the timeout thread reports only while
				// it is still set and no stop() has run since this start.
				mTimeoutFlg = true;
				startLocation();
				// タイムアウト用のスレッド
				if(mTimeout != 0){
					final int session = mSession;
					new Thread(new Runnable() {
						public void run() {
							try {
								// maxage is used as the timeout in milliseconds; start() replaces
								// 0 with 100, so this wait always runs.
								Thread.sleep(mTimeout);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if(mTimeoutFlg && session == mSession){
								//タイムアウトを回復APIで通知
								Runtime.LocationChange(Runtime.EGGS_ERROR_TIMEOUT, 0, 0, 0, 0, 0, 0, 0);
								//停止
								stop();
							}
						}
					}).start();
				}
				break;
			// 終了
			case LOCATION_INVALIDATE:
				locationManager.removeUpdates(MyLocation.this);
				break;
			}
		};
	};

	/**
	 * 
	 * 測位設定
	 * 
	 * @param flags
	 * @param continuous
	 * @param maxage
	 */
	public int setEnable(int flags, int continuous, int maxage) {
		// 無効の場合
		// flags 0 disables; otherwise continuous nonzero picks continuous mode and 0 a single fix.
		if (flags == 0) {
			// 停止
			return stop();
		} else {
			// 設定を有効にしなくても、一度は実行する
			if (continuous != 0) {
				return start(DEVICE_ANY, START_MODE_CONTINUOUS, maxage);
			} else {
				return start(DEVICE_ANY, START_MODE_ONCE, maxage);
			}
		}
	}

	/**
	 * 開始
	 * 
	 * @param devicemode
	 * @param startmode
	 * @param maxage
	 */
	public int start(int devicemode, int startmode, int maxage) {
		// 既に開始している場合
		if (mStart) {
			// -8 means already started; stop() must run first, which a single fix, an error or a
			// timeout also do.
			return -8;
		}
		if(maxage == 0){
			maxage = 100;
		}
		
		if (locationManager == null) {
			return -18;
		}

		mDevicemode = devicemode;
		mStartmode = startmode;
		// For example maxage 0 becomes a 100 ms timeout before a timeout error is reported.
		mTimeout = maxage;
		mStart = true;
		Message msg = mHandler.obtainMessage(LOCATION_START);
		mHandler.sendMessage(msg);
		return 0;
	}

	/**
	 * 停止
	 */
	public int stop() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
		mSession++;
		mStart = false;
		return 0;
	}

	/**
	 * 
	 * 測位開始
	 * 
	 */
	final void startLocation() {
		try {
			switch (mDevicemode) {
			case DEVICE_ANY:
				Criteria criteria = new Criteria(); // Criteria オブジェクトの取得
				// 最適なプロバイダ名を取得
				String best = locationManager.getBestProvider(criteria, true);
				String log = "startLocation best:"+best.toString();
				// リスナーの登録
				locationManager.requestLocationUpdates(best,
						UPDATE_POSITION_TIME, UPDATE_POSITION_DISTANCE, this);
				break;
			default:
				//見つからないエラーを回復APIで通知
				setLocationErrorChange(-18);
				break;
			}
		} catch (Exception e) {
			//見つからないエラーを回復APIで通知
			setLocationErrorChange(-18);
		}
	}

	/**
	 * ロケーション変更
	 * 
	 * @param location
	 *            ロケーション
	 */
	@Override
	public void onLocationChanged(Location location) {
		mTimeoutFlg = false;
		// 回復APIに情報を返す(他はロケーションから来ない)
		Runtime.LocationChange(0,
				location.getLatitude(),
				location.getLongitude(),
				location.getAltitude(),
				location.getAccuracy(),
				0.0d, // 高度精度は取れない
				location.getBearing(),
				location.getSpeed());

		// シングルの場合は１回で終わり
		if (mStartmode == START_MODE_ONCE) {
			// Single-shot mode removes the listener after the first fix.
			stop();
		}
	}

	/**
	 * 
	 * setLocationErrorChange
	 * 
	 * @param error
	 */
	final void setLocationErrorChange(int error) {
		// Cleared first so a pending timeout thread will not report a second error after this one.
		mTimeoutFlg = false;
		// エラーを追加
		Runtime.LocationChange(
				error, 
				0.0d,
				0.0d,
				0.0d,
				0.0d,
				0.0d,
				0.0d,
				0.0d);
		stop();
	}

	/**
	 * プロバイダ状態変更時
	 * 
	 * @param provider
	 *            プロバイダ
	 */
	@Override
	public void onProviderDisabled(String provider) {
		// プロバイダが無効になった時の処理
		setLocationErrorChange(-29);
	}

	/**
	 * プロバイダ状態変更時
	 * 
	 * @param provider
	 *            プロバイダ
	 */
	@Override
	public void onProviderEnabled(String provider) {

	}

	/**
	 * ステータス変更時
	 * 
	 * @param provider
	 *            プロバイダ
	 * @param status
	 *            ステータスコード
	 * @param extras
	 *            エキストラ
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// ステータスコードで現状取得されている情報が現在値かどうかの判定ができる
		switch (status) {
		// 利用可能
		case LocationProvider.AVAILABLE:
			break;
		// 一時的に結果を取得できない
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			break;
		// サービス範囲外
		case LocationProvider.OUT_OF_SERVICE:
			// Only OUT_OF_SERVICE counts as an error; TEMPORARILY_UNAVAILABLE keeps the listener
			// running.
			setLocationErrorChange(-29);
			break;
		}

	}
}
