/*
 * Horizontal scroll view that takes a touch from its parent only for mostly horizontal scrolls,
 * and reports scroll position and stops by polling. onScrollStart, called from outside this class,
 * records the position and posts ScrollStopRunnable, which checks again every scrollDelay
 * milliseconds; it also sums the child widths once so the runnable can tell when the end is in
 * view.
 */
package com.sina.weibo.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class WeiboHorizontalScrollView extends HorizontalScrollView {
	private GestureDetector gestureDetector;
	
	int scrollStartX;
	Runnable scrollStopRunnable;
	int scrollDelay = 100;
	/**
	 * 0 means not yet summed.
	 */
	int totalChildWidth = 0;
	
	OnScrollStopListener scrollStopListener;
	
	public WeiboHorizontalScrollView(Context context) {
		this(context, null);
	}
	
	public WeiboHorizontalScrollView(Context context, AttributeSet attrs){
		super(context, attrs);

		gestureDetector = new GestureDetector(new ScrollGestureListener());
		setFadingEdgeLength(0);
		initScrollStopRunnable();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// super runs first so the scroll view keeps tracking every event; its answer is kept only
		// when the detector reports a horizontal scroll. A down event yields false, since
		// SimpleOnGestureListener.onDown returns false.
		boolean result = super.onInterceptTouchEvent(ev);

		if(gestureDetector.onTouchEvent(ev)){
			if(getParent() != null){
				// Parents stop intercepting for the rest of this gesture, so this view keeps the
				// swipe.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}else{
			result = false;
		}
		return result;
	}
	
	private void initScrollStopRunnable(){
		scrollStopRunnable = new ScrollStopRunnable(this);
	}
	
	class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener{
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {

			boolean result = false;
			try {
				// distanceX 12 against distanceY 5 counts as horizontal; equal distances do not.
				if(Math.abs(distanceX) > Math.abs(distanceY)){
					result = true;
				}
			} catch (Exception e) {
			}

			return result;
		}
	}
	
	public void setOnScrollStopListner(OnScrollStopListener listener){
		scrollStopListener = listener;
	}
	
	public void onScrollStart(){
		scrollStartX = getScrollX();
		postDelayed(scrollStopRunnable, scrollDelay);
		
		computeChildWidths();
	}
	
	private void computeChildWidths(){
		
		// Summed only while the total is 0 or less, so a sum taken before layout, when widths are
		// 0, is retried next time; once positive, later width changes are not picked up.
		if(totalChildWidth <= 0){
			for(int i = 0; i < getChildCount(); i++){
				totalChildWidth += getChildAt(i).getWidth();
			}
		}
		
	}
	
	public interface OnScrollStopListener{
		public void onScrollStart();
		public void onScrollPositionChanged(int position, int offset);
		public void onScrollStop();
		public void onScrollEnd();
	}

	/**
	 * Compares the scroll position with the one scrollDelay earlier: while it moves, the position
	 * is reported and the check posted again; once it rests, the listener hears of the stop, and of
	 * the end when the last child is in view.
	 */
	static class ScrollStopRunnable implements Runnable {
		private final WeiboHorizontalScrollView view;

		ScrollStopRunnable(WeiboHorizontalScrollView view) {
			this.view = view;
		}

		@Override
		public void run() {
			int x = view.getScrollX();
			OnScrollStopListener listener = view.scrollStopListener;
			// Start 0 and x 150 after 100 ms: position 150 with offset 150 is reported and the
			// check reposted; if x is still 150 next time, stop is reported, and end too when 150
			// plus the view width reaches totalChildWidth.
			if (x != view.scrollStartX) {
				if (listener != null) {
					listener.onScrollPositionChanged(x, x - view.scrollStartX);
				}
				view.scrollStartX = x;
				view.postDelayed(this, view.scrollDelay);
			} else if (listener != null) {
				listener.onScrollStop();
				if (x + view.getWidth() >= view.totalChildWidth) {
					listener.onScrollEnd();
				}
			}
		}
	}
}
