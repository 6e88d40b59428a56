/*
 * A static, process-wide store of picture lists keyed by adapter id, each paired with a version
 * number. All three methods synchronize on the class, so a version and its list are written
 * together and read consistently. put only replaces entries; this class never removes them.
 */
package com.sina.weibo.view;

import java.util.ArrayList;
import java.util.HashMap;

import com.sina.weibo.models.OriginalPicItem;

/**
 * The viewer lists built for picture walls, kept per adapter id with the data version they were
 * built from.
 */
public class PictureCache {

	private static final HashMap<Integer, Integer> versions = new HashMap<Integer, Integer>();
	private static final HashMap<Integer, ArrayList<OriginalPicItem>> pictures = new HashMap<Integer, ArrayList<OriginalPicItem>>();

	public static synchronized void put(int adapterId, int version, ArrayList<OriginalPicItem> list) {
		versions.put(adapterId, version);
		pictures.put(adapterId, list);
	}

	/**
	 * @return the cached version, or -1 when nothing is cached for the adapter
	 */
	public static synchronized int getVersion(int adapterId) {
		Integer version = versions.get(adapterId);
		return version == null ? -1 : version;
	}

	/**
	 * Returns the stored list itself, or null when nothing was put for the id.
	 */
	public static synchronized ArrayList<OriginalPicItem> getPictures(int adapterId) {
		return pictures.get(adapterId);
	}
}
