/*
 * Base view for a small timeline card: subclasses build their views in initContent and fill them
 * in bindData, while this class sets the background from a bit-flag card type and the current
 * theme, and turns a tap into opening the card's page. The constructors run init, which calls
 * initContent and installs CardClickListener. Each bindCardWithImageType call stores the card and
 * repaints only when the type or theme changed, then calls bindData and refreshTheme. A tap
 * reaches openCardPage, which builds two routing bundles and either opens the URL or prompts for
 * login.
 */
package com.sina.weibo.card.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sina.resources.R;
import com.sina.weibo.StaticInfo;
import com.sina.weibo.card.ImageLoadTask;
import com.sina.weibo.card.ImageLoadTask.ImageType;
import com.sina.weibo.card.model.MblogCardInfo;
import com.sina.weibo.log.ActionLog;
import com.sina.weibo.models.JsonSdk;
import com.sina.weibo.models.StatisticInfo4Serv;
import com.sina.weibo.theme.ThemeManager;
import com.sina.weibo.utils.IntentHelper;
import com.sina.weibo.utils.ScreenUtils;
import com.sina.weibo.utils.SchemeRouter;
import com.sina.weibo.utils.UrlUtils;
import com.sina.weibo.utils.image.ImageLoader2;

/**
 * 卡片基类
 */
public abstract class BaseSmallPageView extends RelativeLayout {

	protected MblogCardInfo cardInfo;
	protected String sourceType;
	protected StatisticInfo4Serv statisticInfo;
	protected ImageLoadTask.ImageType defaultImageType;
	protected String cachePath;
	/**
	 * Bit flags read by updateBackground; the starting value 1 selects main_card_ori_bg.
	 */
	protected int cardType = 1; // 默认是原创
	protected ImageView deleteButton;
	protected OnClickListener deleteClickListener;
	protected ThemeManager themeManager;

	protected String mark;
	protected int mblogType;

	protected String actionLogExt;
	protected String containerId;

	/**
	 * 皮肤类型，如果skinfkey发生改变，需要更新背景
	 */
	protected String skinKey;

	/**
	 * 子类实现内容显示
	 */
	protected abstract void initContent();

	protected abstract void bindData();

	/**
	 * 获取显示的view的类型
	 */
	public abstract int getViewType();

	public BaseSmallPageView(Context context) {
		super(context);
		init();
	}

	public BaseSmallPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * 更新背景
	 */
	protected void updateBackground() {
		// 初始化卡片背景，cardType 按位标记卡片类型
		if (themeManager == null) {
			themeManager = ThemeManager.getInstance(getContext());
		}
		// Bits are tested from lowest to highest and the first set one wins, so cardType 3 gets
		// the 1 background; a value with none of 1, 2, 4, 0x10 or 0x20 set (such as 8) leaves the
		// current background unchanged.
		if ((cardType & 1) > 0) {
			setBackgroundDrawable(themeManager
					.getDrawable(R.drawable.main_card_ori_bg));
		} else if ((cardType & 2) > 0) {
			setBackgroundDrawable(themeManager
					.getDrawable(R.drawable.main_card_repost_bg));
		} else if ((cardType & 4) > 0) {
			setBackgroundDrawable(ScreenUtils.getCardBackground(getContext()));
		} else if ((cardType & 0x10) > 0) {
			setBackgroundDrawable(null);
		} else if ((cardType & 0x20) > 0) {
			setBackgroundDrawable(ScreenUtils.getCardBackground(getContext()));
		}
	}

	public void bindCard(MblogCardInfo card, int cardType) {
		bindCardWithImageType(card, cardType, ImageType.Picture);
	}

	public void bindCardWithImageType(MblogCardInfo cardInfo, int cardType,
			ImageType defaultImageType) {
		this.cardInfo = cardInfo;
		// A rebind with an unchanged type does not repaint here; refreshTheme below covers theme
		// changes.
		if (this.cardType != cardType) {
			this.cardType = cardType;
			updateBackground();
		}
		this.defaultImageType = defaultImageType;
		bindData();
		refreshTheme();
	}

	protected void init() {
		cachePath = getContext().getCacheDir().getAbsolutePath();
		defaultImageType = ImageType.Picture;
		themeManager = ThemeManager.getInstance(getContext());
		// init runs inside the superclass constructor, so initContent runs before any subclass
		// field initializer or constructor body, and a subclass field with an initializer is
		// overwritten after initContent sets it.
		initContent();
		setOnClickListener(new CardClickListener(this));
	}

	public void refreshTheme() {
		// skinKey starts null, so the first call repaints whenever the theme name is not null;
		// afterwards only a changed theme name repaints.
		if (!themeManager.getThemeName().equals(skinKey)){
			skinKey = themeManager.getThemeName();
			updateBackground();
		}
	}

