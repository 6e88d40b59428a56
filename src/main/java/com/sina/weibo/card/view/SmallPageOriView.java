/*
 * Shows one timeline card as a picture beside a title and up to three info rows, and keeps an
 * action button and an audio or video play cover in step with the bound card. Each bind resets
 * every size, margin, rule and drawable that an earlier bind of a reused view may have changed. It
 * then maps the card type to a display mode (showType) and lays out and fills the rows for that
 * mode. A pre-draw listener runs once after each bind, when line counts are known, to rearrange
 * the info rows. For playable cards, a cover tap goes through handleMediaClick to the shared
 * VideoPlayerManager or to a lazily created MediaDataFetcher, and the nested listeners turn player
 * and fetch events back into cover icon updates.
 */
package com.sina.weibo.card.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.resources.R;
import com.sina.weibo.StaticInfo;
import com.sina.weibo.business.CardActionManager;
import com.sina.weibo.card.ImageLoadTask;
import com.sina.weibo.card.model.JsonButton;
import com.sina.weibo.card.model.MblogCardInfo;
import com.sina.weibo.card.model.MediaDataObject;
import com.sina.weibo.image.ImageLoadListener;
import com.sina.weibo.log.ActionLog;
import com.sina.weibo.media.player.AudioPlayback;
import com.sina.weibo.media.player.data.MediaDataFetcher;
import com.sina.weibo.media.player.VideoPlayerManager;
import com.sina.weibo.utils.ImageUrlLoader;
import com.sina.weibo.utils.Logger;
import com.sina.weibo.utils.PriceSpanFactory;
import com.sina.weibo.utils.ScreenUtils;
import com.sina.weibo.utils.SpanHelper;
import com.sina.weibo.utils.image.ImageLoader2;
import com.sina.weibo.view.BorderImageView;
import com.sina.weibo.view.CardOperationBigButtonView;

public class SmallPageOriView extends BaseSmallPageView {

	/**
	 * Title row; after layout, CardPreDrawListener reads its line count to choose which info-row
	 * adjustment to run.
	 */
	TextView titleView;
	private TextView info1View;
	/**
	 * Second info row, inside info2Container; in modes 2, 6, 7 and 8 it shows the info1 text, not
	 * info2.
	 */
	TextView info2View;
	private TextView info3View;
	private RelativeLayout contentContainer;
	private View picContainer;
	private LinearLayout info2Container;

	/**
	 * Display mode, set in bindData from the card type (9 becomes 3, 10 becomes 4, any other type
	 * is kept as is); applyCardContent, refreshTheme and the pre-draw helpers all branch on it.
	 */
	private int showType = 0;
	/**
	 * Set to true by each bindData and cleared by the first pre-draw after it, so the line-count
	 * checks run once per bind and not on every frame.
	 */
	boolean bindReady = true;
	private CardOperationBigButtonView buttonView;
	private View picCoverLayout;
	private ImageView picCoverImage;
	private BorderImageView picView;
	/**
	 * Name of the theme last applied by refreshTheme; null at first, so the first call always
	 * applies the theme-wide drawables and colors.
	 */
	private String currentTheme;
	/**
	 * Created on first need in prepareMedia and kept across binds; while it is downloading,
	 * refreshMediaState and handleMediaClick treat the card as busy.
	 */
	private MediaDataFetcher mediaDownloader;
	/**
	 * Built once by registerMediaCallback, added to the player for audio cards and removed in
	 * onDetachedFromWindow.
	 */
	private AudioPlayback.PlayCallback mediaPlayCallback;
	/**
	 * Listener given to mediaDownloader when the fetcher is created; it only updates this view's
	 * cover icon.
	 */
	private VideoPlayerManager.PlayListener mediaDownloadCallback;
	/** view的preDraw事件监听器，该监听器监听draw执行之前，一旦监听事件被回调，表明view已经处于显示状态。 */
	private ViewTreeObserver.OnPreDrawListener preDrawListener;

	public SmallPageOriView(Context context) {
		super(context);
	}

	public SmallPageOriView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initContent() {
		// Inflating with this view as root attaches the layout's children here, so the
		// findViewById calls below resolve against them.
		LayoutInflater.from(getContext()).inflate(
				R.layout.small_page_ori_layout, this);
		picView = (BorderImageView) findViewById(R.id.iv_card_pic);
		titleView = (TextView) findViewById(R.id.tv_card_title);
		info1View = (TextView) findViewById(R.id.tv_card_info1);
		info2View = (TextView) findViewById(R.id.tv_card_info2);
		info3View = (TextView) findViewById(R.id.tv_card_info3);
		info2Container = (LinearLayout) findViewById(R.id.ll_card_info2);
		buttonView = (CardOperationBigButtonView) findViewById(R.id.card_button);
		picCoverLayout = findViewById(R.id.fl_card_pic_cover);
		picCoverImage = (ImageView) findViewById(R.id.iv_card_pic_cover);
		// The cover gets a click listener only when the player supports playback;
		// refreshMediaState also hides the cover when it does not.
		if (VideoPlayerManager.isPlaySupported()) {
			picCoverLayout.setOnClickListener(new MediaClickListener(this));
		}
		contentContainer = (RelativeLayout) findViewById(R.id.ll_card_content);
		picContainer = findViewById(R.id.fl_card_pic);

		// The same listener instance is removed and re-added in onAttachedToWindow, which keeps it
		// registered exactly once.
		preDrawListener = new CardPreDrawListener(this);
		ViewTreeObserver observer = getViewTreeObserver();
		observer.addOnPreDrawListener(preDrawListener);
	}

