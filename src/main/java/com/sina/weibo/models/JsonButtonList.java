/*
 * Parses the "buttons" array of a card into JsonButtons.
 */
package com.sina.weibo.models;

import java.util.List;

import org.json.JSONObject;

import com.sina.weibo.card.model.JsonButton;
import com.sina.weibo.card.model.PageCardInfo;

/** The buttons of a card, in "buttons". */
public class JsonButtonList {

    private List<JsonButton> jsonButtons;

    public JsonButtonList(JSONObject json) {
        // PageCardInfo.parseList turns each array element into a JsonButton through its JSON
        // constructor.
        jsonButtons = PageCardInfo.parseList(json.optJSONArray("buttons"), JsonButton::new);
    }

    public List<JsonButton> getJsonButtons() {
        return jsonButtons;
    }
}
