/*
 * Reads the ids, URLs and share status of a playable object from JSON. The audio and video checks
 * decide from the URLs alone whether there is anything to play, and setters let a caller replace
 * the ids and share status after parsing.
 */
package com.sina.weibo.card.model;

import org.json.JSONObject;

import android.text.TextUtils;

/** The playable data of an audio or video object. */
public class MediaDataObject {

    private String id;
    private String mediaId;
    private String audioUrl;
    private String videoUrl;
    private String videoSource;
    private Object shareStatus;

    public MediaDataObject(JSONObject json) {
        id = json.optString("id");
        mediaId = json.optString("media_id");
        audioUrl = json.optString("audio_url");
        videoUrl = json.optString("video_url");
        videoSource = json.optString("video_source");
        // The raw value of opt, of any JSON type, and null without the key.
        shareStatus = json.opt("share_status");
    }

    /** The object id of the card that plays it. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /** The path of a local video file, if the video was made on this device. */
    public String getVideoSource() {
        return videoSource;
    }

    public void setShareStatus(Object shareStatus) {
        this.shareStatus = shareStatus;
    }

    /** Whether there is audio to play, i.e. an audio URL. */
    public boolean isAudioValide() {
        // optString turns a missing key into "", and TextUtils.isEmpty is true for both null and
        // "", so an object without "audio_url" reports no audio.
        return !TextUtils.isEmpty(audioUrl);
    }

    /** Whether there is video to play, i.e. a video URL. */
    public boolean isVideoValide() {
        return !TextUtils.isEmpty(videoUrl);
    }
}
