/*
 * Reads a user's verified type and portrait URL for the cards, with -1 standing for no user.
 */
package com.sina.weibo.utils;

import android.text.TextUtils;

import com.sina.weibo.models.JsonSimpleUserInfo;
import com.sina.weibo.models.JsonUserInfo;

/**
 * What the cards show of a user.
 */
public class UserInfoUtils {

	/**
	 * @return the user's verified type, -1 for no user or an unverified one
	 */
	public static int getVerifiedType(JsonUserInfo user) {
		return user == null ? -1 : user.getVerified_type();
	}

	public static int getVerifiedType(JsonSimpleUserInfo user) {
		return user == null ? -1 : user.getVerified_type();
	}

	/**
	 * The profile image, or the large avatar when there is none.
	 */
	public static String getPortraitUrl(JsonUserInfo user) {
		// The user must not be null. A null or empty profile image URL falls back to the large
		// avatar.
		return TextUtils.isEmpty(user.getProfileImageUrl()) ? user.getAvatarLarge() : user.getProfileImageUrl();
	}
}
