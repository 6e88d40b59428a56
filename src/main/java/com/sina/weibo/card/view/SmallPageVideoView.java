/*
 * Shows a video card's preview picture and plays its media. Each bind picks a picture size from
 * pic_info by network type and the big-picture bit of cardType, preferring cached sizes, sizes the
 * image view through adjustLayout and loads it; a big picture not yet cached is fetched through a
 * separate task while a cached other size is put in the image view. onMeasure refits the image to
 * the width it is given. A tap or openCardPage plays the media when playback is supported and the
 * card allows it, a local file first.
 */
package com.sina.weibo.card.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sina.resources.R;
import com.sina.weibo.card.ImageLoadTask;
import com.sina.weibo.card.model.MediaDataObject;
import com.sina.weibo.media.player.VideoPlayerManager;
import com.sina.weibo.models.PicInfoSize;
import com.sina.weibo.net.NetworkUtils;
import com.sina.weibo.photoalbuminterface.PhotoAlbumRouter;
import com.sina.weibo.utils.BitmapMemoryCache;
import com.sina.weibo.utils.DisplayUtils;
import com.sina.weibo.utils.ImageConstants;
import com.sina.weibo.utils.ScreenUtils;
import com.sina.weibo.utils.image.ImageLoader2;
import com.sina.weibo.view.RoundedImageView;

import java.io.File;

/**
 * 视频卡片
 */
public class SmallPageVideoView extends BaseSmallPageView {

	private boolean isWifi;
	private boolean useBigPic;
	private FrameLayout picLayout;
	RoundedImageView videoImage;
	private ImageView coverView;
	/**
	 * Decode length handed to every load task started here.
	 */
	private int picLengthPx;

	ImageLoader2 imageLoader;
	/**
	 * Kept so the next bind can pass them to cancelTask.
	 */
	ImageLoadTask previewLoader;
	private ImageLoadTask imageTask;
	private BitmapMemoryCache bitmapCache;

	/**
	 * The size chosen at bind; stays null when media or pic_info is missing or every candidate is
	 * null, and then no picture is loaded.
	 */
	private PicInfoSize picInfo;
	private String cacheDir;

	public SmallPageVideoView(Context context) {
		super(context);
	}

	public SmallPageVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initContent() {
		LayoutInflater.from(getContext()).inflate(R.layout.card_video_layout, this);
		picLayout = (FrameLayout) findViewById(R.id.card_video_img_layout);
		videoImage = (RoundedImageView) findViewById(R.id.card_video_img);
		coverView = (ImageView) findViewById(R.id.card_video_cover);
		bitmapCache = BitmapMemoryCache.getInstance();
		cacheDir = getContext().getCacheDir().getAbsolutePath();
		imageLoader = ImageLoader2.getInstance();
		picLengthPx = getResources().getDimensionPixelSize(R.dimen.timeline_big_card_decode_big_pic_length);
	}

