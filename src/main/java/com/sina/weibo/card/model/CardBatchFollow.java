/*
 * Reads the card's operation button from "button" and its users from "user_infos", on top of the
 * shared PageCardInfo fields. The button is built by JsonButton from its own JSON object, and each
 * user is built by JsonSimpleUserInfo.
 */
package com.sina.weibo.card.model;

import java.util.List;

import org.json.JSONObject;

import com.sina.weibo.models.JsonSimpleUserInfo;

/** Users to follow at once, with the operation button. */
public class CardBatchFollow extends PageCardInfo {

    private JsonButton button;
    private List<JsonSimpleUserInfo> userInfos;

    public CardBatchFollow(JSONObject json) {
        super(json);
        button = parseObject(json.optJSONObject("button"), JsonButton::new);
        userInfos = parseList(json.optJSONArray("user_infos"), JsonSimpleUserInfo::new);
    }

    public JsonButton getButton() {
        return button;
    }

    public List<JsonSimpleUserInfo> getUserInfos() {
        return userInfos;
    }
}
