/*
 * Parses a plain text card's description and source on top of the shared card fields.
 * search_plain_card picks the search style and is false when missing, so the plain style is the
 * default.
 */
package com.sina.weibo.card.model;

import org.json.JSONObject;

/** Title, description and source, in plain or search style. */
public class CardPlainText extends PageCardInfo {

    private String description;
    private String source;
    private boolean searchPlainCard;

    public CardPlainText(JSONObject json) {
        super(json);
        description = json.optString("description");
        source = json.optString("source");
        searchPlainCard = json.optBoolean("search_plain_card");
    }

    public String getDescription() {
        return description;
    }

    public String getSource() {
        return source;
    }

    public boolean isSearchPlainCard() {
        return searchPlainCard;
    }
}
