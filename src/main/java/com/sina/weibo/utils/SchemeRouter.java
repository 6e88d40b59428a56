/*
 * Turns a scheme string into an ACTION_VIEW Intent and starts it. It tries the scheme first and
 * the fallback URL only when the scheme is invalid or nothing opens it. The shorter overloads all
 * lead to the six-argument one, with no params, no new task and no fallback. The host checks
 * compare the parsed host case-insensitively, so a malformed string matches none of them.
 */
package com.sina.weibo.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Opens a card's scheme or URL: an ACTION_VIEW Intent on it, started by the card's context and
 * carrying the given bundles as extras. The app's pages register for the schemes they handle.
 * Schemes with the hosts "like", "unlike", "statistic" and "messagebox" are acted on by the cards.
 */
public class SchemeRouter {

	public static void openScheme(Context context, String scheme) {
		openScheme(context, scheme, null, false, null, null);
	}

	public static void openScheme(Context context, String scheme, Bundle extras) {
		openScheme(context, scheme, null, false, extras, null);
	}

	public static void openScheme(Context context, String scheme, Bundle urlParams, boolean newTask,
			Bundle extras) {
		openScheme(context, scheme, urlParams, newTask, extras, null);
	}

	/**
	 * @param urlParams   extras for the page, e.g. sourcetype and statistic info
	 * @param newTask     starts the page in a new task
	 * @param extras      more extras, added after urlParams
	 * @param fallbackUrl opened instead when the scheme is invalid or nothing can open it, e.g. an
	 *                    app's web page when the app is not installed; may be null
	 */
	public static void openScheme(Context context, String scheme, Bundle urlParams, boolean newTask,
			Bundle extras, String fallbackUrl) {
		// The && short-circuits: an invalid scheme never reaches start, and a valid one that start
		// cannot open falls through to the fallback.
		if (isSchemeValid(scheme) && start(context, scheme, urlParams, newTask, extras)) {
			return;
		}
		// A failed fallback is only logged inside start; the caller gets no signal.
		if (isSchemeValid(fallbackUrl)) {
			start(context, fallbackUrl, urlParams, newTask, extras);
		}
	}

	private static boolean start(Context context, String url, Bundle urlParams, boolean newTask, Bundle extras) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (urlParams != null) {
			// urlParams go in first, so a key present in both bundles ends with the value from
			// extras.
			intent.putExtras(urlParams);
		}
		if (extras != null) {
			intent.putExtras(extras);
		}
		// Starting an Activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, so the
		// flag is added there even when newTask is false.
		if (newTask || !(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			Logger.log("SchemeRouter", "nothing opens " + url);
			return false;
		}
	}

	/**
	 * A scheme can be opened when it has a scheme and a host, as in "app://compose" or
	 * "http://example.com".
	 */
	public static boolean isSchemeValid(String scheme) {
		if (TextUtils.isEmpty(scheme)) {
			return false;
		}
		Uri uri = Uri.parse(scheme);
		return !TextUtils.isEmpty(uri.getScheme()) && !TextUtils.isEmpty(uri.getHost());
	}

	public static boolean isLikeScheme(String scheme) {
		return hasHost(scheme, "like");
	}

	public static boolean isUnlikeScheme(String scheme) {
		return hasHost(scheme, "unlike");
	}

	/**
	 * A scheme whose tap is counted before it opens.
	 */
	public static boolean isStatisticScheme(String scheme) {
		return hasHost(scheme, "statistic");
	}

	/**
	 * The message box entry, which shows the unread count of {@link NotifyCountManager}.
	 */
	public static boolean isSpecialScheme(String scheme) {
		return hasHost(scheme, "messagebox");
	}

	private static boolean hasHost(String scheme, String host) {
		return isSchemeValid(scheme) && host.equalsIgnoreCase(Uri.parse(scheme).getHost());
	}
}
