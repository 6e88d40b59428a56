/*
 * The background is a solid GradientDrawable. Its radii array holds an x and a y value for each
 * corner, in the order top-left, top-right, bottom-right, bottom-left, and equal values give
 * circular corners.
 */
package com.sina.weibo.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

/**
 * A TextView on a solid background whose corners have their own radii.
 */
public class RoundedTextView extends TextView {

	public RoundedTextView(Context context, int topLeft, int topRight, int bottomRight,
			int bottomLeft, int color) {
		super(context);
		GradientDrawable background = new GradientDrawable();
		background.setCornerRadii(new float[] { topLeft, topLeft, topRight, topRight,
				bottomRight, bottomRight, bottomLeft, bottomLeft });
		background.setColor(color);
		setBackgroundDrawable(background);
	}
}
