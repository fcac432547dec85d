/*
 * Writes to Android's error log under the tag ktgl; the form that takes an exception logs its text
 * together with its stack trace.
 */
package jp.co.obnonix.ktgl.android.util;

/**
 * The engine's error log.
 */
public class Log {
	private static final String TAG = "ktgl";

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}

	public static void e(Exception e) {
		android.util.Log.e(TAG, e.toString(), e);
	}
}
