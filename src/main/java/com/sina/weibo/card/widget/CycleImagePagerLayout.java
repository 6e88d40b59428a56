/*
 * Keeps one child ImageView per picture and shows only the one at current. setCardData rebuilds
 * the children and arms the scroll. scrollRunnable advances current and reposts itself, and
 * startRunnable restarts that chain when autoScroll is set; attach and detach start and stop it.
 * Touches go to a GestureDetector, which turns flings into moves and taps into clicks of the
 * layout.
 */
package com.sina.weibo.card.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sina.weibo.card.ImageLoadTask;
import com.sina.weibo.card.model.CardBigPic;
import com.sina.weibo.utils.image.ImageLoader2;

/**
 * Shows the pictures of a card one at a time, in a cycle: it moves to the next one every few
 * seconds while it is attached (stopAutoScroll() pauses that until the next attach), and a
 * horizontal fling moves to the next or previous one. A tap (a click of the layout) reports the
 * picture shown and its index.
 */
public class CycleImagePagerLayout extends FrameLayout {

	/** Told of a tap on a picture, with the picture's index in the card. */
	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	private static final long SCROLL_DELAY = 3000;

	private final GestureDetector gestureDetector;
	private OnItemClickListener onItemClickListener;
	/**
	 * Index of the visible child; showItem keeps it within 0 to count - 1.
	 */
	private int current;
	/**
	 * True only when the last setCardData added two or more pictures; stopAutoScroll leaves it
	 * set, so the next attach restarts cycling.
	 */
	private boolean autoScroll;

	private final Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			showItem(current + 1);
			// Reposts itself, so the chain runs every 3 s until removeCallbacks cancels it.
			postDelayed(this, SCROLL_DELAY);
		}
	};

	/**
	 * Starts the automatic scroll anew. setCardData posts it, so that a stopAutoScroll in the same
	 * pass (the theme hook that follows a bind) leaves the new pictures cycling.
	 */
	private final Runnable startRunnable = new Runnable() {
		@Override
		public void run() {
			if (autoScroll) {
				// Removing first keeps a second start from running two chains at once.
				removeCallbacks(scrollRunnable);
				postDelayed(scrollRunnable, SCROLL_DELAY);
			}
		}
	};

	public CycleImagePagerLayout(Context context) {
		super(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event is what lets the detector receive the rest of the
				// gesture, so flings and taps are seen.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A negative velocityX is a leftward swipe and moves forward; a rightward fling on
				// picture 0 of 3 asks for -1, which showItem wraps to 2.
				showItem(velocityX < 0 ? current + 1 : current - 1);
				return true;
			}
		});
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guards an empty layout, where there is no child at current.
				if (onItemClickListener != null && getChildCount() > 0) {
					onItemClickListener.onItemClick(getChildAt(current), current);
				}
			}
		});
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	/**
	 * Shows the card's pictures from the first one and starts the automatic scroll when there is
	 * more than one.
	 */
	public void setCardData(CardBigPic card) {
		stopAutoScroll();
		removeAllViews();
		for (CardBigPic.CardBigPicItem item : card.getPicItems()) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String url = item.getPic();
			ImageLoader2.getInstance().displayImage(imageView, url,
					new ImageLoadTask(imageView, url, ImageLoadTask.ImageType.Picture));
			addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		showItem(0);
		// Checked after adding; with one picture or none the scroll stays off.
		autoScroll = getChildCount() > 1;
		post(startRunnable);
	}

	/** Pauses the automatic scroll until the layout is attached again or gets new data. */
	public void stopAutoScroll() {
		removeCallbacks(scrollRunnable);
	}

	/** Shows the picture at index, wrapping around at both ends. */
	private void showItem(int index) {
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		// Wraps both ways: with 3 pictures, index -1 gives (-1 + 3) % 3 = 2 and index 3 gives (0 +
		// 3) % 3 = 0.
		current = (index % count + count) % count;
		for (int i = 0; i < count; i++) {
			getChildAt(i).setVisibility(i == current ? VISIBLE : GONE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Run directly, not posted, so the scroll resumes as soon as the layout is attached again.
		startRunnable.run();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancels the chain so nothing reposts while detached.
		removeCallbacks(scrollRunnable);
		super.onDetachedFromWindow();
	}
}
