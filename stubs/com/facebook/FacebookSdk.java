/*
 * Stand-in for the Facebook ad SDK (com.facebook.FacebookSdk), which is not rebuilt here: it only
 * keeps the two flags that the app gives it, and sends nothing anywhere.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private static boolean advertiserIDCollectionEnabled = true;
	private static boolean limitEventAndDataUsage;

	public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
		advertiserIDCollectionEnabled = enabled;
	}

	public static void setLimitEventAndDataUsage(Context context, boolean limitEventUsage) {
		limitEventAndDataUsage = limitEventUsage;
	}
}
