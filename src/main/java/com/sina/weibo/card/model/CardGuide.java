package com.sina.weibo.card.model;

import org.json.JSONObject;

/** A guide card: title, desc, picture or rating score, audio/video cover and a bottom button. */
public class CardGuide extends PageCardInfo {

    private String title;
    private String pic;
    private String ratingScore;
    private String objectId;
    private String objectType;
    private String multimediaActionlog;
    private boolean canPlay;
    private MediaDataObject mediaInfo;
    private JsonButton button;

    public CardGuide(JSONObject json) {
        super(json);
        title = json.optString("title");
        pic = json.optString("pic");
        ratingScore = json.optString("rating_score");
        objectId = json.optString("object_id");
        objectType = json.optString("object_type");
        multimediaActionlog = json.optString("multimedia_actionlog");
        canPlay = json.optBoolean("can_play");
        mediaInfo = parseObject(json.optJSONObject("media_info"), MediaDataObject::new);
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

    public String getObject_id() {
        return objectId;
    }

    /** "audio" or "video". */
    public String getObject_type() {
        return objectType;
    }

    public String getMultimediaActionlog() {
        return multimediaActionlog;
    }

    public boolean isCanPlay() {
        return canPlay;
    }

    public MediaDataObject getMedia_info() {
        return mediaInfo;
    }

    public JsonButton getButton() {
        return button;
    }
}
