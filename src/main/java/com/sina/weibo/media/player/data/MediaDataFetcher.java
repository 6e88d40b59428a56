/*
 * Turns an object id into playing audio. startGetMediaData queues a FetchTask on TaskExecutor at
 * LOW priority, and on a pool thread that task fetches the media JSON from DataSourceManager and
 * parses it into a MediaDataObject. On the main thread the result is played through the shared
 * VideoPlayerManager, and the outcome goes to the listener. The task field also serves as the
 * downloading flag; it is cleared when the result arrives or on cancel.
 */
package com.sina.weibo.media.player.data;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

import com.sina.weibo.card.model.MediaDataObject;
import com.sina.weibo.concurrent.BackgroundTask;
import com.sina.weibo.concurrent.ExecutorConfig;
import com.sina.weibo.concurrent.TaskExecutor;
import com.sina.weibo.exception.ApiException;
import com.sina.weibo.exception.WeiboApiException;
import com.sina.weibo.exception.WeiboIOException;
import com.sina.weibo.media.player.VideoPlayerManager;
import com.sina.weibo.models.StatisticInfo4Serv;
import com.sina.weibo.net.DataSourceManager;
import com.sina.weibo.utils.ScreenUtils;

/**
 * Fetches the media data of an object from the API off the main thread, then plays its audio and
 * tells the listener whether playing started ({@code onStart}) or not ({@code onPlayError}).
 */
public class MediaDataFetcher {

    private final Context context;
    private VideoPlayerManager.PlayListener listener;
    private StatisticInfo4Serv statisticInfo;
    private FetchTask task;
    /**
     * Read on the pool thread when the fetch finishes, so set it before startGetMediaData.
     */
    private String mediaId;

    public MediaDataFetcher(Context context) {
        this.context = context;
    }

    public void setListener(VideoPlayerManager.PlayListener listener) {
        this.listener = listener;
    }

    public void setStatisticInfo4Serv(StatisticInfo4Serv statisticInfo) {
        this.statisticInfo = statisticInfo;
    }

    /** The id the fetched media plays under; the object id when none is set. */
    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public boolean isDownloading() {
        return task != null;
    }

    public void cancelGetMediaData() {
        if (task != null) {
            // A cancelled task never reaches onPostExecute, so the listener is told nothing about
            // it.
            task.cancel(true);
            task = null;
        }
    }

    public void startGetMediaData(String objectId) {
        task = new FetchTask();
        task.setmParams(new String[] { objectId });
        TaskExecutor.getInstance().execute(task, ExecutorConfig.TaskPriority.LOW, "media");
    }

    private class FetchTask extends BackgroundTask<String, Void, MediaDataObject> {
        @Override
        protected MediaDataObject doInBackground(String... params) {
            try {
                String data = DataSourceManager.getInstance(context).getMediaData(params[0]);
                MediaDataObject media = new MediaDataObject(new JSONObject(data));
                // Playing under mediaId lets callers use a container-scoped id from
                // VideoPlayerManager.getMediaId instead of the bare object id.
                media.setId(mediaId != null ? mediaId : params[0]);
                return media;
            } catch (WeiboIOException | ApiException | WeiboApiException | JSONException e) {
                ScreenUtils.logException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(MediaDataObject media) {
            task = null;
            // Short-circuits, so a null result or media whose audio is not valid never reaches
            // playAudio; those cases and a failed start all report onPlayError.
            boolean playing = media != null && media.isAudioValide()
                    && VideoPlayerManager.getInstance(context).playAudio(context, media, statisticInfo);
            if (listener != null) {
                if (playing) {
                    listener.onStart();
                } else {
                    listener.onPlayError();
                }
            }
        }
    }
}
