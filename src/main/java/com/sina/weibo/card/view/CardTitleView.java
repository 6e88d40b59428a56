/*
 * Shows a plain section title above a group of cards: a TextView built in code with small
 * subtitle-colored text and bottom padding, drawn without a card background and filled from a
 * CardTitle.
 */
package com.sina.weibo.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sina.resources.R;
import com.sina.weibo.card.model.CardTitle;
import com.sina.weibo.card.model.PageCardInfo;

/**
 * This card is for group
 */
public class CardTitleView extends BaseCardView{

    private CardTitle titleCard;
    private TextView titleView;

    public CardTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardTitleView(Context context) {
        super(context);
    }

    @Override
    protected View createContentView() {
        titleView =new TextView(getContext());
        titleView.setPadding(0,0,0,getResources().getDimensionPixelSize(R.dimen.card_group_title_margin_bottom));
        // setTextSize with a single float uses scaled pixels, so 12 follows the user's font scale.
        titleView.setTextSize(12);
        titleView.setTextColor(themeManager.getColor(R.color.main_content_subtitle_text_color));
        titleView.setOnClickListener(null);
        return titleView;
    }

    @Override
    protected void updateBackground() {
        // Clearing the background makes the title sit on the page rather than inside a card frame.
        setBackgroundDrawable(null);
    }

    @Override
    public void setCardInfo(PageCardInfo cardInfo) {
        // Other card types are ignored; bindContent reads titleCard, so a CardTitle must have been
        // set before binding.
        if(cardInfo != null && cardInfo instanceof CardTitle) {
            super.setCardInfo(cardInfo);
            titleCard = (CardTitle)cardInfo;
        }
    }

    @Override
    protected void bindContent() {
        titleView.setText(titleCard.getTitle());
    }

}
