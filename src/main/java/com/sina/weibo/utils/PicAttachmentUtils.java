/*
 * Serialises a list of picture paths to a JSON string stored under the timestamp key, and parses
 * it back into a PicAttachmentList. When loading, a null timestamp, a missing key or an unparsable
 * value each fall back to a PicAttachmentList built from an empty JSON object.
 */
package com.sina.weibo.utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.models.PicAttachmentList;

/**
 * The local pictures the user attached to a post being composed, stored by the app under the
 * post's timestamp (the timestamp the compose cards carry) in the app's preferences, as
 * {"pic_attachments":[{"origin_pic_uri":"/path"}, ...]}.
 */
public class PicAttachmentUtils {

	private static final String PREFS = "pic_attachments";

	/**
	 * Stores the paths of the pictures attached under the timestamp.
	 */
	public static void savePicAttachments(Context context, String timeStamp, List<String> picPaths) {
		JSONArray list = new JSONArray();
		try {
			for (String path : picPaths) {
				list.put(new JSONObject().put("origin_pic_uri", path));
			}
			String json = new JSONObject().put("pic_attachments", list).toString();
			// Saving under an existing timestamp replaces the earlier list rather than adding to
			// it.
			prefs(context).edit().putString(timeStamp, json).apply();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * @return the attachments stored under the timestamp; an empty list when there are none
	 */
	public static PicAttachmentList loadPicAttachments(Context context, String timeStamp) {
		// A null timestamp skips the preferences lookup entirely.
		String json = timeStamp == null ? null : prefs(context).getString(timeStamp, null);
		try {
			return new PicAttachmentList(json == null ? new JSONObject() : new JSONObject(json));
		} catch (JSONException e) {
			// A corrupt value is logged and treated as empty; it stays stored until the next save
			// under that timestamp overwrites it.
			Logger.log("PicAttachmentUtils", "bad attachments under " + timeStamp);
			return new PicAttachmentList(new JSONObject());
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
