/*
 * Shows a single big picture stretched to fill a box whose height follows the picture's aspect
 * ratio, clamped between 1 and 2.5. The box is sized while measuring, from the available width
 * minus the offset on both sides.
 */
package com.sina.weibo.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sina.resources.R;
import com.sina.weibo.models.PicInfoSize;

public class SmallPageBigPicView extends BaseSmallPageView {

    private ImageView picView;

    public SmallPageBigPicView(Context context) {
        super(context);
    }

    public SmallPageBigPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initContent() {
        picView = new ImageView(getContext());
        picView.setScaleType(ImageView.ScaleType.FIT_XY);
        int height = getResources().getDimensionPixelSize(
                R.dimen.timeline_big_card_normal_content_height);
        int offset = getResources().getDimensionPixelSize(
                R.dimen.timeline_big_card_big_pic_offset);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height);
        params.setMargins(offset, offset, offset, offset);
        addView(picView, params);
        setPicture(null, picView);
    }
    @Override
    protected void bindData() {
        // A missing pic_info passes an empty URL to loadPicture.
        if(cardInfo != null){
        	loadPicture(
                    cardInfo.getPic_info() == null ? "" : cardInfo.getPic_info()
                            .getPicBigUrl(), picView, defaultImageType,getResources().getDimensionPixelSize(
                    R.dimen.timeline_big_card_decode_big_pic_length));
        }
    }

    /**
     * Casts to RelativeLayout params, which holds only while picView keeps the params set in
     * initContent.
     */
    private void setImageSize(ImageView pic, int width, int height) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pic
                .getLayoutParams();
        lp.width = width;
        lp.height = height;
        pic.setLayoutParams(lp);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sets the picture size before super.onMeasure so this same pass uses it. With a 1080 px
        // width, a 20 px offset and ratio 2.5, the picture becomes 1040 by 416.
        if (cardInfo != null) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            width -= getResources().getDimensionPixelSize(
                    R.dimen.timeline_big_card_big_pic_offset) * 2;
            setImageSize(picView, width, (int) (width / getPicRatio()));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private static final float DEFAULT_RATIO = 2.5f;
    /**
     * Width over height of the big picture, clamped to 1 through 2.5; a missing size or a zero
     * height gives 2.5. For example, 800x200 gives 4, clamped to 2.5, and 300x600 gives 0.5,
     * raised to 1.
     */
    private float getPicRatio() {
        float ratio = DEFAULT_RATIO;
        if(cardInfo==null||cardInfo.getPic_info()==null){
        	return ratio;
        }
        PicInfoSize picSize = cardInfo.getPic_info().getPic_big();
        if (picSize != null && picSize.getHeight() != 0) {
            ratio = picSize.getWidth() / (float) picSize.getHeight();
            if (ratio > DEFAULT_RATIO){
            	ratio = DEFAULT_RATIO;
            } else if (ratio < 1) { 
            	ratio = 1.0f;
            }
        }
        return ratio;
    }

    @Override
    public int getViewType() {
        return 4;
    }

}
