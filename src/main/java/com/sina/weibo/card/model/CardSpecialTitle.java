/*
 * Parses a title card's picture URL, right icon URL and unread node id on top of the shared card
 * fields. Each is an empty string when its key is missing.
 */
package com.sina.weibo.card.model;

import org.json.JSONObject;

/** A title picture with a description and a right icon or arrow. */
public class CardSpecialTitle extends PageCardInfo {

    private String pic;
    private String icon;
    private String cardUnreadId;

    public CardSpecialTitle(JSONObject json) {
        super(json);
        pic = json.optString("pic");
        icon = json.optString("icon");
        cardUnreadId = json.optString("card_unread_id");
    }

    public String getPic() {
        return pic;
    }

    public String getIcon() {
        return icon;
    }

    /** The node id whose reminds this card shows. */
    public String getCardUnreadId() {
        return cardUnreadId;
    }
}
