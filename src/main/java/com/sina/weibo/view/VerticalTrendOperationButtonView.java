/*
 * Adds nothing to CardOperationButtonView and behaves just as it does. It offers only the
 * AttributeSet constructor, the one used when inflating from layout XML.
 */
package com.sina.weibo.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An operation button of a trend card's button bar.
 */
public class VerticalTrendOperationButtonView extends CardOperationButtonView {

	public VerticalTrendOperationButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