	@Override
	protected void bindData() {
		// Armed before any layout change, so the first draw after this bind re-checks the title
		// and info line counts.
		bindReady = true;
		if (cardInfo != null) {
			// 重置下布局，防止复用的view上次显示X字样
			resetLayout();
			// The raw type picks the text sources below, and the mapped showType picks the layout;
			// a type 9 card, for example, reads content1 to content4 but is laid out as mode 3,
			// which shows only the title.
			int cardType = cardInfo.getType();
			if (cardType == 9) {
				showType = 3;
			} else if (cardType == 10) {
				showType = 4;
			} else {
				showType = cardType;
			}
			String picUrl = cardInfo.getPagePic();
			loadPicture(picUrl, picView, defaultImageType, getResources()
					.getDimensionPixelSize(
							R.dimen.timeline_big_card_decode_pic_length));
			// Types 6 and 7 hide the picture area but keep the content's left margin at 0, unlike
			// the no-URL case just below.
			if (cardType == 7 || cardType == 6) {
				picContainer.setVisibility(View.GONE);
			}
			// The picture area is dropped even if the picture view was reset to visible, and the
			// content starts at the picture's right-margin width instead of 0.
			if (TextUtils.isEmpty(picUrl)) {
				// 没有图片时隐藏图片区域
				picContainer.setVisibility(View.GONE);
				int picContainerMarginRight = getResources()
						.getDimensionPixelSize(
								R.dimen.timeline_big_card_normal_pic_margin_right);
				setLeftMargin(contentContainer, picContainerMarginRight);
			}
			String title = null;
			String info1 = null;
			String info2 = null;
			String info3 = null;
			// Type 0 reads title, desc and tips; type 3 reads title and content1; every other
			// type, 9 and 10 included, reads content1 to content4 in order.
			if (cardType == 0) {
				title = cardInfo.getPageTitle();
				info1 = cardInfo.getDesc();
				info2 = cardInfo.getTips();
			} else if (cardType == 3) {
				title = cardInfo.getPageTitle();
				info1 = cardInfo.getContent1();
			} else {
				title = cardInfo.getContent1();
				info1 = cardInfo.getContent2();
				info2 = cardInfo.getContent3();
				info3 = cardInfo.getContent4();
			}
			applyCardContent(title, info1, info2, info3);
			bindButton();
			refreshMediaState();
		}
	}

	/**
	 * Returns a reused view to the normal-card defaults, so settings from an earlier bind do not
	 * carry over, for example mode 14 picture margins, mode 4 bottom alignment or mode 1 dots.
	 */
	private void resetLayout() {
		// 重置下布局，防止复用的view上次显示X字样
		picView.setVisibility(View.VISIBLE);
		picContainer.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		// Clears the previous card's bitmap so it does not show while the new picture loads.
		setPicture(null, picView);
		// Removes the dots added in mode 1 and the content icon added in mode 2 by
		// IconLoadCallback.
		titleView.setCompoundDrawables(null, null, null, null);
		info1View.setCompoundDrawables(null, null, null, null);
		info2View.setCompoundDrawables(null, null, null, null);
		int picWidth = getResources().getDimensionPixelSize(
				R.dimen.timeline_big_card_normal_pic_width);
		int picHeight = getResources().getDimensionPixelSize(
				R.dimen.timeline_big_card_normal_pic_height);
		setPicSize(picView, picWidth, picHeight);
		int cardContentHeight = getResources().getDimensionPixelSize(
				R.dimen.timeline_big_card_normal_content_height);

		int picOffset = getResources().getDimensionPixelSize(
				R.dimen.timeline_card_ori_image_offset);
		// Default height is the normal content height plus the image offset with no gravity; most
		// modes set it again with CENTER_VERTICAL.
		setContentHeight(cardContentHeight + picOffset,
				Gravity.NO_GRAVITY);
		int titleTopBottom = getResources().getDimensionPixelSize(
				R.dimen.timeline_big_card_title_margin_top);
		int contentMarginRight = getResources().getDimensionPixelSize(
				R.dimen.timeline_big_card_normal_content_margin_right);
		int cardinfo1MarginLeft = getResources().getDimensionPixelSize(
				R.dimen.timeline_card_ori_cardinfo1_margin_left);

		setTopMargin(titleView, titleTopBottom);
		setBottomMargin(info2Container, titleTopBottom);
		setTopMargin(info2Container, 0);
		// Replaces the layout params with a new BELOW rule, which undoes the ALIGN_PARENT_BOTTOM
		// rule set in mode 4 and in the default branch.
		belowInfo1(info2Container);
		setLeftMargin(contentContainer, 0);
		setRightMargin(contentContainer, contentMarginRight);
		setTopMargin(picContainer, 0);
		setLeftMargin(picContainer, 0);
		setBottomMargin(picContainer, 0);
		// Undoes mode 14, which raises the button's minimum height to the picture width.
		buttonView.setMinimumHeight(0);
		setTopMargin(info1View, cardinfo1MarginLeft);
		setBottomMargin(info1View, cardinfo1MarginLeft);
		// Mode 4 clears info2's ellipsis; this restores END truncation for the next bind.
		info2View.setEllipsize(TextUtils.TruncateAt.END);
		info2View.setVisibility(View.VISIBLE);
	}

