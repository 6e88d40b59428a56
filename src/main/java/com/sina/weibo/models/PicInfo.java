/*
 * Holds one picture's URLs at five sizes. It is filled either from JSON, where a missing key
 * becomes an empty string, or through the setters after the no-argument constructor, where a size
 * that is never set stays null. Being Serializable, it can be put into an Intent or Bundle as an
 * extra.
 */
package com.sina.weibo.models;

import java.io.Serializable;

import org.json.JSONObject;

/** The URLs of one picture in its sizes. */
public class PicInfo implements Serializable {

    /**
     * Kept at 1 so serialized copies stay readable while the fields keep their names and types.
     */
    private static final long serialVersionUID = 1L;

    private String thumbnailUrl;
    private String bmiddleUrl;
    private String largeUrl;
    private String largestUrl;
    private String originalUrl;

    public PicInfo() {
    }

    public PicInfo(JSONObject json) {
        thumbnailUrl = json.optString("thumbnail_url");
        bmiddleUrl = json.optString("bmiddle_url");
        largeUrl = json.optString("large_url");
        largestUrl = json.optString("largest_url");
        originalUrl = json.optString("original_url");
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setBmiddleUrl(String bmiddleUrl) {
        this.bmiddleUrl = bmiddleUrl;
    }

    public void setLargeUrl(String largeUrl) {
        this.largeUrl = largeUrl;
    }

    public void setLargestUrl(String largestUrl) {
        this.largestUrl = largestUrl;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }
}
