/*
 * Writes the user's actions on cards as single log lines through Logger under one tag. A line is
 * either the raw action log from the server or a media event record separated by pipes.
 */
package com.sina.weibo.log;

import android.content.Context;
import android.text.TextUtils;

import com.sina.weibo.models.StatisticInfo4Serv;
import com.sina.weibo.utils.Logger;

/**
 * Records what the user did on a card, through {@link Logger} under the tag "ActionLog".
 */
public class ActionLog {

	public static final String TAG = "ActionLog";

	/**
	 * Records a tap with the action log the server gave the card. An empty log records nothing.
	 */
	public static void record(String actionlog) {
		if (!TextUtils.isEmpty(actionlog)) {
			Logger.log(TAG, actionlog);
		}
	}

	/**
	 * Records a media event, e.g. code "201" start, "202" video, "304" stop.
	 */
	public static void record(String actionlog, String ext, String code, String extra, String objectId,
			Context context, StatisticInfo4Serv statisticInfo) {
		// The line reads e.g. "code:201|objectid:…|ext:…|extra:…|actionlog:…|uicode:…". Null
		// arguments appear as the text "null", and so does uicode when statisticInfo is null.
		Logger.log(TAG, "code:" + code + "|objectid:" + objectId + "|ext:" + ext + "|extra:" + extra
				+ "|actionlog:" + actionlog + "|uicode:"
				+ (statisticInfo == null ? null : statisticInfo.getUicode()));
	}
}
