/*
 * Keeps the signed-in user in one static field. Both isLoggedIn and isVisitor are worked out from
 * whether that field is null, so setting null on sign-out turns every caller into a visitor at
 * once.
 */
package com.sina.weibo;

import com.sina.weibo.models.JsonUserInfo;

/**
 * The signed-in user of the app. Sign-in itself is not part of this library: it is a stand-in,
 * and the app (or a test) hands the user in with {@link #setCurrentUser} after its own sign-in,
 * and null on sign-out.
 */
public class StaticInfo {

	private static JsonUserInfo currentUser;

	public static void setCurrentUser(JsonUserInfo user) {
		currentUser = user;
	}

	public static JsonUserInfo getCurrentUser() {
		return currentUser;
	}

	/**
	 * A non-null user of any content counts as signed in.
	 */
	public static boolean isLoggedIn() {
		return currentUser != null;
	}

	/**
	 * A visitor is anyone who is not signed in.
	 */
	public static boolean isVisitor() {
		return !isLoggedIn();
	}
}
