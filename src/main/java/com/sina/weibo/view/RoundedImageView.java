/*
 * Extends ImageView's drawing with corner clipping and three extra drawables. draw() may clip the
 * whole view, background included, before the normal drawing pass. onDraw then paints in layers:
 * square background, the image clipped to the corners, the foreground over the full bounds, and
 * the centred drawable last. Each save and restoreToCount pair keeps a clip from reaching the
 * layers after it. The setters only store the value and invalidate, so a change shows on the next
 * frame.
 */
package com.sina.weibo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose image is clipped to rounded corners. Under the image it can draw a square
 * background, over it a foreground that covers the view and a drawable centred on top.
 */
public class RoundedImageView extends ImageView {

	private int cornerRadius;
	private boolean roundBackground;
	private Drawable squareBackground;
	private Drawable foreground;
	private Drawable topCenterDrawable;
	/**
	 * Reused for every clip and rebuilt from the current size each time.
	 */
	private final Path clip = new Path();

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCornerRadius(int cornerRadius) {
		this.cornerRadius = cornerRadius;
		invalidate();
	}

	/**
	 * With true the view's own background is clipped to the corners too.
	 */
	public void setRoundBackground(boolean roundBackground) {
		this.roundBackground = roundBackground;
		invalidate();
	}

	/** A background drawn under the image with square corners; null for none. */
	public void setBackbgWithOutRund(Drawable drawable) {
		squareBackground = drawable;
		invalidate();
	}

	/** A drawable stretched over the whole view, above the image; null for none. */
	public void setForeGroundDrawable(Drawable drawable) {
		foreground = drawable;
		invalidate();
	}

	/** A drawable at its own size in the centre, above everything else; null for none. */
	public void setTopCenterDrawable(Drawable drawable) {
		topCenterDrawable = drawable;
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		int count = canvas.save();
		// This clip stays in force while onDraw runs, so with roundBackground the square
		// background is rounded as well.
		if (roundBackground) {
			clipCorners(canvas);
		}
		super.draw(canvas);
		canvas.restoreToCount(count);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Drawn before the inner clip, so it keeps square corners unless draw() has already
		// clipped.
		if (squareBackground != null) {
			squareBackground.setBounds(0, 0, width, height);
			squareBackground.draw(canvas);
		}
		int count = canvas.save();
		clipCorners(canvas);
		super.onDraw(canvas);
		canvas.restoreToCount(count);
		if (foreground != null) {
			foreground.setBounds(0, 0, width, height);
			foreground.draw(canvas);
		}
		if (topCenterDrawable != null) {
			int w = topCenterDrawable.getIntrinsicWidth();
			int h = topCenterDrawable.getIntrinsicHeight();
			// Integer division puts the odd pixel on the right: a width of 101 and a 30 px
			// drawable give left 35, leaving 36 on the right.
			int left = (width - w) / 2;
			int top = (height - h) / 2;
			topCenterDrawable.setBounds(left, top, left + w, top + h);
			topCenterDrawable.draw(canvas);
		}
	}

	private void clipCorners(Canvas canvas) {
		// A radius of 0 or less clips nothing.
		if (cornerRadius > 0) {
			clip.reset();
			clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadius, cornerRadius,
					Path.Direction.CW);
			canvas.clipPath(clip);
		}
	}
}
