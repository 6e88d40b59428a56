/*
 * Renders one coupon-style row from a CardCoupon: a possibly truncated, highlighted description,
 * an optional left icon, an optional extra description, a delete button for search records, and on
 * the right either a notification count badge or a remote highlight icon. bindContent first undoes
 * the layout rules a previous bind may have added, then applies the new data. The isSpecialScheme
 * flag it computes is shared state that later steers badge versus highlight icon, hideView and
 * openCard. openCard routes like, unlike, statistic and special schemes before handing off to the
 * base class. hideRightArrow reapplies theme colors only when the theme name changes.
 */
package com.sina.weibo.card.view;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.resources.R;
import com.sina.weibo.StaticInfo;
import com.sina.weibo.card.ImageLoadTask;
import com.sina.weibo.card.ImageLoadTask.ImageType;
import com.sina.weibo.card.model.CardCoupon;
import com.sina.weibo.utils.DisplayUtils;
import com.sina.weibo.utils.ImageConstants;
import com.sina.weibo.utils.ScreenUtils;
import com.sina.weibo.utils.SchemeRouter;
import com.sina.weibo.utils.UrlUtils;
import com.sina.weibo.utils.image.ImageLoader2;

import java.util.List;

@SuppressWarnings("deprecation")
public class CardCouponItemView extends BaseCardView {

    RelativeLayout rootLayout;
    ImageView iconImage;
    TextView desText;
    TextView desExtraText;
    private ImageView searchDelImage;
    ImageView highlightIcon;
    /**
     * Together with lastThemeId, remembers the theme name that was last applied so hideRightArrow
     * can skip restyling when nothing changed.
     */
    private String lastThemeName;
    private ImageLoadTask iconTask;
    private CardCoupon coupon;
    /**
     * Recomputed on every bindContent; openCard and hideView read it, so they act on the most
     * recently bound coupon.
     */
    private boolean isSpecialScheme;

    private com.sina.weibo.utils.LikeUtils.LikeOperation likeOperation;
    private OnClickListener delClickListener;

    private TextView notifyText;

    private String lastThemeId;

    @Override
    protected View createContentView() {
        return inflateContentView();
    }

    public CardCouponItemView(Context context) {
        super(context);
    }

