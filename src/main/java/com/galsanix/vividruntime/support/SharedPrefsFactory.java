package com.galsanix.vividruntime.support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The second preferences store: a file of its own beside the package's default one.
 */
public final class SharedPrefsFactory {

	/**
	 * Opens file name + "_backup", never name itself; MODE_PRIVATE keeps it to this app.
	 */
	public static SharedPreferences getPreferences(String name, Context context) {
		return context.getSharedPreferences(name + "_backup", Context.MODE_PRIVATE);
	}
}
