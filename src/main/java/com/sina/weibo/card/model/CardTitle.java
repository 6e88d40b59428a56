/*
 * Reads only the "title" string on top of the shared card fields, empty when missing.
 */
package com.sina.weibo.card.model;

import org.json.JSONObject;

/** A group title. */
public class CardTitle extends PageCardInfo {

    private String title;

    public CardTitle(JSONObject json) {
        super(json);
        title = json.optString("title");
    }

    public String getTitle() {
        return title;
    }
}
