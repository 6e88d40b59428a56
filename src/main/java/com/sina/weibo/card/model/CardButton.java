/*
 * Parses a button card: a display style, a description, a time stamp and an optional JsonButton
 * from "button". Beside the parsed fields it keeps a loading flag that does not come from JSON.
 * The flag starts false and is set by whoever starts and ends a "cardlistloadmore" load. Because
 * it lives on the card object, every view that binds this card sees the same state.
 */
package com.sina.weibo.card.model;

import org.json.JSONObject;

/** A button card: a JsonButton, or a scheme (load more, compose, ...). */
public class CardButton extends PageCardInfo {

    private int showType;
    private String description;
    private String timeStamp;
    private JsonButton button;
    private boolean loading;

    public CardButton(JSONObject json) {
        super(json);
        // 0 when "show_type" is missing.
        showType = json.optInt("show_type");
        description = json.optString("description");
        timeStamp = json.optString("time_stamp");
        button = parseObject(json.optJSONObject("button"), JsonButton::new);
    }

    public int getShowType() {
        return showType;
    }

    public String getDescription() {
        return description;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public JsonButton getmButton() {
        return button;
    }

    /** Whether the "cardlistloadmore" load it started is still running. */
    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
