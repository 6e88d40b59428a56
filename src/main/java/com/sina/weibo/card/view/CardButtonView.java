/*
 * Renders a button-style card: single-line centred text with an optional arrow, swapped for a
 * small spinner while work is running. A click goes through openCard to performCardAction. That
 * method either runs the attached JsonButton through ButtonAction or dispatches on the card's
 * scheme: list load-more goes to CardLoadAction, search load-more goes to LoadMoreListener,
 * compose gets an attachment count added, any other valid scheme goes to SchemeRouter, and
 * everything else goes to the base openCard. Hosts supply the load action, the load-more callback,
 * the card position and the spinner flag through setters. ButtonAction callbacks flip between text
 * and spinner and refresh the label.
 */
package com.sina.weibo.card.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.resources.R;
import com.sina.weibo.StaticInfo;
import com.sina.weibo.card.CardLoadAction;
import com.sina.weibo.card.model.CardButton;
import com.sina.weibo.card.model.JsonButton;
import com.sina.weibo.card.model.PageCardInfo;
import com.sina.weibo.log.ActionLog;
import com.sina.weibo.models.JsonUserInfo;
import com.sina.weibo.models.PicAttachmentList;
import com.sina.weibo.theme.ThemeManager;
import com.sina.weibo.utils.PicAttachmentUtils;
import com.sina.weibo.utils.IntentHelper;
import com.sina.weibo.utils.ScreenUtils;
import com.sina.weibo.utils.SchemeRouter;
import com.sina.weibo.utils.UrlUtils;
import com.sina.weibo.view.ButtonActionHelper;

public class CardButtonView extends BaseCardView {

	private ProgressBar progressBar;
	private LoadMoreListener loadMoreListener;
	private CardButton cardButton;
	private TextView textView;
	private RelativeLayout rootLayout;
	private ButtonActionHelper buttonAction;
	private JsonUserInfo userInfo;
	/**
	 * Survives rebinding, so the spinner stays visible while ButtonAction's default action is
	 * running.
	 */
	private boolean showProgressBar;
	private ImageView arrowView;
	/**
	 * Passed to LoadMoreListener.onLoadMore so the host knows which card asked for more.
	 */
	private int cardPosition;
	/**
	 * -1 means no colour has been chosen yet. hideRightArrow reapplies the colour only after
	 * bindContent has picked one.
	 */
	private int textColorRes = -1;

	public CardButtonView(Context context) {
		super(context);
	}
	
