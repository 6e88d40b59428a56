/*
 * Gives every star character in card text its own fixed pixel size, one span per star.
 */
package com.sina.weibo.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;

import com.sina.weibo.models.StatisticInfo4Serv;

/**
 * Spans of card texts.
 */
public class SpanHelper {

	/**
	 * Sizes the rating stars (★ and ☆) in the text to the star height of its line, in pixels.
	 * The three objects (always null from the cards) and the statistic info are not used.
	 */
	public static void applyStarSpan(Context context, SpannableString text, Object arg3, Object arg4,
			Object arg5, StatisticInfo4Serv statisticInfo, int starHeight) {
		// A zero or negative height leaves the text untouched.
		if (starHeight <= 0) {
			return;
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\u2605' || c == '\u2606') {
				// EXCLUSIVE_EXCLUSIVE keeps text inserted later next to a star from taking on its
				// size.
				text.setSpan(new AbsoluteSizeSpan(starHeight), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}
}
