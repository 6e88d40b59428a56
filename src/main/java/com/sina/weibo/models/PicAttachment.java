/*
 * Reads one picture entry of a stored attachment list; a missing "origin_pic_uri" key gives an
 * empty path, not null.
 */
package com.sina.weibo.models;

import org.json.JSONObject;

/** A local picture attached to a post being composed. */
public class PicAttachment {

    private String originPicUri;

    public PicAttachment(JSONObject json) {
        originPicUri = json.optString("origin_pic_uri");
    }

    /** The path of the picture file. */
    public String getOriginPicUri() {
        return originPicUri;
    }
}
