/*
 * An Activity base that names each page by its runtime class, so a subclass reports its own simple
 * name and not BaseActivity's.
 */
package com.sina.weibo;

import android.app.Activity;

/**
 * Base of the app's pages that host cards.
 */
public class BaseActivity extends Activity {

	/**
	 * The name of this page, passed on to the pages it opens as the page they came from.
	 */
	public String getFromLog() {
		return getClass().getSimpleName();
	}
}
