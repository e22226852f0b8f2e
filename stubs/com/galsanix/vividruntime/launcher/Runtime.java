package com.galsanix.vividruntime.launcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the native game engine, which is not rebuilt here. Each call that reaches the
 * engine is recorded in calls as "name(arg,...)", so a run can read what the engine was told.
 */
public final class Runtime {

	public static final int EGGS_ERROR_TIMEOUT = -7;

	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private static void record(String name, Object... args) {
		StringBuilder builder = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			if (i != 0) {
				builder.append(',');
			}
			builder.append(String.valueOf(args[i]));
		}
		calls.add(builder.append(')').toString());
	}

	public static void launchMarket(String id) {
		record("launchMarket", id);
	}

	public static void launchRuntime(String id) {
		record("launchRuntime", id);
	}

	public static void launchFinish() {
		record("launchFinish");
	}

	public static void LocationChange(int status, double latitude, double longitude, double altitude,
			double accuracy, double bearing, double speed, double time) {
		record("LocationChange", status, latitude, longitude, altitude, accuracy, bearing, speed, time);
	}

	public static void SensorChangeAccelerometer(float x, float y, float z) {
		record("SensorChangeAccelerometer", x, y, z);
	}

	public static void SensorChangeGyro(float x, float y, float z) {
		record("SensorChangeGyro", x, y, z);
	}

	public static void SensorChangeMagnetic(float x, float y, float z) {
		record("SensorChangeMagnetic", x, y, z);
	}

	/** Copies the value's UTF-8 bytes into buf and returns their count. */
	public static int AvatarJavaScript(int no, String func, String val, byte[] buf) {
		record("AvatarJavaScript", no, func, val);
		byte[] bytes;
		try {
			bytes = val.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			bytes = val.getBytes();
		}
		int count = Math.min(bytes.length, buf.length);
		System.arraycopy(bytes, 0, buf, 0, count);
		return count;
	}
}
