/*
 * Maps a card type to a view type, then that view type to a new card view. Both methods go through
 * the one getViewType switch, so they cannot disagree. createView switches on the view type, not
 * the card type, which is why card types 3 and 4 both produce an OpenCardView. The single instance
 * is made lazily on first request.
 */
package com.sina.weibo.card;

import android.content.Context;

import com.sina.weibo.card.view.BaseSmallPageView;
import com.sina.weibo.card.view.OpenCardView;
import com.sina.weibo.card.view.SmallPageBigPicView;
import com.sina.weibo.card.view.SmallPageBlogView;
import com.sina.weibo.card.view.SmallPageOriView;
import com.sina.weibo.card.view.SmallPageRedEnvelopeView;
import com.sina.weibo.card.view.SmallPageTemplateView;
import com.sina.weibo.card.view.SmallPageVideoView;

/**
 * Makes the timeline card view for a card type. The view type is the view's own getViewType().
 * <pre>
 * card type                              view                       view type
 * 3, 4                                   OpenCardView               1
 * 11                                     SmallPageVideoView         2
 * 12                                     SmallPageBlogView          3
 * 13                                     SmallPageBigPicView        4
 * 15                                     SmallPageTemplateView      5
 * 16                                     SmallPageRedEnvelopeView   6
 * 0, 1, 2, 6, 7, 8, 9, 10, 14, any other SmallPageOriView           0
 * </pre>
 */
public class CardViewFactory {

    private static CardViewFactory instance;

    /**
     * Synchronized, so two threads asking first cannot create two instances.
     */
    public static synchronized CardViewFactory getInstance() {
        if (instance == null) {
            instance = new CardViewFactory();
        }
        return instance;
    }

    /**
     * Any other int, including negatives, falls to the default 0. For example 14 and 99 both
     * return 0 and both become SmallPageOriView.
     */
    public int getViewType(int cardType) {
        switch (cardType) {
            case 3:
            case 4:
                return 1;
            case 11:
                return 2;
            case 12:
                return 3;
            case 13:
                return 4;
            case 15:
                return 5;
            case 16:
                return 6;
            default:
                return 0;
        }
    }

    /**
     * Builds a fresh view on every call, with no reuse. For example card type 13 gives view type 4
     * and so a SmallPageBigPicView. A new view needs a case with the same number in both switches.
     * Adding it to only one switch either sends its card type to SmallPageOriView or never reaches
     * the new view.
     */
    public BaseSmallPageView createView(Context context, int cardType) {
        switch (getViewType(cardType)) {
            case 1:
                return new OpenCardView(context);
            case 2:
                return new SmallPageVideoView(context);
            case 3:
                return new SmallPageBlogView(context);
            case 4:
                return new SmallPageBigPicView(context);
            case 5:
                return new SmallPageTemplateView(context);
            case 6:
                return new SmallPageRedEnvelopeView(context);
            default:
                return new SmallPageOriView(context);
        }
    }
}
