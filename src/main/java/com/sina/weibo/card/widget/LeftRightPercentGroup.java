/*
 * A horizontal container that lays out at most two children side by side. The left child sits at
 * the left padding edge and the right child at the right padding edge, and each is centred
 * vertically. When both children are visible, the width left after padding and gap is split by the
 * left and right percentages, which default to 50/50. A lone visible child gets the whole inner
 * width. Children are assigned once, on the first onFinishInflate or onMeasure, and both measure
 * and layout read that assignment.
 */
package com.sina.weibo.card.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.sina.resources.R;
import com.sina.weibo.utils.Logger;

public class LeftRightPercentGroup extends ViewGroup {
	private View leftView; // 左边View
	private View rightView; // 右边View
	/**
	 * Pixels between the two children, kept non-negative by setGap.
	 */
	private int gap = 0; // 设置左右View之间的gap
	/**
	 * -1 means unset; readAttributes and the percent setters fill in whichever side is still -1.
	 */
	private int leftPercent = -1; // 左边View占用可用空间的百分比
	private int rightPercent = -1; // 右边View占用可用空间的百分比
	private boolean initialized = false; // 是否进行了lazy初始化（分配左右子View）

	public LeftRightPercentGroup(Context context) {
		super(context);
		readAttributes(context, null);
	}

