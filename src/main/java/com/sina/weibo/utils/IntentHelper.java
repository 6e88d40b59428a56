/*
 * Creates or completes a StatisticInfo4Serv whose uicode is the fully qualified class name of the
 * given context. It then puts the info into a Bundle or Intent as a Serializable extra. The put
 * methods do nothing for a null info, so callers may pass an optional one.
 */
package com.sina.weibo.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.models.StatisticInfo4Serv;

/**
 * Carries the statistic info (where the user acted) to the pages that the cards open.
 */
public class IntentHelper {

	/** The extra under which the {@link StatisticInfo4Serv} travels. */
	public static final String KEY_STATISTIC_INFO = "key_statistic_info";

	/**
	 * A new statistic info whose uicode is the page (the context's class) the card is shown in.
	 */
	public static StatisticInfo4Serv createStatisticInfo(Context context) {
		StatisticInfo4Serv info = new StatisticInfo4Serv();
		// With an Application or wrapper context, the uicode is that class's name rather than the
		// page's.
		info.setUicode(context.getClass().getName());
		return info;
	}

	/**
	 * Fills the uicode of an info handed in by the app when it has none.
	 */
	public static StatisticInfo4Serv updateStatisticInfo(Context context, StatisticInfo4Serv info) {
		if (TextUtils.isEmpty(info.getUicode())) {
			info.setUicode(context.getClass().getName());
		}
		return info;
	}

	public static void putStatisticInfo(StatisticInfo4Serv info, Bundle bundle) {
		if (info != null) {
			bundle.putSerializable(KEY_STATISTIC_INFO, info);
		}
	}

	public static void putStatisticInfo(StatisticInfo4Serv info, Intent intent) {
		if (info != null) {
			intent.putExtra(KEY_STATISTIC_INFO, info);
		}
	}
}
