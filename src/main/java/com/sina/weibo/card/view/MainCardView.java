/*
 * Hosts one feed card. Until card info is bound it shows a themed loading picture inside a
 * placeholder layout, and bind then swaps that for child views built by CardViewFactory. A card of
 * type 5 is shown as its sub cards stacked with dividers. Every other type is shown as a single
 * small page view, which is reused when the factory reports the same view type. Mark, source type,
 * statistic info, container id and action log extra are kept in fields and pushed into child views
 * only during bind, so their setters must run before bind to reach a child. Binding a
 * preload-flagged card also fetches its page data in the background and stores it.
 */
package com.sina.weibo.card.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sina.resources.R;
import com.sina.weibo.StaticInfo;
import com.sina.weibo.card.CardViewFactory;
import com.sina.weibo.card.ImageLoadTask;
import com.sina.weibo.card.model.MblogCardInfo;
import com.sina.weibo.net.DataSourceManager;
import com.sina.weibo.datasource.PageDataStore;
import com.sina.weibo.exception.ApiException;
import com.sina.weibo.exception.WeiboApiException;
import com.sina.weibo.exception.WeiboIOException;
import com.sina.weibo.models.StatisticInfo4Serv;
import com.sina.weibo.theme.ThemeManager;
import com.sina.weibo.concurrent.BackgroundTask;
import com.sina.weibo.concurrent.ExecutorConfig;
import com.sina.weibo.concurrent.TaskExecutor;
import com.sina.weibo.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class MainCardView extends LinearLayout {
    protected MblogCardInfo cardInfo;
    // placeholder layout holding the loading picture, removed once card info is bound
    private LinearLayout container;
    private String mark;
    private String sourceType;
    private StatisticInfo4Serv statisticInfo;
    /**
     * Sub card views and dividers added by showSubCards; bind removes every one of them before
     * binding again.
     */
    private List<View> childViews;

    /**
     * Layout type handed to the children's bind calls; starts at 1 and is replaced by each bind.
     */
    private int type = 1;
    private ImageView pic;
    private CardViewFactory cardViewFactory = CardViewFactory.getInstance();
    /**
     * Single child used for non-type-5 cards, null while sub cards are shown; click, focus, theme
     * and delete-button calls are forwarded to it.
     */
    private BaseSmallPageView smallPageView;
    private int mblogType;
    private String containerId;
    private OnClickListener deleteClickListener;
    private String actionLogExt;

    public MainCardView(Context context) {
        super(context);
        init();
    }

    public MainCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Builds the placeholder: a loading image sized from dimension resources, with margins on
     * left, top and bottom only, inside a full-width container. The first bind with non-null card
     * info removes the container, and nothing here adds it back.
     */
    protected void init() {
        setOrientation(VERTICAL);

        setBackgroundDrawable(null);

        pic = new ImageView(getContext());
        int width = getResources().getDimensionPixelSize(
                R.dimen.timeline_big_card_normal_pic_width);
        int height = getResources().getDimensionPixelSize(
                R.dimen.timeline_big_card_normal_pic_height);
        int margin = getResources().getDimensionPixelSize(
                R.dimen.timeline_big_card_normal_pic_margin_left_top_bottom);

        LayoutParams lpImage = new LayoutParams(width, height);
        lpImage.setMargins(margin, margin, 0, margin);
        pic.setLayoutParams(lpImage);

        container = new LinearLayout(getContext());
        container.addView(pic);

        LayoutParams lpCard = new LayoutParams(
                LayoutParams.FILL_PARENT, // width
                LayoutParams.WRAP_CONTENT); // height
        container.setLayoutParams(lpCard);

        addView(container);

        pic.setImageDrawable(ThemeManager.getInstance(getContext()).getDrawable(
                R.drawable.timeline_image_loading));
        // image border
        container.setBackgroundDrawable(ThemeManager.getInstance(getContext()).getDrawable(
                R.drawable.main_card_ori_bg));
    }

    /**
     * Uses the ordinary picture type as the default image type.
     */
    public void bind(MblogCardInfo cardInfo, int type) {
        bind(cardInfo, type, ImageLoadTask.ImageType.Picture);
    }

    public void bind(MblogCardInfo cardInfo, int type, ImageLoadTask.ImageType defaultImageType) {
        // Drops sub card views and dividers from an earlier type-5 bind, so switching card types
        // never leaves them behind; smallPageView is handled separately in bindCard and
        // showSubCards.
        if (childViews != null && childViews.size() > 0) {
            for (int i = 0; i < childViews.size(); i++) {
                if (childViews.get(i) != null) {
                    removeView(childViews.get(i));
                }
            }
            childViews.clear();
        }

        this.cardInfo = cardInfo;
        if (this.type != type) {
            this.type = type;
        }

        // With null card info the old sub cards are already gone and nothing new is added; the
        // placeholder still shows if it was never removed.
        if (this.cardInfo != null) {
            removeView(container);
            int cardType = this.cardInfo.getType();
            if (cardType == 5) {
                showSubCards();
                // Padding is cleared only on this path; the single-card path keeps whatever
                // padding is already set.
                setPadding(0, 0, 0, 0);
            } else {
                bindCard(cardType, defaultImageType);
            }

            preloadPage();

            // refreshTheme acts only when the theme name differs from the last one seen, so
            // repeated binds under the same theme do not reload drawables.
            refreshTheme();
        }
    }

    /**
     * Reuses the current child when the factory maps cardType to the view type that child reports.
     * For example, if two card types both map to view type 1, the existing child is rebound rather
     * than rebuilt; otherwise it is removed and a new one is created and added. Either way the
     * stored fields are copied in before bindCardWithImageType.
     */
    private void bindCard(int cardType, ImageLoadTask.ImageType defaultImageType) {
        int viewType = cardViewFactory.getViewType(cardType);
        if (smallPageView != null && viewType == smallPageView.getViewType()) {
            smallPageView.setMark(mblogType, mark);
            smallPageView.setStatisticInfo(statisticInfo);
            smallPageView.setSourceType(sourceType);
            smallPageView.setContainerId(containerId);
            smallPageView.setActionLogExt(actionLogExt);
            // The delete listener is pushed only when one has been set, so a reused child keeps
            // any listener it already had.
            if (deleteClickListener != null) {
                smallPageView.setDeleteOnClickListener(deleteClickListener);
            }
            smallPageView.bindCardWithImageType(cardInfo, type, defaultImageType);
        } else {
            if (smallPageView != null) {
                removeView(smallPageView);
                smallPageView = null;
            }

            smallPageView = cardViewFactory.createView(getContext(), cardType);
            smallPageView.setLayoutParams(new LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            smallPageView.setMark(mblogType, mark);
            smallPageView.setStatisticInfo(statisticInfo);
            smallPageView.setSourceType(sourceType);
            smallPageView.setContainerId(containerId);
            smallPageView.setActionLogExt(actionLogExt);
            if (deleteClickListener != null) {
                smallPageView.setDeleteOnClickListener(deleteClickListener);
            }
            smallPageView.bindCardWithImageType(cardInfo, type, defaultImageType);

            addView(smallPageView);
        }
    }

    /**
     * Replaces the single child with one new view per non-null sub card, separated by dividers,
     * and skips null entries. Returns before touching any child when the card has no sub cards.
     * Sub cards are bound with the layout type only and receive no delete listener.
     */
    private void showSubCards() {
        if (cardInfo == null) {
            return;
        }
        List<MblogCardInfo> cards = cardInfo.getCards();
        if (cards == null || cards.size() == 0) {
            return;
        }

        if (smallPageView != null) {
            removeView(smallPageView);
            smallPageView = null;
        }
        if (childViews == null) {
            childViews = new ArrayList<View>();
        }
        for (int i = 0; i < cards.size(); i++) {
            MblogCardInfo subCardInfo = cards.get(i);
            if (subCardInfo == null) {
                continue;
            }

            // Local variable shadowing the field; these views are tracked only through childViews,
            // so the forwarding methods below do not reach them.
            BaseSmallPageView smallPageView = cardViewFactory.createView(getContext(),
                    subCardInfo.getType());
            smallPageView.setLayoutParams(new LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            smallPageView.setMark(mblogType, mark);
            smallPageView.setStatisticInfo(statisticInfo);
            smallPageView.setSourceType(sourceType);
            smallPageView.setContainerId(containerId);
            smallPageView.setActionLogExt(actionLogExt);
            smallPageView.bindCard(subCardInfo, type);

            addView(smallPageView);
            childViews.add(smallPageView);

            // A divider follows every sub card except the last by index: three cards give card,
            // divider, card, divider, card.
            if (i < cards.size() - 1) {
                ImageView divider = new ImageView(getContext());
                divider.setBackgroundDrawable(ThemeManager.getInstance(getContext()).getDrawable(
                        R.drawable.divider_horizontal_timeline));
                addView(divider, new LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                childViews.add(divider);
            }

        }
    }

    /**
     * Theme name applied last; it starts null, so the first refreshTheme applies drawables for any
     * non-null theme name.
     */
    private String lastThemeKey;

    /**
     * Reapplies themed drawables to the placeholder picture and container and forwards to the
     * single child, but only when the theme name changed since the last call. Sub cards from a
     * type-5 bind are not refreshed here.
     */
    public void refreshTheme() {
        ThemeManager theme = ThemeManager.getInstance(getContext());

        if (!theme.getThemeName().equals(lastThemeKey)) {
            lastThemeKey = theme.getThemeName();

            if (pic != null) {
                pic.setImageDrawable(theme
                        .getDrawable(R.drawable.timeline_image_loading));
            }

            if (container != null) {
                container.setBackgroundDrawable(theme
                        .getDrawable(R.drawable.main_card_ori_bg));
            }

            if (smallPageView != null) {
                smallPageView.refreshTheme();
            }
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        if (smallPageView != null) {
            smallPageView.setOnClickListener(l);
        } else {
            super.setOnClickListener(l);
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        if (smallPageView != null) {
            smallPageView.setClickable(clickable);
        }
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        if (smallPageView != null) {
            smallPageView.setFocusable(focusable);
        }
    }

    public void setDefaultIcon() {
        if (smallPageView != null) {
            smallPageView.setDefaultIcon();
        }
    }

    /**
     * Stored as well as forwarded, so a child created by a later bind also receives it.
     */
    public void setDeleteOnClickListener(OnClickListener deleteClickListener) {
        if (smallPageView != null) {
            smallPageView.setDeleteOnClickListener(deleteClickListener);
        }
        this.deleteClickListener = deleteClickListener;
    }

    /**
     * Shows the child's delete button; does nothing before a single child exists, and onDetach
     * below hides it the same way.
     */
    public void onAttach() {
        if (smallPageView != null) {
            smallPageView.showDeleteButton();
        }
    }

    public void onDetach() {
        if (smallPageView != null) {
            smallPageView.hideDeleteButton();
        }
    }

    public void setNeedPicBorder(boolean need) {
        if (smallPageView != null) {
            smallPageView.setNeedPicBorder(need);
        }
    }

    public void setButtonEnable(boolean enable) {
        if (smallPageView != null) {
            smallPageView.setButtonEnable(enable);
        }
    }


    /**
     * 页面预加载
     */
    @SuppressWarnings("unchecked")
    private void preloadPage() {

        // Only preload-flagged cards with a non-empty page id start a fetch, run by the shared
        // TaskExecutor at low priority on the "default" queue.
        if (cardInfo.isPerload()) {
            String pageId = cardInfo.getPageId();
            if (!TextUtils.isEmpty(pageId)) {
                //开始异步加载pager
                PageDataTask pageDataTask = new PageDataTask();
                pageDataTask.setmParams(new String[]{pageId});
                TaskExecutor.getInstance().execute(pageDataTask,
                        ExecutorConfig.TaskPriority.LOW, "default");
            }
        }
    }

    /**
     * Fetches page data for the current user on a background thread and saves the returned content
     * with PageDataStore under the page id.
     */
    private class PageDataTask extends BackgroundTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            return loadPageData(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onDataLoaded(result);
        }

        protected Boolean loadPageData(String... params) {
            String pageId = params[0];

            // Each of the three caught exception types is logged and swallowed, and nothing is
            // saved for that page.
            try {
                String content = DataSourceManager.getInstance(getContext()).getPageData(StaticInfo.getCurrentUser(),
                        pageId);
                PageDataStore.save(getContext(), pageId, content);

            } catch (WeiboIOException e) {
                ScreenUtils.logException(e);
            } catch (ApiException e) {
                ScreenUtils.logException(e);
            } catch (WeiboApiException e) {
                ScreenUtils.logException(e);
            }

            // true is returned in every case, including after a caught exception.
            return true;
        }

        protected void onDataLoaded(Boolean success) {
        }
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setStatisticInfo(StatisticInfo4Serv statisticInfo) {
        this.statisticInfo = statisticInfo;
    }

    /**
     * Null or empty marks are ignored and leave both fields unchanged. Otherwise the stored mark
     * is prefixed with the blog type: blogType 2 and mark "abc" give "2_abc", which children
     * receive together with mblogType.
     */
    public void setMark(int blogType, String mark) {
        if (!TextUtils.isEmpty(mark)) {
            mblogType = blogType;
            this.mark = blogType + "_" + mark;
        }
    }

    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }


    /**
     * Builds the action log extra. Ids "12" and "34" give "blog_id:12|forward_blog_id:34", and an
     * empty forward id leaves just "blog_id:12". A null blogid is appended as the text "null".
     */
    public void setActionLogExt(String blogid,String forwardBlogId){
        StringBuilder builder=new StringBuilder();
        builder.append("blog_id:").append(blogid);
        if(!TextUtils.isEmpty(forwardBlogId)){
            builder.append("|").append("forward_blog_id:").append(forwardBlogId);
        }
        actionLogExt=builder.toString();
    }
}
