/*
 * Reads theme values from the application's resources through one shared instance. getInstance
 * keeps that instance while the same application context is passed and replaces it otherwise. Each
 * getter asks the current Resources again rather than caching, so values follow configuration
 * changes.
 */
package com.sina.weibo.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

/**
 * Colours, drawables, bitmaps and dimensions of the current theme. The app ships one theme, the
 * default one, read from its own resources.
 */
public class ThemeManager {

	private static final String DEFAULT_THEME = "default";

	private static ThemeManager instance;

	private final Context context;

	private ThemeManager(Context context) {
		this.context = context;
	}

	public static synchronized ThemeManager getInstance(Context context) {
		// Holding the application context rather than an Activity keeps the static instance from
		// keeping an Activity in memory.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new ThemeManager(app);
		}
		return instance;
	}

	private Resources res() {
		return context.getResources();
	}

	/**
	 * The name of the current theme; views compare it with the last one they applied.
	 */
	public String getThemeName() {
		return DEFAULT_THEME;
	}

	public int getColor(int id) {
		return res().getColor(id, null);
	}

	public Drawable getDrawable(int id) {
		return res().getDrawable(id, null);
	}

	/**
	 * @return the decoded bitmap, or null when the resource is not a decodable image
	 */
	public Bitmap getBitmap(int id) {
		return BitmapFactory.decodeResource(res(), id);
	}

	public int getDimension(int id) {
		// Truncates the float, so 10.7px becomes 10, whereas getDimensionPixelSize rounds and
		// never returns 0 for a nonzero size.
		return (int) res().getDimension(id);
	}

	public int getDimensionPixelSize(int id) {
		return res().getDimensionPixelSize(id);
	}
}
