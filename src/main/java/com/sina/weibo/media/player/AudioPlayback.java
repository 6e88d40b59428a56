/*
 * Declares the callback interface through which listeners learn that card audio started, paused,
 * ended, was cancelled or failed.
 */
package com.sina.weibo.media.player;

/**
 * Audio playback events, reported by {@link VideoPlayerManager} to the callbacks registered with
 * {@link VideoPlayerManager#addPlayCallback}.
 */
public class AudioPlayback {

    public interface PlayCallback {
        void onPlayStart();

        void onPlayPause();

        void onPlayEnd();

        void onPlayCancel();

        void onPlayError();
    }
}