	public CardButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View createContentView() {
		rootLayout = new RelativeLayout(getContext());
		rootLayout.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.button_card_height));
		progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmallInverse);
		RelativeLayout.LayoutParams progressLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootLayout.addView(progressBar, progressLp);
		
		LinearLayout lyText = new LinearLayout(getContext());
		lyText.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams lyTextLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lyTextLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		lyText.setGravity(Gravity.CENTER);
		int padding = getResources().getDimensionPixelSize(R.dimen.card_button_padding_h);
		lyText.setPadding(padding, 0, padding, 0);
		lyText.setClickable(false);
		lyText.setFocusable(false);
		LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvLp.height = getResources().getDimensionPixelSize(R.dimen.button_card_height);
		textView = new TextView(getContext());
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(14);
		textView.setSingleLine(true);
		textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setClickable(false);
        textView.setFocusable(false);
		lyText.addView(textView, tvLp);
		
		// The arrow exists only if a CardButton with displayArrow was set before this view was
		// created. Otherwise arrowView stays null.
		if (cardButton != null && cardButton.isDisplayArrow()) {

			LinearLayout.LayoutParams ivLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ivLp.leftMargin = getResources().getDimensionPixelSize(R.dimen.button_card_triangle_margin_left);
			ivLp.gravity = Gravity.CENTER_VERTICAL;
			arrowView = new ImageView(getContext());
			arrowView.setImageDrawable(ThemeManager.getInstance(getContext()).getDrawable(R.drawable.common_icon_small_arrow));
			lyText.addView(arrowView, ivLp);
		}
		
		rootLayout.addView(lyText, lyTextLp);
		return rootLayout;
	}
	
	@Override
	public void setCardInfo(PageCardInfo cardInfo) {
		// A null or non-CardButton card is ignored, and the base class is not updated either.
		if (cardInfo != null && cardInfo instanceof CardButton) {
            super.setCardInfo(cardInfo);
			cardButton = (CardButton) cardInfo;
		}
	}

	@Override
	protected void bindContent() {	
		if (cardButton != null) {
			int showType = cardButton.getShowType();
			// Card type 5 overrides showType. A showType outside 0 to 4 keeps whatever colour was
			// chosen before.
			if (cardButton.getCardType() == 5) {
				textColorRes = R.color.main_content_text_color; 
			} else if (showType == 0) {
				textColorRes = R.color.main_content_button_text_color;
			} else if (showType == 4) {
				textColorRes = R.color.main_button_text_color_for_light_color_button;
			} else if (showType == 2) {
				textColorRes = R.color.main_highlight_text_color;
			} else if (showType == 1) {
				textColorRes = R.color.main_assistant_text_color;
			} else if (showType == 3) {
				textColorRes = R.color.main_link_text_color;
			}
			textView.setTextColor(themeManager.getColor(textColorRes));
			textView.setText(cardButton.getDescription());
			// The spinner replaces the text either while the model reports loading or while a
			// button action is running.
			if (cardButton.isLoading()) {
				textView.setVisibility(GONE);
				progressBar.setVisibility(VISIBLE);
			} else if (showProgressBar) {
                textView.setVisibility(GONE);
                progressBar.setVisibility(VISIBLE);
			} else{
				progressBar.setVisibility(GONE);
				textView.setVisibility(VISIBLE);
			}
			
			// The click listener and the ButtonAction are rebuilt on every bind, so they always
			// use the current model and statistic info.
			setCardOnClickListener(new CardButtonClickListener(this));
			createButtonAction();
			// A button name replaces the description for "link" buttons. It also replaces it for
			// "default" buttons, except while their default action is still running.
			updateButtonText(cardButton.getmButton());
		}
	}
	
	private void updateButtonText(JsonButton button) {
        if (button != null) {
            if ("link".equals(button.getType())) {
                textView.setText(button.getName());
            } else if ("default".equals(button.getType()) && !button.isDoingDefaultAction()) {
                textView.setText(button.getName());
            }
        }
	}
	
	protected void createButtonAction() {
		if (cardButton.getmButton() != null){
			buttonAction = new ButtonAction(getContext(), cardButton.getmButton());
			buttonAction.setStatisticInfo(getStatisticInfo());
		}
	}
	
	public void setShowProgressBar(boolean showProgressBar) {
		this.showProgressBar = showProgressBar;
	}
	
	public void setCardPosition(int cardPosition) {
		this.cardPosition = cardPosition;
	}

	@Override
	public void hideRightArrow() {
		super.hideRightArrow();
		if (textColorRes != -1) {
			textView.setTextColor(themeManager.getColor(textColorRes));
		}
		if (arrowView != null) {
			arrowView.setImageDrawable(ThemeManager.getInstance(getContext()).getDrawable(R.drawable.common_icon_small_arrow));
		}
	}

	/** The arrow is drawn after the text (arrowView), so the base card adds no second one. */
	@Override
	public void showArrowTip() {
	}
	
	private void showProgress() {
		textView.setVisibility(GONE);
		progressBar.setVisibility(VISIBLE);
	}

	public interface LoadMoreListener {
		public void onLoadMore(Uri uri, int position);
	}

	@Override
	public void openCard() {
	    // A visitor without a network connection gets a login prompt instead. Neither the action
	    // nor the extra click listener runs.
	    if (StaticInfo.isVisitor() && (!UrlUtils.isNetworkAvailable(getContext()))) {
            ScreenUtils.promptLogin((Activity) getContext());
            return;
        }

		performCardAction();
		// Notified after the action has been dispatched, with index 0.
		if (getExtraClickListener() != null) {
			getExtraClickListener().onExtraClick(this, 0);
		}
	}
	
	@Override
	public void showContent() {
		super.showContent();
		// The background is refreshed every time content is shown.
		updateBackground();
	}

	public void setCardButtonLoadListener(CardLoadAction cardButtonLoadAction) {
		loadAction = cardButtonLoadAction;
	}

	public void setSearchMoreCB(LoadMoreListener cb) {
		loadMoreListener = cb;
	}

	/**
	 * Set through setCardButtonLoadListener. The cardlistloadmore branch calls it without a null
	 * check, so a host using that scheme must set it.
	 */
	private CardLoadAction loadAction;
	private void performCardAction() {
		if (cardButton != null){
			if (cardButton.getmButton() != null){
				if (buttonAction != null){
					buttonAction.performAction();
				}
			}else{				
				String scheme = cardButton.getScheme();
				if (!TextUtils.isEmpty(scheme)) {
					Uri uri = Uri.parse(scheme);
					String host = uri.getHost();
					String path = uri.getLastPathSegment();
					String query = uri.getQuery();
					// The isLoading guard means repeated taps send a single request. The flag is
					// set before loading starts and stays set here.
					if ("cardlistloadmore".equalsIgnoreCase(host)) {
						if (!cardButton.isLoading()){
							cardButton.setLoading(true);
							showProgress();
							loadAction.load(cardButton, uri);
							ActionLog.record(cardInfo.getActionlog());
						}
					} else if ("loadmore".equalsIgnoreCase(path)) {
						if (loadMoreListener != null) {
							showProgress();
							loadMoreListener.onLoadMore(uri, cardPosition);
						}
					} else if ("compose".equalsIgnoreCase(host)
							&& "content_type=1".equalsIgnoreCase(query)) {
						PicAttachmentList data = PicAttachmentUtils.loadPicAttachments(getContext(), cardButton.getTimeStamp());
						int count = data.getPicAttachments().size();
						// The count is capped at 4: six stored attachments append
						// "&selectnumber=4". The existing query makes "&" the right separator.
						if (count > 4) {
							count = 4;
						}
						scheme += "&selectnumber=" + count;
						Bundle bundle = new Bundle();
						IntentHelper.putStatisticInfo(getStatisticInfo(),
								bundle);
						SchemeRouter.openScheme(getContext(), scheme, bundle);
						ActionLog.record(cardInfo.getActionlog());
					} else if (SchemeRouter.isSchemeValid(scheme)) {
						Bundle bundle = new Bundle();
						// sourceType comes from the base card and is passed as "sourcetype" only
						// on this branch.
						bundle.putString("sourcetype", sourceType);
						IntentHelper.putStatisticInfo(getStatisticInfo(),
								bundle);
						SchemeRouter.openScheme(getContext(), scheme, bundle);
					} else {
						super.openCard();
					}
				}
			}
		}
	}

	public void setUserInfo(JsonUserInfo userInfo) {
		this.userInfo = userInfo;
	}
	
	@Override
	protected int getEmptyHeight() {
		// An empty card keeps the same height as a filled button card.
		return getResources().getDimensionPixelSize(R.dimen.button_card_height);
	}
	
	/**
	 * An inner, non-static class, so its callbacks can switch this view's textView and progressBar
	 * directly.
	 */
	public class ButtonAction extends ButtonActionHelper {

		public ButtonAction(Context context, JsonButton button) {
			super(context, button);
		}

		@Override
		protected void onDrawableLoaded(Drawable drawable) {
		}

		@Override
		public void onActionStarted(int action) {
			// Only the default action toggles the spinner. Other actions leave the visibility
			// unchanged.
			if (action == ACTION_DEFAULT) {
				setShowProgressBar(true);
				textView.setVisibility(GONE);
				progressBar.setVisibility(VISIBLE);
			}
		}
		
		@Override
		public void onActionFinished(int action, boolean success) {
		    if (action == ACTION_DEFAULT) {
	            setShowProgressBar(false);
                textView.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
	            // Re-reads the button after the action ends, so a name that changed during the
	            // action is shown.
	            updateButtonText(cardButton.getmButton());
		    }
		}

		@Override
		public void onResult(boolean isSuccess) {
		}

	}

	/**
	 * A static class holding an explicit owner. Every click goes through openCard, including its
	 * visitor check.
	 */
	static class CardButtonClickListener implements OnClickListener {
		private final CardButtonView owner;

		CardButtonClickListener(CardButtonView owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(View v) {
			owner.openCard();
		}
	}
}
