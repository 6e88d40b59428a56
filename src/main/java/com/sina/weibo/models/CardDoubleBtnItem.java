/*
 * Reads one button's title, picture URL and scheme from JSON.
 */
package com.sina.weibo.models;

import org.json.JSONObject;

/** One of the two buttons of a CardDoubleBtn. */
public class CardDoubleBtnItem {

    private String title;
    private String pic;
    private String scheme;

    public CardDoubleBtnItem(JSONObject json) {
        // optString gives an empty string, not null, for a missing key, so the getters never
        // return null.
        title = json.optString("title");
        pic = json.optString("pic");
        scheme = json.optString("scheme");
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getScheme() {
        return scheme;
    }
}
