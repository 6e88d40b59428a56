/*
 * Rounds dip times density: 3 dip at density 1.5 gives 4.5, so 5 px.
 */
package com.sina.weibo.utils;

import android.content.res.Resources;

/**
 * Unit conversion with the display's density.
 */
public class DisplayUtils {

	public static int dipToPx(int dip) {
		return Math.round(dip * Resources.getSystem().getDisplayMetrics().density);
	}
}
