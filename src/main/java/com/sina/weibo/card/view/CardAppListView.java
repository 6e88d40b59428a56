/*
 * Shows a row of app buttons for a CardAppList card, sized so five (portrait) or eight (other
 * orientations) fit across the screen. setCardInfo keeps the previous list next to the new one;
 * bindContent runs initCard, which reuses buttons by position, adds missing ones, removes extras
 * and, when apps exceed the column count, puts a More button last and moves the rest into an
 * AppMorePanel. bindAppButton picks a layout per app and shows the new dot only when comparison is
 * on and the app's count rose since the previous list. Taps go through small static listeners to
 * openApp or showMorePanel.
 */
package com.sina.weibo.card.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sina.resources.R;
import com.sina.weibo.card.model.CardAppList;
import com.sina.weibo.card.model.PageCardInfo;
import com.sina.weibo.models.PageApp;
import com.sina.weibo.theme.ThemeManager;
import com.sina.weibo.utils.IntentHelper;
import com.sina.weibo.utils.ScreenUtils;
import com.sina.weibo.utils.SchemeRouter;
import com.sina.weibo.view.AppMorePanel;
import com.sina.weibo.view.CardAppButton;

import java.util.ArrayList;
import java.util.List;

public class CardAppListView extends BaseCardView {

	protected LinearLayout appsLayout;
	protected CardAppList cardAppList;
	private LayoutInflater inflater;
	/**
	 * This is static, so all instances share one width and the most recent computeItemWidth call sets
	 * it for every list.
	 */
	private static int itemWidth;
	protected ThemeManager contentThemeManager;
	private boolean compare;
	private CardAppList previousCardAppList;
	private int columnCount;
	AppMorePanel.ShowPanelListener onShowPanelListener;

	AppMorePanel morePanel;

	public CardAppListView(Context context) {
		super(context);
	}

