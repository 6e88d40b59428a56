/*
 * Wraps an MBlogListItemView to show the one post held by a CardMblog card. The listener setters
 * store their values so createContentView can pass them to the item view when it is built, and the
 * menu and event setters also forward them to a view that already exists. bindContent needs both
 * the card info and a Config. It builds ItemData from the post and turns off the menu and bottom
 * buttons when the post has an empty id. openCard adds the post and the activity's from-log value
 * to the bundle before delegating, and hideRightArrow re-themes only when the theme name changes.
 */
package com.sina.weibo.card.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sina.weibo.BaseActivity;
import com.sina.weibo.card.model.CardMblog;
import com.sina.weibo.card.model.PageCardInfo;
import com.sina.weibo.models.Status;
import com.sina.weibo.models.Trend;
import com.sina.weibo.utils.ScreenUtils;
import com.sina.weibo.view.CardMblogItemView;
import com.sina.weibo.view.MBlogListItemView;
import com.sina.weibo.view.MemberTextView;
import com.sina.weibo.view.StatusEventListener;

/**
 * 微博的card view
 *
 */
public class CardMblogView extends BaseCardView {
    private MBlogListItemView listItemView;

    private CardMblog mblogInfo;
    private Status mblog;
    /**
     * Must be set before binding, because bindContent returns early while it is null.
     */
    private CardMblogItemView.Config config;
    /**
     * Both this field and currentKey record the theme name that was last applied.
     */
    private String currentThemeName;
    private String currentKey;
    private Trend trend;
    private MBlogListItemView.OnClickShowMenuListener menuListener;
    private StatusEventListener<Status> statusEventListener;


    public CardMblogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardMblogView(Context context) {
        super(context);
    }
    
    /**
     * Takes effect at the next bindContent; no rebind is triggered here.
     */
    public void setConfig (CardMblogItemView.Config config) {
        this.config = config;
    }

    @Override
    protected View createContentView() {
        // The listener fields are read here, so setters called before the view exists still take
        // effect.
        listItemView = new MBlogListItemView(getContext());
        listItemView.setSourceType (sourceType);
        listItemView.setShowPortrait(true);
        listItemView.setOnClickShowMenuListener(menuListener);
        listItemView.setEventListener(statusEventListener);
        // The follow animation is turned on only when ScreenUtils reports the named visitor home
        // activity as current.
        if (ScreenUtils.isCurrentActivity(getContext(), "com.sina.weibo.VisitorHomeActivity")) {
            listItemView.setShowFollowAnimator(true);
        }
        return listItemView;
    }

    @Override
    protected void bindContent() {
        // An early return leaves whatever the item view showed from the previous bind.
        if ((mblogInfo == null) || config == null) {
            return;
        }
        mblog = mblogInfo.getmblog();
        if (mblog == null) {
            return;
        }
        listItemView.setShowPortrait(config.showPortrait);
        MBlogListItemView.ItemData itemData = new MBlogListItemView.ItemData();
        itemData.setStatus(mblog);
        itemData.setShowPortrait(config.showPortrait);
        itemData.setStatisticInfo(getStatisticInfo());
        // A post with an empty id gets no menu button, and below it also loses its bottom buttons.
        if (TextUtils.isEmpty(mblog.getId())) {
            listItemView.setEnableShowMenuButton(false);
        } else {
            listItemView.setEnableShowMenuButton(true);
        }
        // A null trend is skipped, so a trend set earlier stays on the item view.
        if (trend != null) {
            listItemView.setTrend(trend);
        }
        listItemView.bindData(itemData, true, true, false, config.displayOption, config.extraOption,
                MemberTextView.MemberStyle.DEFAULT);
        // The bottom buttons are hidden when the card asks for it or when the post has no id.
        if (mblogInfo.isHideBtns() || TextUtils.isEmpty(mblog.getId())) {
            listItemView.setBottomBtnsVisibility(View.GONE);
        } else {
            listItemView.setBottomBtnsVisibility(View.VISIBLE);
        }

        // The item view's background is cleared after binding; hideRightArrow clears it again
        // after applyTheme.
        listItemView.setBackgroundDrawable(null);
        hideArrowTip();
    }

    @Override
    public void setCardInfo(PageCardInfo cardInfo) {
        if ((cardInfo != null) && (cardInfo instanceof CardMblog)) {
            super.setCardInfo(cardInfo);
            mblogInfo = (CardMblog) cardInfo;
        }
    }

    @Override
    public void hideRightArrow() {
        // Re-themes only when the theme name or key differs from the last applied one. Both fields
        // start null, so the first call always applies.
        if (!themeManager.getThemeName().equals(currentThemeName)
                || !themeManager.getThemeName().equals(currentKey)) {
            // currentKey also receives the theme name, so both checks compare the same string.
            currentThemeName = themeManager.getThemeName();
            currentKey = themeManager.getThemeName();

            super.hideRightArrow();
            // applyTheme may set a background, so it is cleared again right after.
            listItemView.applyTheme();
            listItemView.setBackgroundDrawable(null);
        }
    }

    @Override
    protected void onCardViewReady() {
        super.onCardViewReady();
        // Left and right margins are forced to 0 after the base class has prepared the card view.
        setMargins(0, 0, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    @Override
    public void openCard(Bundle bundle) {
        // mblog is set only by a bind that succeeded, so taps before that, or on a deleted post,
        // are ignored.
        if (mblog == null || mblog.isDeleted()) {
            return;
        }
        // A null bundle is replaced so the post can always be attached.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putSerializable("KEY_MBLOG", mblog);
        // The from-log value is added only when the context is a BaseActivity.
        if (getContext() instanceof BaseActivity)
            bundle.putString("com.sina.weibo.intent.extra.fromlog",
                    ((BaseActivity) getContext()).getFromLog());
        super.openCard(bundle);
    }

    @Override
    protected RelativeLayout.LayoutParams createCardLayoutParams() {
        // The card spans the full width, wraps its content height and is centred vertically in its
        // parent.
        RelativeLayout.LayoutParams paramsCard = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsCard.addRule(RelativeLayout.CENTER_VERTICAL);
        return paramsCard;
    }

    /**
     * Stored for a view created later and forwarded at once if the item view already exists.
     */
    public void setOnClickShowMenuListener(MBlogListItemView.OnClickShowMenuListener listener) {
        this.menuListener = listener;
        if (listItemView != null) {
            listItemView.setOnClickShowMenuListener(listener);
        }
    }
    
    /**
     * Only stored; it reaches the item view at the next bindContent.
     */
    public void setTrend(Trend trend) {
        this.trend = trend;
    }
    
    public void setEventListener(StatusEventListener<Status> eventListener) {
        this.statusEventListener = eventListener;
        if (listItemView != null) {
            listItemView.setEventListener(eventListener);
        }
    }
    
    /**
     * Not stored, so calling this before the item view exists has no effect.
     */
    public void setNickClickable(boolean clickable) {
        if (listItemView != null) {
            listItemView.setNickClickable(clickable);
        }
    } 
}