	/**
	 * Replaces null or empty texts with "" and then applies one layout per showType. Mode 0 lays
	 * out single lines by which info is present. Modes 2, 6, 7 and 8 show a two-line title with
	 * info1 in the second row. Mode 1 shows three dotted 15-size lines, mode 3 the title only,
	 * mode 4 a price row, mode 14 a picture with margins, and any other mode a two-line title over
	 * bottom-aligned info rows.
	 */
	private void applyCardContent(String title, String info1, String info2,
			String info3) {
		// After these checks the SpannableString constructors and setText calls below never
		// receive null.
		if (TextUtils.isEmpty(title)) {
			title = "";
		}
		if (TextUtils.isEmpty(info1)) {
			info1 = "";
		}
		if (TextUtils.isEmpty(info2)) {
			info2 = "";
		}
		if (TextUtils.isEmpty(info3)) {
			info3 = "";
		}
		Logger.debug("dev", "card showType:" + showType);
		// Mode 0: the title is one line and hidden when empty, and the four cases below cover
		// which of info1 and info2 are present.
		if (showType == 0) {
			// 设置标题
			titleView.setSingleLine(true);
			if (TextUtils.isEmpty(title)) {
				titleView.setVisibility(View.GONE);
			} else {
				titleView.setVisibility(View.VISIBLE);
			}
			setTopMargin(titleView, 0);
			// 设置info和tips
			if (TextUtils.isEmpty(info1) && !TextUtils.isEmpty(info2)) {
				// info1无 info2有
				info1View.setVisibility(View.GONE);
				info2Container.setVisibility(View.VISIBLE);
				info2View.setSingleLine(true);
				info2View.setTextSize(12);
				info2View.setLineSpacing(0, 1f);
				setBottomMargin(info2Container, 0);
				int info2TopMargin = getResources()
						.getDimensionPixelSize(
								R.dimen.timeline_card_ori_cardinfo2_margin_top);
				setTopMargin(info2Container, info2TopMargin);
				int contentMarginRight = getResources()
						.getDimensionPixelSize(
								R.dimen.timeline_card_ori_two_line_content_margin_right);
				setRightMargin(contentContainer, contentMarginRight);
			} else if (!TextUtils.isEmpty(info1)
					&& TextUtils.isEmpty(info2)) {
				// info1有 info2无
				info1View.setVisibility(View.VISIBLE);
				info1View.setSingleLine(true);
				info1View.setTextSize(12);
				info2Container.setVisibility(View.GONE);
				int info1TopMargin = getResources()
						.getDimensionPixelSize(
								R.dimen.timeline_card_ori_cardinfo2_margin_top);
				setTopMargin(info1View, info1TopMargin);
				setBottomMargin(info1View, 0);
				int contentMarginRight = getResources()
						.getDimensionPixelSize(
								R.dimen.timeline_card_ori_two_line_content_margin_right);
				setRightMargin(contentContainer, contentMarginRight);
			} else if (TextUtils.isEmpty(info1)
					&& TextUtils.isEmpty(info2)) {
				// info1无 info2无
				info2Container.setVisibility(View.GONE);
				info1View.setVisibility(View.GONE);
			} else {
				// info1有 info2有
				info1View.setVisibility(View.VISIBLE);
				info1View.setSingleLine(true);
				info1View.setTextSize(12);
				info2Container.setVisibility(View.VISIBLE);
				info2View.setSingleLine(true);
				info2View.setTextSize(12);
				info2View.setLineSpacing(0, 1f);
				setBottomMargin(info2Container, 0);
			}

			int cardContentHeight = getResources().getDimensionPixelSize(
					R.dimen.timeline_big_card_normal_content_height);
			int imgLapHeight = getResources().getDimensionPixelSize(
					R.dimen.timeline_card_ori_image_offset);
			// Modes 0, 1, 2, 6, 7 and 8 share this height (normal content height plus image
			// offset), and the rows are centered vertically.
			setContentHeight(cardContentHeight + imgLapHeight,
					Gravity.CENTER_VERTICAL);

			// Star spans are sized to the text: the 15-size star height on the title and the
			// 12-size height on info rows. The spannable passed in is what gets set as text, and
			// applyStarSpan's return value is not used.
			SpannableString titleSpan = new SpannableString(title);
			int font15StarHeight = getResources().getDimensionPixelSize(
					R.dimen.card_star_font15_height);
			SpanHelper.applyStarSpan(getContext(), titleSpan, null, null, null,
					getStatisticInfo(), font15StarHeight);
			SpannableString info1Span = new SpannableString(info1);
			int font12StarHeight = getResources().getDimensionPixelSize(
					R.dimen.card_star_font12_height);
			SpanHelper.applyStarSpan(getContext(), info1Span, null, null, null,
					getStatisticInfo(), font12StarHeight);
			SpannableString info2Span = new SpannableString(info2);
			SpanHelper.applyStarSpan(getContext(), info2Span, null, null, null,
					getStatisticInfo(), font12StarHeight);
			titleView.setText(titleSpan);
			info1View.setText(info1Span);
			info2View.setText(info2Span);
		} else if (showType == 2
				|| showType == 6
				|| showType == 7
				|| showType == 8) {
			Logger.debug("dev", "SHOW_TYPE_TWO_LINE>>" + title + ">>" + info1);
			// Only mode 2 with a content1 icon keeps the title on one line and gets the icon later
			// as a left drawable. The other modes, or mode 2 without an icon, allow the title two
			// lines.
			if (!TextUtils.isEmpty(cardInfo.getContent1_icon())
					&& showType == 2) {
				titleView.setSingleLine(true);
				loadCardIcon(cardInfo.getContent1_icon());
			} else {
				titleView.setSingleLine(false);
				titleView.setMaxLines(2);
			}
			// In these modes info2View carries the info1 text and info1View is hidden, so an empty
			// info1 removes the whole second row; info2 and info3 are not shown.
			info2View.setSingleLine(false);
			info2View.setMaxLines(2);
			info2View.setTextSize(12);
			info1View.setVisibility(View.GONE);
			int topMargin = getResources().getDimensionPixelSize(
					R.dimen.timeline_card_ori_product_type_margin_top);
			setTopMargin(info2Container, topMargin);
			setBottomMargin(info2Container, 0);
			setTopMargin(titleView, 0);
			if (TextUtils.isEmpty(info1)) {
				info2Container.setVisibility(View.GONE);
				info2View.setVisibility(View.GONE);
			} else {
				info2Container.setVisibility(View.VISIBLE);
				info2View.setVisibility(View.VISIBLE);
			}
			int cardContentHeight = getResources().getDimensionPixelSize(
					R.dimen.timeline_big_card_normal_content_height);
			int imgLapHeight = getResources().getDimensionPixelSize(
					R.dimen.timeline_card_ori_image_offset);
			setContentHeight(cardContentHeight + imgLapHeight,
					Gravity.CENTER_VERTICAL);
			SpannableString titleSpan = new SpannableString(title);
			int font15StarHeight = getResources().getDimensionPixelSize(
					R.dimen.card_star_font15_height);
			SpanHelper.applyStarSpan(getContext(), titleSpan, null, null, null,
					getStatisticInfo(), font15StarHeight);
			SpannableString info1Span = new SpannableString(info1);
			int font12StarHeight = getResources().getDimensionPixelSize(
					R.dimen.card_star_font12_height);
			SpanHelper.applyStarSpan(getContext(), info1Span, null, null, null,
					getStatisticInfo(), font12StarHeight);
			titleView.setText(titleSpan);
			info1View.setText(info1Span);
			// info2View gets the same span object as info1View, so the pre-draw step can later
			// move the text to info1View by visibility alone (updateType2Info).
			info2View.setText(info1Span);
			titleView.setVisibility(View.VISIBLE);
		} else if (showType == 1) {
			// Mode 1: title and both info rows are single lines at size 15, each marked with a dot
			// when its text is not empty.
			titleView.setSingleLine(true);
			info1View.setVisibility(View.VISIBLE);
			info1View.setSingleLine(true);
			info1View.setTextSize(15);
			info2Container.setVisibility(View.VISIBLE);
			info2View.setSingleLine(true);
			info2View.setTextSize(15);
			info2View.setLineSpacing(0, 1f);
			int topBottom = getResources().getDimensionPixelSize(
					R.dimen.timeline_big_card_3_title_margin_top_bottom);
			setTopMargin(titleView, topBottom);
			setBottomMargin(info2Container, topBottom);
			int topPadding = getResources().getDimensionPixelSize(
					R.dimen.timeline_card_ori_cardinfo1_1_margin_left);
			setTopMargin(info1View, topPadding);
			setBottomMargin(info1View, topPadding);
			int cardContentHeight = getResources().getDimensionPixelSize(
					R.dimen.timeline_big_card_normal_content_height);
			int imgLapHeight = getResources().getDimensionPixelSize(
					R.dimen.timeline_card_ori_image_offset);
			setContentHeight(cardContentHeight + imgLapHeight,
					Gravity.CENTER_VERTICAL);
			titleView.setText(title);
			info1View.setText(info1);
			info2View.setText(info2);
			// 文本添加圆点
			titleView.setVisibility(View.VISIBLE);
			// setCompoundDrawables draws a drawable at its existing bounds, so the bounds are set
			// to a dotWidth square first; one drawable instance is shared by all three rows.
			Drawable dot = themeManager.getDrawable(R.drawable.card_dot);
			int dotWidth = getResources().getDimensionPixelSize(
					R.dimen.timeline_big_card_title_dot_size);
			dot.setBounds(0, 0, dotWidth, dotWidth);
			// applyDotDrawable checks each view's current text, so these calls must stay after the
			// setText calls above.
			applyDotDrawable(titleView, dot);
			applyDotDrawable(info1View, dot);
			applyDotDrawable(info2View, dot);
		} else if (showType == 3) {
			// Mode 3: only the title shows, on up to two lines, next to a smaller picture, with
			// its own content height and no right margin.
			titleView.setVisibility(View.VISIBLE);
			titleView.setSingleLine(false);
			titleView.setMaxLines(2);
			info1View.setVisibility(View.GONE);
			info2Container.setVisibility(View.GONE);
			int picWidth = getResources().getDimensionPixelSize(
					R.dimen.timeline_big_card_1_line_pic_width);
			int picHeight = getResources().getDimensionPixelSize(
					R.dimen.timeline_big_card_1_line_pic_height);
			setPicSize(picView, picWidth, picHeight);
			titleView.setText(title);
			int picTopMargin = getResources().getDimensionPixelSize(
					R.dimen.timeline_big_card_1_line_pic_margin_top);
			setTopMargin(picContainer, picTopMargin);
			setRightMargin(contentContainer, 0);
			setTopMargin(titleView, 0);
			int height = getResources().getDimensionPixelSize(
					R.dimen.timeline_big_card_1_line_content_height);
			setContentHeight(height, Gravity.CENTER_VERTICAL);
		} else if (showType == 4) {
			// Mode 4: a two-line title over a single price row anchored to the bottom; info1 and
			// info2 are joined into that row and info1View is hidden.
			titleView.setSingleLine(false);
			titleView.setMaxLines(2);
			info2Container.setVisibility(View.VISIBLE);
			info2View.setSingleLine(true);
			info2View.setTextSize(13);
			info1View.setVisibility(View.GONE);
			// 底部对齐
			alignToBottom(info2Container);
			int bottomMargin = getResources().getDimensionPixelSize(
					R.dimen.timeline_card_ori_cardinfo2_product_margin_bottom);
			setBottomMargin(info2Container, bottomMargin);
			int topMargin = getResources().getDimensionPixelSize(
					R.dimen.timeline_card_ori_product_type_margin_top);
			setTopMargin(titleView, topMargin);
			titleView.setText(title);
			String infoText = info1;
			if (!TextUtils.isEmpty(info2)) {
				// For example, info1 "99" and info2 "120" give "99    120" with four spaces; with
				// info2 empty the text is just info1. The factory also receives both parts
				// separately.
				infoText = infoText + "    " + info2;
			}
			Spannable infoSpan = PriceSpanFactory.createPriceSpan(getContext(), infoText,
					info1, info2);
			info2View.setText(infoSpan, TextView.BufferType.SPANNABLE);
			info3View.setText(info3);
			// No truncation in this mode; resetLayout restores END on info2View at the next bind.
			info2View.setEllipsize(null);
			info3View.setEllipsize(null);
		} else if (showType == 14) {
			// 设置标题
			titleView.setSingleLine(true);
			info1View.setVisibility(View.VISIBLE);
			info1View.setSingleLine(true);
			info2Container.setVisibility(View.GONE);
			int picWidth = getResources().getDimensionPixelSize(
					R.dimen.timeline_big_card_1_line_pic_width);
			int picHeight = getResources().getDimensionPixelSize(
					R.dimen.timeline_big_card_1_line_pic_height);
			setPicSize(picView, picWidth, picHeight);
			int picAndTextMargin = getResources().getDimensionPixelSize(
					R.dimen.timeline_card_ori_type_pic_text_margin);
			setTopMargin(picContainer, picAndTextMargin);
			setLeftMargin(picContainer, picAndTextMargin);
			setBottomMargin(picContainer, picAndTextMargin);
			int textTopMargin = getResources().getDimensionPixelSize(
					R.dimen.timeline_card_ori_type_pic_cardinfo_margin_top);
			setTopMargin(titleView, 0);
			setBottomMargin(info1View, 0);
			setTopMargin(info1View, textTopMargin);
			SpannableString titleSpan = new SpannableString(title);
			int font15StarHeight = getResources().getDimensionPixelSize(
					R.dimen.card_star_font15_height);
			SpanHelper.applyStarSpan(getContext(), titleSpan, null, null, null,
					getStatisticInfo(), font15StarHeight);
			SpannableString info1Span = new SpannableString(info1);
			int font12StarHeight = getResources().getDimensionPixelSize(
					R.dimen.card_star_font12_height);
			SpanHelper.applyStarSpan(getContext(), info1Span, null, null, null,
					getStatisticInfo(), font12StarHeight);
			int height = getResources().getDimensionPixelSize(
					R.dimen.timeline_card_ori_type_pic_text_height);
			int imgLapHeight = getResources().getDimensionPixelSize(
					R.dimen.timeline_card_ori_image_offset);
			setContentHeight(height + imgLapHeight, Gravity.CENTER_VERTICAL);
			titleView.setText(titleSpan);
			info1View.setText(info1Span);
			// The button is made at least as tall as the small picture is wide, and resetLayout
			// sets this back to 0.
			buttonView.setMinimumHeight(picWidth);
			titleView.setVisibility(View.VISIBLE);
		} else {
			// Default layout for any other mode, for example card types 5 or 11: a title on up to
			// two lines, then info1 and a bottom-aligned info2 row, both single lines at size 12.
			titleView.setSingleLine(false);
			titleView.setMaxLines(2);
			info1View.setVisibility(View.VISIBLE);
			info1View.setSingleLine(true);
			info1View.setTextSize(12);
			info2Container.setVisibility(View.VISIBLE);
			// 底部对齐
			alignToBottom(info2Container);
			info2View.setSingleLine(true);
			info2View.setTextSize(12);
			info2View.setLineSpacing(0, 1f);

			SpannableString titleSpan = new SpannableString(title);
			int font15StarHeight = getResources().getDimensionPixelSize(
					R.dimen.card_star_font15_height);
			SpanHelper.applyStarSpan(getContext(), titleSpan, null, null, null,
					getStatisticInfo(), font15StarHeight);
			SpannableString info1Span = new SpannableString(info1);
			int font12StarHeight = getResources().getDimensionPixelSize(
					R.dimen.card_star_font12_height);
			SpanHelper.applyStarSpan(getContext(), info1Span, null, null, null,
					getStatisticInfo(), font12StarHeight);

			SpannableString info2Span = new SpannableString(info2);
			SpanHelper.applyStarSpan(getContext(), info2Span, null, null, null,
					getStatisticInfo(), font12StarHeight);
			titleView.setText(titleSpan);
			info1View.setText(info1Span);
			info2View.setText(info2Span);
			titleView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The icon is not ready during the bind; IconLoadCallback applies it to the title when the
	 * load finishes.
	 */
	private void loadCardIcon(String url) {
		// 借用一个临时的ImageView来加载图标
		ImageLoader2.getInstance().displayImage(new ImageView(getContext()), url,
				new ImageUrlLoader(getContext(), url, new IconLoadCallback(this)));
	}

	// 底部对齐
	private void alignToBottom(View view) {
		// Builds new params instead of editing the old ones, so any earlier positioning rule (such
		// as BELOW from belowInfo1) is dropped while the four margins are copied over.
		RelativeLayout.LayoutParams oldParams = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		newParams.setMargins(oldParams.leftMargin, oldParams.topMargin, oldParams.rightMargin,
				oldParams.bottomMargin);
		newParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		view.setLayoutParams(newParams);
	}

	// 位于info1下方
	private void belowInfo1(View view) {
		// Same swap as alignToBottom but with the BELOW rule, so the two calls replace each
		// other's rule and keep the margins.
		RelativeLayout.LayoutParams oldParams = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		newParams.setMargins(oldParams.leftMargin, oldParams.topMargin, oldParams.rightMargin,
				oldParams.bottomMargin);
		newParams.addRule(RelativeLayout.BELOW, R.id.tv_card_info1);
		view.setLayoutParams(newParams);
	}

	/**
	 * Empty text gets no drawable, so no dot or icon shows beside an empty row; otherwise the
	 * drawable goes on the left with the theme's drawable padding.
	 */
	private void applyDotDrawable(TextView view, Drawable dotDrawable) {
		if (TextUtils.isEmpty(view.getText())) {
			view.setCompoundDrawables(null, null, null, null);
		} else {
			view.setCompoundDrawables(dotDrawable, null, null, null);
			view.setCompoundDrawablePadding(themeManager
					.getDimension(R.dimen.timeline_big_card_title_drawable_padding));
		}
	}

	@Override
	public void setMark(int mblogType, String mark) {
		// super.setMark runs first because the button is given this.mark, the field that super
		// sets.
		super.setMark(mblogType, mark);
		if (buttonView != null) {
			buttonView.setmMark(this.mark);
		}
	}
	
	@Override
	public int getViewType() {
		// Every instance reports the same view type, whatever card it holds.
		return 0;
	}

	/**
	 * Casts to FrameLayout params, so picView's parent must be a FrameLayout, while the margin
	 * helpers below need RelativeLayout parents.
	 */
	private void setPicSize(ImageView pic, int width, int height) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) pic.getLayoutParams();
		lp.width = width;
		lp.height = height;
		pic.setLayoutParams(lp);
	}