	public LeftRightPercentGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public LeftRightPercentGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LeftRightPercentGroup);
		// gap
		int gap = typedArray.getDimensionPixelSize(R.styleable.LeftRightPercentGroup_gap, 0);
		setGap(gap);

		int leftPercent = typedArray.getInt(R.styleable.LeftRightPercentGroup_leftPercent, -1);
		int rightPercent = typedArray.getInt(R.styleable.LeftRightPercentGroup_rightPercent, -1);
		// 都没有配置
		if (leftPercent == rightPercent && leftPercent == -1) {
			this.leftPercent = 50;
			this.rightPercent = 50;
		} else {
			if (leftPercent > -1) {
				setLeftPercent(leftPercent);
			}

			// Setting both applies them in turn, so the right value wins a conflict: left 70 and
			// right 40 become 70/30 after setLeftPercent, then 60/40 after setRightPercent.
			if (rightPercent > -1) {
				setRightPercent(rightPercent);
			}
		}

		typedArray.recycle();
	}

	private void assignChildViews() {
		// Set before the early return, so a group with no children is not rescanned on later
		// measure passes.
		initialized = true;
		int childCount = getChildCount();
		if (childCount == 0) {
			return;
		}
		// A single child is the right view only if its id is right_child; any other id makes it
		// the left view.
		if (childCount == 1) {
			View v = getChildAt(0);
			int id = v.getId();
			if (id == R.id.right_child) {
				rightView = v;
			} else {
				leftView = v;
			}
		} else if (childCount > 2) { // 最多有两个啊
			throw new IllegalArgumentException(" we need at most 2 views!");
		} else { // 两个
			// With two children only the left_child id is checked; if neither has it, child 0
			// becomes left and child 1 becomes right, whatever their other ids.
			View v1 = getChildAt(0);
			View v2 = getChildAt(1);
			if (v1.getId() == R.id.left_child) {
				leftView = v1;
			}
			if (leftView == null && v2.getId() == R.id.left_child) {
				leftView = v2;
			}
			leftView = leftView == null ? v1 : leftView;
			rightView = leftView == v1 ? v2 : v1;
		}
	}

	private boolean hasNoChildViews() {
		// A lone child that is GONE counts as none.
		return !isViewShown(leftView) && rightView == null || !isViewShown(rightView) && leftView == null;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (!initialized) {
			assignChildViews();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!initialized) {
			assignChildViews();
		}

		// With nothing to show, the plain View measurement (background or minimum size) is used.
		if (hasNoChildViews()) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			int minw = getSuggestedMinimumWidth();
			int minh = getSuggestedMinimumHeight();

			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			int widthMode = MeasureSpec.getMode(widthMeasureSpec);
			int heightSize = MeasureSpec.getSize(heightMeasureSpec);
			int heightMode = MeasureSpec.getMode(heightMeasureSpec);

			// Inner space excludes padding; under UNSPECIFIED the spec size may be 0, so the
			// children get 0-sized UNSPECIFIED specs.
			int widthSpace = widthSize - getPaddingLeft() - getPaddingRight();
			int heightSpace = heightSize - getPaddingTop() - getPaddingBottom();

			// 去掉gap后可以使用的宽度
			int widthSpaceWithoutGap = widthSpace - gap;

			int maxWidth = 0;
			int maxHeight = 0;
			if (isViewShown(leftView) && !isViewShown(rightView)) { // 只有左边
				// A lone child gets the full inner width in the parent's mode, and no gap is
				// subtracted.
				int widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(widthSpace, widthMode);
				int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(heightSpace, heightMode);
				leftView.measure(widthMeasureSpec2, heightMeasureSpec2);
				maxWidth = leftView.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
				maxHeight = leftView.getMeasuredHeight() + getPaddingBottom() + getPaddingTop();

				// The padded child size is raised to the suggested minimum, then resolveSize fits
				// it to the parent's spec.
				maxWidth = Math.max(minw, maxWidth);
				maxHeight = Math.max(minh, maxHeight);
				int measuredWidth = resolveSize(maxWidth, widthMeasureSpec);
				int measuredHeight = resolveSize(maxHeight, heightMeasureSpec);
				setMeasuredDimension(measuredWidth, measuredHeight);
			} else if (isViewShown(rightView) && !isViewShown(leftView)) { // 只有右边
				int widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(widthSpace, widthMode);
				int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(heightSpace, heightMode);
				rightView.measure(widthMeasureSpec2, heightMeasureSpec2);
				maxWidth = rightView.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
				maxHeight = rightView.getMeasuredHeight() + getPaddingBottom() + getPaddingTop();

				maxWidth = Math.max(minw, maxWidth);
				maxHeight = Math.max(minh, maxHeight);
				int measuredWidth = resolveSize(maxWidth, widthMeasureSpec);
				int measuredHeight = resolveSize(maxHeight, heightMeasureSpec);
				setMeasuredDimension(measuredWidth, measuredHeight);
			} else { // 左右都有

				// 测量左边的View
				int lWidthSpec = leftPercent * widthSpaceWithoutGap / 100;
				// Example: width 420, padding 10+10, gap 20 gives 400 inner and 380 without gap,
				// so 50% is 190 pixels, wrapped in the parent's width mode.
				lWidthSpec = MeasureSpec.makeMeasureSpec(lWidthSpec, widthMode);
				int lHeightSpec = MeasureSpec.makeMeasureSpec(heightSpace, heightMode);
				leftView.measure(lWidthSpec, lHeightSpec);

				// 测量右边的View
				int rWidthSpec = rightPercent * widthSpaceWithoutGap / 100;
				rWidthSpec = MeasureSpec.makeMeasureSpec(rWidthSpec, widthMode);
				int rHeightSpec = MeasureSpec.makeMeasureSpec(heightSpace, heightMode);
				rightView.measure(rWidthSpec, rHeightSpec);

				maxHeight = Math.max(leftView.getMeasuredHeight(), rightView.getMeasuredHeight());
				// Minimums are compared without padding because padding is added back below.
				maxHeight = Math.max(maxHeight, minh - getPaddingBottom() - getPaddingTop());

				// The content width is both measured children plus the gap, not the percent
				// shares, so children narrower than their share shrink the group under AT_MOST.
				maxWidth = leftView.getMeasuredWidth() + rightView.getMeasuredWidth() + gap;
				maxWidth = Math.max(maxWidth, minw - getPaddingLeft() - getPaddingRight());

				maxWidth += getPaddingLeft() + getPaddingRight();
				maxWidth = resolveSize(maxWidth, widthMeasureSpec);

				maxHeight += getPaddingBottom() + getPaddingTop();
				maxHeight = resolveSize(maxHeight, heightMeasureSpec);

				setMeasuredDimension(maxWidth, maxHeight);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		if (!hasNoChildViews()) {
			int left = getPaddingLeft();
			int top = getPaddingTop();
			int right = r - l - getPaddingRight();

			// This is the inner height of the final bounds, and it is used to centre each child
			// separately.
			int totalHeight = b - t - getPaddingBottom() - getPaddingTop();

			int topLeft = 0; // 基准点的top值
			if (isViewShown(leftView)) {
				// Extra space is split evenly: 100 inner and a 60-tall child put the child 20
				// below the top padding; a taller child is top-aligned and may overflow.
				if (totalHeight > leftView.getMeasuredHeight()) {
					topLeft = top + (totalHeight - leftView.getMeasuredHeight()) / 2;
				} else {
					topLeft = top;
				}
			}

			int topRight = 0; // 基准点的top值
			if (isViewShown(rightView)) {
				if (totalHeight > rightView.getMeasuredHeight()) {
					topRight = top + (totalHeight - rightView.getMeasuredHeight()) / 2;
				} else {
					topRight = top;
				}
			}

			if (isViewShown(leftView) && !isViewShown(rightView)) { // 只有左边
				leftView.layout(left, topLeft, left + leftView.getMeasuredWidth(), topLeft
						+ leftView.getMeasuredHeight());
			} else if (isViewShown(rightView) && !isViewShown(leftView)) { // 只有右边
				// A lone right child is aligned to the right padding edge, not the left.
				rightView.layout(right - rightView.getMeasuredWidth(), topRight, right,
						topRight + rightView.getMeasuredHeight());
			} else { // 左右都有
				leftView.layout(left, topLeft, left + leftView.getMeasuredWidth(), topLeft
						+ leftView.getMeasuredHeight());
				left += leftView.getMeasuredWidth();
				left += gap;
				// If the right child fits after the left child plus gap, it is pinned to the right
				// edge. Example: left 10+190+20 = 220, width 150, right edge 410 gives 260..410.
				// Otherwise it starts right after the gap and may extend past the edge.
				if (left + rightView.getMeasuredWidth() < right) {
					rightView.layout(right - rightView.getMeasuredWidth(), topRight, right, topRight
							+ rightView.getMeasuredHeight());
				} else {
					rightView.layout(left, topRight, left + rightView.getMeasuredWidth(), topRight
							+ rightView.getMeasuredHeight());
				}
			}
		}
	}

	private boolean isViewShown(View v) {
		// Only GONE counts as absent; INVISIBLE children still take their space.
		return v != null && v.getVisibility() != View.GONE;
	}

	public void setLeftView(View leftView) {
		// Only stores the reference; the view is not added to this group and no new layout is
		// requested.
		this.leftView = leftView;
	}

	public void setRightView(View rightView) {
		this.rightView = rightView;
	}

	/**
	 * 设置左右view之间的间隔, 默认是0, 不能小于0
	 */
	public void setGap(int gap) {
		// Negative values clamp to 0.
		this.gap = Math.max(0, gap);
	}

	/**
	 * 设置满layout的时候, 左边占用宽度的百分比
	 */
	public void setLeftPercent(int percent) {
		// The value is clamped to 0..100 and right is capped so the sum stays at most 100:
		// setLeftPercent(120) gives left 100, right 0.
		this.leftPercent = Math.min(100, Math.max(0, percent)); // [0, 100]
		int maxRightPercent = 100 - leftPercent;
		if (rightPercent == -1) { // not initiated
			rightPercent = maxRightPercent;
		} else {
			rightPercent = Math.min(rightPercent, maxRightPercent);
		}
	}

	/**
	 * 设置满layout的时候, 右边占用宽度的百分比
	 */
	public void setRightPercent(int percent) {
		// This mirrors setLeftPercent, with the clamp and cap applied to the other side.
		this.rightPercent = Math.min(100, Math.max(0, percent));
		int maxLeftPercent = 100 - rightPercent;
		if (leftPercent == -1) { // not initiated
			leftPercent = maxLeftPercent;
		} else {
			leftPercent = Math.min(leftPercent, maxLeftPercent);
		}
	}

	@Override
	protected void dispatchSetPressed(boolean pressed) {
		// Logs each pressed-state change before passing it on to the children unchanged.
		Logger.log("LeftRightPercentGroup", "LeftRightPercentGroup.dispatchSetPressed() " + pressed);
		super.dispatchSetPressed(pressed);
	}
}
