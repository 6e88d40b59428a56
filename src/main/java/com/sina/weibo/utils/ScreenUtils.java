/*
 * Static helpers the cards call for screen size, count text, install checks, URL flags, portrait
 * marks, cache checks, a sign-in prompt and logging. They share no state: each reads only its
 * arguments and the platform, and the two logging helpers write through Logger.
 */
package com.sina.weibo.utils;

import java.util.Locale;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.sina.resources.R;
import com.sina.weibo.log.ActionLog;
import com.sina.weibo.models.StatisticInfo4Serv;
import com.sina.weibo.theme.ThemeManager;

/**
 * Screen, page and small view helpers of the cards.
 */
public class ScreenUtils {

	/**
	 * Reads the width in pixels from the current display metrics of the activity's resources.
	 */
	public static int getScreenWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Counts up to 9999 as they are, larger ones shortened: 12345 gives "12.3K", 2500000 "2.5M".
	 */
	public static String formatCount(Context context, int count) {
		// 10000 is the first count to be shortened: 9999 stays "9999", while 10000 becomes 10.0,
		// trimmed to "10K".
		if (count < 10000) {
			return String.valueOf(count);
		}
		if (count < 1000000) {
			// Dividing by a float keeps the fraction for shorten: 12345 / 1000f is about 12.345,
			// which prints as "12.3".
			return shorten(count / 1000f) + "K";
		}
		return shorten(count / 1000000f) + "M";
	}

	/**
	 * Rounds to one decimal with Locale.US so the separator is always a dot, then drops a trailing
	 * ".0": 10.0 becomes "10" and 2.5 stays "2.5".
	 */
	private static String shorten(float value) {
		String s = String.format(Locale.US, "%.1f", value);
		return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
	}

	/**
	 * The plain card background, for cards drawn without a frame.
	 */
	public static Drawable getCardBackground(Context context) {
		return new ColorDrawable(Color.WHITE);
	}

	/**
	 * Only NameNotFoundException means the package is absent; any other exception reaches the
	 * caller.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Tells the page whether the app it belongs to is installed: adds "installed=1" or "installed=0".
	 */
	public static String appendInstallFlag(String url, boolean installed) {
		// Uri.Builder appends, so a URL that already has an installed parameter gets a second one
		// rather than a replaced one.
		return Uri.parse(url).buildUpon().appendQueryParameter("installed", installed ? "1" : "0").build()
				.toString();
	}

	/**
	 * Whether the card is shown in the page (Activity) of the given class name.
	 */
	public static boolean isCurrentActivity(Context context, String className) {
		// Compares the exact runtime class name, so a subclass of the named activity, a wrapper
		// context around it, or a null className all give false.
		return context instanceof Activity && context.getClass().getName().equals(className);
	}

	/**
	 * Shows the verified mark over a portrait: verified type 0 is a person (yellow mark), 1 to 7 an
	 * organisation (blue mark); any other type hides the mask.
	 */
	public static void setPortraitMask(ImageView mask, int verifiedType) {
		// resId stays 0 unless the type has a mark, and 0 is what hides the view: -1, which
		// UserInfoUtils gives for no user, hides it, and so does 8.
		int resId = 0;
		if (verifiedType == 0) {
			resId = R.drawable.userinfo_verify_personal;
		} else if (verifiedType > 0 && verifiedType < 8) {
			resId = R.drawable.userinfo_verify_enterprise;
		}
		if (resId == 0) {
			mask.setVisibility(View.GONE);
		} else {
			// The drawable is fetched from ThemeManager on every call, so the mark follows the
			// theme in use at that moment.
			mask.setImageDrawable(ThemeManager.getInstance(mask.getContext()).getDrawable(resId));
			mask.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Whether the picture of the URL is in the disk cache.
	 */
	public static boolean isImageCached(Context context, String url, String cacheDir, int cacheType) {
		// An empty or null URL is never looked up, and only the file for the given cache type
		// counts.
		return !TextUtils.isEmpty(url) && ImageConstants.getCacheFile(cacheDir, url, cacheType).exists();
	}

	/**
	 * Sign-in is the app's: this stand-in only asks the user to sign in.
	 */
	public static void promptLogin(Activity activity) {
		// Neither button has a listener, so both only dismiss the dialog.
		new AlertDialog.Builder(activity).setTitle("Log in").setMessage("Please log in to continue.")
				.setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	public static void recordAction(String code, StatisticInfo4Serv statisticInfo) {
		// A null statisticInfo becomes the text "null" through string concatenation, e.g.
		// "code:123|uicode:null".
		Logger.log(ActionLog.TAG, "code:" + code + "|uicode:"
				+ (statisticInfo == null ? null : statisticInfo.getUicode()));
	}

	public static void logException(Throwable e) {
		Logger.log("ScreenUtils", Log.getStackTraceString(e));
	}
}
