/*
 * Holds one picture entry of a picture card. It is either parsed from JSON, or built empty and
 * filled through setters with a local bitmap or the placeholder flag.
 */
package com.sina.weibo.models;

import org.json.JSONObject;

import android.graphics.Bitmap;

/** One picture of a CardPicture: a URL, or a decoded local picture, or a placeholder slot. */
public class CardPicItem {

    private String pic;
    private String desc;
    private String desc2;
    private String scheme;
    private String actionlog;
    private Bitmap picBitmap;
    private boolean placePic;

    /**
     * Leaves every text field null; the setters fill in the scheme, the bitmap and the placeholder
     * flag.
     */
    public CardPicItem() {
    }

    public CardPicItem(JSONObject json) {
        // Missing keys read as empty strings; for parsed items picBitmap stays null and placePic
        // stays false.
        pic = json.optString("pic");
        desc = json.optString("desc");
        desc2 = json.optString("desc2");
        scheme = json.optString("scheme");
        actionlog = json.optString("actionlog");
    }

    public String getPic() {
        return pic;
    }

    public String getDesc() {
        return desc;
    }

    public String getDesc2() {
        return desc2;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getActionlog() {
        return actionlog;
    }

    public Bitmap getPicBitmap() {
        return picBitmap;
    }

    public void setPicBitmap(Bitmap picBitmap) {
        this.picBitmap = picBitmap;
    }

    public boolean isPlacePic() {
        return placePic;
    }

    public void setIsPlacePic(boolean placePic) {
        this.placePic = placePic;
    }
}
