/*
 * Stores the message box state as four keys in the "notify_count" preferences file. Every instance
 * reads and writes the same file, so getInstance can build a new one per call. Writes use apply,
 * so they reach memory at once and disk later.
 */
package com.sina.weibo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The unread count shown on the message box card, kept in the app's preferences. The app's
 * notification service sets it with {@link #setCount}; the card clears the new flag and marks the
 * box clicked when it is opened.
 */
public class NotifyCountManager {

	private static final String PREFS = "notify_count";

	private final SharedPreferences prefs;

	private NotifyCountManager(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static NotifyCountManager getInstance(Context context) {
		return new NotifyCountManager(context);
	}

	/**
	 * @param draftBadge the count is of drafts, shown with the draft badge
	 */
	public void setCount(int count, boolean draftBadge) {
		// Count and badge are written in one edit, so a reader never sees one updated without the
		// other.
		prefs.edit().putInt("count", count).putBoolean("draft_badge", draftBadge).apply();
	}

	public int getCount() {
		return prefs.getInt("count", 0);
	}

	public boolean isDraftBadge() {
		return prefs.getBoolean("draft_badge", false);
	}

	public void setHasNew(Boolean hasNew) {
		prefs.edit().putBoolean("has_new", hasNew).apply();
	}

	public void setClicked(boolean clicked) {
		prefs.edit().putBoolean("clicked", clicked).apply();
	}
}
