/*
 * Renders an open-page card from an inflated layout in one of two arrangements chosen by card
 * type. Type 3 uses the middle text as its only title. Type 4 uses the top and bottom texts as
 * title and content and shows the button and source. A click anywhere on the card opens its page
 * through openCardPage.
 */
package com.sina.weibo.card.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.resources.R;
import com.sina.weibo.theme.ThemeManager;

public class OpenCardView extends BaseSmallPageView {
    private ThemeManager theme;
    private ImageView middleImage;
    private TextView buttonView, sourceView;
    private TextView titleView;
    private TextView contentView;
    public OpenCardView(Context context) {
        super(context);
    }

    /**
     * Inflates the layout into this view, sets the placeholder picture before any data arrives,
     * and attaches the click listener once.
     */
    @Override
    protected void initContent() {
        Context context = getContext();
        theme = ThemeManager.getInstance(context);
        cachePath = getContext().getCacheDir().getAbsolutePath();
        LayoutInflater.from(context).inflate(R.layout.open_card_layout, this);

        middleImage = (ImageView) findViewById(R.id.open_card_middle_imageview);
        setPicture(null, middleImage);

        buttonView = (TextView) findViewById(R.id.open_card_button);
        sourceView = (TextView) findViewById(R.id.open_card_source_textview);
        setOnClickListener(new OpenCardClickListener(this));
    }

    @Override
    public void bindData() {
        TextView topTv = (TextView) findViewById(R.id.open_card_top_textview);
        TextView bottomTv = (TextView) findViewById(R.id.open_card_bottom_textview);
        TextView middleTv = (TextView) findViewById(R.id.open_card_middle_textview);

        // titleView is assigned only in these two cases and is used after the switch; with any
        // other type it keeps its value from an earlier bind.
        switch (cardInfo.getType()) {
            case 3:
                titleView = middleTv;

                titleView.setTextColor(theme.getColor(R.color.page_nick));

                buttonView.setVisibility(GONE);
                topTv.setVisibility(GONE);
                bottomTv.setVisibility(GONE);
                sourceView.setVisibility(GONE);
                break;
            case 4:
                titleView = topTv;
                titleView.setTextColor(theme.getColor(R.color.main_content_text_color));
                contentView = bottomTv;
                contentView.setVisibility(View.VISIBLE);
                contentView.setTextColor(theme.getColor(R.color.main_content_button_text_color));
                contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.open_card_content_size));
                contentView.setText(cardInfo.getContent2());

                buttonView.setVisibility(VISIBLE);
                sourceView.setVisibility(VISIBLE);
                middleTv.setVisibility(GONE);
                break;
        }

        // The picture frame is shown only when there is a page picture, which is decoded within
        // the big-picture length limit.
        if (!TextUtils.isEmpty(cardInfo.getPagePic())) {
            findViewById(R.id.fl_card_pic).setVisibility(VISIBLE);
            loadPicture(cardInfo.getPagePic(), middleImage, defaultImageType, getResources().getDimensionPixelSize(R.dimen.timeline_big_card_decode_big_pic_length));
        } else {
            findViewById(R.id.fl_card_pic).setVisibility(GONE);
        }


        titleView.setVisibility(View.VISIBLE);
        // The page title wins and content1 is the fallback; either is limited to two lines.
        if (!TextUtils.isEmpty(cardInfo.getPageTitle())) {
            titleView.setText(cardInfo.getPageTitle());
        } else {
            titleView.setText(cardInfo.getContent1());
        }
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.open_card_title_size));
        titleView.setMaxLines(2);
        buttonView.setTextColor(theme.getColor(R.color.main_content_text_color));
        sourceView.setTextColor(theme.getColor(R.color.main_content_button_text_color));

        // An empty source hides the source view, even in the type-4 layout that just made it
        // visible.
        if (!TextUtils.isEmpty(cardInfo.getSource())) {
            sourceView.setText(cardInfo.getSource());
        } else {
            sourceView.setVisibility(GONE);
        }
        setBackgroundDrawable(null);
    }

    /**
     * Compared with CardViewFactory's view type so that MainCardView can rebind this child instead
     * of rebuilding it.
     */
    @Override
    public int getViewType() {
        return 1;
    }

    /**
     * Static nested listener that calls openCardPage on the view it was created for.
     */
    static class OpenCardClickListener implements OnClickListener {
        private final OpenCardView owner;

        OpenCardClickListener(OpenCardView owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            owner.openCardPage();
        }
    }
}
