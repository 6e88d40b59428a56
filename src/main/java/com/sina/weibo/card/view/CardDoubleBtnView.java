/*
 * Shows two side-by-side buttons taken from a CardDoubleBtn, each with an optional icon and a
 * title. setCardInfo accepts only CardDoubleBtn data and keeps it in cardData; bindContent then
 * fills each half whose item is present and attaches a click listener. Clicks go through
 * onButtonClick, which opens the item's scheme with statistic extras for logged-in users and
 * otherwise prompts login. hideRightArrow reapplies separator, background and text theme
 * resources.
 */
package com.sina.weibo.card.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.resources.R;
import com.sina.weibo.StaticInfo;
import com.sina.weibo.card.ImageLoadTask;
import com.sina.weibo.card.ImageLoadTask.ImageType;
import com.sina.weibo.card.model.CardDoubleBtn;
import com.sina.weibo.card.model.PageCardInfo;
import com.sina.weibo.models.CardDoubleBtnItem;
import com.sina.weibo.theme.ThemeManager;
import com.sina.weibo.utils.IntentHelper;
import com.sina.weibo.utils.ScreenUtils;
import com.sina.weibo.utils.SchemeRouter;
import com.sina.weibo.utils.image.ImageLoader2;

public class CardDoubleBtnView extends BaseCardView {

    private View leftCardLayout;
    private ImageView separatorImage;
    private ImageView leftIcon;
    private TextView leftText;

    private View rightCardLayout;
    private ImageView rightIcon;
    private TextView rightText;

    private CardDoubleBtn cardData;

    /**
     * Package-visible so the nested click listeners can read the item current at click time rather
     * than the one at bind time.
     */
    CardDoubleBtnItem leftItem;
    CardDoubleBtnItem rightItem;
    private ThemeManager contentThemeManager;

    @Override
    protected View createContentView() {
        // contentThemeManager is only set here, so hideRightArrow must not run before the content view
        // is created.
        contentThemeManager = ThemeManager.getInstance(getContext());
        View view = View.inflate(
                getContext(), R.layout.card_double_btn_layout, null);
        bindViews(view);
        return view;
    }

    public CardDoubleBtnView(Context context) {
        super(context);
    }

    public CardDoubleBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void bindViews(View view) {
        leftCardLayout = view.findViewById(R.id.ll_left_card);
        separatorImage = (ImageView) view.findViewById(R.id.iv_separator);
        leftIcon = (ImageView) view.findViewById(R.id.iv_left);
        leftText = (TextView) view.findViewById(R.id.tv_left);

        rightCardLayout = view.findViewById(R.id.ll_right_card);
        rightIcon = (ImageView) view.findViewById(R.id.iv_right);
        rightText = (TextView) view.findViewById(R.id.tv_right);

    }

    @Override
    public void hideRightArrow() {
        super.hideRightArrow();
        separatorImage.setBackgroundDrawable(
                contentThemeManager.getDrawable(R.drawable.common_vertical_separator));
        leftCardLayout.setBackgroundDrawable(
                contentThemeManager.getDrawable(R.drawable.common_card_middle_heighted));
        rightCardLayout.setBackgroundDrawable(
                contentThemeManager.getDrawable(R.drawable.common_card_middle_heighted));
        leftText.setTextColor(contentThemeManager.getColor(R.color.main_content_text_color));
        rightText.setTextColor(contentThemeManager.getColor(R.color.main_content_text_color));
    }

    @Override
    protected void onCardViewReady() {
        super.onCardViewReady();
        setMargins(0, 0, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }


    @Override
    protected void bindContent() {
        // cardData stays null until setCardInfo receives a CardDoubleBtn, so binding before that
        // leaves both halves untouched.
        if (cardData == null) {
            return;
        }
        leftItem = cardData.getLeftCardItem();
        rightItem = cardData.getRightCardItem();
        // A missing item leaves that half with its previous icon, title and listener; nothing is
        // hidden here.
        if (leftItem != null) {
            loadItemPic(leftItem, leftIcon);
            leftText.setText(leftItem.getTitle());
            leftCardLayout.setOnClickListener(new LeftClickListener(this));
        }
        if (rightItem != null) {
            loadItemPic(rightItem, rightIcon);
            rightText.setText(rightItem.getTitle());
            rightCardLayout.setOnClickListener(new RightClickListener(this));
        }
    }

    @Override
    public void setCardInfo(PageCardInfo cardInfo) {
        // Other card types are ignored entirely: the base class is not updated and cardData keeps
        // its previous value.
        if (cardInfo != null && cardInfo instanceof CardDoubleBtn) {
            super.setCardInfo(cardInfo);
            cardData = (CardDoubleBtn) cardInfo;
        }
    }

    /**
     * Two bundles are built: options carries sourcetype plus statistics, while bundle carries
     * statistics alone; both go to SchemeRouter.openScheme.
     */
    protected void onButtonClick(CardDoubleBtnItem item) {
        if (StaticInfo.isLoggedIn()) {
            Bundle options = new Bundle();
            options.putString("sourcetype", sourceType);
            IntentHelper.putStatisticInfo(getStatisticInfo(), options);
            Bundle bundle = new Bundle();
            IntentHelper.putStatisticInfo(getStatisticInfo(), bundle);
            SchemeRouter.openScheme(getContext(), item.getScheme(), bundle, false, options, null);
        } else {
            ScreenUtils.promptLogin((Activity)getContext());
        }
    }

    /**
     * An empty picture URL hides the icon; otherwise the icon is shown and loaded as an Icon-type
     * image.
     */
    private void loadItemPic(CardDoubleBtnItem item, ImageView iv) {
        String picUrl = item.getPic();
        if (TextUtils.isEmpty(picUrl)) {
            iv.setVisibility(View.GONE);
        } else {
            iv.setVisibility(View.VISIBLE);
            ImageLoader2.getInstance().displayImage(
                    iv, picUrl, new ImageLoadTask(iv, picUrl, ImageType.Icon));
        }
    }


    @Override
    protected int getEmptyHeight() {
        return getResources().getDimensionPixelSize(R.dimen.card_double_btn_height);
    }


    /**
     * Static nested class holding an explicit owner; it reads owner.leftItem on each click, so a
     * later bind changes the target without replacing the listener.
     */
    static class LeftClickListener implements OnClickListener {
        private final CardDoubleBtnView owner;

        LeftClickListener(CardDoubleBtnView owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            owner.onButtonClick(owner.leftItem);
        }
    }

    /**
     * Same as the left listener, but targets owner.rightItem.
     */
    static class RightClickListener implements OnClickListener {
        private final CardDoubleBtnView owner;

        RightClickListener(CardDoubleBtnView owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            owner.onButtonClick(owner.rightItem);
        }
    }
}
