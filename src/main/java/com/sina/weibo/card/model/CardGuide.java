/*
 * Adds a title, picture, rating score and bottom button to the media fields read by MediaCardInfo.
 * The super constructor runs first, and then these fields are read from the same JSON. The rating
 * score stays a string and is empty when missing.
 */
package com.sina.weibo.card.model;

import org.json.JSONObject;

/** A guide card: title, desc, picture or rating score, audio/video cover and a bottom button. */
public class CardGuide extends MediaCardInfo {

    private String title;
    private String pic;
    private String ratingScore;
    private JsonButton button;

    public CardGuide(JSONObject json) {
        super(json);
        title = json.optString("title");
        pic = json.optString("pic");
        ratingScore = json.optString("rating_score");
        button = parseObject(json.optJSONObject("button"), JsonButton::new);
    }

    public String getTitle() {
        return title;
    }

    public String getmPic() {
        return pic;
    }

    public String getRatingScore() {
        return ratingScore;
    }

    public JsonButton getButton() {
        return button;
    }
}
