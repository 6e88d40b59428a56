/*
 * Parses one listed user: nickname, avatar URL, scheme, verification type and the nested action
 * log.
 */
package com.sina.weibo.models;

import org.json.JSONObject;

/** A user as a batch-follow card lists it. */
public class JsonSimpleUserInfo {

    /** The action log of a tap on the user. */
    public static class SimpleUserActionlog {

        public String content;

        public SimpleUserActionlog(JSONObject json) {
            content = json.optString("content");
        }
    }

    private String nickname;
    private String avatarUrl;
    private String scheme;
    private int verifiedType;
    private SimpleUserActionlog actionlog;

    public JsonSimpleUserInfo(JSONObject json) {
        nickname = json.optString("nickname");
        avatarUrl = json.optString("avatar_url");
        scheme = json.optString("scheme");
        // A missing verified_type also reads as -1, the same as not verified.
        verifiedType = json.optInt("verified_type", -1);
        JSONObject log = json.optJSONObject("actionlog");
        // An absent or non-object "actionlog" is parsed from an empty object, which gives a log
        // whose content is the empty string.
        actionlog = new SimpleUserActionlog(log != null ? log : new JSONObject());
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar_url() {
        return avatarUrl;
    }

    public String getScheme() {
        return scheme;
    }

    /** -1 when not verified. */
    public int getVerified_type() {
        return verifiedType;
    }

    /** Never null: a user without one has an empty log. */
    public SimpleUserActionlog getActionlog() {
        return actionlog;
    }
}
