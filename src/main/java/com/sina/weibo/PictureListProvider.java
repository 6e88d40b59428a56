/*
 * Passes the picture wall to the image viewer through one static field. The setter must run before
 * the viewer opens, and each later call replaces the list the viewer reads.
 */
package com.sina.weibo;

import java.util.ArrayList;

import com.sina.weibo.models.OriginalPicItem;

/**
 * Hands the picture wall to the image viewer, which is opened with
 * "from" = "from_piclist_provider" and reads the list here.
 */
public class PictureListProvider {

	private static ArrayList<OriginalPicItem> pictureList;

	public static void setPictureList(ArrayList<OriginalPicItem> list) {
		pictureList = list;
	}

	public static ArrayList<OriginalPicItem> getPictureList() {
		return pictureList;
	}
}
