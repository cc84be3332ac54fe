package com.valvodex.generic;

import android.util.DisplayMetrics;

public final class GenAppUtils {

	public static DisplayMetrics getDisplayMetrics() {
		return GenericApplication.getAppContext().getResources().getDisplayMetrics();
	}

	/**
	 * @return true when the screen is narrower than a tablet's (smallest width under 600 dp).
	 */
	public static boolean isDevicePhone() {
		return GenericApplication.getAppContext().getResources().getConfiguration().smallestScreenWidthDp < 600;
	}
}
