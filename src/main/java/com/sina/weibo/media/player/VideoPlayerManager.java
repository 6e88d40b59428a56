/*
 * Keeps one MediaPlayer for card audio across the whole process, and starts outside activities for
 * video and links. playAudio stops any current audio, then prepares a new player asynchronously.
 * onPrepared, onCompletion and onError then update the shared fields player, currentMediaId,
 * prepared and paused. Every change is broadcast to the registered PlayCallbacks through report.
 * release always clears all four fields together, so a null player means nothing is loaded.
 */
package com.sina.weibo.media.player;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import com.sina.weibo.card.model.MediaDataObject;
import com.sina.weibo.media.player.data.MediaDataFetcher;
import com.sina.weibo.models.StatisticInfo4Serv;
import com.sina.weibo.net.DataSourceManager;

/**
 * The one player of the cards. Audio plays here with Android's MediaPlayer, one media at a time;
 * its start, pause, end, error and cancel are reported to the registered
 * {@link AudioPlayback.PlayCallback}s. Video is handed to the device's player by an Intent.
 */
public class VideoPlayerManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    /** What a {@link MediaDataFetcher} reports about the media it fetches for playing. */
    public interface PlayListener {
        void onPlayError();

        void onStart();

        void onPause();

        void onResume();

        void onPlayTimeChanged(int playTime, int totalPlayTime);

        void onPlayCompleted();
    }

    /**
     * Event codes for report; any code other than the first four is reported as an error.
     */
    private static final int START = 0, PAUSE = 1, END = 2, CANCEL = 3, ERROR = 4;
    private static final VideoPlayerManager instance = new VideoPlayerManager();

    /**
     * Registered callbacks, kept without duplicates and in registration order.
     */
    private final List<AudioPlayback.PlayCallback> callbacks = new ArrayList<AudioPlayback.PlayCallback>();
    /**
     * Null when nothing is loaded; it is set as soon as preparing starts, before the audio is
     * ready.
     */
    private MediaPlayer player;
    private String currentMediaId;
    /**
     * True once onPrepared has run; pause checks it because a MediaPlayer that is still preparing
     * cannot be paused.
     */
    private boolean prepared;
    /**
     * Set by pause; if it is set before preparing finishes, onPrepared leaves the audio unstarted.
     */
    private boolean paused;

    /**
     * Always returns the one shared instance; the context is not used.
     */
    public static VideoPlayerManager getInstance(Context context) {
        return instance;
    }

    /** Android's MediaPlayer and a video player Intent are there on every device. */
    public static boolean isPlaySupported() {
        return true;
    }

    public MediaDataFetcher createMediaDataFetcher(Context context) {
        return new MediaDataFetcher(context);
    }

    /** The id under which an object of a container plays, so that it is current only there. */
    public String getMediaId(String containerId, String objectId) {
        // E.g. container "c1" and object "42" give "c1_42", and a null or empty container gives
        // "42", so the same object playing in two containers gets two different ids.
        return TextUtils.isEmpty(containerId) ? objectId : containerId + "_" + objectId;
    }

    public void addPlayCallback(AudioPlayback.PlayCallback callback) {
        // Adding a callback twice keeps one entry, so it is told of each event only once.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removePlayCallback(AudioPlayback.PlayCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Stops what plays and starts the media's audio under its id ({@link MediaDataObject#getId()}).
     *
     * @return whether it started: false when the audio URL cannot be played
     */
    public boolean playAudio(Context context, MediaDataObject media, StatisticInfo4Serv statisticInfo) {
        // Stopping first reports a cancel for the previous audio, before anything is reported
        // about the new one.
        stop(context);
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(media.getAudioUrl());
        } catch (IOException | RuntimeException e) {
            mp.release();
            report(ERROR);
            return false;
        }
        mp.setOnPreparedListener(this);
        mp.setOnCompletionListener(this);
        mp.setOnErrorListener(this);
        player = mp;
        // The id is set before preparing, so isCurrentMedia is true for it while it loads.
        currentMediaId = media.getId();
        // Returns at once; playing starts in onPrepared, and failures while preparing arrive in
        // onError.
        mp.prepareAsync();
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // A pause made while preparing wins: the player stays loaded but silent, and no start is
        // reported.
        if (!paused) {
            mp.start();
            report(START);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The player is released at the end, so after an end isPlaying and isPaused are both
        // false.
        release();
        report(END);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        release();
        report(ERROR);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion and no END follows the ERROR.
        return true;
    }

    public boolean isCurrentMedia(String mediaId) {
        // Compares against the id set in playAudio; with no player loaded, every id gives false.
        return player != null && mediaId.equals(currentMediaId);
    }

    /** Whether audio plays or is getting ready to play. */
    public boolean isPlaying() {
        return player != null && !paused;
    }

    public boolean isPaused() {
        return player != null && paused;
    }

    public void pause(Context context) {
        // Only a loaded, unpaused player is paused, so a second pause reports nothing.
        if (isPlaying()) {
            if (prepared) {
                player.pause();
            }
            paused = true;
            report(PAUSE);
        }
    }

    public void stop(Context context) {
        if (player != null) {
            release();
            // Reported only when something was loaded; stopping an idle manager reports nothing.
            report(CANCEL);
        }
    }

    private void release() {
        player.release();
        player = null;
        currentMediaId = null;
        prepared = false;
        paused = false;
    }

    private void report(int event) {
        // Iterates over a copy, so a callback may add or remove callbacks while it is being told
        // without causing a ConcurrentModificationException.
        for (AudioPlayback.PlayCallback callback : new ArrayList<AudioPlayback.PlayCallback>(callbacks)) {
            switch (event) {
                case START:
                    callback.onPlayStart();
                    break;
                case PAUSE:
                    callback.onPlayPause();
                    break;
                case END:
                    callback.onPlayEnd();
                    break;
                case CANCEL:
                    callback.onPlayCancel();
                    break;
                default:
                    callback.onPlayError();
            }
        }
    }

    /** Hands the media's video URL to the device's video player. */
    public void playVideo(Context context, MediaDataObject media) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(media.getVideoUrl()), "video/*");
        start(context, intent);
    }

    /** Hands the object's video to the device's video player; the API redirects it to the stream. */
    public void playVideoById(Context context, String objectId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The object id is URL-encoded so any characters in it stay inside one path segment after
        // the base URL.
        intent.setDataAndType(Uri.parse(DataSourceManager.getBaseUrl() + "/media/" + Uri.encode(objectId) + "/video"),
                "video/*");
        start(context, intent);
    }

    public void openUrl(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static void start(Context context, Intent intent) {
        // A context that is not an Activity has no task to start into, and startActivity then
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
