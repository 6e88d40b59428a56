/*
 * Draws a hairline light grey frame over its image while needBorder is set.
 */
package com.sina.weibo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that can draw a thin grey border around itself.
 */
public class BorderImageView extends ImageView {

	private final Paint borderPaint = new Paint();
	private boolean needBorder;

	public BorderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.LTGRAY);
	}

	public void setNeedBorder(boolean needBorder) {
		this.needBorder = needBorder;
		// Redraws so the change shows at once.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (needBorder) {
			// Drawn after the image so it sits on top. width-1 and height-1 keep the right and
			// bottom strokes inside the view.
			canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, borderPaint);
		}
	}
}
