/*
 * Forwards accelerometer, gyroscope and magnetic field readings to Runtime after remapping their
 * axes to the screen orientation. setRotationInfo() records the display rotation and configured
 * orientation and decides whether the axes are swapped; onSensorChanged() reads that flag for each
 * event. Other sensor types are ignored.
 */
package com.galsanix.vividruntime.launcher;

import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.Surface;

/**
 * センサー機能の実装
 */
class MySensorListener implements SensorEventListener {
	/** 画面の向き */
	private int mWindowRotation = -1;
	/** 画面の向き */
	private int mConfigOrientation = -1;
	/** 画面が回転状態か */
	private boolean mChangeRotation = false;
	/** 画面の向き */
	private boolean mOpenLandscapeRotation = false;
	/** 画面の向き */
	private boolean mOpenPortraitRotation = false;
	
	
	/**
	 * Accuracy チェンジはとってはないぞ
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	/** センサ値の受け取り */
	@Override
	public void onSensorChanged(SensorEvent event) {
   		// Accelerometer: when the rotation flag is set, (x, y) becomes (values[1], -values[0]);
   		// for example a reading (3, 4, 9) is sent as (4, -3, 9). z is never remapped.
   		if( event.sensor.getType() == Sensor.TYPE_ACCELEROMETER ) {
   			float x, y, z;
   			if( mChangeRotation == true ){
   				x = event.values[1];
   				y = (-1)*event.values[0];
   			}
			else{
				x = event.values[0];
				y = event.values[1];
   			}
   			if( mOpenPortraitRotation == true ) {
   				float oldx = x;
   				x = y;
   				y = -oldx;
   			}
   			if( mOpenLandscapeRotation == true ) {
   				float oldx = x;
   				x = -y;
   				y = oldx;
   			}
   			z = event.values[2];
   			Runtime.SensorChangeAccelerometer(x, y, z);
   		}
   		else if( event.sensor.getType() == Sensor.TYPE_GYROSCOPE ) {
   			float x, y, z;
   			// Gyroscope: x always takes values[2], and y and z take values[0] and values[1],
   			// swapped with a sign change when the rotation flag is set; for example (1, 2, 3)
   			// rotated is sent as (3, 2, -1).
   			x = event.values[2];
   			if( mChangeRotation == true ){
   				y = event.values[1];
   				z = (-1)*event.values[0];
   			} else{
				y = event.values[0];
				z = event.values[1];
   			}
   			
   			if( mOpenPortraitRotation == true ) {
   				float oldy = y;
   				y = z;
   				z = -oldy;
   			}
   			if( mOpenLandscapeRotation == true ) {
   				float oldy = y;
   				y = -z;
   				z = oldy;
   			}
   			Runtime.SensorChangeGyro(x, y, z);
   		}
   		else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
   			float x, y, z;
   			if( mChangeRotation == true ){
   				// Magnetic readings are multiplied by 10 before the same axis swap as the
   				// accelerometer; for example (3, 4, 5) rotated is sent as (40, -30, 50).
   				x = event.values[1]*10;
   				y = (-1)*event.values[0]*10;
   			} else{
				x = event.values[0]*10;
				y = event.values[1]*10;
   			}
   			
   			if( mOpenPortraitRotation == true ) {
   				float oldx = x;
   				x = y;
   				y = -oldx;
   			}
   			if( mOpenLandscapeRotation == true ) {
   				float oldx = x;
   				x = -y;
   				y = oldx;
   			}
   			z = event.values[2]*10;
   			Runtime.SensorChangeMagnetic(x, y, z);
   		}
	}
	
	/**
	 * 画面の回転情報の設定を行う
	 * @param windowRotation 画面の回転状態
	 * @param configOrientation 画面の向き(Configuration.orientation)
	 */
	public void setRotationInfo( int windowRotation, int configOrientation){
		// The stored values feed the rotation test below; this method must be called again
		// whenever the rotation or the orientation changes.
		mWindowRotation = windowRotation;
		mConfigOrientation = configOrientation;
		
   		//指定された向きとウィンドウ座標系が異なる場合には回転状態になる。
		if( (mWindowRotation == Surface.ROTATION_0 && mConfigOrientation == Configuration.ORIENTATION_LANDSCAPE)
				|| (mWindowRotation == Surface.ROTATION_90 && mConfigOrientation == Configuration.ORIENTATION_PORTRAIT)
				|| (mWindowRotation == Surface.ROTATION_180 && mConfigOrientation == Configuration.ORIENTATION_LANDSCAPE)
				|| (mWindowRotation == Surface.ROTATION_270 && mConfigOrientation == Configuration.ORIENTATION_PORTRAIT) ) {
			// Swapping is needed when the rotation is 0 or 180 with a landscape configuration, or
			// 90 or 270 with a portrait one; for example ROTATION_90 with ORIENTATION_PORTRAIT
			// sets the flag.
			mChangeRotation = true;
		}
		else {
			mChangeRotation = false;
		}
		// Both extra rotation flags are reset on every call.
		mOpenPortraitRotation = false;
		mOpenLandscapeRotation = false;
	}
}
