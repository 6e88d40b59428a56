/*
 * Parses an embedded post from "mblog" into a Status, plus a hide_btns flag that is false unless
 * the JSON sets it.
 */
package com.sina.weibo.card.model;

import org.json.JSONObject;

import com.sina.weibo.models.Status;

/** An embedded post. */
public class CardMblog extends PageCardInfo {

    private Status mblog;
    private boolean hideBtns;

    public CardMblog(JSONObject json) {
        super(json);
        mblog = parseObject(json.optJSONObject("mblog"), Status::new);
        hideBtns = json.optBoolean("hide_btns");
    }

    public Status getmblog() {
        return mblog;
    }

    public boolean isHideBtns() {
        return hideBtns;
    }
}
