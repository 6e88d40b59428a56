/*
 * Robolectric tests for two custom widgets: the horizontal scroll view and the two-child percent
 * group. The scroll test feeds touch events straight into onInterceptTouchEvent to see which drags
 * the view claims. It then registers a listener and advances the main looper clock so the stop and
 * end reports arrive. The percent-group tests lay a group out at an exact width, inside a card row
 * or built from attribute sets, and compare the child widths with the split they expect.
 */
package com.sina.weibo.card.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sina.resources.R;
import com.sina.weibo.CardTestCase;
import com.sina.weibo.card.model.CardSort;
import com.sina.weibo.card.view.CardSortView;
import com.sina.weibo.card.view.WeiboHorizontalScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class WidgetsTest extends CardTestCase {

	@Test
	public void horizontalScrollKeepsHorizontalDragsAndReportsStopAndEnd() {
		WeiboHorizontalScrollView view = new WeiboHorizontalScrollView(activity);
		View row = new View(activity);
		row.setMinimumWidth(1000);
		view.addView(row, new FrameLayout.LayoutParams(1000, 50));
		// At 480 px wide the 1000 px row can scroll by at most 1000 - 480 = 520, which the second
		// scroll below reaches exactly.
		layout(view, 480);
		// A mostly sideways drag (100 across, 10 down) is claimed by the view; a mostly vertical
		// one (100 across, 150 down) is left to the children.
		assertTrue(drag(view, 100, 10));
		assertFalse(drag(view, 100, 150));

		final List<String> heard = new ArrayList<String>();
		view.setOnScrollStopListner(new WeiboHorizontalScrollView.OnScrollStopListener() {
			public void onScrollStart() {
			}

			public void onScrollPositionChanged(int position, int offset) {
				heard.add("moved " + position + " " + offset);
			}

			public void onScrollStop() {
				heard.add("stop");
			}

			public void onScrollEnd() {
				heard.add("end");
			}
		});
		// A position report gives the new scroll x and the change since the last report: going
		// from 0 to 300 reports 300 300.
		view.onScrollStart();
		view.scrollTo(300, 0);
		// Stop is heard only after the main looper clock moves forward; 300 ms is enough here.
		later(300);
		assertEquals("[moved 300 300, stop]", heard.toString());
		heard.clear();
		view.onScrollStart();
		// Going from 300 to the 520 limit gives an offset of 520 - 300 = 220, and reaching the
		// right edge adds end after stop.
		view.scrollTo(520, 0);
		later(300);
		assertEquals("[moved 520 220, stop, end]", heard.toString());
	}

	/** Whether the view takes a drag by (dx, dy) from its children. */
	private static boolean drag(WeiboHorizontalScrollView scroll, int dx, int dy) {
		// All three events share down time 0; the DOWN at (200, 20) is the origin the MOVE is
		// measured from, and the UP ends the gesture so the next call starts fresh.
		scroll.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 20, 0));
		// Only the answer to the MOVE is returned, since that event carries the drag direction.
		boolean taken = scroll.onInterceptTouchEvent(
				MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200 + dx, 20 + dy, 0));
		scroll.onInterceptTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200 + dx, 20 + dy, 0));
		return taken;
	}

	private static void later(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void percentGroupSplitsCardSortRow() {
		CardSortView card = new CardSortView(activity);
		card.setCardInfo(new CardSort(json("{'sort_no':1,'name':'Alice','desc1':'98'}")));
		card.update();
		layout(card, 480);
		View group = card.findViewById(R.id.lrgroup);
		View left = card.findViewById(R.id.left_child);
		View right = card.findViewById(R.id.right_child);
		// The row's gap takes 8 px and the rest is split 70/30 by integer division; for a group
		// 480 wide, space is 472, left 472*70/100 = 330 and right 472*30/100 = 141.
		int space = group.getWidth() - 8;
		assertEquals(space * 70 / 100, left.getWidth());
		assertEquals(space * 30 / 100, right.getWidth());
		// The right child ends flush with the group, so a pixel lost to rounding (480 - 330 - 8 -
		// 141 = 1) falls in the gap, not at the edge.
		assertEquals(group.getWidth(), right.getRight());

		// A card with only a name leaves the right child GONE, and the left then takes the whole
		// width with no gap.
		card.setCardInfo(new CardSort(json("{'name':'Bob'}")));
		card.update();
		// The card is taken out of root before it is laid out a second time.
		root.removeView(card);
		layout(card, 480);
		assertEquals(View.GONE, right.getVisibility());
		assertEquals(group.getWidth(), left.getWidth());
	}

	/**
	 * Attributes: none, or none read, gives 50/50, the right percent wins a conflict; the child with id
	 * left_child goes left wherever it stands; a lone GONE child is no child; more than two are refused.
	 */
	@Test
	public void percentGroupAttributesAndChildren() {
		LeftRightPercentGroup even = new LeftRightPercentGroup(activity, Robolectric.buildAttributeSet().build());
		// With no attributes there is no gap, and 100 px splits evenly.
		assertEquals("[50, 50]", widths(even, 100, View.NO_ID).toString());

		LeftRightPercentGroup group = new LeftRightPercentGroup(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.leftPercent, "80").addAttribute(R.attr.rightPercent, "30")
				.addAttribute(R.attr.gap, "10px").build());
		// 110 less the 10 px gap leaves 100; the right percent 30 wins over left 80, so the left
		// side gets 70. The second child carries left_child, so it is placed left with 70 and the
		// first child gets 30.
		assertEquals("[30, 70]", widths(group, 110, R.id.left_child).toString());
		assertEquals("[50, 50]", widths(new LeftRightPercentGroup(activity), 100, View.NO_ID).toString());

		LeftRightPercentGroup lone = new LeftRightPercentGroup(activity);
		TextView gone = new TextView(activity);
		gone.setVisibility(View.GONE);
		lone.addView(gone);
		// A height spec of 0 is UNSPECIFIED with size 0, so only the width is fixed.
		lone.measure(MeasureSpec.makeMeasureSpec(110, MeasureSpec.EXACTLY), 0);
		lone.layout(0, 0, 110, lone.getMeasuredHeight());
		assertEquals(110, lone.getWidth());

		LeftRightPercentGroup three = new LeftRightPercentGroup(activity);
		for (int i = 0; i < 3; i++) {
			three.addView(new TextView(activity));
		}
		try {
			three.measure(MeasureSpec.makeMeasureSpec(110, MeasureSpec.EXACTLY), 0);
			// Reached only if measure accepts three children; AssertionError is not an
			// IllegalArgumentException, so it escapes the catch and fails the test.
			throw new AssertionError("three children");
		} catch (IllegalArgumentException expected) {
		}
	}

	/** Widths of a first and second child after a layout at the width; the second gets the id. */
	private List<Integer> widths(LeftRightPercentGroup group, int width, int secondId) {
		TextView first = new TextView(activity);
		TextView second = new TextView(activity);
		second.setId(secondId);
		group.addView(first);
		group.addView(second);
		group.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0);
		group.layout(0, 0, width, group.getMeasuredHeight());
		List<Integer> list = new ArrayList<Integer>();
		list.add(first.getWidth());
		list.add(second.getWidth());
		return list;
	}
}
