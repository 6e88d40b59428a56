/*
 * Decides from its scheme whether a signed-out user may open a URL, and whether the device has a
 * connected network right now.
 */
package com.sina.weibo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

/**
 * What a visitor (a user who is not signed in) may open, and the network check.
 */
public class UrlUtils {

	/**
	 * Web pages are public, so a visitor may open http and https URLs; the app's own schemes need
	 * a signed-in user. An empty URL is not a visitor scheme.
	 */
	public static boolean isVisitorScheme(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		// The match ignores case, so an "HTTPS:" URL passes; a bare path such as "/page" has a
		// null scheme and fails.
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	/**
	 * A visitor browses only while the network is available.
	 */
	public static boolean canVisitorBrowse(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A null ConnectivityManager, no active network, or a network that is still connecting all
		// count as offline.
		return info != null && info.isConnected();
	}
}
