/*
 * Draws a page card from its PageCardInfo model and opens it on tap. update() builds the subclass
 * content view once, then either shows an empty placeholder or shows the content, binds the data
 * and applies the theme. openCard routes the card's scheme, records its action log and hides
 * remind views. The placeholder and the side images (arrow tip, top-right picture) are created
 * lazily and afterwards only toggled, and updateJsonItem passes model changes to the caller's
 * AsynCardListener.
 */
package com.sina.weibo.card.view;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sina.resources.R;
import com.sina.weibo.card.model.PageCardInfo;
import com.sina.weibo.log.ActionLog;
import com.sina.weibo.models.BottomButton;
import com.sina.weibo.models.StatisticInfo4Serv;
import com.sina.weibo.theme.ThemeManager;
import com.sina.weibo.utils.IntentHelper;
import com.sina.weibo.utils.SchemeRouter;
import com.sina.weibo.utils.image.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the page cards. The caller hands the card its model with setCardInfo and draws it with
 * update(): the subclass's content view is created on the first update, an empty placeholder of
 * getEmptyHeight() stands in while there is no card, and a tap opens the card (openCard()).
 */
public abstract class BaseCardView extends RelativeLayout {

    protected PageCardInfo cardInfo;
    protected View contentView;
    protected ThemeManager themeManager;
    protected ImageLoader2 imageManager;
    protected String sourceType;
    protected AsynCardListener asynCardListener;
    /** Views that show a remind on this card; opening the card hides each with hideView. */
    protected List<View> remindViews = new ArrayList<View>();
    private StatisticInfo4Serv statisticInfo;
    private ExtraClickListener extraClickListener;
    private View emptyView;
    private ImageView arrowTip;
    private ImageView rightImage;

    public BaseCardView(Context context) {
        this(context, null);
    }

