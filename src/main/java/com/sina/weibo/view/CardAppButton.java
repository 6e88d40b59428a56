/*
 * Builds a FrameLayout holding a centred column (an image and two single-line texts), a flag
 * pinned top right and a separator on the right edge. Texts, text sizes and boldness take effect
 * at once. Colours and drawables are stored as resource ids and applied only by refreshViews,
 * which also sets which views show for the display mode. Call refreshViews after the setters;
 * updateTheme does the same to fetch the theme's resources again.
 */
package com.sina.weibo.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.weibo.theme.ThemeManager;

/**
 * One app in a card's row of apps. Display mode 1 shows an image over the second line, mode 2 the
 * first line alone and mode 3 both lines. A "new" flag sits in the top right corner and a bound
 * (separator) on the right edge. The setters store resource ids and sizes; refreshViews() applies
 * them through the theme, and updateTheme() applies them again after a theme change.
 */
public class CardAppButton extends FrameLayout {

	private final ImageView imageView;
	private final TextView firstLine;
	private final TextView secondLine;
	private final ImageView flagView;
	private final ImageView rightBound;

	/**
	 * The default, mode 2, shows the first line only.
	 */
	private int displayMode = 2;
	private int imageRes;
	private int firstColorRes;
	private int secondColorRes;
	private int flagRes;
	private int boundRes;

	public CardAppButton(Context context) {
		super(context);
		LinearLayout lines = new LinearLayout(context);
		lines.setOrientation(LinearLayout.VERTICAL);
		lines.setGravity(Gravity.CENTER_HORIZONTAL);
		imageView = new ImageView(context);
		firstLine = new TextView(context);
		secondLine = new TextView(context);
		firstLine.setSingleLine(true);
		secondLine.setSingleLine(true);
		lines.addView(imageView);
		lines.addView(firstLine);
		lines.addView(secondLine);
		addView(lines, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		flagView = new ImageView(context);
		addView(flagView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT));
		rightBound = new ImageView(context);
		// FIT_XY stretches the separator to whatever size setRightBoundDrawable gives it.
		rightBound.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(rightBound, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		// The flag starts hidden, while the bound starts visible.
		flagView.setVisibility(GONE);
	}

	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}

	public void setImageDrawable(int res) {
		imageRes = res;
	}

	public void setFirstLineText(String text, int textSize, int colorRes) {
		setFirstLineText(text, textSize, colorRes, false);
	}

	public void setFirstLineText(String text, int textSize, int colorRes, boolean bold) {
		setLine(firstLine, text, textSize);
		// The typeface is set on every call, so a later non-bold call undoes an earlier bold one.
		firstLine.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		firstColorRes = colorRes;
	}

	public void setSecondLineText(String text, int textSize, int colorRes) {
		setLine(secondLine, text, textSize);
		secondColorRes = colorRes;
	}

	private void setLine(TextView line, String text, int textSize) {
		line.setText(text);
		// Sizes are raw pixels and are not scaled by the font settings.
		line.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	/** The flag is placed topSpace below the top and rightSpace left of the right edge. */
	public void setFlagDrawable(int res, int topSpace, int rightSpace) {
		flagRes = res;
		// The cast holds because the constructor added the flag with FrameLayout.LayoutParams.
		LayoutParams params = (LayoutParams) flagView.getLayoutParams();
		params.topMargin = topSpace;
		params.rightMargin = rightSpace;
		flagView.setLayoutParams(params);
	}

	/** A width or height of -1 keeps the drawable's own size in that direction. */
	public void setRightBoundDrawable(int res, int width, int height) {
		boundRes = res;
		LayoutParams params = (LayoutParams) rightBound.getLayoutParams();
		// -1 is also the value of MATCH_PARENT, so the bound cannot be made to fill the parent;
		// WRAP_CONTENT (-2) and positive pixel sizes pass through unchanged.
		params.width = width == -1 ? LayoutParams.WRAP_CONTENT : width;
		params.height = height == -1 ? LayoutParams.WRAP_CONTENT : height;
		rightBound.setLayoutParams(params);
	}

	public void showNewFlag() {
		flagView.setVisibility(VISIBLE);
	}

	public void hideNewFlag() {
		flagView.setVisibility(GONE);
	}

	public void showRightBound() {
		rightBound.setVisibility(VISIBLE);
	}

	public void hideRightBound() {
		rightBound.setVisibility(GONE);
	}

	public void refreshViews() {
		// Any mode other than 1 and 2 shows both lines: mode 3 or mode 4 hides the image and shows
		// the first and second lines.
		imageView.setVisibility(displayMode == 1 ? VISIBLE : GONE);
		firstLine.setVisibility(displayMode == 1 ? GONE : VISIBLE);
		secondLine.setVisibility(displayMode == 2 ? GONE : VISIBLE);
		ThemeManager theme = ThemeManager.getInstance(getContext());
		// An id of 0 means not set, and the view keeps whatever it showed before.
		if (imageRes != 0) {
			imageView.setImageDrawable(theme.getDrawable(imageRes));
		}
		if (firstColorRes != 0) {
			firstLine.setTextColor(theme.getColor(firstColorRes));
		}
		if (secondColorRes != 0) {
			secondLine.setTextColor(theme.getColor(secondColorRes));
		}
		if (flagRes != 0) {
			flagView.setImageDrawable(theme.getDrawable(flagRes));
		}
		if (boundRes != 0) {
			rightBound.setImageDrawable(theme.getDrawable(boundRes));
		}
	}

	public void updateTheme() {
		// Fetches every stored resource again from the current theme.
		refreshViews();
	}
}
