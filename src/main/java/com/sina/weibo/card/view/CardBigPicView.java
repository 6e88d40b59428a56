/*
 * Shows a single picture card: a rounded image, with a bold caption bar pinned to its bottom,
 * built from a CardBigPic model. onMeasure sets the picture height, either from the model's pixel
 * size or from a fixed 306:82 width-to-height ratio. A tap with an empty scheme opens an image
 * viewer on this one picture and records the action log. Any other tap falls through to the base
 * openCard.
 */
package com.sina.weibo.card.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sina.resources.R;
import com.sina.weibo.card.ImageLoadTask;
import com.sina.weibo.card.model.CardBigPic;
import com.sina.weibo.card.model.PageCardInfo;
import com.sina.weibo.log.ActionLog;
import com.sina.weibo.models.OriginalPicItem;
import com.sina.weibo.models.PicInfo;
import com.sina.weibo.utils.ActivityIntentHelper;
import com.sina.weibo.utils.image.ImageLoader2;
import com.sina.weibo.utils.ImageUrlHelper;
import com.sina.weibo.utils.IntentHelper;
import com.sina.weibo.utils.ToastUtils;
import com.sina.weibo.view.RoundedImageView;
import com.sina.weibo.view.RoundedTextView;

import java.util.ArrayList;

public class CardBigPicView extends BaseCardView {
	
	private RoundedImageView picView;
	private RoundedTextView textView;
	private FrameLayout container;
	private CardBigPic bigPic;

	public CardBigPicView(Context context) {
		super(context);
	}
	
	public CardBigPicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * setCardInfo must run before this method, because the caption view and the corner radius are
	 * set up only when bigPic is already known. bindContent writes to textView.
	 */
	@Override
	protected View createContentView() {
		picView = new RoundedImageView(getContext());
		picView.setScaleType(ImageView.ScaleType.FIT_XY);
		container = new FrameLayout(getContext());
		container.addView(picView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		if (bigPic != null){
			picView.setCornerRadius(bigPic.getRoundedcorner());
			textView = new RoundedTextView(getContext(), 0, 0, bigPic.getRoundedcorner(), bigPic.getRoundedcorner(), getResources().getColor(R.color.card_pic_perss_color));
			textView.setTextSize(16);
			textView.setTextColor(Color.WHITE);
			textView.setSingleLine(true);
			textView.setTypeface(Typeface.DEFAULT_BOLD);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setPadding(getResources().getDimensionPixelSize(R.dimen.card_big_pic_text_padding_left), 0, getResources().getDimensionPixelSize(R.dimen.card_big_pic_text_padding_left), 0);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			// The caption bar spans the full width at a fixed height and sits at the bottom of the
			// frame, over the picture.
			FrameLayout.LayoutParams fltContentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.card_big_pic_text_height), Gravity.BOTTOM);
			container.addView(textView, fltContentParams);
		}
		
		return container;
	}
	
	@Override
	public void openCard() {
		
		// An empty scheme means the picture itself is the target: the viewer opens and the method
		// returns before the base openCard runs.
		if (bigPic != null) {
			String scheme = bigPic.getScheme();
			if (TextUtils.isEmpty(scheme)) {
				openPicViewer();
				ActionLog.record(bigPic.getActionlog());
				return;
			}
		}
		
		super.openCard();
	}
	
	private void openPicViewer() {
		ArrayList<OriginalPicItem> picList = new ArrayList<OriginalPicItem>();
		OriginalPicItem picItem = new OriginalPicItem();
		PicInfo picInfo = new PicInfo();
		// The original URL prefers pic_big and falls back to pic. Every other size uses pic.
		if (!TextUtils.isEmpty(bigPic.getPic_big())) {
			picInfo.setOriginalUrl(bigPic.getPic_big());
		}else{
			picInfo.setOriginalUrl(bigPic.getPic());
		}
		picInfo.setThumbnailUrl(bigPic.getPic());
		picInfo.setLargestUrl(bigPic.getPic());
		picInfo.setBmiddleUrl(bigPic.getPic());
		picInfo.setLargeUrl(bigPic.getPic());
		picItem.setPicInfo(picInfo);
		
		picList.add(picItem);
		
		
		// The viewer is started by explicit package and class name. The list holds one item, so
		// the index is hidden.
		Intent intent = new Intent().setClassName("com.sina.weibolite", "com.sina.weibo.ImageViewer");
		intent.putExtra("pic_list", picList);
		intent.putExtra("is_show_text", true);
		intent.putExtra("is_show_index", false);
		
		IntentHelper.putStatisticInfo(getStatisticInfo(),intent);
		// Casts the context, so this view must be hosted in an Activity context.
		ActivityIntentHelper.startActivity((Activity)getContext(), intent);
	}
	
	@Override
	protected void bindContent() {
		if (bigPic != null) {
		    // An empty content1 hides the caption while the picture still shows.
		    if (TextUtils.isEmpty(bigPic.getContent1())) {
		        textView.setVisibility(View.INVISIBLE);
		    } else {
		        textView.setVisibility(View.VISIBLE);
		        textView.setText(bigPic.getContent1());
		    }
			loadPic();
			// A flag picture goes into the base card's right image slot after ImageUrlHelper
			// resolves its URL. Without one, that slot is hidden.
			if (!TextUtils.isEmpty(bigPic.getFlag_pic())) {
    			showRightImage();
    			String picUrl = ImageUrlHelper.getImageUrl(getContext(), bigPic.getFlag_pic());
    			loadImage(picUrl, getRightImage());
            } else {
                hideRightImage();
            }
		}
	}
	
	private void loadImage(String url, ImageView imageView) {
		// Skips loading when the base card provides no right image view.
		if (imageView != null) {
			ImageLoader2.getInstance().displayImage(imageView, url,
					new ImageLoadTask(imageView, url, ImageLoadTask.ImageType.Other));
		}
	}

	@Override
    public void setCardInfo(PageCardInfo cardInfo) {
		// A null or non-CardBigPic card is ignored entirely, including by the base class.
		if (cardInfo != null && cardInfo instanceof CardBigPic) {
            super.setCardInfo(cardInfo);
			bigPic = (CardBigPic) cardInfo;
		}
	}
	
	private void loadPic() {
		String url = bigPic.getPic();
		ImageLoader2.getInstance().displayImage(picView, url,
				new ImageLoadTask(picView, url, ImageLoadTask.ImageType.Other));
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a known picture height, the fallback multiplies before dividing to keep integer
        // precision: a width of 612 gives 612 * 82 / 306 = 164 px. Layout params for the picture
        // and the container are replaced on each measure, before the base measure runs.
        int px = MeasureSpec.getSize(widthMeasureSpec);
        int picHeight;
        if (bigPic != null && bigPic.getmPicHeight() > 0) {
            picHeight = computePicHeight(px);
        } else {
            picHeight = px * 82 / 306;
        }
        picView.setLayoutParams(new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, picHeight));
        container.setLayoutParams(new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, picHeight));
        setMinimumHeight(picHeight);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    /**
     * The caller checks that the height is greater than 0, which prevents division by zero. An 800
     * by 400 picture gives a ratio of 2.0, which ToastUtils.computeHeight turns into a height for
     * the given width.
     */
    private int computePicHeight(int width) {
        float picWidth = bigPic.getmPicWidth();
        float picHeight = bigPic.getmPicHeight();
        float picratio = picWidth / picHeight;
        return ToastUtils.computeHeight(1, 3.73f, picratio, width);
    }

}
