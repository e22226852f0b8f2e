package com.galsanix.vividruntime.support;

import android.util.Base64;

/**
 * Bytes of a Base64 text; characters outside the alphabet (NUL padding, line breaks) are skipped.
 */
public final class Base64Decoder {

	public byte[] decode(String text) {
		// DEFAULT throws IllegalArgumentException on bad padding.
		return Base64.decode(text, Base64.DEFAULT);
	}
}
