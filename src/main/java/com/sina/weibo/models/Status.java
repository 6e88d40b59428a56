/*
 * Parses a post from JSON: id, text and the deleted flag fall back to empty strings and false when
 * absent, and the nested "user" object goes through PageCardInfo.parseObject. Serializing a post
 * with a user needs JsonUserInfo to be Serializable as well.
 */
package com.sina.weibo.models;

import java.io.Serializable;

import org.json.JSONObject;

import com.sina.weibo.card.model.PageCardInfo;

/** A post. */
public class Status implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String text;
    private boolean deleted;
    private JsonUserInfo user;

    public Status(JSONObject json) {
        id = json.optString("id");
        text = json.optString("text");
        deleted = json.optBoolean("deleted");
        user = PageCardInfo.parseObject(json.optJSONObject("user"), JsonUserInfo::new);
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public JsonUserInfo getUser() {
        return user;
    }
}
