/*
 * Runs just before a draw and adjusts one card's text views; the constructor used decides which
 * branch runs.
 */
package com.sina.weibo.card.view;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Fits a card's texts once they are laid out after a bind. A coupon card keeps its description
 * clear of the highlight icon, then stops listening. A blog card with a two-line title and an
 * author has room for no description line.
 */
public class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    private CardCouponItemView coupon;
    private SmallPageBlogView blog;

    PreDrawListener(CardCouponItemView coupon) {
        this.coupon = coupon;
    }

    PreDrawListener(SmallPageBlogView blog) {
        this.blog = blog;
    }

    @Override
    public boolean onPreDraw() {
        if (coupon != null) {
            // The coupon branch unregisters itself first, so it adjusts only the draw that follows
            // registration.
            coupon.getViewTreeObserver().removeOnPreDrawListener(this);
            // E.g. an icon left of 300 px and a description left of 40 px give a 260 px limit; a
            // room of 0 or less counts as no icon.
            int room = coupon.highlightIcon.getLeft() - coupon.desText.getLeft();
            boolean iconShown = coupon.highlightIcon.getVisibility() == View.VISIBLE && room > 0;
            coupon.desText.setMaxWidth(iconShown ? room : Integer.MAX_VALUE);
        } else if (blog.contentReady) {
            // Clearing the flag limits the blog branch to one check per bind while the listener
            // stays registered.
            blog.contentReady = false;
            if (blog.titleView.getLineCount() > 1 && blog.authorView.getVisibility() == View.VISIBLE) {
                blog.descView.setVisibility(View.GONE);
            }
        }
        // Returning true lets the pending draw go ahead with the new sizes.
        return true;
    }
}
