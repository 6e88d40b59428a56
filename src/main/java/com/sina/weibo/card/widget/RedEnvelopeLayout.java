/*
 * Builds a horizontal red-envelope card row in code and fills it from a card. The constructor lays
 * out the picture, a weighted text column and the operation button from a RedEnvelopeConfig, then
 * applies the theme colors. A caller first attaches a card to a ButtonBinder with bind, then
 * passes the binder to setButtonBinder. That method loads the picture, sets the two texts and
 * hands the button view to the binder.
 */
package com.sina.weibo.card.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.resources.R;
import com.sina.weibo.card.ImageLoadTask;
import com.sina.weibo.card.model.JsonButton;
import com.sina.weibo.card.model.MblogCardInfo;
import com.sina.weibo.theme.ThemeManager;
import com.sina.weibo.utils.image.ImageLoader2;
import com.sina.weibo.view.CardOperationBigButtonView;

/**
 * A red-envelope card: the envelope picture, the title and description beside it, and the card's
 * operation button at the end, sized by a {@link RedEnvelopeConfig}. The card comes from the
 * {@link ButtonBinder}, which also sets up the button.
 */
public class RedEnvelopeLayout extends LinearLayout {

	/** Sizes of the layout, in pixels. */
	public static class RedEnvelopeConfig {
		/** Size of the envelope picture. */
		public int layoutWidth;
		public int layoutHeight;
		/** Space between the picture, the texts and the button. */
		public int spacing;
		/**
		 * Used with bottomMargin as the top and bottom padding of the whole row, not as margins of
		 * a child.
		 */
		public int topMargin;
		public int bottomMargin;
		/** Space between the title and the description. */
		public int innerSpacing;
		/**
		 * Top margin of the button only, which lets it sit lower than the picture and texts.
		 */
		public int buttonTopMargin;
		/** Space after the button. */
		public int buttonMargin;
		/**
		 * Null leaves the button at wrap_content with its own default sizes.
		 */
		public CardOperationBigButtonView.ButtonSizes buttonSizes;
	}

	/** Holds the card to show and sets up its button. */
	public abstract static class ButtonBinder {
		/**
		 * Set only through the static bind, and setButtonBinder reads it, so bind must run before
		 * the binder is passed there or the card is null.
		 */
		private MblogCardInfo cardInfo;

		public static void bind(ButtonBinder binder, MblogCardInfo cardInfo) {
			binder.cardInfo = cardInfo;
		}

		/** Sets up the button view for the card's button, which may be null. */
		public abstract void onBindButton(JsonButton button, CardOperationBigButtonView btnView);
	}

	private final ImageView pictureView;
	private final TextView titleView;
	private final TextView descView;
	private final CardOperationBigButtonView buttonView;

	public RedEnvelopeLayout(Context context, RedEnvelopeConfig config) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		// The right padding stays 0 because the space after the button comes from its own right
		// margin, buttonMargin.
		setPadding(config.spacing, config.topMargin, 0, config.bottomMargin);
		pictureView = new ImageView(context);
		pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(pictureView, new LayoutParams(config.layoutWidth, config.layoutHeight));

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		titleView = new TextView(context);
		titleView.setSingleLine(true);
		texts.addView(titleView);
		descView = new TextView(context);
		descView.setSingleLine(true);
		descView.setPadding(0, config.innerSpacing, 0, 0);
		texts.addView(descView);
		// Width 0 with weight 1 makes the text column take all the width the picture and button
		// leave, so a long title is cut by setSingleLine instead of pushing the button off.
		LayoutParams textParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		textParams.leftMargin = config.spacing;
		addView(texts, textParams);

		buttonView = new CardOperationBigButtonView(context);
		LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		CardOperationBigButtonView.ButtonSizes sizes = config.buttonSizes;
		if (sizes != null) {
			buttonView.setButtonSizes(sizes);
			// The button view stacks its icon above a button body, so it needs the wider of the
			// two and the sum of both heights plus the gap between them; e.g. width 60, iconWidth
			// 24, iconHeight 24, iconPadding 4 and height 30 give 60 by 58.
			buttonParams.width = Math.max(sizes.width, sizes.iconWidth);
			buttonParams.height = sizes.iconHeight + sizes.iconPadding + sizes.height;
		}
		buttonParams.topMargin = config.buttonTopMargin;
		buttonParams.leftMargin = config.spacing;
		buttonParams.rightMargin = config.buttonMargin;
		addView(buttonView, buttonParams);
		// Runs last because it colors the title, the description and the button, which must exist
		// by now.
		refreshTheme();
	}

	/** Shows the binder's card and lets the binder set up the button. */
	public void setButtonBinder(ButtonBinder binder) {
		MblogCardInfo cardInfo = binder.cardInfo;
		String url = cardInfo.getPagePic();
		ImageLoader2.getInstance().displayImage(pictureView, url,
				new ImageLoadTask(pictureView, url, ImageLoadTask.ImageType.Picture));
		titleView.setText(cardInfo.getPageTitle());
		descView.setText(cardInfo.getContent1());
		JsonButton button = cardInfo.getJsonButton();
		// With no button in the card the view keeps whatever button it was given before; the
		// binder is still called, with null.
		if (button != null) {
			buttonView.setJsonButton(button);
		}
		binder.onBindButton(button, buttonView);
	}

	/**
	 * Reads the text colors and the button background from the current theme; the constructor
	 * applies them only once, so call this again after a theme change.
	 */
	public void refreshTheme() {
		ThemeManager theme = ThemeManager.getInstance(getContext());
		titleView.setTextColor(theme.getColor(R.color.main_content_text_color));
		descView.setTextColor(theme.getColor(R.color.main_content_retweet_text_color));
		buttonView.setBackgroundDrawable(theme.getDrawable(R.drawable.default_btn_bg));
	}
}
