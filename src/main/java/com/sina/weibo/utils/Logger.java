/*
 * Maps debug to Log.d and log to Log.i, passing the caller's tag through unchanged.
 */
package com.sina.weibo.utils;

import android.util.Log;

/**
 * The library's log, written to Android's log.
 */
public class Logger {

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}
}