    public BaseCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        themeManager = ThemeManager.getInstance(context);
        imageManager = ImageLoader2.getInstance();
        // Goes through setCardOnClickListener, so a subclass that overrides it changes what a tap
        // on the card does.
        setCardOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openCard();
            }
        });
    }

    /**
     * Called once, on the first update(), before any data is bound; the returned view is added
     * with createCardLayoutParams.
     */
    protected abstract View createContentView();

    /**
     * Called on every update() that has a card, after the content is made visible and before the
     * theme is applied.
     */
    protected abstract void bindContent();

    /**
     * Draws the card: the content view on the first call, then the placeholder while there is no
     * card, or the content with its arrow tip, data and theme.
     */
    public void update() {
        // Building the content view before the null check means showLoading always has a content
        // view to hide.
        if (contentView == null) {
            contentView = createContentView();
            addView(contentView, createCardLayoutParams());
            onCardViewReady();
        }
        if (cardInfo == null) {
            showLoading();
            return;
        }
        if (cardInfo.isDisplayArrow()) {
            showArrowTip();
        } else {
            hideArrowTip();
        }
        showContent();
        bindContent();
        // Runs after bindContent, so the theme's background and arrow drawable come last and
        // subclass overrides can re-colour the views just bound.
        hideRightArrow();
    }

    public void setCardInfo(PageCardInfo cardInfo) {
        this.cardInfo = cardInfo;
    }

    public PageCardInfo getCardInfo() {
        return cardInfo;
    }

    protected RelativeLayout.LayoutParams createCardLayoutParams() {
        return new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Runs once the content view is added; it gets the card's side margins.
     */
    protected void onCardViewReady() {
        // Only left and right are set; MIN_VALUE keeps the top and bottom margins the content view
        // already has.
        setMargins(getResources().getDimensionPixelSize(R.dimen.timeline_padding_external),
                getResources().getDimensionPixelSize(R.dimen.card_normal_margin_right),
                Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    /**
     * Margins of the content view; Integer.MIN_VALUE keeps that side.
     */
    public void setMargins(int left, int right, int top, int bottom) {
        // Must run only after the first update() has made the content view; the cast holds while
        // createCardLayoutParams returns RelativeLayout params.
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        if (left != Integer.MIN_VALUE) {
            lp.leftMargin = left;
        }
        if (right != Integer.MIN_VALUE) {
            lp.rightMargin = right;
        }
        if (top != Integer.MIN_VALUE) {
            lp.topMargin = top;
        }
        if (bottom != Integer.MIN_VALUE) {
            lp.bottomMargin = bottom;
        }
        contentView.setLayoutParams(lp);
    }

    protected int getEmptyHeight() {
        return getResources().getDimensionPixelSize(R.dimen.card_empty_view_middle_height);
    }

    public void showLoading() {
        // The placeholder is made once; its height is read from getEmptyHeight only at that point.
        if (emptyView == null) {
            emptyView = new View(getContext());
            addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, getEmptyHeight()));
        }
        emptyView.setVisibility(VISIBLE);
        // Relies on update() having created the content view before any call.
        contentView.setVisibility(GONE);
    }

    public void showContent() {
        if (emptyView != null) {
            emptyView.setVisibility(GONE);
        }
        contentView.setVisibility(VISIBLE);
    }

    /**
     * Applies the theme: the card background and the arrow tip. Subclasses re-apply their colours
     * after calling it.
     */
    public void hideRightArrow() {
        updateBackground();
        if (arrowTip != null) {
            // Re-reads the arrow drawable from the theme manager so a theme change reaches an
            // arrow tip that already exists.
            arrowTip.setImageDrawable(themeManager.getDrawable(R.drawable.common_icon_small_arrow));
        }
    }

    protected void updateBackground() {
        setBackgroundDrawable(themeManager.getDrawable(R.drawable.common_card_middle_heighted));
    }

    public void showArrowTip() {
        if (arrowTip == null) {
            // Added lazily at the right edge, centred vertically; hideArrowTip before this has
            // nothing to hide.
            arrowTip = addSideImage(CENTER_VERTICAL);
            arrowTip.setImageDrawable(themeManager.getDrawable(R.drawable.common_icon_small_arrow));
        }
        arrowTip.setVisibility(VISIBLE);
    }

    public void hideArrowTip() {
        if (arrowTip != null) {
            arrowTip.setVisibility(GONE);
        }
    }

    /** The flag picture in the top right corner; null until showRightImage. */
    public ImageView getRightImage() {
        return rightImage;
    }

    public void showRightImage() {
        if (rightImage == null) {
            // Added at the top right with no drawable; callers set the picture through
            // getRightImage.
            rightImage = addSideImage(ALIGN_PARENT_TOP);
        }
        rightImage.setVisibility(VISIBLE);
    }

    public void hideRightImage() {
        if (rightImage != null) {
            rightImage.setVisibility(GONE);
        }
    }

    private ImageView addSideImage(int verticalRule) {
        ImageView view = new ImageView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(verticalRule);
        addView(view, lp);
        return view;
    }

    public void hideCard() {
        setVisibility(GONE);
    }

    /**
     * Colours every occurrence of each word in the highlight colour.
     */
    protected void highlightText(SpannableString text, List<String> words) {
        if (words == null) {
            return;
        }
        String str = text.toString();
        int color = themeManager.getColor(R.color.main_highlight_text_color);
        for (String word : words) {
            // An empty word must be skipped: indexOf("") matches at the same index every time, so
            // the loop below would never end.
            if (TextUtils.isEmpty(word)) {
                continue;
            }
            // The search resumes after each match, so overlapping matches are not coloured: "aaa"
            // with "aa" gets one span from 0 to 2, while "abab" with "ab" gets spans at 0 and 2.
            for (int i = str.indexOf(word); i >= 0; i = str.indexOf(word, i + word.length())) {
                text.setSpan(new ForegroundColorSpan(color), i, i + word.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    public void openCard() {
        openCard(null);
    }

    /**
     * Opens the card's scheme with the source type and statistic info added to the extras, records
     * the card's action log, hides the reminds and tells the extra click listener.
     */
    public void openCard(Bundle bundle) {
        // With no model nothing happens: no scheme, log, remind change or listener call.
        if (cardInfo == null) {
            return;
        }
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Overwrites any "sourcetype" the caller's bundle already had.
        bundle.putString("sourcetype", sourceType);
        IntentHelper.putStatisticInfo(getStatisticInfo(), bundle);
        SchemeRouter.openScheme(getContext(), cardInfo.getScheme(), bundle);
        ActionLog.record(cardInfo.getActionlog());
        // Reminds are hidden after the scheme opens, through hideView so subclasses can change how
        // a remind goes away.
        for (View view : remindViews) {
            hideView(view);
        }
        if (extraClickListener != null) {
            // Position 0 marks an open, per the listener's contract.
            extraClickListener.onExtraClick(this, 0);
        }
    }

    public void setCardOnClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    protected void hideView(View view) {
        view.setVisibility(GONE);
    }

    /**
     * Reminds for an unread node that the caller routes to this card: the remind views show in
     * place of the arrow tip, unless the card draws its own (shouldShowRemindTips false).
     */
    public void showDotRemind(String nodeId) {
        // Dot, new and badge reminds all take the same path here: remind views shown, arrow tip
        // hidden.
        showRemindViews();
    }

    public void showNewRemind(String nodeId) {
        showRemindViews();
    }

    public void showUnreadBadge(String nodeId, int unreadNum) {
        showRemindViews();
    }

    public void showArrowRemind(String nodeId) {
        // Unlike the other reminds, this one shows the arrow tip and leaves the remind views as
        // they are.
        showArrowTip();
    }

    protected boolean shouldShowRemindTips() {
        return true;
    }

    private void showRemindViews() {
        // When the card draws its own reminds, nothing changes here and the arrow tip keeps its
        // state.
        if (shouldShowRemindTips()) {
            for (View view : remindViews) {
                view.setVisibility(VISIBLE);
            }
            hideArrowTip();
        }
    }

    /**
     * The bottom button changed the card's item (event: CardEvents); the caller keeps the page's
     * JSON and hears of it through the AsynCardListener.
     */
    protected void updateJsonItem(int event, BottomButton button) {
        // State defaults to 0.
        updateJsonItem(event, button, 0);
    }

    protected void updateJsonItem(int event, BottomButton button, int state) {
        if (asynCardListener != null) {
            // The listener gets the model as it now stands; without a listener nothing happens.
            asynCardListener.onCardUpdate(cardInfo);
        }
    }

    /** A button action ended; the card is drawn again from its model. */
    protected void actionSuccessed(Object value) {
        // Both outcomes redraw the card the same way, running bindContent on the current model.
        update();
    }

    protected void actionFailed(Object value) {
        update();
    }

    public StatisticInfo4Serv getStatisticInfo() {
        // Created on first use and cached, so every openCard adds the same statistic info.
        if (statisticInfo == null) {
            statisticInfo = IntentHelper.createStatisticInfo(getContext());
        }
        return statisticInfo;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public ExtraClickListener getExtraClickListener() {
        return extraClickListener;
    }

    public void setExtraClickListener(ExtraClickListener extraClickListener) {
        this.extraClickListener = extraClickListener;
    }

    public void setAsynCardListener(AsynCardListener asynCardListener) {
        this.asynCardListener = asynCardListener;
    }

    /** Told of a tap on the card; position 0 opens it, 1 closes it. */
    public interface ExtraClickListener {
        void onExtraClick(View view, int position);
    }

    /** Told when the card's model changed after it was drawn. */
    public interface AsynCardListener {
        void onCardUpdate(PageCardInfo cardInfo);
    }
}
