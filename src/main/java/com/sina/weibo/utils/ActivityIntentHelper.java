/*
 * Wraps Activity.startActivity so that a missing target is logged through Logger instead of
 * thrown; other exceptions, such as SecurityException, still reach the caller.
 */
package com.sina.weibo.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Starts the app's pages (e.g. the image viewer) from a card's Activity.
 */
public class ActivityIntentHelper {

	/**
	 * A page that is not installed is logged instead of crashing the card.
	 */
	public static void startActivity(Activity activity, Intent intent) {
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Logger.log("ActivityIntentHelper", "no activity for " + intent);
		}
	}
}
