/*
 * Wraps the PicInfo of a picture for the image viewer, either parsed from "pic_info" or set
 * directly.
 */
package com.sina.weibo.models;

import java.io.Serializable;

import org.json.JSONObject;

/** A picture as the image viewer gets it. */
public class OriginalPicItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private PicInfo picInfo;

    /**
     * Leaves picInfo null until setPicInfo; only the JSON constructor always creates one.
     */
    public OriginalPicItem() {
    }

    /** A missing "pic_info" gives an empty PicInfo. */
    public OriginalPicItem(JSONObject json) {
        JSONObject info = json.optJSONObject("pic_info");
        picInfo = new PicInfo(info != null ? info : new JSONObject());
    }

    public PicInfo getPicInfo() {
        return picInfo;
    }

    public void setPicInfo(PicInfo picInfo) {
        this.picInfo = picInfo;
    }
}
