/*
 * Sends engine messages and exceptions, with their stack traces, to the Android log under one
 * shared tag.
 */
package com.mironia.Z3DLib;

/** The engine's log, written to android.util.Log. */
public final class Log {
	private static final String	TAG = "Z3DLib";

	public static void message(String text) {
		android.util.Log.i(TAG, text);
	}
	public static void exception(Exception e) {
		// getMessage may be null, and String.valueOf then logs the text null.
		android.util.Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
