/*
 * Builds the price line as a SpannableString. It colours the first occurrence of the price and
 * strikes through the original price found after it. Either span is skipped when its text is empty
 * or absent.
 */
package com.sina.weibo.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;

import com.sina.resources.R;
import com.sina.weibo.theme.ThemeManager;

/**
 * The price line of a product card.
 */
public class PriceSpanFactory {

	/**
	 * @param text  the price and the original price joined
	 * @param price shown in the highlight colour
	 * @param originalPrice found after the price and struck through; either may be empty
	 */
	public static Spannable createPriceSpan(Context context, String text, String price, String originalPrice) {
		if (text == null) {
			text = "";
		}
		SpannableString span = new SpannableString(text);
		int end = 0;
		int start = TextUtils.isEmpty(price) ? -1 : text.indexOf(price);
		if (start >= 0) {
			end = start + price.length();
			span.setSpan(new ForegroundColorSpan(ThemeManager.getInstance(context).getColor(
					R.color.main_highlight_text_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// The search starts at end, or at 0 when no price was coloured, so the strike falls after
		// the price. For "¥9 ¥12" with price "¥9" and original "¥12", end is 2 and the strike
		// covers 3 to 6.
		start = TextUtils.isEmpty(originalPrice) ? -1 : text.indexOf(originalPrice, end);
		if (start >= 0) {
			span.setSpan(new StrikethroughSpan(), start, start + originalPrice.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}
}
