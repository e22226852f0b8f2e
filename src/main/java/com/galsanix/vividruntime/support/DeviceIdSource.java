package com.galsanix.vividruntime.support;

/**
 * Where the device id came from.
 */
public enum DeviceIdSource {
	/**
	 * The order sets ordinal(), so a constant added ahead shifts the ones after it.
	 */
	NONE,
	IMEI,
	WIFIMAC
}
