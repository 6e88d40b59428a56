/*
 * Shows one ranking row: a rank number, a head image, and a name and description inside a
 * LeftRightPercentGroup. setCardInfo keeps the CardSort and bindContent fills the views, hiding
 * any whose value is missing.
 */
package com.sina.weibo.card.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.resources.R;
import com.sina.weibo.card.ImageLoadTask;
import com.sina.weibo.card.model.CardSort;
import com.sina.weibo.card.model.PageCardInfo;
import com.sina.weibo.card.widget.LeftRightPercentGroup;
import com.sina.weibo.utils.ImageLoadingListener;

public class CardSortView extends BaseCardView {
	
	private TextView numberView;
	private ImageView headView;
	private LeftRightPercentGroup group;
	private TextView leftView;
	private TextView rightView;
	private ImageLoadingListener headImageLoader;
	private CardSort cardSort;

	public CardSortView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CardSortView(Context context) {
		super(context);
	}

	@Override
	protected View createContentView() {
		View view = View.inflate(getContext(), R.layout.card_sort, null);
		
		numberView = (TextView) view.findViewById(R.id.number);
		headView = (ImageView) view.findViewById(R.id.head);
		group = (LeftRightPercentGroup) view.findViewById(R.id.lrgroup);
		leftView = (TextView) group.findViewById(R.id.left_child);
		rightView = (TextView) group.findViewById(R.id.right_child);
		return view;
	}

	@Override
	protected void bindContent() {

		// 名次数字
		if(this.cardSort != null) {
			int number = cardSort.getSortNo();
			// Integer.MIN_VALUE means no rank: 3 shows "3", and MIN_VALUE hides the number.
			if (number != Integer.MIN_VALUE) {
			    numberView.setVisibility(View.VISIBLE);
			    numberView.setText("" + number);
			} else {
			    numberView.setVisibility(View.GONE);
			}
			
			String headUrl = cardSort.getHeadUrl();
			// Built once, on the first bind, with that bind's URL and a size from the dimension;
			// later binds reuse it and pass their own URL to displayImage.
			if (headImageLoader == null) {
				int maxSize = themeManager.getDimensionPixelSize(R.dimen.card_sort_head_image_size);
				headImageLoader = new ImageLoadTask(headView, headUrl, maxSize,
						ImageLoadTask.ImageType.Portrait);

			}
	
			// 图片
			if (TextUtils.isEmpty(headUrl)) {
				// An empty URL shows the default image through the same loader.
				imageManager.displayDefaultImage(headView, headImageLoader);
			} else {
				imageManager.displayImage(headView, headUrl, headImageLoader);
			}
	
			// 左边
			String name = cardSort.getName();
			setTextOrHide(leftView, name);
			
			// 右边
			String desc = cardSort.getDesc1(); 
			setTextOrHide(rightView, desc);
			
		}
	}

	private void setTextOrHide(TextView tv, String txt) {
		// Null or empty text hides the view with GONE instead of showing a blank.
		if (TextUtils.isEmpty(txt)) {
		    tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
			tv.setText(txt);
		}
	}
	
	@Override
	public void setCardInfo(PageCardInfo cardInfo) {
		super.setCardInfo(cardInfo);
		// Other card types leave cardSort unchanged.
		if(cardInfo instanceof CardSort) {
			this.cardSort = (CardSort) cardInfo;
		}
	}

	@Override
	public void hideRightArrow() {
		super.hideRightArrow();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
}
