/*
 * Writes debug messages to logcat under the single tag "believe".
 */
package com.dorvolin.believe.util;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "believe";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
