/*
 * Reads a picture URL from "pic" and a subtitle from "sub_title" on top of the shared card fields.
 * Both are empty strings when missing.
 */
package com.sina.weibo.card.model;

import org.json.JSONObject;

/** One picture under a subtitle. */
public class CardSinglePic extends PageCardInfo {

    private String pic;
    private String subTitle;

    public CardSinglePic(JSONObject json) {
        super(json);
        pic = json.optString("pic");
        subTitle = json.optString("sub_title");
    }

    public String getPic() {
        return pic;
    }

    public String getSubTitle() {
        return subTitle;
    }
}
