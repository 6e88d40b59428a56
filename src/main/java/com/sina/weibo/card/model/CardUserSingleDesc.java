/*
 * Parses a recommended-user card: the user from "user_info" as a JsonUserInfo, the recommendation
 * remark, and the bottom button from "button". The user and the button are each parsed from their
 * own JSON object, and either may be missing from the data.
 */
package com.sina.weibo.card.model;

import org.json.JSONObject;

import com.sina.weibo.models.JsonUserInfo;

/** A user with a recommendation remark and a bottom button. */
public class CardUserSingleDesc extends PageCardInfo {

    private JsonUserInfo userInfo;
    private String recomRemark;
    private JsonButton button;

    public CardUserSingleDesc(JSONObject json) {
        super(json);
        userInfo = parseObject(json.optJSONObject("user_info"), JsonUserInfo::new);
        recomRemark = json.optString("recom_remark");
        button = parseObject(json.optJSONObject("button"), JsonButton::new);
    }

    public JsonUserInfo getUserInfo() {
        return userInfo;
    }

    public String getRecom_remark() {
        return recomRemark;
    }

    public JsonButton getButton() {
        return button;
    }
}