	public CardAppListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View createContentView() {
		computeItemWidth();
		contentThemeManager = ThemeManager.getInstance(getContext());
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.card_app_list, null);
		bindViews(view);
		return view;
	}

	private void computeItemWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// Width below height gets 5 columns, anything else, a square screen included, gets 8; 1080
		// px wide in portrait gives 216 px per item, with any remainder dropped.
		if (dm.widthPixels < dm.heightPixels) {
			columnCount = 5;
		} else {
			columnCount = 8;
		}
		itemWidth = dm.widthPixels / columnCount;
	}

	private void bindViews(View view) {
		appsLayout = (LinearLayout) view.findViewById(R.id.lyApps);
	}

	@Override
	protected void onCardViewReady() {
		super.onCardViewReady();
		setMargins(0, 0, Integer.MIN_VALUE, Integer.MIN_VALUE);
	}

	@Override
	public void hideRightArrow() {
		super.hideRightArrow();
		// Children that are not CardAppButtons are skipped when re-theming.
		contentView.setBackgroundDrawable(contentThemeManager
				.getDrawable(R.drawable.userinfo_appsview_background));
		for (int i = 0; i < appsLayout.getChildCount(); i++) {
			View view = appsLayout.getChildAt(i);
			if (view instanceof CardAppButton) {
				((CardAppButton) view).updateTheme();
			}
		}
	}

	@Override
	protected RelativeLayout.LayoutParams createCardLayoutParams() {
		RelativeLayout.LayoutParams paramsCard = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// The row height is fixed by a dimension instead of wrapping its content, and
		// getEmptyHeight returns the same size, so the card keeps its height while empty.
		paramsCard.height = getResources().getDimensionPixelSize(
				R.dimen.user_app_scroll_height);
		return paramsCard;
	}

	@Override
	protected int getEmptyHeight() {
		return getResources().getDimensionPixelSize(
				R.dimen.user_app_scroll_height);
	}

	public void showMorePanel() {
		Rect visibleFrame = new Rect();
		Window window = ((Activity) getContext()).getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
		Rect rectAppsView = new Rect();
		// The panel is shown only when the row's position could be computed; morePanel is not null
		// here because the More button that calls this is added in the same initCard pass that
		// creates the panel.
		if (computeViewRect(appsLayout, rectAppsView)) {
			// X is half an item width minus a margin dimension, and Y is the row's bottom in
			// root-view coordinates minus another; both go to the panel with TOP|RIGHT gravity.
			int panelX = itemWidth / 2
					- (getResources()
							.getDimensionPixelSize(R.dimen.page_moreapps_panel_margin_apps_x));
			int panelY = rectAppsView.bottom
					- (getResources()
							.getDimensionPixelSize(R.dimen.page_moreapps_panel_margin_apps_y));
			morePanel.showPanel(this, Gravity.TOP | Gravity.RIGHT, panelX, panelY);
		}
	}

	private boolean computeViewRect(View view, Rect rect) {
		Rect rectView = new Rect();
		// getHitRect is relative to the direct parent, so each ancestor's left and top are added
		// while walking up to the root view: a view at top 10 inside a parent at top 100 under the
		// root ends with rect.top 110. A view with no parent returns false.
		view.getHitRect(rectView);
		int parentLeftInDecorView = 0;
		int parentTopInDecorView = 0;
		View parent = (View) view.getParent();
		if (parent != null) {
			View decorView = view.getRootView();
			do {
				if (parent == decorView) {
					rect.set(rectView.left + parentLeftInDecorView, rectView.top
							+ parentTopInDecorView, rectView.right
							+ parentLeftInDecorView, rectView.bottom
							+ parentTopInDecorView);
					return true;
				}
				parentLeftInDecorView += parent.getLeft();
				parentTopInDecorView += parent.getTop();
				parent = (View) parent.getParent();
			} while (parent != null);
		}
		return false;
	}

	protected void openApp(PageApp app) {
		Bundle params = new Bundle();
		// Statistic info goes into both bundles, and the app's open URL is passed to the router
		// with its scheme.
		params.putString("sourcetype", sourceType);
		IntentHelper.putStatisticInfo(getStatisticInfo(), params);
		Bundle sinaUrlParams = new Bundle();
		IntentHelper.putStatisticInfo(getStatisticInfo(), sinaUrlParams);
		SchemeRouter.openScheme(getContext(), app.getScheme(), sinaUrlParams, false, params, app.getOpenUrl());
	}

	@Override
	protected void bindContent() {
		if (cardAppList != null) {
			appsLayout.setVisibility(View.VISIBLE);
			initCard();
		} else {
			// INVISIBLE rather than GONE, so the row keeps its space when there is no list.
			appsLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void showLoading() {
		showContent();
	}

	@Override
	public void setCardInfo(PageCardInfo cardInfo) {
		// Null and other card types are ignored. The list being replaced becomes
		// previousCardAppList for isAppUpdated; setting the same instance twice makes both fields
		// point to it, so no count can look raised.
		if (cardInfo != null && cardInfo instanceof CardAppList) {
			super.setCardInfo(cardInfo);
			previousCardAppList = cardAppList;
			cardAppList = (CardAppList) cardInfo;
		}
	}

	protected void initCard() {
		int appCount = cardAppList.getAppList().size();
		List<PageApp> showPageApps = new ArrayList<PageApp>(columnCount);
		List<PageApp> morePageApps = new ArrayList<PageApp>();

		// Up to columnCount apps all fit. With more, the last column becomes More: for 7 apps and
		// 5 columns, apps 0-3 are shown, then More, and apps 4-6 go into the panel.
		if (appCount <= columnCount) {
			showPageApps.addAll(cardAppList.getAppList());
		}
		if (appCount > columnCount) {
			showPageApps
					.addAll(cardAppList.getAppList().subList(0, columnCount - 1));
			PageApp appMore = new PageApp();
			appMore.setMoreType();
			showPageApps.add(appMore);
			morePageApps.addAll(cardAppList.getAppList().subList(columnCount - 1,
					appCount));
		}
		int showSize = showPageApps.size();
		for (int i = 0; i < showSize; i++) {
			PageApp app = showPageApps.get(i);
			// Buttons are reused by position, so each child of appsLayout must be a CardAppButton.
			CardAppButton appButton = (CardAppButton) appsLayout.getChildAt(i);
			if (appButton == null) {
				appButton = new CardAppButton(getContext());
				addAppButton(appButton);
			}
			bindAppButton(appButton, app);
			// Only the button in the last column hides its right separator; a shorter row keeps
			// the separator on its last button.
			if (i == columnCount -1) {
				appButton.hideRightBound();
			} else {
				appButton.showRightBound();
			}
		}
		// Buttons left from a longer earlier list are removed so the row holds exactly showSize.
		if(showSize < appsLayout.getChildCount()){
			appsLayout.removeViews(showSize, appsLayout.getChildCount() - showSize);
		}
		if (!morePageApps.isEmpty()) {
			if (morePanel == null) {
				morePanel = new AppMorePanel(getContext(), morePageApps,
						new MoreAppsListener(this));
			} else {
				morePanel.setApps(morePageApps);
			}
		}
	}

	protected void bindAppButton(CardAppButton appButton, PageApp app) {
		String title;
		String count;

		if (app.getType() == PageApp.PageAppType.MORE) {
			bindMoreButton(appButton);
		} else {
			title = app.getTitle();
			// A count of "0" counts as none. First matching case wins: no count with a single-line
			// title shows the title alone; any count shows the formatted count bold above the
			// title, an unparseable one formatted as 0; otherwise "A\nB" shows "A" above "B".
			count = "0".equals(app.getCount()) ? "" : app.getCount();
			if (TextUtils.isEmpty(count) && !title.contains("\n")) {
				bindTitleOnly(appButton, title);
			} else if (!TextUtils.isEmpty(count)) {
				int num = 0;
				try {
					num = Integer.parseInt(count);
				} catch (NumberFormatException e) {
				}
				count = ScreenUtils.formatCount(getContext(), num);
				bindTwoLines(appButton, count, title, true,
						R.color.main_link_text_color);
			} else if (title.contains("\n")) {
				// The -1 limit keeps trailing empty parts, so a title ending in a newline still
				// yields a second, empty element.
				String titles[] = title.split("\\n", -1);
				bindTwoLines(appButton, titles[0], titles[1], false,
						R.color.main_content_retweet_text_color);
			}
			appButton.setOnClickListener(new AppClickListener(this, app));
		}
		// Without all three conditions the dot is hidden, which also clears a dot left on a reused
		// button.
		boolean changed = compare && app.isNewFlag() && isAppUpdated(app);
		if (changed) {
			appButton.showNewFlag();
		} else {
			appButton.hideNewFlag();
		}
	}

	private void bindTitleOnly(CardAppButton appButton, String title) {
		appButton.setDisplayMode(2);
		appButton
				.setBackgroundDrawable(contentThemeManager
						.getDrawable(R.drawable.userinfo_appsview_item_bg));
		appButton.setFirstLineText(title, getResources().getDimensionPixelSize(
				R.dimen.card_app_text_size),
				R.color.main_content_retweet_text_color);
		appButton.setFlagDrawable(R.drawable.new_dot,
				getResources().getDimensionPixelSize(
						R.dimen.card_app_flag_top_space),
				getResources().getDimensionPixelSize(
						R.dimen.card_app_flag_right_space));
		appButton.setRightBoundDrawable(R.drawable.common_vertical_separator, -1,
				getResources().getDimensionPixelSize(
						R.dimen.card_app_button_divider_height));
		appButton.refreshViews();
	}

	private void bindTwoLines(CardAppButton appButton, String firstLine,
			String secondLine, boolean bold, int firstColor) {

		appButton.setDisplayMode(3);
		appButton
				.setBackgroundDrawable(contentThemeManager
						.getDrawable(R.drawable.userinfo_appsview_item_bg));
		appButton.setFirstLineText(
				firstLine,
				getResources().getDimensionPixelSize(
						R.dimen.card_app_text_size), firstColor, bold);
		appButton.setSecondLineText(
				secondLine,
				getResources().getDimensionPixelSize(
						R.dimen.card_app_text_size),
				R.color.main_content_retweet_text_color);
		appButton.setFlagDrawable(R.drawable.new_dot,
				getResources().getDimensionPixelSize(
						R.dimen.card_app_flag_top_space),
				getResources().getDimensionPixelSize(
						R.dimen.card_app_flag_right_space));
		appButton.setRightBoundDrawable(R.drawable.common_vertical_separator, -1,
				getResources().getDimensionPixelSize(
						R.dimen.card_app_button_divider_height));
		appButton.refreshViews();
	}

	private void bindMoreButton(CardAppButton appButton) {
		appButton.setDisplayMode(1);
		appButton.setImageDrawable(R.drawable.userinfo_apps_more);
		appButton.setSecondLineText(getResources().getString(
				R.string.more),
				getResources().getDimensionPixelSize(
						R.dimen.card_app_text_size),
				R.color.main_content_retweet_text_color);
		appButton.setOnClickListener(new MoreButtonListener(this));
		appButton.refreshViews();
	}

	private void addAppButton(View appButton) {
		int height = getResources().getDimensionPixelSize(
				R.dimen.card_app_button_height);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				itemWidth, height);
		appsLayout.addView(appButton, params);
	}

	private boolean isAppUpdated(PageApp app) {
		boolean updated = false;
		if (previousCardAppList != null) {
			// The app is matched in the previous list with indexOf, so by equals; both counts must
			// parse as integers, so previous "3" and current "5" report an update, while a missing
			// app or non-numeric count reports none.
			int loc = previousCardAppList.getAppList().indexOf(app);
			if (loc != -1) {
				try {
					updated = Integer.parseInt(app.getCount()) > Integer
							.parseInt(previousCardAppList.getAppList().get(loc)
									.getCount());
				} catch (NumberFormatException e) {
				}
			}
		}
		return updated;
	}

	public void setCompare(boolean compare) {
		this.compare = compare;
	}

	public void refreshAppList() {
		if (appsLayout != null) {
			// Width is recomputed and every button dropped, so initCard re-adds them all at the
			// new width; an open More panel is then dismissed.
			computeItemWidth();
			appsLayout.removeAllViews();
			initCard();
		}
		if (morePanel != null && morePanel.isPanelShowing()) {
			morePanel.dismissPanel();
		}
	}

	public void setOnShowPanelListener(AppMorePanel.ShowPanelListener onShowPanelListener) {
		this.onShowPanelListener = onShowPanelListener;
	}

	public void setVisible(boolean visible) {
		appsLayout.setVisibility(visible ? VISIBLE : GONE);
	}

	static class AppClickListener implements OnClickListener {
		private final CardAppListView owner;
		private final PageApp app;

		AppClickListener(CardAppListView owner, PageApp app) {
			this.owner = owner;
			this.app = app;
		}

		@Override
		public void onClick(View v) {
			owner.openApp(app);
		}
	}

	/** The "More" button shows the panel of the remaining apps. */
	static class MoreButtonListener implements OnClickListener {
		private final CardAppListView owner;

		MoreButtonListener(CardAppListView owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(View v) {
			owner.showMorePanel();
		}
	}

	/** An app picked in the panel opens; the panel's show and dismiss go to the panel listener. */
	static class MoreAppsListener implements AppMorePanel.OnAppClickListener {
		private final CardAppListView owner;

		MoreAppsListener(CardAppListView owner) {
			this.owner = owner;
		}

		@Override
		public void onAppClick(PageApp app) {
			owner.openApp(app);
		}

		@Override
		public void onPanelShow() {
			if (owner.onShowPanelListener != null) {
				owner.onShowPanelListener.onPanelShow();
			}
		}

		@Override
		public void onPanelDismiss() {
			if (owner.onShowPanelListener != null) {
				owner.onShowPanelListener.onPanelDismiss();
			}
		}
	}
}
