/*
 * Shows a card for one audio or video item and plays or stops it through the shared
 * VideoPlayerManager singleton when the picture group is tapped. setCardInfo stores the
 * CardSingleMedia, bindContent fills the name and description and sets the play/stop button, and
 * togglePlayback picks a path by the object type. Audio with valid media info plays at once;
 * otherwise a MediaDataFetcher is created on first need to fetch it, and DownloadProgressListener
 * moves the button as the fetch runs. On each audio bind, MediaStatusListener is added to the
 * singleton so the button follows playback started from any card, and it is removed again on
 * detach.
 */
package com.sina.weibo.card.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.resources.R;
import com.sina.weibo.StaticInfo;
import com.sina.weibo.card.model.CardSingleMedia;
import com.sina.weibo.card.model.MediaDataObject;
import com.sina.weibo.card.model.PageCardInfo;
import com.sina.weibo.log.ActionLog;
import com.sina.weibo.media.player.VideoPlayerManager;
import com.sina.weibo.media.player.data.MediaDataFetcher;
import com.sina.weibo.media.player.AudioPlayback;
import com.sina.weibo.theme.ThemeManager;
import com.sina.weibo.utils.ScreenUtils;

/**
 * 微音乐
 */
public class CardSingleMediaView extends BaseCardView {

    private TextView musicNameView;
    private TextView descView;
    private ImageView coverView;
    private View picGroup;

    /**
     * Set only by setCardInfo, and only for a CardSingleMedia; other card types leave the previous
     * value. While it is null, bindContent and togglePlayback do nothing.
     */
    CardSingleMedia media;

    public CardSingleMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardSingleMediaView(Context context) {
        super(context);
    }

    @Override
    protected View createContentView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.single_music_layout, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        picGroup = view.findViewById(R.id.picgroup);
        coverView = (ImageView) view.findViewById(R.id.cover);
        musicNameView = (TextView) view.findViewById(R.id.name);
        descView = (TextView) view.findViewById(R.id.desc);

