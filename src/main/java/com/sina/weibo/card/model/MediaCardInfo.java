/*
 * Extends the common page-card model with the fields of a playable card. The superclass
 * constructor reads the shared keys from the same JSON object, then this one adds the object id
 * and type, play flag, action log and media data.
 */
package com.sina.weibo.card.model;

import org.json.JSONObject;

/** A page card with an audio or video object that it plays. */
public class MediaCardInfo extends PageCardInfo {

    private String objectId;
    private String objectType;
    private String multimediaActionlog;
    private boolean canPlay;
    private MediaDataObject mediaInfo;

    public MediaCardInfo(JSONObject json) {
        super(json);
        objectId = json.optString("object_id");
        objectType = json.optString("object_type");
        multimediaActionlog = json.optString("multimedia_actionlog");
        canPlay = json.optBoolean("can_play");
        // Null when "media_info" is missing, so getMedia_info callers must check it.
        mediaInfo = parseObject(json.optJSONObject("media_info"), MediaDataObject::new);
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
