package com.galsanix.vividruntime.support;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for the payment provider's device-token call, which can't be had here. It answers as
 * unpaid: no token ("").
 */
public final class DeviceTokenFetcher {

	public String fetch(Handler handler, Context context, String waitMessage) {
		return "";
	}
}
