/*
 * Shows a big-picture card as an image pager built by createContentView, plus an optional flag
 * image on the right. Tapping a pager item follows that item's schema; without one, it opens the
 * image viewer at that item. Opening the whole card opens the viewer at index 0 when the card has
 * no scheme. setCardInfo keeps only CardBigPic data, and bindContent hands that data to the pager.
 */
package com.sina.weibo.card.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.sina.weibo.card.ImageLoadTask;
import com.sina.weibo.card.model.CardBigPic;
import com.sina.weibo.card.model.PageCardInfo;
import com.sina.weibo.card.widget.CycleImagePagerLayout;
import com.sina.weibo.log.ActionLog;
import com.sina.weibo.models.OriginalPicItem;
import com.sina.weibo.models.PicInfo;
import com.sina.weibo.utils.ActivityIntentHelper;
import com.sina.weibo.utils.IntentHelper;
import com.sina.weibo.utils.ImageUrlHelper;
import com.sina.weibo.utils.SchemeRouter;
import com.sina.weibo.utils.image.ImageLoader2;

import java.util.ArrayList;

public class NewCardBigPicView extends BaseCardView {
    private CardBigPic cardBigPic;

    private CycleImagePagerLayout cyclePager;

    public NewCardBigPicView(Context context) {
        super(context);
    }

    public NewCardBigPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs the base setup first, so these margins replace whatever it applied; left and top become
     * zero.
     */
    @Override
    protected void onCardViewReady() {
        super.onCardViewReady();
        // 需要无间距，重置为默认值。
        setMargins(0, 0, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    @Override
    protected View createContentView() {
        cyclePager = new CycleImagePagerLayout(getContext());
        cyclePager.setOnItemClickListener(new ItemClickListener());
        return cyclePager;
    }

    /**
     * Without a scheme, the card opens the image viewer at the first picture, logs the card's
     * action and skips the base behavior. A null card or a non-empty scheme falls through to
     * super.openCard.
     */
    @Override
    public void openCard() {
        // 没有跳转scheme，直接打开应该是大图浏览器浏览图片。。。
        if (cardBigPic != null) {
            String scheme = cardBigPic.getScheme();
            if (TextUtils.isEmpty(scheme)) {
                openPicViewer(0);
                ActionLog.record(cardBigPic.getActionlog());
                return;
            }
        }
        super.openCard();

    }

    /**
     * Converts each item to an OriginalPicItem. The original URL is the big picture when present,
     * else the normal one, and every other size reuses the normal picture URL. The viewer is
     * started by explicit package and class name with the chosen start index, so getContext must
     * be an Activity or the cast fails.
     */
    private void openPicViewer(int index) {
        ArrayList<OriginalPicItem> picList = new ArrayList<OriginalPicItem>();
        for (int i = 0; i < cardBigPic.getPicItemCount(); i++) {
            CardBigPic.CardBigPicItem item = cardBigPic.getPicItems()[i];
            OriginalPicItem picItem = new OriginalPicItem();
            PicInfo picInfo = new PicInfo();
            if (!TextUtils.isEmpty(item.getPicBig())) {
                picInfo.setOriginalUrl(item.getPicBig());
            } else {
                picInfo.setOriginalUrl(item.getPic());
            }
            picInfo.setThumbnailUrl(item.getPic());
            // 只有originalurl和thumbnailurl是有用的，填充其余的垫底吧。。
            picInfo.setLargestUrl(item.getPic());
            picInfo.setBmiddleUrl(item.getPic());
            picInfo.setLargeUrl(item.getPic());
            picItem.setPicInfo(picInfo);
            picList.add(picItem);
        }
        Intent intent = new Intent().setClassName("com.sina.weibolite",
                "com.sina.weibo.ImageViewer");
        intent.putExtra("pic_list", picList);
        intent.putExtra("default_pic_index", index);
        intent.putExtra("is_show_text", true);
        intent.putExtra("is_show_index", false);
        IntentHelper.putStatisticInfo(this.getStatisticInfo(), intent);
        ActivityIntentHelper.startActivity((Activity) getContext(), intent);
    }

    /**
     * A null card hides the whole view. furtherBuild runs before the pager receives the data. The
     * right image shows only when a flag picture is set, and it is loaded from the URL
     * ImageUrlHelper derives.
     */
    @Override
    protected void bindContent() {
        if (cardBigPic == null) {
            setVisibility(View.GONE);
        } else {
            cardBigPic.furtherBuild();
            cyclePager.setCardData(cardBigPic);
            if (!TextUtils.isEmpty(cardBigPic.getFlag_pic())) {
                showRightImage();
                String picurl = ImageUrlHelper.getImageUrl(getContext(),
                        cardBigPic.getFlag_pic());
                loadImage(picurl, getRightImage());
            } else {
                hideRightImage();
            }


        }
    }

    /**
     * Stops the pager's auto scroll together with hiding the arrow.
     */
    @Override
    public void hideRightArrow() {
        cyclePager.stopAutoScroll();
        super.hideRightArrow();
    }


    /**
     * Skips loading when the target view is null.
     */
    private void loadImage(String url, ImageView imageview) {
        if (imageview != null) {
            ImageLoader2.getInstance().displayImage(imageview, url,
                    new ImageLoadTask(imageview, url, ImageLoadTask.ImageType.Other));
        }
    }

    class ItemClickListener implements CycleImagePagerLayout.OnItemClickListener {

        /**
         * A missing item array, or a position at or past the item count, raises
         * IndexOutOfBoundsException with the position and size. A non-empty schema is routed
         * through SchemeRouter; otherwise the viewer opens at the clicked position. The item's
         * action log is recorded in both cases.
         */
        @Override
        public void onItemClick(View view, int oriRealPosition) {
            final CardBigPic.CardBigPicItem[] items = cardBigPic.getPicItems();

            if (items == null || oriRealPosition >= items.length) {
                throw new IndexOutOfBoundsException(" index: " + oriRealPosition + ";mItems:" + items + ";size:"
                        + (items == null ? 0 : items.length));
            }

            final CardBigPic.CardBigPicItem item = items[oriRealPosition];
            String schema = item.getSchema();

            if (!TextUtils.isEmpty(schema)) {
                // 如果存在跳转路径，跳转路径
                SchemeRouter.openScheme(getContext(), schema);
                ActionLog.record(item.getActionLog());
            } else {
                // 否则跳到大图浏览器
                openPicViewer(oriRealPosition);
                ActionLog.record(item.getActionLog());
            }
        }
    }

    /**
     * Null or non-CardBigPic input is ignored entirely, so both the previous card and the base
     * card info stay in place.
     */
    @Override
    public void setCardInfo(PageCardInfo cardInfo) {
        if (cardInfo != null && cardInfo instanceof CardBigPic) {
            super.setCardInfo(cardInfo);
            cardBigPic = (CardBigPic) cardInfo;
        }
    }

}
