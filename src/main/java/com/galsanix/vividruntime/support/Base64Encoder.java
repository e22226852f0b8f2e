package com.galsanix.vividruntime.support;

import android.util.Base64;

/**
 * Base64 text of a byte array, without line breaks.
 */
public final class Base64Encoder {

	public String encode(byte[] data) {
		// Example: the bytes 1, 2, 3 give AQID.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