        // The tap listener is attached only when the player is supported, so elsewhere a tap on
        // the picture group starts nothing.
        if (VideoPlayerManager.isPlaySupported()) {
            picGroup.setOnClickListener(new PicGroupClickListener(this));
        }
    }

    @Override
    protected void bindContent() {
        if (media != null) {
            musicNameView.setText(media.getMusic_name());
            if (!TextUtils.isEmpty(media.getDesc())) {
                descView.setVisibility(View.VISIBLE);
                descView.setText(media.getDesc());
            } else {
                descView.setVisibility(View.GONE);
            }
            bindPlayButton();
        }
    }

    private void bindPlayButton() {
        // Not playable or no player support hides the button. Otherwise it shows stop when this
        // card's object id is the player's current, unpaused media, or while this card's fetcher
        // is still downloading; a paused current track shows play.
        if (media.isCanPlay() && VideoPlayerManager.isPlaySupported()) {
            String type = media.getObject_type();
            if ("audio".equals(type)) {
                // Only audio cards listen to the player; a video card's button does not follow
                // player callbacks.
                registerPlayCallback();
            }
            updatePlayButton(media.getObject_type(), (VideoPlayerManager.getInstance(getContext()).isCurrentMedia(media.getObject_id()) && !VideoPlayerManager.getInstance(getContext()).isPaused())
                    || (mediaDownloader != null && mediaDownloader.isDownloading()));
        } else {
            coverView.setVisibility(View.GONE);
        }
    }

    /**
     * Audio shows stop or play according to play. Video always shows play, whatever play says. Any
     * other type hides the button.
     */
    private void updatePlayButton(String type, boolean play) {
        if ("audio".equals(type)) {
            coverView.setVisibility(View.VISIBLE);
            if (play) {
                coverView.setImageDrawable(ThemeManager.getInstance(getContext()).getDrawable(R.drawable.profile_button_stop));
            } else {
                coverView.setImageDrawable(ThemeManager.getInstance(getContext()).getDrawable(R.drawable.profile_button_play));
            }
        } else if ("video".equals(type)) {
            coverView.setVisibility(View.VISIBLE);
            coverView.setImageDrawable(ThemeManager.getInstance(getContext()).getDrawable(R.drawable.profile_button_play));
        } else {
            coverView.setVisibility(View.GONE);
        }
    }

    private void registerPlayCallback() {
        // The listener is created once per view and reused, so every bind adds the same object,
        // and the removal on detach refers to that object too.
        if (mediaListener == null) {
            mediaListener = new MediaStatusListener(this);
        }
        VideoPlayerManager.getInstance(getContext()).addPlayCallback(mediaListener);
    }

    public void togglePlayback() {
        if (media != null && media.isCanPlay()) {

            if ("audio".equals(media.getObject_type())) {
                if (!StaticInfo.isLoggedIn()) {
                    // Audio needs a signed-in user; the prompt casts the context, so this view
                    // must live in an Activity.
                    ScreenUtils.promptLogin((Activity) getContext());
                } else {
                    // There are three cases. If this card's media is current, the player is paused
                    // and stopped. If a fetch is running, it is cancelled and logged with zero
                    // play time. Otherwise any other playing media is stopped before this one
                    // starts.
                    if (VideoPlayerManager.getInstance(getContext()).isCurrentMedia(media.getObject_id())) {
                        VideoPlayerManager.getInstance(getContext()).pause(getContext());
                        VideoPlayerManager.getInstance(getContext()).stop(getContext());
                        updatePlayButton(media.getObject_type(), false);
                    } else if (mediaDownloader != null && mediaDownloader.isDownloading()) {
                        mediaDownloader.cancelGetMediaData();
                        updatePlayButton(media.getObject_type(), false);
                        ActionLog.record(media.getMultimediaActionlog(), null, "304", "playtime:0|total:0", media.getObject_id(),
                                getContext(), getStatisticInfo());
                    } else {
                        if (VideoPlayerManager.getInstance(getContext()).isPlaying()) {
                            VideoPlayerManager.getInstance(getContext()).stop(getContext());
                        }
                        // Stop is shown before startAudio runs; startAudio may replace it with the
                        // result of playAudio, and the fetch listener changes it later.
                        updatePlayButton(media.getObject_type(), true);
                        startAudio();
                        ActionLog.record(media.getActionlog(), null, "201", null, media.getObject_id(), getContext(), getStatisticInfo());
                    }
                }

            } else if ("video".equals(media.getObject_type())) {
                playVideo();
                // For video, updatePlayButton shows play even though true is passed.
                updatePlayButton(media.getObject_type(), true);
                ActionLog.record(media.getMultimediaActionlog(), null, "202", null, media.getObject_id(), getContext(),
                        getStatisticInfo());
            }
        }

    }

    private void startAudio() {
        if (media != null) {
            // 若有音乐数据信息，则直接播放
            if (media.getMedia_info() != null && media.getMedia_info().isAudioValide()) {
                MediaDataObject mediaInfo = media.getMedia_info();
                // Gives the media info the card's object id, the same id that bindPlayButton and
                // togglePlayback pass to isCurrentMedia.
                mediaInfo.setId(media.getObject_id());
                // The button shows the boolean returned by playAudio, so false shows play again at
                // once.
                updatePlayButton(media.getObject_type(),
                        VideoPlayerManager.getInstance(getContext()).playAudio(getContext(), mediaInfo, getStatisticInfo()));
                // 无则去下载
            } else {
                if (mediaDownloader == null) {
                    // Built with the application context on the first fetch, then reused for this
                    // view; the listener and statistic info are attached only at creation.
                    mediaDownloader = VideoPlayerManager.getInstance(getContext()).createMediaDataFetcher(getContext().getApplicationContext());
                    downloadListener = new DownloadProgressListener(this);
                    mediaDownloader.setStatisticInfo4Serv(getStatisticInfo());
                    mediaDownloader.setListener(downloadListener);
                }
                // A second tap during a running fetch does not start another fetch.
                if (!mediaDownloader.isDownloading()) {
                    mediaDownloader.startGetMediaData(media.getObject_id());
                }
            }
        }
    }

    private void playVideo() {
        if (media != null) {
            if (media.getMedia_info() != null && media.getMedia_info().isVideoValide()) {
                // An existing media id is kept; only an empty one is filled from the object id.
                if (TextUtils.isEmpty(media.getMedia_info().getMediaId())) {
                    media.getMedia_info().setMediaId(media.getObject_id());
                }
                VideoPlayerManager.getInstance(getContext()).playVideo(getContext(), media.getMedia_info());
            } else {
                // Without valid video info, the player is asked to play by the object id alone.
                VideoPlayerManager.getInstance(getContext()).playVideoById(getContext(), media.getObject_id());
            }
        }
    }

    /**
     * 此处由于单例的需求，一定要在卡片销毁时注销此listener
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This pairs with the registration in registerPlayCallback. A reattached audio card registers again
        // on its next bind.
        VideoPlayerManager.getInstance(getContext()).removePlayCallback(mediaListener);
    }

    @Override
    public void hideRightArrow() {
        super.hideRightArrow();
        ThemeManager theme = ThemeManager.getInstance(getContext());
        musicNameView.setTextColor(theme.getColor(R.color.main_content_text_color));
        descView.setTextColor(theme.getColor(R.color.main_content_subtitle_text_color));
    }

    @Override
    protected void onCardViewReady() {
        super.onCardViewReady();
    }

    /**
     * Null until the first audio bind registers it.
     */
    private AudioPlayback.PlayCallback mediaListener;
    private VideoPlayerManager.PlayListener downloadListener;
    /**
     * Null until audio without valid media info is first played; bindPlayButton and togglePlayback
     * check it for null.
     */
    private MediaDataFetcher mediaDownloader;

    @Override
    protected int getEmptyHeight() {
        // The placeholder height reuses the card_coupon_height dimension.
        return getResources().getDimensionPixelSize(R.dimen.card_coupon_height);
    }

    @Override
    public void setCardInfo(PageCardInfo cardInfo) {
        super.setCardInfo(cardInfo);
        if (cardInfo instanceof CardSingleMedia) {
            media = (CardSingleMedia) cardInfo;
        }
    }

    /** A tap of the picture plays or stops the music. */
    static class PicGroupClickListener implements OnClickListener {
        private final CardSingleMediaView owner;

        PicGroupClickListener(CardSingleMediaView owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            owner.togglePlayback();
        }
    }

    /** Follows the player: the button shows stop while the audio plays. */
    static class MediaStatusListener implements AudioPlayback.PlayCallback {
        private final CardSingleMediaView owner;

        MediaStatusListener(CardSingleMediaView owner) {
            this.owner = owner;
        }

        /** The player reports to every card: only the card of the current media shows stop. */
        @Override
        public void onPlayStart() {
            // owner.media is read on every callback, so events are compared against whatever media
            // the card holds now.
            owner.updatePlayButton(owner.media.getObject_type(),
                    VideoPlayerManager.getInstance(owner.getContext()).isCurrentMedia(owner.media.getObject_id()));
        }

        @Override
        public void onPlayPause() {
            // Pause, end, cancel and error all reset the button to play.
            owner.updatePlayButton(owner.media.getObject_type(), false);
        }

        @Override
        public void onPlayEnd() {
            owner.updatePlayButton(owner.media.getObject_type(), false);
        }

        @Override
        public void onPlayCancel() {
            owner.updatePlayButton(owner.media.getObject_type(), false);
        }

        @Override
        public void onPlayError() {
            owner.updatePlayButton(owner.media.getObject_type(), false);
        }
    }

    /** Follows the media data fetch that ends in playing the audio. */
    static class DownloadProgressListener implements VideoPlayerManager.PlayListener {
        private final CardSingleMediaView owner;

        DownloadProgressListener(CardSingleMediaView owner) {
            this.owner = owner;
        }

        @Override
        public void onPlayError() {
            owner.updatePlayButton(owner.media.getObject_type(), false);
        }

        @Override
        public void onStart() {
            // Start and resume of the fetched audio show stop; pause, completion and error show
            // play.
            owner.updatePlayButton(owner.media.getObject_type(), true);
        }

        @Override
        public void onPause() {
            owner.updatePlayButton(owner.media.getObject_type(), false);
        }

        @Override
        public void onResume() {
            owner.updatePlayButton(owner.media.getObject_type(), true);
        }

        @Override
        public void onPlayTimeChanged(int playTime, int totalPlayTime) {
        }

        @Override
        public void onPlayCompleted() {
            owner.updatePlayButton(owner.media.getObject_type(), false);
        }
    }
}
