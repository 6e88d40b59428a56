/*
 * Sets a loaded picture on the image view chosen at construction, with one constructor for each
 * owning card type.
 */
package com.sina.weibo.card.view;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.sina.weibo.image.ImageLoadListener;

/**
 * Puts a picture loaded in the background into its card's view: the highlight icon of a coupon
 * card, or the full picture of a video card in place of its preview.
 */
public class IconLoadListener implements ImageLoadListener {

    private final ImageView target;

    IconLoadListener(CardCouponItemView owner) {
        // The owner's view is captured now, so a later change of that field does not move the
        // target.
        target = owner.highlightIcon;
    }

    IconLoadListener(SmallPageVideoView owner) {
        target = owner.videoImage;
    }

    @Override
    public void onImageLoadFinished(BitmapDrawable result) {
        target.setImageDrawable(result);
    }
}
