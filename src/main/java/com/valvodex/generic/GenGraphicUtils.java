package com.valvodex.generic;

import android.graphics.Color;

public final class GenGraphicUtils {

	/**
	 * Moves each channel of a colour toward the gray level max: scale 1 keeps the colour, 0 gives
	 * gray max.
	 */
	public static int makeGrayColorLighter(int color, float scale, int max) {
		return Color.rgb(lighter(Color.red(color), scale, max), lighter(Color.green(color), scale, max), lighter(Color.blue(color), scale, max));
	}

	private static int lighter(int channel, float scale, int max) {
		return Math.round(max - (max - channel) * scale);
	}

	/**
	 * @return the side of a large puzzle thumbnail, in dp.
	 */
	public static int getPuzzleLargeThumbnailSize() {
		return 200;
	}
}
