package com.sina.weibo.card.model;

import org.json.JSONObject;

/** A music card: name, desc and a play/stop cover. */
public class CardSingleMedia extends PageCardInfo {

    private String musicName;
    private String objectId;
    private String objectType;
    private String multimediaActionlog;
    private boolean canPlay;
    private MediaDataObject mediaInfo;

    public CardSingleMedia(JSONObject json) {
        super(json);
        musicName = json.optString("music_name");
        objectId = json.optString("object_id");
        objectType = json.optString("object_type");
        multimediaActionlog = json.optString("multimedia_actionlog");
        canPlay = json.optBoolean("can_play");
        mediaInfo = parseObject(json.optJSONObject("media_info"), MediaDataObject::new);
    }

    public String getMusic_name() {
        return musicName;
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
}