    public CardCouponItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected RelativeLayout inflateContentView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the root's own layout attributes are not turned into
        // parent layout params here.
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.card_coupon_item_layout, null);
        bindViews(rootLayout);
        return rootLayout;
    }

    private void bindViews(View view) {
        iconImage = (ImageView) view.findViewById(R.id.iv_coupon_icon);
        desText = (TextView) view.findViewById(R.id.tv_coupon_des);
        desExtraText = (TextView) view.findViewById(R.id.tv_coupon_des_extr);
        searchDelImage = (ImageView) view.findViewById(R.id.iv_search_record_del);
        highlightIcon = (ImageView) view.findViewById(R.id.iv_highlight_icon);
        notifyText = (TextView) view.findViewById(R.id.tv_notify);
    }

    public void setDelOnClickListener(OnClickListener onClickListener) {
        delClickListener = onClickListener;
    }

    @Override
    protected void bindContent() {
        // The instanceof test alone also rejects null; anything that is not a CardCoupon leaves
        // the views showing whatever the previous bind set.
        if (cardInfo == null || !(cardInfo instanceof CardCoupon)) {
            return;
        }
        // Stops the highlight-icon load started by the previous bind before this row is filled
        // with new data.
        if (iconTask != null) {
            ImageLoader2.getInstance().cancelTask(iconTask);
        }
        // Clears centering, right alignment and margins from any earlier setDescPosition call;
        // addRule with 0 removes a rule. Without this reset, a row once bound as "middle" would
        // stay centered after being rebound as "left".
        RelativeLayout.LayoutParams desParams = (RelativeLayout.LayoutParams)desText.getLayoutParams();
        desParams.leftMargin = 0;
        desParams.rightMargin = 0;
        desParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        desParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        desParams.addRule(RelativeLayout.LEFT_OF, R.id.iv_search_record_del);
        desText.setLayoutParams(desParams);

        RelativeLayout.LayoutParams highlightIconParams = (RelativeLayout.LayoutParams)highlightIcon.getLayoutParams();
        highlightIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        highlightIconParams.addRule(RelativeLayout.RIGHT_OF, RelativeLayout.TRUE);
        highlightIconParams.leftMargin = DisplayUtils.dipToPx(10);
        highlightIcon.setLayoutParams(highlightIconParams);
        highlightIcon.setImageDrawable(null);

        RelativeLayout.LayoutParams desExtraParams = (RelativeLayout.LayoutParams)desExtraText.getLayoutParams();
        desExtraParams.addRule(RelativeLayout.LEFT_OF, RelativeLayout.TRUE);
        desExtraText.setLayoutParams(desExtraParams);

        coupon = (CardCoupon)cardInfo;
        isSpecialScheme = SchemeRouter.isSpecialScheme(coupon.getScheme());

        // Rebuilt on each bind so the list holds only this row's highlight icon.
        remindViews.clear();
        remindViews.add(highlightIcon);

        String description = coupon.getDescription();
        final String extraDes = coupon.getDescriptionExtra();

        if (description != null) {
            // Truncation applies only when extra text is shown and the description exceeds 12
            // characters. A 15-character description becomes its first 11 characters plus "...",
            // 14 in total; exactly 12 characters is left unchanged.
            if (!TextUtils.isEmpty(extraDes) && description.length() > 12) {
                description = description.substring(0, 11) + "...";
            }
            SpannableString descSpan = new SpannableString(description);
            highlightText(descSpan, coupon.getDesHighlight());
            desText.setText(descSpan);
        }
        // 获取icon图标
        if (coupon.isUseLocalPic() && coupon.getLocalPicId() != -1) {
            iconImage.setVisibility(View.VISIBLE);
            iconImage.setImageDrawable(themeManager.getDrawable(coupon.getLocalPicId()));
        } else {
            String picUrl = coupon.getPicUrl();

            if (TextUtils.isEmpty(picUrl)) {
                iconImage.setVisibility(View.GONE);
            } else {
                iconImage.setVisibility(View.VISIBLE);
                ImageLoader2.getInstance().displayImage(iconImage, picUrl, new ImageLoadTask(iconImage, picUrl, ImageType.Icon));
            }
        }

        setDescPosition(coupon.getDesShowPosition());

        // 描述信息
        if (TextUtils.isEmpty(extraDes)) {
            desExtraText.setVisibility(View.GONE);
        } else {
            desExtraText.setText(extraDes);
            desExtraText.setVisibility(View.VISIBLE);
        }

        // 搜索记录
        if (coupon.isSearchRecord()) {
            searchDelImage.setVisibility(View.VISIBLE);
            searchDelImage.setOnClickListener(delClickListener);
        } else {
            searchDelImage.setVisibility(View.GONE);
        }

        // Special-scheme rows show the count badge in place of the highlight icon and delete
        // button; all other rows hide the badge.
        if (isSpecialScheme) {
            highlightIcon.setVisibility(View.GONE);
            searchDelImage.setVisibility(View.GONE);
            updateNotifyBadge();
        } else {
            notifyText.setVisibility(View.GONE);
            List<Boolean> states = coupon.getShowNewStates();
            // Only the first state is checked. A null or empty list falls through to updateHighlightIcon.
            if (states != null && states.size() > 0 && states.get(0).booleanValue()) {
                searchDelImage.setVisibility(View.GONE);
                // 隐藏箭头
                hideArrowTip();
            } else {
                updateHighlightIcon();
            }
        }

    }

    /**
     * A positive count from NotifyCountManager shows the number and suppresses the arrow, with the
     * draft background when isDraftBadge is set. A count of zero or less hides the badge and falls
     * back to the coupon's arrow flag.
     */
    private void updateNotifyBadge() {
        int notifyCount = com.sina.weibo.utils.NotifyCountManager.getInstance(getContext()).getCount();

        if (notifyCount > 0) {
            notifyText.setVisibility(View.VISIBLE);
            notifyText.setText("" + notifyCount);
            hideArrowTip();

            if (com.sina.weibo.utils.NotifyCountManager.getInstance(getContext()).isDraftBadge()) {
                notifyText.setBackgroundDrawable(
                        themeManager.getDrawable(R.drawable.main_badge_draft));
            } else {
                notifyText.setBackgroundDrawable(
                        themeManager.getDrawable(R.drawable.text_new_badge));
            }
        } else {
            notifyText.setVisibility(View.GONE);
            if (coupon.isDisplayArrow()) {
                showArrowTip();
            } else {
                hideArrowTip();
            }
        }
    }

    /**
     * The arrow follows isDisplayArrow whether or not an icon URL exists. A non-empty URL makes
     * the icon visible, hides the delete button, resets its size to wrap content, and starts an
     * asynchronous load.
     */
    private void updateHighlightIcon() {
        String iconUrl = coupon.getIconUrl();
        if (coupon.isDisplayArrow()) {
            showArrowTip();
        } else {
            hideArrowTip();
        }
        if (TextUtils.isEmpty(iconUrl)) {
            highlightIcon.setVisibility(View.GONE);
        } else {
            highlightIcon.setVisibility(View.VISIBLE);
            searchDelImage.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = highlightIcon.getLayoutParams();
            // 修改它的区域大小
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            highlightIcon.setLayoutParams(params);
            // 加载高亮图标
            // Kept in iconTask so the next bindContent can cancel it.
            iconTask = new ImageLoadTask(getContext(), iconUrl, null, ImageConstants.CARD_ICON,
                    new IconLoadListener(this), -1, ImageType.Other);
            ImageLoader2.getInstance().loadTask(iconTask);
            getViewTreeObserver().addOnPreDrawListener(
                    new PreDrawListener(this));
        }
    }

    @Override
    public void hideRightArrow() {
        // Runs when the current theme name differs from either stored value. Both fields are then
        // set to that same name, so a repeat call under an unchanged theme does nothing. On the
        // first call both fields are null, so it always runs once.
        if (themeManager.getThemeName().equals(lastThemeName) != true
                || themeManager.getThemeName().equals(lastThemeId) != true) {
            lastThemeName = themeManager.getThemeName();
            lastThemeId = themeManager.getThemeName();
            super.hideRightArrow();
            desText.setTextColor(themeManager.getColor(R.color.main_content_text_color));
            desExtraText.setTextColor(themeManager.getColor(R.color.main_content_subtitle_text_color));
            searchDelImage.setImageDrawable(themeManager.getDrawable(R.drawable.searchlist_delete_btn));
            notifyText.setTextColor(themeManager.getColor(R.color.tabbar_badge_text_color));
        }
    }

    @Override
    public void openCard() {
        // An empty scheme does nothing even for logged-in users; login is prompted only when the
        // user is not logged in and the scheme is not a visitor scheme.
        String url = cardInfo.getScheme();
        if (StaticInfo.isLoggedIn() || UrlUtils.isVisitorScheme(url)) {
            if (!TextUtils.isEmpty(url)) {
                // The checks are ordered: like, unlike and statistic schemes win over the
                // special-scheme flag. Only the like path notifies asynCardListener, and only
                // after likeOperation.like.
                if (SchemeRouter.isLikeScheme(url)) {
                    if (likeOperation != null) {
                        likeOperation.like();
                        if (asynCardListener != null)
                            asynCardListener.onCardUpdate(cardInfo);
                    }
                } else if (SchemeRouter.isUnlikeScheme(url)) {
                    if (likeOperation != null) {
                        likeOperation.unlike();
                    }
                } else if (SchemeRouter.isStatisticScheme(url)) {
                    ScreenUtils.recordAction("154", getStatisticInfo());
                    super.openCard();
                } else if (isSpecialScheme) {
                    // Clears the has-new state and marks the entry clicked before navigating, so
                    // the next updateNotifyBadge reads the updated manager state.
                    com.sina.weibo.utils.NotifyCountManager.getInstance(getContext()).setHasNew(
                            false);
                    com.sina.weibo.utils.NotifyCountManager.getInstance(getContext())
                            .setClicked(true);
                    super.openCard();
                } else {
                    super.openCard();
                }
            }
        } else {
            ScreenUtils.promptLogin((Activity)getContext());
        }
    }

    /**
     * "left", and any other or null value, set a left margin. "middle" centers the text. "right"
     * aligns it to the parent's right edge with the same dimension as a right margin. Matching
     * ignores case.
     */
    private void setDescPosition(String showPosition) {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) desText.getLayoutParams();
        if ("left".equalsIgnoreCase(showPosition)) {
            param.leftMargin = getResources().getDimensionPixelSize(
                    R.dimen.card_coupon_text_left_margin);
        } else if ("middle".equalsIgnoreCase(showPosition)) {
            param.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if ("right".equalsIgnoreCase(showPosition)) {
            param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            param.rightMargin = getResources().getDimensionPixelSize(
                    R.dimen.card_coupon_text_left_margin);
        } else {
            param.leftMargin = getResources().getDimensionPixelSize(
                    R.dimen.card_coupon_text_left_margin);
        }
        desText.setLayoutParams(param);
    }

    public void setLikeOperation(com.sina.weibo.utils.LikeUtils.LikeOperation operator) {
        likeOperation = operator;
    }

    @Override
    protected int getEmptyHeight() {
        return getResources().getDimensionPixelSize(R.dimen.card_coupon_height);
    }

    @Override
    protected void hideView(View view) {
        // Special-scheme rows are really hidden. Other rows re-run updateHighlightIcon instead.
        if (isSpecialScheme) {
            view.setVisibility(View.GONE);
        } else {
            updateHighlightIcon();
        }
    }
}