	/**
	 * 打开链接
	 */
	public void openCardPage() {

		if (cardInfo == null
				|| TextUtils.isEmpty(cardInfo.getPageUrl())) {
			return;
		}

		Bundle params = new Bundle();
		Bundle sinaUrlParams = buildBrowserParams(cardInfo);
		String url = getCardUrl(cardInfo);
		url = resolveUrlForPackage(cardInfo, url);
		if (!TextUtils.isEmpty(mark)) {
			sinaUrlParams.putString("mark", mark);
			sinaUrlParams.putString("afr", "ad");
			params.putString("mark", mark);
			params.putString("afr", "ad");
		}
		// getStatisticInfo refreshes the shared statisticInfo on each call, so opening a page runs
		// it twice: once in buildBrowserParams and once here.
		IntentHelper.putStatisticInfo(getStatisticInfo(), params);
		// Logged-out users may still open visitor schemes; any other URL shows a login prompt,
		// which needs the context to be an Activity. The action log is recorded only when the
		// scheme is opened.
		if (StaticInfo.isLoggedIn() || UrlUtils.isVisitorScheme(url)) {
			SchemeRouter.openScheme(getContext(), url, params,
					false, sinaUrlParams);
			ActionLog.record(cardInfo.getActionlog());
		} else {
			ScreenUtils.promptLogin((Activity) getContext());
		}
	}

	private Bundle buildBrowserParams(MblogCardInfo cardInfo) {
		Bundle sinaUrlParams = new Bundle();
		if (cardInfo != null) {
			if (!TextUtils.isEmpty(sourceType))
				sinaUrlParams.putString("sourcetype", sourceType);
			IntentHelper.putStatisticInfo(getStatisticInfo(), sinaUrlParams);
		}
		return sinaUrlParams;
	}

	private String getCardUrl(MblogCardInfo cardInfo) {
		return cardInfo == null ? "" : cardInfo.getPageUrl();
	}

	private String resolveUrlForPackage(MblogCardInfo cardInfo, String url) {

		// When the card names an SDK package, ScreenUtils.isAppInstalled is checked for it and the
		// result is appended to the URL as a flag; otherwise the URL is returned unchanged.
		if (cardInfo != null && url != null) {
			JsonSdk sdk = cardInfo.getSdkExtData();
			if (sdk != null && !TextUtils.isEmpty(sdk.getPackage())) {
				boolean isInstall = ScreenUtils.isAppInstalled(getContext(),
						sdk.getPackage());
				url = ScreenUtils.appendInstallFlag(url, isInstall);
			}
		}
		return url;
	}

	/**
	 * @param maxSize
	 *            最大边长大小
	 */
	protected void loadPicture(String url, ImageView image,
			ImageType imageType, int maxSize) {
		// A null view or empty URL is skipped, leaving whatever image the view already shows.
		if (image != null && !TextUtils.isEmpty(url)) {
			ImageLoader2.getInstance().displayImage(image, url,
					new ImageLoadTask(image, url, maxSize, imageType));
		}
	}

	protected void setPicture(Bitmap bitmap, ImageView image) {
		// A null or recycled bitmap cannot be drawn, so the default for defaultImageType (Picture
		// unless bindCardWithImageType chose another) is shown instead.
		if (bitmap != null && !bitmap.isRecycled()) {
			image.setImageBitmap(bitmap);
		} else {
			ImageLoader2.getInstance().displayDefaultImage(image,new ImageLoadTask(image, null, defaultImageType));
		}
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public void setStatisticInfo(StatisticInfo4Serv statisticInfo) {
		this.statisticInfo = statisticInfo;
	}

	public StatisticInfo4Serv getStatisticInfo() {
		// Created on first use; each later call passes the stored value through
		// IntentHelper.updateStatisticInfo and keeps the result.
		if (statisticInfo == null) {
			statisticInfo = IntentHelper.createStatisticInfo(getContext());
		} else {
			statisticInfo = IntentHelper.updateStatisticInfo(getContext(), statisticInfo);
		}
		return statisticInfo;
	}

	public void setMark(int mblogType, String mark) {
		// An empty mark is ignored, so the previous mark and mblogType stay in effect.
		if (!TextUtils.isEmpty(mark)) {
			this.mblogType = mblogType;
			this.mark = mark;
		}
	}

	public void setDeleteOnClickListener(OnClickListener listener) {
		if (deleteButton != null) {
			deleteButton.setOnClickListener(listener);
		}
		// Stored so that a button created later by showDeleteButton gets the same listener.
		deleteClickListener = listener;
	}

	public void showDeleteButton() {
		if (deleteButton != null) {
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			// Created on first show, pinned to the top-right corner and reused afterwards;
			// hideDeleteButton only hides it.
			deleteButton = new ImageView(getContext());
			LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(ALIGN_PARENT_TOP);
			params.addRule(ALIGN_PARENT_RIGHT);
			deleteButton.setImageDrawable(themeManager
					.getDrawable(R.drawable.compose_card_delete));
			addView(deleteButton, params);
		}
		deleteButton.setOnClickListener(deleteClickListener);
	}

	public void hideDeleteButton() {
		if (deleteButton != null) {
			deleteButton.setVisibility(View.GONE);
		}
	}

	public void setNeedPicBorder(boolean needPicBorder) {

	}

	public void setButtonEnable(boolean enable) {

	}

	public void setDefaultIcon() {

	}

	public void setContainerId(String containerId) {
		this.containerId = containerId;
	}

	public void setActionLogExt(String actionLogExt) {
		this.actionLogExt = actionLogExt;
	}

	/**
	 * A tap of a timeline card opens its page.
	 */
	static class CardClickListener implements OnClickListener {
		private final BaseSmallPageView owner;

		CardClickListener(BaseSmallPageView owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(View v) {
			owner.openCardPage();
		}
	}
}
