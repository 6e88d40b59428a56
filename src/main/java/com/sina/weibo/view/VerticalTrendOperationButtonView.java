package com.sina.weibo.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * An operation button of a trend card's button bar: its icon sits above its name.
 */
public class VerticalTrendOperationButtonView extends CardOperationButtonView {

	public VerticalTrendOperationButtonView(Context context) {
		super(context);
	}

	public VerticalTrendOperationButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void setIcon(Drawable icon) {
		setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
	}
}
