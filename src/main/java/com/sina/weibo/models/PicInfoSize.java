/*
 * Reads one picture size from JSON; a missing "url" gives an empty string, and a missing or
 * unparsable width or height gives 0, so check for 0 before dividing by either.
 */
package com.sina.weibo.models;

import org.json.JSONObject;

/** A picture URL with its size in pixels. */
public class PicInfoSize {

    private String url;
    private int width;
    private int height;

    public PicInfoSize(JSONObject json) {
        url = json.optString("url");
        width = json.optInt("width");
        height = json.optInt("height");
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
