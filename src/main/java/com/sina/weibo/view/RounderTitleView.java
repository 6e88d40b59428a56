/*
 * One GradientDrawable is this view's background, so setCorners and setColor change that shape in
 * place. Radii go in as equal x and y pairs, clockwise from the top-left corner, and setCorners
 * ends by setting the colour.
 */
package com.sina.weibo.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A coloured bar whose corners have their own radii.
 */
public class RounderTitleView extends View {

	private final GradientDrawable shape = new GradientDrawable();

	public RounderTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundDrawable(shape);
	}

	public void setCorners(int topLeft, int topRight, int bottomRight, int bottomLeft, int color) {
		shape.setCornerRadii(new float[] { topLeft, topLeft, topRight, topRight,
				bottomRight, bottomRight, bottomLeft, bottomLeft });
		setColor(color);
	}

	public void setColor(int color) {
		shape.setColor(color);
		invalidate();
	}
}
