/*
 * Stores page content as strings in the private SharedPreferences file "page_data", one entry per
 * page id.
 */
package com.sina.weibo.datasource;

import android.content.Context;

/**
 * Keeps the content of preloaded pages by page id, so that a page can be shown before it is fetched
 * again.
 */
public class PageDataStore {

    private static final String PREFS = "page_data";

    public static void save(Context context, String pageId, String content) {
        // apply writes to disk asynchronously, but load can read the new value at once from the
        // preferences in memory. Saving again under the same id replaces the content.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(pageId, content).apply();
    }

    /** The stored content of the page, or null when none is stored. */
    public static String load(Context context, String pageId) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(pageId, null);
    }
}
