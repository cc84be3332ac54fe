/*
 * Formats each message with String.format under Locale.ROOT, so numbers read the same in every
 * locale, and logs it under one tag.
 */
package com.valvodex.generic;

import java.util.Locale;

/**
 * Formatted logging over android.util.Log.
 */
public final class Log {

	private static final String TAG = "Generic";

	public static void d(String format, Object... args) {
		android.util.Log.d(TAG, String.format(Locale.ROOT, format, args));
	}

	public static void i(String format, Object... args) {
		android.util.Log.i(TAG, String.format(Locale.ROOT, format, args));
	}
}
