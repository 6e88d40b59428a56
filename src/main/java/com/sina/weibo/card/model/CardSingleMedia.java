/*
 * Adds only the music name to the media fields that MediaCardInfo reads from the same JSON. A
 * missing name gives an empty string.
 */
package com.sina.weibo.card.model;

import org.json.JSONObject;

/** A music card: name, desc and a play/stop cover. */
public class CardSingleMedia extends MediaCardInfo {

    private String musicName;

    public CardSingleMedia(JSONObject json) {
        super(json);
        musicName = json.optString("music_name");
    }

    public String getMusic_name() {
        return musicName;
    }
}