	@Override
	public void bindData() {
		if (cardInfo != null) {
			isWifi = false;
			if (NetworkUtils.isWifi(getContext())) {
				isWifi = true;
			}
			// Bit 8 selects the big picture: cardType 9 (binary 1001) gives true, 5 (0101) false.
			useBigPic = (cardType & 8) > 0;
			picInfo = null;
			// The previous bind's tasks go to cancelTask before the fields are overwritten and
			// their references lost.
			imageLoader.cancelTask(imageTask);
			imageLoader.cancelTask(previewLoader);
			// 按网络类型选择图片尺寸的优先顺序，非WiFi下优先较小的图
			if(cardInfo.getMedia() != null && cardInfo.getPic_info() != null){
				// Small picture: the candidates go through pickCachedPic, so a cached size wins
				// over the preferred order.
				if (!useBigPic) {
					PicInfoSize[] picList;
					if (isWifi) {
						picList = new PicInfoSize[] { cardInfo.getPic_info().getPic_middle(),
								cardInfo.getPic_info().getPic_small() };
					} else {
						picList = new PicInfoSize[] { cardInfo.getPic_info().getPic_small(),
								cardInfo.getPic_info().getPic_middle() };
					}
					picInfo = pickCachedPic(picList);
				} else {
					// Big picture: the first non-null size is taken whether cached or not; off
					// WiFi, middle comes before big.
					if (isWifi) {
						picInfo = pickFirstNonNull(new PicInfoSize[] { cardInfo.getPic_info().getPic_big(),
								cardInfo.getPic_info().getPic_middle(), cardInfo.getPic_info().getPic_small() });
					} else {
						picInfo = pickFirstNonNull(new PicInfoSize[] { cardInfo.getPic_info().getPic_middle(),
								cardInfo.getPic_info().getPic_big(), cardInfo.getPic_info().getPic_small() });
					}
				}
			}
			if (cardInfo.getMedia() != null && picInfo != null) {
				adjustLayout();
				if (!useBigPic) {
					imageTask = new ImageLoadTask(videoImage, picInfo.getUrl(),
							null, picLengthPx, defaultImageType);
					imageLoader.displayImage(videoImage, picInfo.getUrl(), imageTask);
				} else {
					// The fallback is the large size not tried first: middle on WiFi, big
					// otherwise; small comes last.
					PicInfoSize fallbackPic =null;
					if (isWifi) {
						fallbackPic = cardInfo.getPic_info().getPic_middle();
					} else {
						fallbackPic = cardInfo.getPic_info().getPic_big();
					}
					PicInfoSize[] picList = new PicInfoSize[] { picInfo, fallbackPic,
							cardInfo.getPic_info().getPic_small() };
					PicInfoSize preview = pickCachedPic(picList);
					// picInfo is non-null and first in the list, so when no entry is cached
					// pickCachedPic returns it too, and it is displayed directly.
					if (preview == picInfo) {
						imageTask = new ImageLoadTask(videoImage, picInfo.getUrl(),
								null, picLengthPx, defaultImageType);
						imageLoader.displayImage(videoImage, picInfo.getUrl(), imageTask);
					} else {
						// Another size was found cached: from the memory cache it is set at once,
						// otherwise it passed the disk check and is loaded through previewLoader.
						if (bitmapCache.get(preview.getUrl()) != null) {
							videoImage.setImageBitmap(bitmapCache.get(preview.getUrl()));
						} else {
							previewLoader = new ImageLoadTask(videoImage, preview.getUrl(),
									picLengthPx, defaultImageType);
							imageLoader.displayImage(videoImage, preview.getUrl(), previewLoader);
						}
						// The full picture is fetched through loadTask with IconLoadListener
						// rather than displayed into videoImage directly.
						imageTask = new ImageLoadTask(getContext(), picInfo.getUrl(), null,
								ImageConstants.PIC_CACHE_TYPE, new IconLoadListener(this), picLengthPx,
								defaultImageType);
						imageLoader.loadTask(imageTask);
					}
				}
			} else {
				setPicture(null, videoImage);
			}

			// The tap listener is set only when the player supports playback and the card can
			// play.
			if (VideoPlayerManager.isPlaySupported()
					&& cardInfo.isCanPlay()) {
				setOnClickListener(clickListener);
			}
		}
	}

