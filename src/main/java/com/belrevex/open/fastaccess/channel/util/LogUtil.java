/*
 * Thin static wrappers over android.util.Log. The d and e forms without a tag hand over to their
 * tag-taking overloads with TAG, while i and w call Log directly with TAG.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.util.Log;

/**
 * android.util.Log under the SDK's tag "fastaccess" (or the tag given).
 */
public class LogUtil {

	private static final String TAG = "fastaccess";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		// String.valueOf turns a null msg into the text "null", so a null message still logs; the
		// Throwable overloads pass msg unchanged.
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void w(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void w(String msg, Throwable tr) {
		Log.w(TAG, msg, tr);
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String msg, Throwable tr) {
		e(TAG, msg, tr);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

}
