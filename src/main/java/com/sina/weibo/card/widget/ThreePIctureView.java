/*
 * Shows up to three card pictures and a "more" square in one horizontal row of equal squares, and
 * reports taps to a listener. bindData keeps the card's picture list and loads the small pictures
 * into the slots. onClick uses the same list to tell a picture tap from a tap on an empty slot.
 * onMeasure turns the measured width into the side of every square before the normal LinearLayout
 * pass.
 */
package com.sina.weibo.card.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.resources.R;
import com.sina.weibo.card.ImageLoadTask;
import com.sina.weibo.card.model.CardThreePicture;
import com.sina.weibo.card.model.CardThreePictureElement;
import com.sina.weibo.theme.ThemeManager;
import com.sina.weibo.utils.DisplayUtils;
import com.sina.weibo.utils.image.ImageLoader2;

import java.util.List;

/**
 * A row of four squares: three pictures of a card and a "more" square. A slot without a picture
 * stays empty.
 */
public class ThreePIctureView extends LinearLayout implements View.OnClickListener {

	/** Told of a tap on a picture, on an empty slot or on "more". */
	public interface ThreePictureOnClickListener {
		void onPictureClick(int index, CardThreePictureElement element);

		void onSpaceClick();

		void onMoreClick();
	}

	private static final int PICTURE_COUNT = 3;

	private final ImageView[] pictureViews = new ImageView[PICTURE_COUNT];
	private final TextView moreView;
	/**
	 * Gap after every slot, 4 dp converted to pixels once per view.
	 */
	private final int gap = DisplayUtils.dipToPx(4);
	/**
	 * The list last bound, kept so onClick can map a slot index to its element; it is null after
	 * binding a null card.
	 */
	private List<CardThreePictureElement> elements;
	private ThreePictureOnClickListener listener;

	public ThreePIctureView(Context context) {
		super(context);
		for (int i = 0; i < PICTURE_COUNT; i++) {
			pictureViews[i] = new ImageView(context);
			pictureViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
			addSlot(pictureViews[i]);
		}
		moreView = new TextView(context);
		moreView.setText(R.string.more);
		moreView.setGravity(Gravity.CENTER);
		addSlot(moreView);
		applyTheme(ThemeManager.getInstance(context));
	}

	private void addSlot(View slot) {
		// Zero size is only a start value, and onMeasure sets the real square side before each
		// layout pass. The right margin goes on every slot, the last one too, and onMeasure counts
		// it.
		LayoutParams params = new LayoutParams(0, 0);
		params.rightMargin = gap;
		slot.setOnClickListener(this);
		addView(slot, params);
	}

	public void setThreePictureOnClickListener(ThreePictureOnClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the first three pictures of the card; a null card leaves every slot empty.
	 */
	public void bindData(ThemeManager themeManager, CardThreePicture card) {
		elements = card == null ? null : card.getPics();
		for (int i = 0; i < PICTURE_COUNT; i++) {
			ImageView view = pictureViews[i];
			// Slots past the end of the list are cleared so a reused view does not keep the
			// pictures of an earlier card.
			if (elements != null && i < elements.size()) {
				String url = elements.get(i).getPicSmall();
				ImageLoader2.getInstance().displayImage(view, url,
						new ImageLoadTask(view, url, ImageLoadTask.ImageType.Picture));
			} else {
				view.setImageDrawable(null);
			}
		}
		// Reapplied on every bind so the placeholder backgrounds and the "more" text color follow
		// the theme manager passed with the data.
		applyTheme(themeManager);
	}

	public void applyTheme(ThemeManager themeManager) {
		for (ImageView view : pictureViews) {
			view.setBackgroundDrawable(themeManager.getDrawable(R.drawable.place_pic_item));
		}
		moreView.setBackgroundDrawable(themeManager.getDrawable(R.drawable.place_pic_item));
		moreView.setTextColor(themeManager.getColor(R.color.main_content_text_color));
	}

	@Override
	public void onClick(View v) {
		// Taps are dropped until a listener is set.
		if (listener == null) {
			return;
		}
		if (v == moreView) {
			listener.onMoreClick();
			return;
		}
		for (int i = 0; i < PICTURE_COUNT; i++) {
			if (v == pictureViews[i]) {
				// A picture slot with no element behind it, as when the card has fewer than three
				// pictures, counts as a tap on empty space.
				if (elements != null && i < elements.size()) {
					listener.onPictureClick(i, elements.get(i));
				} else {
					listener.onSpaceClick();
				}
			}
		}
	}

	/** Each slot is a square, a quarter of the width less the gaps. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// Four slots and four gaps share the width; e.g. 400 px wide with an 8 px gap gives (400 −
		// 32) / 4 = 92 px squares. The max with 0 keeps a width narrower than the gaps from giving
		// a negative size.
		int size = Math.max(0, (width - gap * (PICTURE_COUNT + 1)) / (PICTURE_COUNT + 1));
		for (int i = 0; i < getChildCount(); i++) {
			LayoutParams params = (LayoutParams) getChildAt(i).getLayoutParams();
			params.width = size;
			params.height = size;
		}
		// The slot sizes are written into the layout params first, so this pass measures the
		// children as squares.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