	private PicInfoSize pickFirstNonNull(PicInfoSize[] list) {
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				if (list[i] != null) {
					return list[i];
				}
			}
		}
		return null;
	}

	/**
	 * 选择已经缓存过的图片进行预览。如果没有缓存图片，则选择其中最先不为null的。
	 * @param list
	 * @return 应加载的预览图
	 */
	private PicInfoSize pickCachedPic(PicInfoSize[] list) {
		// The memory cache is checked across the whole list before any disk check: for [null,
		// middle cached on disk, small in memory], small is returned. A list of only nulls gives
		// null.
		if (list == null || list.length == 0) {
			return null;
		}
		int firstNotNullIndex = -1;
		for (int i = 0; i < list.length; i++) {
			if (list[i] != null) {
				if (firstNotNullIndex < 0) {
					firstNotNullIndex = i;
				}
				if (!TextUtils.isEmpty(list[i].getUrl())
						&& bitmapCache.get(list[i].getUrl()) != null) {
					return list[i];
				}
			}
		}
		for (int i = 0; i < list.length; i++) {
			if (list[i] != null && !TextUtils.isEmpty(list[i].getUrl())) {
				if (ScreenUtils.isImageCached(getContext(), list[i].getUrl(), cacheDir,
						ImageConstants.PIC_CACHE_TYPE)) {
					return list[i];
				}
			}
		}
		return (firstNotNullIndex >= 0 ? list[firstNotNullIndex] : null);
	}

	private void adjustLayout() {
		// The card's own params are changed in place; only the image gets new params objects.
		ViewGroup.LayoutParams rootLayoutParams =  getLayoutParams();
		FrameLayout.LayoutParams picLayoutParams = (FrameLayout.LayoutParams) picLayout.getLayoutParams();
		picLayoutParams.setMargins(0, 0, 0, 0);
		int width_min = getResources().getDimensionPixelSize(R.dimen.page_video_min_width);
		int picWidthPx = DisplayUtils.dipToPx(picInfo.getWidth());
		// Big picture on WiFi fills the frame; a picture narrower than the minimum width gets that
		// width and widens the card to it; otherwise the card wraps the picture at its pixel
		// width.
		if (useBigPic && isWifi) {
			videoImage.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		} else if (picWidthPx < width_min) {
			rootLayoutParams.width  = width_min;
			videoImage.setLayoutParams(new FrameLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.page_video_min_width),
					calcPicHeight(), Gravity.CENTER));
		} else {
			rootLayoutParams.width  = LayoutParams.WRAP_CONTENT;
			videoImage.setLayoutParams(new FrameLayout.LayoutParams(picWidthPx, calcPicHeight(), Gravity.CENTER));
		}
	}

	@Override
	protected void updateBackground() {
		// The video card draws with no background drawable.
		setBackgroundDrawable(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Image params are rewritten before super.onMeasure so the measurement uses them. A big
		// picture on WiFi, or a picture wider than the available width, is fitted to that width:
		// width 1080 and a 400×200 picture (ratio 2.0) give height 540.
		if (cardInfo != null) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			if (cardInfo.getMedia() != null) {
				if ((cardType & 8) > 0 && isWifi) {
					videoImage.setLayoutParams(new FrameLayout.LayoutParams(width,
							(int) (width / getAspectRatio(picInfo)), Gravity.CENTER));
				} else if (picInfo != null && DisplayUtils.dipToPx(picInfo.getWidth()) > width) {
					videoImage.setLayoutParams(new FrameLayout.LayoutParams(width,
							(int) (width / getAspectRatio(picInfo)), Gravity.CENTER));
				}
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Height is the minimum width, or the picture width in pixels, divided by the clamped ratio;
	 * WRAP_CONTENT when the card, pic_info or picInfo is missing.
	 */
	private int calcPicHeight() {
		if (cardInfo != null) {
			if(cardInfo.getPic_info() != null){
				if(picInfo != null){
					int width_min = getResources().getDimensionPixelSize(R.dimen.page_video_min_width);
					int picWidthPx =  DisplayUtils.dipToPx(picInfo.getWidth());
					return picWidthPx < width_min ? (int)(width_min / getAspectRatio(picInfo)) : (int)(picWidthPx / getAspectRatio(picInfo));
				}
			}
		}
		return LayoutParams.WRAP_CONTENT;
	}

	/**
	 * Ratio is width over height clamped to 1.0–2.43: 1000×300 gives 3.33, cut to 2.43; 300×600
	 * gives 0.5, raised to 1.0, so the derived height is at most the width. A zero height with
	 * positive width gives infinity, which clamps to 2.43; null picInfo gives 1.0.
	 */
	private float getAspectRatio(PicInfoSize picInfo){
		float ratio = 1.0f;
		if(picInfo != null){
			ratio = ((float) picInfo.getWidth()) / ((float)picInfo.getHeight());
			if (ratio > 2.43f) {
				ratio = 2.43f;
			} else if (ratio  < 1.0f) {
				ratio  = 1.0f;
			}
		}
		return ratio;
	}

	public void refreshTheme() {
		super.refreshTheme();
		coverView.setImageDrawable(themeManager.getDrawable(R.drawable.multimedia_videocard_play));
	}

	private View.OnClickListener clickListener = new CardClickListener(this);

	/**
	 * Valid media with an existing local file plays that file; otherwise an empty media id is set
	 * to openUrl on the card's own media object before the player starts. Invalid or null media
	 * only opens the URL.
	 */
	private void playMedia(MediaDataObject mediaInfo, String openUrl) {
		if (mediaInfo != null && mediaInfo.isVideoValide()) {
			if (fileExists(mediaInfo.getVideoSource())) {
				PhotoAlbumRouter.playLocalVideo(getContext(), mediaInfo.getVideoSource());
			} else {
				if (TextUtils.isEmpty(mediaInfo.getMediaId())) {
					mediaInfo.setMediaId(openUrl);
				}
				VideoPlayerManager.getInstance(getContext()).playVideo(getContext(), mediaInfo);
			}
		} else {
			VideoPlayerManager.getInstance(getContext()).openUrl(getContext(), openUrl);
		}
	}

	/**
	 * A null or empty path gives false without touching the file system.
	 */
	private boolean fileExists(String filePath) {
		return !TextUtils.isEmpty(filePath) ? new File(
				filePath).exists() : false;
	}

	public int getViewType() {
		return 2;
	}

	/**
	 * A playable video card plays its media; the others open the page.
	 */
	@Override
	public void openCardPage() {
		// Same condition as the tap listener in bindData, plus a null check on the card.
		if (VideoPlayerManager.isPlaySupported() && cardInfo != null && cardInfo.isCanPlay()) {
			playMedia(cardInfo.getMedia(), cardInfo.getPageUrl());
		} else {
			super.openCardPage();
		}
	}
}
