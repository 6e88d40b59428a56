/*
 * Parses a description line from "desc1" and the users whose portraits are shown from
 * "user_infos", each as a full JsonUserInfo, after the shared card fields.
 */
package com.sina.weibo.card.model;

import java.util.List;

import org.json.JSONObject;

import com.sina.weibo.models.JsonUserInfo;

/** A description and up to four portraits. */
public class CardTinyPortraits extends PageCardInfo {

    private String desc1;
    private List<JsonUserInfo> userInfos;

    public CardTinyPortraits(JSONObject json) {
        super(json);
        desc1 = json.optString("desc1");
        userInfos = parseList(json.optJSONArray("user_infos"), JsonUserInfo::new);
    }

    public String getDesc1() {
        return desc1;
    }

    public List<JsonUserInfo> getUserInfos() {
        return userInfos;
    }
}
