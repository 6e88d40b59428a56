/*
 * Parses one wall picture's small and middle URLs and its scheme. It also builds the picture's
 * full-size OriginalPicItem from "original_pic_item".
 */
package com.sina.weibo.card.model;

import org.json.JSONObject;

import com.sina.weibo.models.OriginalPicItem;

/** One picture of a picture wall. */
public class CardThreePictureElement {

    private String picSmall;
    private String picMiddle;
    private String scheme;
    private OriginalPicItem originalPicItem;

    public CardThreePictureElement(JSONObject json) {
        picSmall = json.optString("pic_small");
        picMiddle = json.optString("pic_middle");
        scheme = json.optString("scheme");
        JSONObject item = json.optJSONObject("original_pic_item");
        // A missing or non-object "original_pic_item" becomes an empty JSONObject. OriginalPicItem
        // is then still built, so the getter always has an item to return.
        originalPicItem = new OriginalPicItem(item != null ? item : new JSONObject());
    }

    public String getPicSmall() {
        return picSmall;
    }

    public String getPicMiddle() {
        return picMiddle;
    }

    public String getScheme() {
        return scheme;
    }

    /** Never null; its PicInfo gets the thumbnail URL when the wall is first opened. */
    public OriginalPicItem getOriginalPicItem() {
        return originalPicItem;
    }
}
