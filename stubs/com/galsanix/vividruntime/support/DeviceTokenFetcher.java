package com.galsanix.vividruntime.support;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for the payment provider's device-token call, which can't be had here. It answers as
 * unpaid: no token (""), unless a test's own call has set one with setToken.
 */
public final class DeviceTokenFetcher {

	private static String sToken = "";

	public static void setToken(String token) {
		sToken = token;
	}

	public String fetch(Handler handler, Context context, String waitMessage) {
		return sToken;
	}
}
