/*
 * Holds a user's id, screen name, picture URLs and verification type; it is Serializable, so
 * instances can be written whole into serialized extras.
 */
package com.sina.weibo.models;

import java.io.Serializable;

import org.json.JSONObject;

/** A user. */
public class JsonUserInfo implements Serializable {

    /**
     * A fixed value, so serialized instances stay readable as long as the fields do not change.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String screenName;
    private String profileImageUrl;
    private String avatarLarge;
    /**
     * Starts at -1, so a user built with the empty constructor reads as not verified.
     */
    private int verifiedType = -1;

    public JsonUserInfo() {
    }

    public JsonUserInfo(JSONObject json) {
        // Missing keys read as empty strings, and a missing verified_type reads as -1.
        id = json.optString("id");
        screenName = json.optString("screen_name");
        profileImageUrl = json.optString("profile_image_url");
        avatarLarge = json.optString("avatar_large");
        verifiedType = json.optInt("verified_type", -1);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public String getAvatarLarge() {
        return avatarLarge;
    }

    /** -1 when not verified. */
    public int getVerified_type() {
        return verifiedType;
    }
}
