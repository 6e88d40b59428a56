/*
 * Binds one card row that shows either a guide item or a single recommended user, plus an optional
 * action button. For a guide it shows the title, the description, and then either a composed
 * rating-score image or a picture with an optional audio or video play cover. For a user it shows
 * the name with an optional remark, the description, and an avatar with a verification mask.
 * bindContent branches on the type of cardInfo, keeps the guide in cardGuide and the remark texts
 * in combineText and cardTitle, and finishes with bindButton. A pre-draw listener later re-fits
 * the user title once the view has a width. Taps on the cover go through handleMediaClick into the
 * shared VideoPlayerManager, and player listeners keep the cover icon in step with playback.
 */
package com.sina.weibo.card.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.resources.R;
import com.sina.weibo.StaticInfo;
import com.sina.weibo.card.ImageLoadTask;
import com.sina.weibo.card.model.CardGuide;
import com.sina.weibo.card.model.CardUserSingleDesc;
import com.sina.weibo.card.model.JsonButton;
import com.sina.weibo.card.model.MediaDataObject;
import com.sina.weibo.log.ActionLog;
import com.sina.weibo.media.player.AudioPlayback;
import com.sina.weibo.media.player.VideoPlayerManager;
import com.sina.weibo.media.player.data.MediaDataFetcher;
import com.sina.weibo.models.JsonUserInfo;
import com.sina.weibo.theme.ThemeManager;
import com.sina.weibo.utils.CallbackImageLoadTask;
import com.sina.weibo.utils.DisplayUtils;
import com.sina.weibo.utils.ImageUrlHelper;
import com.sina.weibo.utils.ScreenUtils;
import com.sina.weibo.utils.SpanHelper;
import com.sina.weibo.utils.UserInfoUtils;
import com.sina.weibo.utils.image.ImageLoader2;
import com.sina.weibo.view.CardOperationBigButtonView;
import com.sina.weibo.view.MemberTextView;

/**
 * Relies on BaseCardView for cardInfo, themeManager and getStatisticInfo; createContentView builds
 * the views once and bindContent fills them each time new card data is set.
 */
public class CardGuideView extends BaseCardView {

	private FrameLayout portraitLayout;
	private ImageView cardPicView;
	private ImageView portraitIconView;
	private ImageView portraitMaskView;
	private ImageView coverView;
	MemberTextView titleView;
	private TextView infoView;
	private CardOperationBigButtonView buttonView;
	private View separatorView;

	private View rootView;

	/**
	 * Set only by the CardGuide branch of bindContent and left unchanged when a CardUserSingleDesc
	 * is bound; the click handler and every player callback read it at the moment they run.
	 */
	CardGuide cardGuide;
	/**
	 * For a guide this is its picture; for a user it is the large avatar, or the profile image
	 * when no large avatar is given.
	 */
	private String picUrl;

	/** 回调接口 **/
	private MediaDataFetcher mediaDownloader;
	/**
	 * Created together with mediaDownloader on the first audio play that has no valid media info,
	 * and kept for the life of the view.
	 */
	private VideoPlayerManager.PlayListener mediaListener;
	/**
	 * Created once and added to the player on each refreshMediaState of an audio guide.
	 */
	private AudioPlayback.PlayCallback mediaCallback;
	/**
	 * combineText and cardTitle are read by preDrawListener; when both are non-empty, the title is
	 * re-fitted before each draw.
	 */
	String combineText;
	String cardTitle;
	/**
	 * When non-zero, bindContent fits the remark title at once; when zero, the full text is set
	 * and only the pre-draw pass shortens it.
	 */
	int remarkMode;

	public CardGuideView(Context context) {
		super(context);
	}

