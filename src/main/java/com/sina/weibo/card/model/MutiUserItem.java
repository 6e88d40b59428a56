/*
 * Reads the two texts, scheme and action log of one user slot from JSON, each as "" when its key
 * is missing.
 */
package com.sina.weibo.card.model;

import org.json.JSONObject;

/** The texts and scheme of one user slot of a CardMutiUser. */
public class MutiUserItem {

    private String desc1;
    private String desc2;
    private String scheme;
    private String actionlog;

    public MutiUserItem(JSONObject json) {
        desc1 = json.optString("desc1");
        desc2 = json.optString("desc2");
        scheme = json.optString("scheme");
        actionlog = json.optString("actionlog");
    }

    public String getDesc1() {
        return desc1;
    }

    public String getDesc2() {
        return desc2;
    }

    public String getScheme() {
        return scheme;
    }

    public String getActionlog() {
        return actionlog;
    }
}