	/**
	 * A card without a JsonButton hides the button. Otherwise each bind gives the button a new
	 * listener holding the current cardInfo, so a reused view acts on the card it now shows.
	 */
	private void bindButton() {
		if (cardInfo != null) {
			JsonButton button = cardInfo.getJsonButton();
			if (button == null) {
				buttonView.setVisibility(View.GONE);
			} else {
				buttonView.setVisibility(View.VISIBLE);		
				buttonView.setStatisticInfo(getStatisticInfo());
				buttonView.setActionListener(new OperationClickListener(cardInfo));
				buttonView.setJsonButton(button);
			}
		}
	}
	
	/**
	 * Holds the card from the bind that created it; the button index is ignored, so every index
	 * triggers the same card action.
	 */
	private class OperationClickListener implements CardOperationBigButtonView.ButtonActionListener {

		private MblogCardInfo cardInfo;
		
		public OperationClickListener(MblogCardInfo cardInfo) {
			this.cardInfo = cardInfo;
		}
		
        public void onButtonClick(int index) {
            CardActionManager.getInstance().handleCardAction(SmallPageOriView.this.getContext(), cardInfo);
        }
    }

	/**
	 * Run by the pre-draw step when the title takes more than one line. Mode 2 makes info2 a
	 * single line. Any other mode keeps info1 only when it is mode 0 with the info2 row hidden,
	 * and hides it otherwise. For example, a default-mode card whose title wraps keeps just the
	 * title and the bottom-aligned info2 row.
	 */
	final void updateInfo1Visibility() {
		if (showType == 2) {
			info2View.setSingleLine(true);
		} else {
			if (info2Container.getVisibility() == View.GONE
					&& showType == 0) {
				info1View.setVisibility(View.VISIBLE);
			} else {
				info1View.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Run when the title fits one line and info2View takes at most one line. Mode 2 only: the
	 * shared info1 text moves from the info2 row to info1View, with the button text color and the
	 * cardinfo2 top margin.
	 */
	final void updateType2Info() {
		if (showType == 2) {
			info1View.setVisibility(View.VISIBLE);
			info2View.setVisibility(View.GONE);
			info2Container.setVisibility(View.GONE);
			info1View.setTextColor(themeManager
					.getColor(R.color.main_content_button_text_color));
			setBottomMargin(info1View, 0);
			setTopMargin(titleView, 0);
			int info1TopMargin = getResources().getDimensionPixelSize(
					R.dimen.timeline_card_ori_cardinfo2_margin_top);
			setTopMargin(info1View, info1TopMargin);
		}
	}

	/**
	 * Sets contentContainer's height and the gravity used for its children; it casts to
	 * RelativeLayout params, so the container's parent must be a RelativeLayout.
	 */
	private void setContentHeight(int height, int gravity) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentContainer.getLayoutParams();
		lp.height = height;
		contentContainer.setLayoutParams(lp);
		contentContainer.setGravity(gravity);
	}

	/**
	 * Each margin helper changes one side and keeps the other three. It needs the view's parent to
	 * be a RelativeLayout, or the cast fails.
	 */
	private void setTopMargin(View view, int margin) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		lp.setMargins(lp.leftMargin, margin, lp.rightMargin, lp.bottomMargin);
		view.setLayoutParams(lp);
	}

	private void setBottomMargin(View view, int margin) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, margin);
		view.setLayoutParams(lp);
	}

	private void setLeftMargin(View view, int margin) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		lp.setMargins(margin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
		view.setLayoutParams(lp);
	}

	private void setRightMargin(View view, int margin) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		lp.setMargins(lp.leftMargin, lp.topMargin, margin, lp.bottomMargin);
		view.setLayoutParams(lp);
	}

	@Override
	public void refreshTheme() {
		// Row colors depend on showType, and in mode 0 on info2Container's visibility, so they are
		// right only when this runs after applyCardContent for the current card. Modes 3 and the
		// default branch set no info colors here.
		if (showType == 0) {
			if (info2Container.getVisibility() == View.GONE) {
				info1View.setTextColor(themeManager
						.getColor(R.color.main_content_button_text_color));
			} else {
				info1View.setTextColor(themeManager
						.getColor(R.color.main_content_retweet_text_color));
			}
			info2View.setTextColor(themeManager
					.getColor(R.color.main_content_button_text_color));
		} else if (showType == 2
				|| showType == 6
				|| showType == 7
				|| showType == 8) {
			info1View.setTextColor(themeManager
					.getColor(R.color.main_content_retweet_text_color));
			info2View.setTextColor(themeManager
					.getColor(R.color.main_content_button_text_color));
		} else if (showType == 1) {
			info1View.setTextColor(themeManager
					.getColor(R.color.main_content_text_color));
			info2View.setTextColor(themeManager
					.getColor(R.color.main_content_text_color));
		} else if (showType == 4) {
			info1View.setTextColor(themeManager
					.getColor(R.color.main_content_retweet_text_color));
			info2View.setTextColor(themeManager
					.getColor(R.color.main_content_button_text_color));
			info3View.setTextColor(themeManager
					.getColor(R.color.main_content_button_text_color));
		} else if (showType == 14) {
			info1View.setTextColor(themeManager
					.getColor(R.color.main_content_button_text_color));
		}
		String themeName = themeManager.getThemeName();
		// themeName must not be null. Background, title color and button background are reapplied
		// only when the name differs from the last one applied, for example on the first call,
		// when currentTheme is still null.
		if (!themeName.equals(currentTheme)) {
			currentTheme = themeName;
			updateBackground();
			titleView.setTextColor(themeManager
					.getColor(R.color.main_content_text_color));
			buttonView.setBackgroundDrawable(themeManager
					.getDrawable(R.drawable.default_btn_bg));
		}
	}

	@Override
	public void setDefaultIcon() {
		// Shows the default image in the picture view through a load task that has no URL and the
		// base default image type.
		ImageLoader2.getInstance().displayDefaultImage(picView, new ImageLoadTask(picView, null, defaultImageType));
	}

	/**
	 * Registers the pre-draw listener again when the view comes back to a window; removing it first
	 * keeps the one that initContent added from counting twice.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ViewTreeObserver vto = getViewTreeObserver();
		// Removal comes first because initContent already added the listener before the view was
		// attached.
		vto.removeOnPreDrawListener(preDrawListener);
		vto.addOnPreDrawListener(preDrawListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops the pre-draw listener and the player callback; the player callback is added again
		// only by refreshMediaState during a later bind of an audio card, not on reattach.
		super.onDetachedFromWindow();
		ViewTreeObserver vto = getViewTreeObserver();
		vto.removeOnPreDrawListener(preDrawListener);
		VideoPlayerManager.getInstance(getContext()).removePlayCallback(mediaPlayCallback);
	}

	@Override
	public void setButtonEnable(boolean enable) {
		// Clickable and focusable change together; the null check covers calls made before
		// initContent has found the button.
		if (buttonView != null) {
			buttonView.setClickable(enable);
			buttonView.setFocusable(enable);
		}
	}

	@Override
	public void setNeedPicBorder(boolean needPicBorder) {
		picView.setNeedBorder(needPicBorder);
	}

	/**
	 * Handles cover taps. An audio card needs a logged-in user, and the prompt casts the context
	 * to Activity. A tap on the card already playing stops it. A tap during a fetch cancels it and
	 * logs action 304 with zero times. Any other tap stops other media, starts this card and logs
	 * 201. A video card plays and logs 201, and other object types do nothing.
	 */
	public void handleMediaClick() {
		if (cardInfo != null) {
			if ("audio".equals(cardInfo.getObjectType())) {
				if (!StaticInfo.isLoggedIn()) {
					ScreenUtils.promptLogin((Activity) getContext());
				} else {
					// The player derives the media id from containerId and objectId, the same way
					// prepareMedia and refreshMediaState do, so all three agree on which media
					// belongs to this card.
					if (VideoPlayerManager.getInstance(getContext()).isCurrentMedia(
							VideoPlayerManager.getInstance(getContext()).getMediaId(containerId,
									cardInfo.getObjectId()))) {
						// Pause and then stop; the cover goes back to the play icon right away
						// instead of waiting for a player callback.
						VideoPlayerManager.getInstance(getContext())
								.pause(getContext());
						VideoPlayerManager.getInstance(getContext()).stop(getContext());
						updateMediaIcon(cardInfo.getObjectType(), false);
					} else {
						// 如果当前正在下载就取消下载，否则启动下载
						if (mediaDownloader != null
								&& mediaDownloader.isDownloading()) {
							mediaDownloader.cancelGetMediaData();
							updateMediaIcon(cardInfo.getObjectType(), false);
							// 记录停止播放
							ActionLog.record(cardInfo.getMultimediaActionlog(),
									actionLogExt, "304",
									"playtime:0|total:0", cardInfo.getObjectId(), getContext(),
									getStatisticInfo());
						} else {
							// Another media that is playing is stopped before this card starts.
							if (VideoPlayerManager.getInstance(getContext()).isPlaying()) {
								VideoPlayerManager.getInstance(getContext()).stop(
										getContext());
							}
							// The stop icon is shown before prepareMedia, which sets it again from
							// playAudio's result or leaves it while a fetch runs.
							updateMediaIcon(cardInfo.getObjectType(), true);
							prepareMedia();
							// 记录开始播放
							ActionLog.record(cardInfo.getMultimediaActionlog(),
									actionLogExt, "201", null,
									cardInfo.getObjectId(), getContext(),
									getStatisticInfo());
						}
					}
				}
			} else if ("video".equals(cardInfo
					.getObjectType())) {
				// 播放视频
				if (cardInfo != null) {
					playVideo(cardInfo.getMedia(), cardInfo.getObjectId());
				}
				// For video, updateMediaIcon always shows the play image, whatever the flag
				// passed.
				updateMediaIcon(cardInfo.getObjectType(), true);
				// 记录开始播放
				ActionLog.record(cardInfo.getMultimediaActionlog(), actionLogExt,
						"201", null, cardInfo.getObjectId(),
						getContext(), getStatisticInfo());
			}
		}
	}

	/**
	 * Only playable cards on devices with playback support show the cover. Audio cards also
	 * register the play callback. The flag parses as (current and not paused) or downloading, so a
	 * card whose fetch is running shows stop even when the player has other media.
	 */
	private void refreshMediaState() {
		if (cardInfo != null && cardInfo.isCanPlay()
				&& VideoPlayerManager.isPlaySupported()) {
			String type = cardInfo.getObjectType();
			if ("audio".equals(type)) {
				registerMediaCallback();
			}
			updateMediaIcon(
					type,
					VideoPlayerManager.getInstance(getContext()).isCurrentMedia(
							VideoPlayerManager.getInstance(getContext()).getMediaId(containerId,
									cardInfo.getObjectId()))
							&& !VideoPlayerManager.getInstance(getContext()).isPaused()
					|| (mediaDownloader != null && mediaDownloader
							.isDownloading()));
		} else {
			picCoverLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Audio switches between the stop and music images by isPlaying, video always shows the play
	 * image, and any other type hides the cover.
	 */
	private void updateMediaIcon(String objectType, boolean isPlaying) {
		if ("audio".equals(objectType)) {
			picCoverLayout.setVisibility(View.VISIBLE);
			if (isPlaying) {
				picCoverImage.setImageDrawable(themeManager
						.getDrawable(R.drawable.timeline_card_music_stop));
			} else {
				picCoverImage.setImageDrawable(themeManager
						.getDrawable(R.drawable.timeline_card_music));
			}
		} else if ("video".equals(objectType)) {
			picCoverLayout.setVisibility(View.VISIBLE);
			picCoverImage.setImageDrawable(themeManager
					.getDrawable(R.drawable.timeline_card_play));
		} else {
			picCoverLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Valid audio plays at once: its id and share status are written onto the card's media object
	 * before playAudio, and the icon follows the returned success. Missing or invalid audio starts
	 * a server fetch instead, unless one is already running.
	 */
	private void prepareMedia() {
		if (cardInfo != null) {
			if (cardInfo.getMedia() != null
					&& cardInfo.getMedia().isAudioValide()) {
				MediaDataObject media = cardInfo.getMedia();
				media.setId(VideoPlayerManager.getInstance(getContext()).getMediaId(containerId,
						cardInfo.getObjectId()));
				media.setShareStatus(cardInfo.getShareStatus());
				boolean playSuccess = VideoPlayerManager.getInstance(getContext())
						.playAudio(getContext(), media, getStatisticInfo());
				updateMediaIcon(cardInfo.getObjectType(), playSuccess);
			} else {
				// 如果url无效就从服务器拉去数据，但前提是当前不在下载状态
				if (mediaDownloader == null) {
					// The fetcher is made once, with statistic info and the download listener, and
					// the same instance serves later taps and later cards bound to this view.
					mediaDownloader = VideoPlayerManager.getInstance(getContext())
							.createMediaDataFetcher(getContext().getApplicationContext());
					mediaDownloadCallback = new DownloadListenerImpl(this);
					mediaDownloader.setStatisticInfo4Serv(getStatisticInfo());
					mediaDownloader.setListener(mediaDownloadCallback);
				}
				if (!mediaDownloader.isDownloading()) {
					// The id is set before each start because the reused fetcher may last have
					// fetched for another card.
					mediaDownloader.setMediaId(VideoPlayerManager.getInstance(getContext()).getMediaId(
							containerId, cardInfo.getObjectId()));
					mediaDownloader.startGetMediaData(cardInfo.getObjectId());
				}
			}
		}
	}

	/**
	 * One callback instance is reused, but it is handed to the player each time this runs, which
	 * happens on each refresh of an audio card.
	 */
	private void registerMediaCallback() {
		if (mediaPlayCallback == null) {
			mediaPlayCallback = new PlayListenerImpl(this);
		}
		VideoPlayerManager.getInstance(getContext()).addPlayCallback(mediaPlayCallback);
	}

	/**
	 * A valid video object is played directly, with its media id filled from objectId when empty;
	 * otherwise the player is asked to play by objectId alone.
	 */
	private void playVideo(MediaDataObject mediaDataObject, String objectId) {
		if (mediaDataObject != null && mediaDataObject.isVideoValide()) {
			if (TextUtils.isEmpty(mediaDataObject.getMediaId())) {
				mediaDataObject.setMediaId(objectId);
			}
			VideoPlayerManager.getInstance(getContext()).playVideo(
					getContext(), mediaDataObject);
		} else {
			VideoPlayerManager.getInstance(getContext()).playVideoById(getContext(), objectId);
		}
	}

	/** A tap of the cover plays or stops the card's media. */
	static class MediaClickListener implements OnClickListener {
		private final SmallPageOriView owner;

		MediaClickListener(SmallPageOriView owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(View v) {
			// The tapped view is not used; the owner acts on its current cardInfo.
			owner.handleMediaClick();
		}
	}

	/**
	 * Once after each bind, when the texts are laid out: a title on two lines leaves room for one
	 * more line; otherwise a type 2 card shows its text in the info1 row.
	 */
	static class CardPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
		private final SmallPageOriView owner;

		CardPreDrawListener(SmallPageOriView owner) {
			this.owner = owner;
		}

		@Override
		public boolean onPreDraw() {
			// Runs before every draw but acts only on the first draw after a bind. It returns true
			// so the draw goes ahead, since returning false would cancel that drawing pass.
			if (owner.bindReady) {
				owner.bindReady = false;
				// Example: a mode 2 card with a one-line title and one line of info text takes the
				// second path, and updateType2Info moves the text to the info1 row.
				if (owner.titleView.getLineCount() > 1) {
					owner.updateInfo1Visibility();
				} else if (owner.info2View.getLineCount() <= 1) {
					owner.updateType2Info();
				}
			}
			return true;
		}
	}

	/** Follows the media data fetch that ends in playing the audio. */
	static class DownloadListenerImpl implements VideoPlayerManager.PlayListener {
		private final SmallPageOriView owner;

		DownloadListenerImpl(SmallPageOriView owner) {
			this.owner = owner;
		}

		@Override
		public void onPlayError() {
			// Each callback reads owner.cardInfo when it fires, so it uses the object type of the
			// card bound at that moment.
			owner.updateMediaIcon(owner.cardInfo.getObjectType(), false);
		}

		@Override
		public void onStart() {
			owner.updateMediaIcon(owner.cardInfo.getObjectType(), true);
		}

		@Override
		public void onPause() {
			owner.updateMediaIcon(owner.cardInfo.getObjectType(), false);
		}

		@Override
		public void onResume() {
			owner.updateMediaIcon(owner.cardInfo.getObjectType(), true);
		}

		/**
		 * Progress updates are ignored; the icon changes only on start, pause, resume, completion
		 * and error.
		 */
		@Override
		public void onPlayTimeChanged(int playTime, int totalPlayTime) {
		}

		@Override
		public void onPlayCompleted() {
			owner.updateMediaIcon(owner.cardInfo.getObjectType(), false);
		}
	}

	/** Follows the player: the cover shows stop while this card's audio plays. */
	static class PlayListenerImpl implements AudioPlayback.PlayCallback {
		private final SmallPageOriView owner;

		PlayListenerImpl(SmallPageOriView owner) {
			this.owner = owner;
		}

		@Override
		public void onPlayStart() {
			// Every player event leads to a full refreshMediaState, which rebuilds the icon from
			// the player's state instead of from the event kind.
			owner.refreshMediaState();
		}

		@Override
		public void onPlayPause() {
			owner.refreshMediaState();
		}

		@Override
		public void onPlayEnd() {
			owner.refreshMediaState();
		}

		@Override
		public void onPlayCancel() {
			owner.refreshMediaState();
		}

		@Override
		public void onPlayError() {
			owner.refreshMediaState();
		}
	}

	/** The loaded content icon goes before the title text, at the title's text size. */
	static class IconLoadCallback implements ImageLoadListener {
		private final SmallPageOriView owner;

		IconLoadCallback(SmallPageOriView owner) {
			this.owner = owner;
		}

		@Override
		public void onImageLoadFinished(BitmapDrawable result) {
			// getTextSize is in pixels and is truncated to an int; a 45.6 px title gives a 45 by
			// 45 icon, since setCompoundDrawables needs bounds set.
			int size = (int) owner.titleView.getTextSize();
			result.setBounds(0, 0, size, size);
			owner.applyDotDrawable(owner.titleView, result);
		}
	}
}