	public CardGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// bindContent adds this listener, so removing it here stops pre-draw calls into a view
		// that is no longer attached.
		final ViewTreeObserver vto = getViewTreeObserver();
		vto.removeOnPreDrawListener(preDrawListener);
	}

	@Override
	protected View createContentView() {
		// The inflated root is kept in rootView and returned to BaseCardView as the card's
		// content.
		rootView = View.inflate(getContext(), R.layout.card_guide_view, null);
		bindViews(rootView);
		return rootView;
	}

	private void bindViews(View view) {
		portraitLayout = (FrameLayout) view.findViewById(R.id.lyPortrait);
		cardPicView = (ImageView) view.findViewById(R.id.iv_card_pic);
		portraitIconView = (ImageView) view.findViewById(R.id.iv_portrait_icon);
		portraitMaskView = (ImageView) view.findViewById(R.id.iv_portrait_mask);
		coverView = (ImageView) view.findViewById(R.id.cover);
		titleView = (MemberTextView) view.findViewById(R.id.tv_title);
		// The title has no click listener and is not clickable, so the name text does not act on
		// taps by itself.
		titleView.setOnClickListener(null);
		titleView.setClickable(false);
		infoView = (TextView) view.findViewById(R.id.tv_card_info);
		buttonView = (CardOperationBigButtonView) view.findViewById(R.id.card_button);
		separatorView = view.findViewById(R.id.ivSeparator);

		// The cover gets a click handler only when the player supports playback; refreshMediaState
		// also hides the cover in the other case.
		if (VideoPlayerManager.isPlaySupported()) {
			coverView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					handleMediaClick();
				}
			});
		}
	}

	/**
	 * Does nothing without a guide or when it cannot play. Audio needs a login. A tap on the
	 * current audio stops it. A tap during a download cancels the download. Any other tap stops
	 * whatever else is playing and starts this audio. Video always starts playback. Any other
	 * object type is ignored.
	 */
	public void handleMediaClick() {
		if (cardGuide == null || !cardGuide.isCanPlay()) {
			return;
		}
		if ("audio".equals(cardGuide.getObject_type())) {

			if (!StaticInfo.isLoggedIn()) {
				// The cast requires the view's context to be an Activity.
				ScreenUtils.promptLogin(((Activity) getContext()));
			} else {
				if (VideoPlayerManager.getInstance(getContext()).isCurrentMedia(cardGuide.getObject_id())) {
					// 当音频正在播
					VideoPlayerManager.getInstance(getContext()).pause(getContext());
					VideoPlayerManager.getInstance(getContext()).stop(getContext());
					updatePlayIcon(cardGuide.getObject_type(), false);
				} else {
					// 配置音频的信息
					if (mediaDownloader != null && mediaDownloader.isDownloading()) {
						mediaDownloader.cancelGetMediaData();
						updatePlayIcon(cardGuide.getObject_type(), false);
						ActionLog.record(cardGuide.getMultimediaActionlog(), null, "304", "playtime:0|total:0", cardGuide.getObject_id(), getContext(),
								getStatisticInfo());
						return;
					}
					// Only one media plays at a time, so any other playing item is stopped before
					// this one starts.
					if (VideoPlayerManager.getInstance(getContext()).isPlaying()) {
						VideoPlayerManager.getInstance(getContext()).stop(getContext());
					}
					// Starts the audio, either directly from the media info, whose result then sets
					// the icon, or through the downloader.
					updatePlayIcon(cardGuide.getObject_type(), true);
					prepareMedia();
					ActionLog.record(cardGuide.getMultimediaActionlog(), null, "201", null, cardGuide.getObject_id(), getContext(),
							getStatisticInfo());
				}
			}
		} else if ("video".equals(cardGuide.getObject_type())) {
			// 配置视频信息
			playVideo();
			// For video, updatePlayIcon always shows the play icon, so the true flag has no
			// visible effect here.
			updatePlayIcon(cardGuide.getObject_type(), true);
			ActionLog.record(cardGuide.getMultimediaActionlog(), null, "202", null, cardGuide.getObject_id(), getContext(), getStatisticInfo());
		}
	}

	/**
	 * Prefers the embedded media info when it is valid video, filling in a missing media id from
	 * the object id; otherwise the player looks the video up by object id alone.
	 */
	private void playVideo() {
		if (cardGuide != null) {
			if (cardGuide.getMedia_info() != null && cardGuide.getMedia_info().isVideoValide()) {
				if (TextUtils.isEmpty(cardGuide.getMedia_info().getMediaId())) {
					// This writes into the shared model object, so the id stays set for later
					// binds of the same guide.
					cardGuide.getMedia_info().setMediaId(cardGuide.getObject_id());
				}
				VideoPlayerManager.getInstance(getContext()).playVideo(getContext(), cardGuide.getMedia_info());
			} else {
				VideoPlayerManager.getInstance(getContext()).playVideoById(getContext(), cardGuide.getObject_id());
			}
		}
	}

	/**
	 * Valid audio info plays at once, and the icon shows playAudio's boolean result. Otherwise one
	 * fetcher is created and reused, and a fetch starts only when none is running, so repeated
	 * taps never start a second download.
	 */
	private void prepareMedia() {
		if (cardGuide != null) {
			if (cardGuide.getMedia_info() != null && cardGuide.getMedia_info().isAudioValide()) {
				MediaDataObject media = cardGuide.getMedia_info();
				// The object id is copied onto the media object before it goes to the player.
				media.setId(cardGuide.getObject_id());
				updatePlayIcon(cardGuide.getObject_type(), VideoPlayerManager.getInstance(getContext()).playAudio(getContext(), media, getStatisticInfo()));
			} else {
				if (mediaDownloader == null) {
					mediaDownloader = VideoPlayerManager.getInstance(getContext()).createMediaDataFetcher(getContext().getApplicationContext());
					// Maps each player event to the cover icon: start and resume show stop, and
					// pause, error and completion show play.
					mediaListener = new VideoPlayerManager.PlayListener() {
						@Override
						public void onPlayError() {
							updatePlayIcon(cardGuide.getObject_type(), false);
						}

						@Override
						public void onStart() {
							updatePlayIcon(cardGuide.getObject_type(), true);
						}

						@Override
						public void onPause() {
							updatePlayIcon(cardGuide.getObject_type(), false);
						}

						@Override
						public void onResume() {
							updatePlayIcon(cardGuide.getObject_type(), true);
						}

						@Override
						public void onPlayTimeChanged(int playTime, int totalPlayTime) {
						}

						@Override
						public void onPlayCompleted() {
							updatePlayIcon(cardGuide.getObject_type(), false);
						}
					};
					mediaDownloader.setStatisticInfo4Serv(getStatisticInfo());
					mediaDownloader.setListener(mediaListener);
				}
				if (!mediaDownloader.isDownloading()) {
					mediaDownloader.startGetMediaData(cardGuide.getObject_id());
				}
			}
		}
	}

	/**
	 * Audio shows the stop drawable while play is true and the music drawable otherwise. Video
	 * always shows the play drawable. Any other type hides the cover. For example ("audio", true)
	 * gives timeline_card_music_stop.
	 */
	private void updatePlayIcon(String type, boolean play) {
		if ("audio".equals(type)) {
			coverView.setVisibility(View.VISIBLE);
			if (play) {
				coverView.setImageDrawable(ThemeManager.getInstance(getContext()).getDrawable(R.drawable.timeline_card_music_stop));
			} else {
				coverView.setImageDrawable(ThemeManager.getInstance(getContext()).getDrawable(R.drawable.timeline_card_music));
			}
		} else if ("video".equals(type)) {
			coverView.setVisibility(View.VISIBLE);
			coverView.setImageDrawable(ThemeManager.getInstance(getContext()).getDrawable(R.drawable.timeline_card_play));
		} else {
			coverView.setVisibility(View.GONE);
		}
	}

	/**
	 * Called only for a guide that has a picture. The icon shows playing when this object is the
	 * current media and not paused, or when its fetcher is downloading. For example, if the
	 * current media is this id but paused and nothing is downloading, the result is false and the
	 * music icon is shown.
	 */
	private void refreshMediaState() {
		if (cardGuide.isCanPlay() && VideoPlayerManager.isPlaySupported()) {
			String type = cardGuide.getObject_type();
			if ("audio".equals(type)) {
				registerMediaCallback();
			}
			updatePlayIcon(cardGuide.getObject_type(), (VideoPlayerManager.getInstance(getContext()).isCurrentMedia(cardGuide.getObject_id()) && !VideoPlayerManager
					.getInstance(getContext()).isPaused()) || (mediaDownloader != null && mediaDownloader.isDownloading()));
		} else {
			coverView.setVisibility(View.GONE);
		}
	}

	/**
	 * The same callback instance is registered each time, so every bind of the view hands the
	 * player one object.
	 */
	private void registerMediaCallback() {
		if (mediaCallback == null) {
			mediaCallback = new AudioPlayback.PlayCallback() {
				@Override
				public void onPlayEnd() {
					updatePlayIcon(cardGuide.getObject_type(), false);
				}

				@Override
				public void onPlayPause() {
					updatePlayIcon(cardGuide.getObject_type(), false);
				}

				@Override
				public void onPlayCancel() {
					updatePlayIcon(cardGuide.getObject_type(), false);
				}

				@Override
				public void onPlayStart() {
					// Every audio that starts is reported; only this card's own shows the stop icon.
					updatePlayIcon(cardGuide.getObject_type(),
							VideoPlayerManager.getInstance(getContext()).isCurrentMedia(cardGuide.getObject_id()));
				}

				@Override
				public void onPlayError() {
					updatePlayIcon(cardGuide.getObject_type(), false);
				}
			};
		}
		VideoPlayerManager.getInstance(getContext()).addPlayCallback(mediaCallback);
	}

	@Override
	public void hideRightArrow() {
		super.hideRightArrow();
		// Re-applies the theme colors and drawables to the title, info text, separator and button.
		titleView.setTextColor(themeManager.getColor(R.color.main_content_text_color));
		infoView.setTextColor(themeManager.getColor(R.color.main_content_button_text_color));
		separatorView.setBackgroundDrawable(themeManager.getDrawable(R.drawable.common_vertical_separator));
		buttonView.setBackgroundDrawable(themeManager.getDrawable(R.drawable.default_btn_bg));
	}

	@Override
	protected void onCardViewReady() {
		super.onCardViewReady();
		setMargins(DisplayUtils.dipToPx(2), 0, Integer.MIN_VALUE, Integer.MIN_VALUE);
	}

	@Override
	protected void bindContent() {
		// Removing the listener before adding it keeps a rebind of the same view from registering
		// it twice.
		final ViewTreeObserver vto = getViewTreeObserver();
		vto.removeOnPreDrawListener(preDrawListener);
		vto.addOnPreDrawListener(preDrawListener);

		// 同时支持CardGuide和CardUserSingleDesc两种数据，需要进行if-else处理
		if (cardInfo instanceof CardGuide) {
			// This local shadows the field, and the next line stores it in the field for the media
			// code.
			CardGuide cardGuide = (CardGuide) cardInfo;
			this.cardGuide = cardGuide;	
			
			String title = cardGuide.getTitle();
			String desc = cardGuide.getDesc();
			// SpannableString needs a non-null source, so a missing title or desc becomes an empty
			// string before wrapping.
			if (title == null) {
				title = "";
			}
			SpannableString spanTitle = new SpannableString(title);
			int bigStarHeight = getResources().getDimensionPixelSize(R.dimen.card_star_font15_height);
			// The title uses the larger star height (font15) and the description uses the smaller
			// one (font12).
			SpanHelper.applyStarSpan(getContext(), spanTitle, null, null, null, getStatisticInfo(), bigStarHeight);
			if (desc == null) {
				desc = "";
			}
			SpannableString spanDesc = new SpannableString(desc);
			int smallStarHeight = getResources().getDimensionPixelSize(R.dimen.card_star_font12_height);
			SpanHelper.applyStarSpan(getContext(), spanDesc, null, null, null, getStatisticInfo(), smallStarHeight);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleView.getLayoutParams();
			// The view is reused for both card kinds, so the width is reset here; the user branch
			// sets MATCH_PARENT instead.
			params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			titleView.setLayoutParams(params);
			titleView.setMember(-1, -1, false, MemberTextView.MemberStyle.DEFAULT);				
			titleView.setText(spanTitle);			
			infoView.setText(spanDesc);
			
			if (!TextUtils.isEmpty(cardInfo.getTitle_flag_pic())){
				// With a title flag picture the title is kept to a single line.
				titleView.setSingleLine(true);
				loadImage(ImageUrlHelper.getImageUrl(getContext(), cardInfo.getTitle_flag_pic()), null);		
			}
			picUrl = cardGuide.getmPic();
			// 内容图标显示
			String ratingScore = cardGuide.getRatingScore();
			// A rating score takes priority over the picture and hides the cover, so a rated guide
			// never shows media controls. Without a score, an empty picture url hides the whole
			// portrait area.
			if (!TextUtils.isEmpty(ratingScore)) {
				portraitLayout.setVisibility(View.VISIBLE);
				cardPicView.setVisibility(View.VISIBLE);
				portraitIconView.setVisibility(View.GONE);
				portraitMaskView.setVisibility(View.GONE);
				coverView.setVisibility(View.GONE);
				showRatingScore(ratingScore);
			} else if (TextUtils.isEmpty(picUrl)) {
				portraitLayout.setVisibility(View.GONE);
				cardPicView.setVisibility(View.GONE);
				portraitIconView.setVisibility(View.GONE);
				portraitMaskView.setVisibility(View.GONE);
				coverView.setVisibility(View.GONE);
			} else {
				// refreshMediaState sets the cover's visibility itself, which is why this branch
				// does not set it.
				refreshMediaState();
				portraitLayout.setVisibility(View.VISIBLE);
				cardPicView.setVisibility(View.VISIBLE);
				portraitIconView.setVisibility(View.GONE);
				portraitMaskView.setVisibility(View.GONE);
				ImageLoader2.getInstance().displayImage(cardPicView, picUrl, new ImageLoadTask(cardPicView, picUrl, ImageLoadTask.ImageType.Picture));
			}
		} else if (cardInfo instanceof CardUserSingleDesc) {
			CardUserSingleDesc cardTrendUser = (CardUserSingleDesc) cardInfo;
	    	// A null user leaves the previous title, description and avatar in place; only
	    	// bindButton runs afterwards.
	    	JsonUserInfo userInfo = cardTrendUser.getUserInfo();				   		
	    	if (userInfo != null) {
				// The fields hold a user only while that user has a remark.
				String screenName = userInfo.getScreenName();		
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleView.getLayoutParams();
				// MATCH_PARENT makes titleView's width the full row, which is the width
				// fitTitleText measures against.
				params.width = LinearLayout.LayoutParams.MATCH_PARENT;
				titleView.setLayoutParams(params);

	    		int color = ThemeManager.getInstance(getContext()).getColor(R.color.main_content_subtitle_text_color);
	    		//如果有推荐备注remark字段
	    		if (!TextUtils.isEmpty(cardTrendUser.getRecom_remark())) {
					// For example, screen name "name" and remark "tag" give "name (tag)".
					String combine_text = screenName + " (" + cardTrendUser.getRecom_remark() + ")";
					this.combineText = combine_text;
					this.cardTitle = screenName;
					//remarkMode不为0时按宽度截断标题
					if (remarkMode != 0) {
						fitTitleText(cardTrendUser, combine_text, screenName, userInfo, color, false);
					}else{					
						titleView.setTextWithNote(String.valueOf(screenName),combine_text, userInfo, color);
					}
	    		}else{	    			
					this.combineText = null;
					this.cardTitle = null;
					// With no remark the fields are cleared, so the pre-draw pass skips this card,
					// and the plain screen name is passed as the combined text.
					titleView.setTextWithNote("", screenName, userInfo, color);
	    		}
	    		
	    		String desc = cardTrendUser.getDesc();
				if (desc == null) {
					desc = "";
				}
				SpannableString spanDesc = new SpannableString(desc);
				int smallStarHeight = getResources().getDimensionPixelSize(R.dimen.card_star_font12_height);
				SpanHelper.applyStarSpan(getContext(), spanDesc, null, null, null, getStatisticInfo(), smallStarHeight);
		    	infoView.setText(spanDesc);
	    		
		    	
				// 内容图标显示
				picUrl = userInfo.getAvatarLarge();
				if (TextUtils.isEmpty(picUrl)) {
					picUrl = userInfo.getProfileImageUrl();
				}
				if (TextUtils.isEmpty(picUrl)) {
					portraitLayout.setVisibility(View.GONE);
					cardPicView.setVisibility(View.GONE);
					portraitIconView.setVisibility(View.GONE);
					portraitMaskView.setVisibility(View.GONE);
				} else {
					portraitLayout.setVisibility(View.VISIBLE);
					// Users show the portrait icon with a mask chosen from the verified type
					// instead of the card picture.
					cardPicView.setVisibility(View.GONE);
					portraitIconView.setVisibility(View.VISIBLE);
					portraitMaskView.setVisibility(View.VISIBLE);
					ScreenUtils.setPortraitMask(portraitMaskView, UserInfoUtils.getVerifiedType(userInfo));
					
					ImageLoader2.getInstance().displayImage(portraitIconView, picUrl, new ImageLoadTask(portraitIconView, picUrl, ImageLoadTask.ImageType.Portrait));
				}
			}
		} else {
			// An unknown card type returns before bindButton, leaving the button as the previous
			// bind left it.
			return;
		}

		bindButton();
	}

	/**
	 * Before each draw while attached, re-fits a user title that has a remark, now that titleView
	 * has a real width. It passes a null user and color -1, with isPredraw true. It always returns
	 * true, so drawing continues.
	 */
	private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

		@Override
		public boolean onPreDraw() {
			if (cardInfo instanceof CardUserSingleDesc) {
				CardUserSingleDesc cardTrendUser = (CardUserSingleDesc) cardInfo;		    		
				if (!TextUtils.isEmpty(cardTitle) && !TextUtils.isEmpty(combineText)) {
					// In pre-draw mode fitTitleText rewrites only a title that overflows, so a
					// title that fits is not reset on every frame.
					fitTitleText(cardTrendUser, combineText, cardTitle, null, -1, true);
				}
	        }
	        return true;
		}
	};

	/**
	 * 推荐人名字+推荐备注拼在一起之后，判定：是否需要截断名字
	 */
	final void fitTitleText(CardUserSingleDesc cardTrendUser, String combine_text, String title, JsonUserInfo userInfo, int color,
			boolean isPredraw) {
		// Measures "name (remark)" with the title's paint, adding the verified icon width only in
		// pre-draw mode. If the view is narrower, the name is ellipsized into width − paddings −
		// remark width − two remark-size characters − icon width, and the remark is appended. For
		// example: width 600, paddings 10 and 10, remark 150 and text size 36 give 600−20−150−72 =
		// 358 px for the name. If the text fits, only a bind-time call sets it unchanged.
		TextPaint paint = titleView.getPaint();
		float combine_length = paint.measureText(combine_text);
		if (titleView.hasVerifiedIcon() && isPredraw) {
			combine_length += titleView.getVerifiedIconWidth();
		}
		//获取推荐备注宽度
		TextView tv = new TextView(getContext());
		// TextView.setTextSize(float) takes sp, so the remark is measured at 12sp regardless of
		// the title's size.
		tv.setTextSize(12);
		tv.setText("(" + cardTrendUser.getRecom_remark() + ")");
		TextPaint tv_paint = tv.getPaint();
		float remark_length = tv_paint.measureText("(" + cardTrendUser.getRecom_remark() + ")");

		if (titleView.getWidth() < combine_length) {
			// 获取全部的padding间距
			int paddingLeft = titleView.getPaddingLeft();
			int paddingRight = titleView.getPaddingRight();
			// 可用的宽度等于总宽度-两个padding-备注宽度-预留宽度
			// 预留两个字符的宽度，估算值
			int bufferWidth = (int) (tv_paint.getTextSize()) * 2;
			int availableTextWidth = titleView.getWidth() - paddingLeft - paddingRight - (int) remark_length - bufferWidth;
			//如果有认证的话，还需要减去认证的长度
			if (titleView.hasVerifiedIcon() && isPredraw) {
				availableTextWidth -= titleView.getVerifiedIconWidth();
			}
			
			// 获取ellipsize以后的文字
			CharSequence ellipsize_text = TextUtils.ellipsize(title, paint, availableTextWidth, TextUtils.TruncateAt.END);
			String final_text = ellipsize_text + " (" + cardTrendUser.getRecom_remark() + ")";
			titleView.setTextWithNote(String.valueOf(ellipsize_text), final_text, userInfo, color);
		}else{			
			// When the text fits, the pre-draw pass leaves the title as bindContent set it.
			if (!isPredraw) {
				titleView.setTextWithNote(title,combine_text, userInfo, color);
			}
		}
	}

	private void loadImage(final String url, final ImageView imageview) {
		if (imageview == null) {
			ImageLoader2.getInstance().displayImage(new ImageView(getContext()), url, new CallbackImageLoadTask(getContext(), url, new com.sina.weibo.image.ImageLoadListener() {
				@Override
				public void onImageLoadFinished(BitmapDrawable result) {
				}
			}));
		} else {
			// A given target view gets the image loaded as ImageType.Other.
			ImageLoader2.getInstance().displayImage(imageview, url, new ImageLoadTask(imageview, url, ImageLoadTask.ImageType.Other));
		}
	}

	/**
	 * The integer part picks the large digit and the first decimal picks the small digit. For
	 * example "8.5" gives 8 and 85 − 80 = 5, so page_score_pic_8 and page_score_pic_small_5.
	 * Digits outside 0–9 fall to the 0 drawables. A non-numeric string is logged, and cardPicView
	 * keeps its previous image.
	 */
	private void showRatingScore(String ratingScore) {
		if (ratingScore != null) {
			try {
				double score = Double.valueOf(ratingScore);
				int firstNumPicId = getLargeScorePicResId((int) score);
				int secondNumPicId = getSmallScorePicResId((int) (score * 10 - (int) score * 10));
				Bitmap ratingBitmap = composeRatingBitmap(R.drawable.page_score_pic_background, firstNumPicId, R.drawable.page_score_pic_point,
						secondNumPicId);
				cardPicView.setImageBitmap(ratingBitmap);
			} catch (NumberFormatException e) {
				ScreenUtils.logException(e);
			}
		}
	}

	/**
	 * 合成评分图片：将背景和三张数字图片画到一个空的bitmap中
	 */
	private Bitmap composeRatingBitmap(int backgroundId, int firstId, int secondId, int thirdId) {
		// The result has the background's size. The three pieces sit side by side, centered
		// horizontally as a group, and all share the top offset that centers the tallest. For
		// example, a 100 px background with pieces 30, 10 and 20 wide puts them at x = 20, 50 and
		// 60.
		Bitmap background = themeManager.getBitmap(backgroundId);
		Bitmap firstBitmap = themeManager.getBitmap(firstId);
		Bitmap secondBitmap = themeManager.getBitmap(secondId);
		Bitmap thirdBitmap = themeManager.getBitmap(thirdId);
		int width = background.getWidth();
		int height = background.getHeight();
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(background, 0, 0, null);
		int firstPicWidth = firstBitmap.getWidth();
		int secondPicWidth = secondBitmap.getWidth();
		int thirdPicWidth = thirdBitmap.getWidth();
		int numHeight = Math.max(Math.max(firstBitmap.getHeight(), secondBitmap.getHeight()), thirdBitmap.getHeight());
		int firstPicLeft = (width - firstPicWidth - secondPicWidth - thirdPicWidth) / 2;
		int numTop = (height - numHeight) / 2;
		canvas.drawBitmap(firstBitmap, firstPicLeft, numTop, null);
		canvas.drawBitmap(secondBitmap, firstPicLeft + firstPicWidth, numTop, null);
		canvas.drawBitmap(thirdBitmap, firstPicLeft + firstPicWidth + secondPicWidth, numTop, null);
		// The source bitmaps are recycled after drawing; the returned bitmap holds its own pixels.
		background.recycle();
		firstBitmap.recycle();
		secondBitmap.recycle();
		thirdBitmap.recycle();
		return result;
	}

	/**
	 * Maps 0–9 to the large digit drawables; any other value maps to the 0 drawable.
	 */
	private int getLargeScorePicResId(int num) {
		int page_score_pic = R.drawable.page_score_pic_0;
		switch (num) {
		case 0:
			page_score_pic = R.drawable.page_score_pic_0;
			break;
		case 1:
			page_score_pic = R.drawable.page_score_pic_1;
			break;
		case 2:
			page_score_pic = R.drawable.page_score_pic_2;
			break;
		case 3:
			page_score_pic = R.drawable.page_score_pic_3;
			break;
		case 4:
			page_score_pic = R.drawable.page_score_pic_4;
			break;
		case 5:
			page_score_pic = R.drawable.page_score_pic_5;
			break;
		case 6:
			page_score_pic = R.drawable.page_score_pic_6;
			break;
		case 7:
			page_score_pic = R.drawable.page_score_pic_7;
			break;
		case 8:
			page_score_pic = R.drawable.page_score_pic_8;
			break;
		case 9:
			page_score_pic = R.drawable.page_score_pic_9;
			break;
		default:
			// 默认0
			page_score_pic = R.drawable.page_score_pic_0;
			break;
		}
		return page_score_pic;
	}

	/**
	 * Same mapping as getLargeScorePicResId, but to the small digit drawables used after the
	 * point.
	 */
	private int getSmallScorePicResId(int num) {
		int page_score_pic = R.drawable.page_score_pic_small_0;
		switch (num) {
		case 0:
			page_score_pic = R.drawable.page_score_pic_small_0;
			break;
		case 1:
			page_score_pic = R.drawable.page_score_pic_small_1;
			break;
		case 2:
			page_score_pic = R.drawable.page_score_pic_small_2;
			break;
		case 3:
			page_score_pic = R.drawable.page_score_pic_small_3;
			break;
		case 4:
			page_score_pic = R.drawable.page_score_pic_small_4;
			break;
		case 5:
			page_score_pic = R.drawable.page_score_pic_small_5;
			break;
		case 6:
			page_score_pic = R.drawable.page_score_pic_small_6;
			break;
		case 7:
			page_score_pic = R.drawable.page_score_pic_small_7;
			break;
		case 8:
			page_score_pic = R.drawable.page_score_pic_small_8;
			break;
		case 9:
			page_score_pic = R.drawable.page_score_pic_small_9;
			break;
		default:
			page_score_pic = R.drawable.page_score_pic_small_0;
			break;
		}
		return page_score_pic;
	}

	/**
	 * Reads the button from either card type. A null button hides both the button and the
	 * separator. Otherwise the item id, both listeners and the statistic info are set before
	 * setJsonButton hands over the data.
	 */
	private void bindButton() {
		JsonButton button;
		if (cardInfo instanceof CardGuide) {
			button = ((CardGuide) cardInfo).getButton();
		} else if (cardInfo instanceof CardUserSingleDesc) {
			button = ((CardUserSingleDesc) cardInfo).getButton();
		} else {
			return;
		}

		if (button == null) {
			buttonView.setVisibility(View.GONE);
			separatorView.setVisibility(View.GONE);
		} else {
			buttonView.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the separator's layout space while hiding it, unlike the GONE used
			// when there is no button.
			separatorView.setVisibility(View.INVISIBLE);
			buttonView.setActionListener(new CardOperationBigButtonView.ActionListener() {
				@Override
				public void onActionChanging(com.sina.weibo.models.BottomButton.State state, com.sina.weibo.models.BottomButton button) {
					// A click sends CARD_BOTTOM_BUTTON, with the extra 0 argument only when no
					// confirmation is needed; the result state sends
					// CARD_BOTTOM_BUTTON_REQUESTING.
					if (state == com.sina.weibo.models.BottomButton.State.CLICKSTATE) {
						if (button.isNeedConfim()) {
							updateJsonItem(com.sina.weibo.card.CardEvents.CARD_BOTTOM_BUTTON, button);
						} else {
							updateJsonItem(com.sina.weibo.card.CardEvents.CARD_BOTTOM_BUTTON, button, 0);
						}
					} else if (state == com.sina.weibo.models.BottomButton.State.RESULTSTATE) {
						updateJsonItem(com.sina.weibo.card.CardEvents.CARD_BOTTOM_BUTTON_REQUESTING, button);
					}
				}
			});
			buttonView.setItemid(cardInfo.getItemid());
			buttonView.setResulteListener(new ActionResultListener() {
				@Override
				public void onResultChanged(ActionResult result, Object value) {
					// Results other than SUCCESS and FAILED are ignored.
					if (result == ActionResult.SUCCESS) {
						actionSuccessed(value);
					} else if (result == ActionResult.FAILED) {
						actionFailed(value);
					}
				}
			});
			buttonView.setStatisticInfo(getStatisticInfo());
			buttonView.setJsonButton(button);
		}
	}

	@Override
	protected int getEmptyHeight() {
		// Returns the card_guide_height dimension in pixels.
		return getResources().getDimensionPixelSize(R.dimen.card_guide_height);
	}
}
