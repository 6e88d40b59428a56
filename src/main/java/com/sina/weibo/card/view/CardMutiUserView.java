/*
 * Lays out up to four user tiles in a row under an optional title for a CardMutiUser card.
 * createContentView inflates the layout and gathers the four tile slots into ItemHolders.
 * bindContent copies the card's users, adds an arrow placeholder when there are fewer than four
 * users and the card asks for an arrow, then fills slots by index and hides slots past the end of
 * the list. Captions and tap targets for each tile come from the card's user data map, keyed by
 * user id. A tile whose item has a scheme opens it through openItemScheme.
 */
package com.sina.weibo.card.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.resources.R;
import com.sina.weibo.card.ImageLoadTask;
import com.sina.weibo.card.model.CardMutiUser;
import com.sina.weibo.card.model.MutiUserItem;
import com.sina.weibo.log.ActionLog;
import com.sina.weibo.models.JsonUserInfo;
import com.sina.weibo.theme.ThemeManager;
import com.sina.weibo.utils.IntentHelper;
import com.sina.weibo.utils.Logger;
import com.sina.weibo.utils.ScreenUtils;
import com.sina.weibo.utils.SchemeRouter;
import com.sina.weibo.utils.UserInfoUtils;
import com.sina.weibo.utils.image.ImageLoader2;
import com.sina.weibo.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 多用户的card view
 * 
 */
public class CardMutiUserView extends BaseCardView {

    /**
     * Holds the four tile slots in layout order; bindContent matches slot i to entry i of
     * userInfos.
     */
    private List<ItemHolder> holders;
    private int picWidth;
    /**
     * Reused between binds and cleared each time, so it holds only the current card's users plus
     * any placeholder.
     */
    private List<JsonUserInfo> userInfos;
    private TextView titleView;
    private ThemeManager themeResolver; 
    /**
     * Marks the placeholder entry by its id. Every tile tells a real user from the placeholder by
     * comparing ids with this value.
     */
    private final String placeUid = "place_uid";

    public CardMutiUserView(Context context) {
        super(context);
    }

    public CardMutiUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected View createContentView() {
        return createMutiUserLayout();
    }

    protected RelativeLayout createMutiUserLayout() {

        // Set only here; hideRightArrow and bindContent both use it, so they need the content view
        // to be created first.
        themeResolver = ThemeManager.getInstance(this.getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        RelativeLayout view =(RelativeLayout)inflater.inflate(R.layout.card_muti_user_layout, null);
        bindViews(view);
        return view;
    }
    
    private void bindViews(RelativeLayout view)
    {
        titleView = (TextView)view.findViewById(R.id.tv_card_title);
        holders = new ArrayList<ItemHolder>();
        holders.add(createHolder(view.findViewById(R.id.fr_people1)));
        holders.add(createHolder(view.findViewById(R.id.fr_people2)));
        holders.add(createHolder(view.findViewById(R.id.fr_people3)));
        holders.add(createHolder(view.findViewById(R.id.fr_people4)));
        // Computed once here and again on every bind.
        picWidth = computePicWidth();
    }
    
    private ItemHolder createHolder(View root) {
        ItemHolder holder = new ItemHolder();
        holder.rootView = root;
        holder.portraitMask = (ImageView) root.findViewById(R.id.iv_portrait_mask);
        holder.cardPic = (ImageView) root.findViewById(R.id.iv_card_pic);
        holder.nickName = (TextView) root.findViewById(R.id.tv_nick_name);
        holder.remarkView = (TextView) root.findViewById(R.id.remark);
        return holder;
    }
    
    private int computePicWidth() {
        // The cast needs an Activity context, or it throws ClassCastException.
        int screenWidth = ScreenUtils.getScreenWidth((Activity) getContext());
        int excludeWidth = getResources().getDimensionPixelSize(R.dimen.card_pic_item_width_exclude);
        int cardmargin = getResources().getDimensionPixelSize(R.dimen.card_mutiuser_margin);
        // The width goes to four tiles after three gaps and the excluded width. For example, a
        // 1080 px screen with a 20 px margin and 62 px excluded gives (1080 - 60 - 62) / 4 = 958 /
        // 4 = 239, since integer division drops the half pixel.
        return (screenWidth - cardmargin*3 - excludeWidth)/4;
    }
    
    /**
     * Assumes the view's layout params are RelativeLayout.LayoutParams. A view that has no params
     * yet is left unchanged.
     */
    private void setSquareSize(View view,int size) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
              .getLayoutParams();
        if(params != null)
        {
            params.width = size;
            params.height = size;
            view.setLayoutParams(params);
        }
    }
    
    private void setWidth(View view,int width) {
        RelativeLayout.LayoutParams tvParams = (RelativeLayout.LayoutParams) view
              .getLayoutParams();
        if(tvParams != null)
        {
            tvParams.width = width;
            view.setLayoutParams(tvParams);
        }
    }
        
    @Override
    public void hideRightArrow() {
        super.hideRightArrow();
        titleView.setTextColor(themeResolver.getColor(R.color.main_content_subtitle_text_color));
        for(int i=0;i<holders.size();i++)
        {
            holders.get(i).nickName.setTextColor(themeResolver.getColor(R.color.main_content_text_color));
            holders.get(i).remarkView.setTextColor(themeResolver.getColor(R.color.main_content_button_text_color));
        }
    }
    
    @Override
    protected void bindContent() {
        // The start time is used only for the debug timing log at the end.
        long start = System.currentTimeMillis();
        if ((cardInfo != null) && (cardInfo instanceof CardMutiUser)) {
            
            // Recomputed on each bind so tile sizes follow the current screen width.
            picWidth = computePicWidth();
            
            CardMutiUser cardMutiUser = (CardMutiUser) cardInfo;
            String cardTitle = cardMutiUser.getCardTitle();
            if (TextUtils.isEmpty(cardTitle)) {
                titleView.setVisibility(View.GONE);
            }else {
                titleView.setText(cardTitle);
                titleView.setVisibility(View.VISIBLE);
            }
            
            if (userInfos == null) {
                userInfos = new ArrayList<JsonUserInfo>();
            }
            userInfos.clear();
            // Copying the users into userInfos keeps the placeholder added below out of the card's
            // own list.
            userInfos.addAll(cardMutiUser.getUserInfos());
            // pad with a placeholder entry that shows the "more" arrow
            if ((userInfos != null) && (userInfos.size() < 4)) {
                // For example, two users with the arrow on give a list of three: slots 0 and 1
                // show users, slot 2 shows the arrow, and slot 3 is hidden. With four users, no
                // placeholder is added.
                if (cardMutiUser.isDisplayArrow()) {
                    JsonUserInfo userInfo = new JsonUserInfo();
                    userInfo.setId(placeUid);
                    userInfo.setScreenName("");
                    userInfos.add(userInfo);
                }
            }
            // With an empty list the slots are not touched, so they keep what the last bind
            // showed.
            if ((userInfos != null) && (userInfos.size()>0)) {
                for(int i=0;i<holders.size();i++) {
                    ItemHolder holder = holders.get(i);
                    if (i < userInfos.size()) {
                        holder.rootView.setVisibility(View.VISIBLE);
                        // A reused slot drops the listener of the user it showed before.
                        holder.rootView.setOnClickListener(null);
                        // Android's setOnClickListener marks a view clickable even when passed
                        // null, so clickability is reset explicitly. A scheme listener added below
                        // makes the tile clickable again.
                        holder.rootView.setClickable(false);
                        JsonUserInfo userInfo = userInfos.get(i);
                        
                        ImageView ivCardPic = holder.cardPic;
                        // Overlay, background and image left from the slot's previous user are
                        // cleared before reuse.
                        if (ivCardPic instanceof RoundedImageView) {
                            RoundedImageView roundedPic = (RoundedImageView) ivCardPic;
                            roundedPic.setTopCenterDrawable(null);
                            roundedPic.setBackbgWithOutRund(null);
                            roundedPic.setImageBitmap(null);
                            roundedPic.setForeGroundDrawable(null);
                        }
                        
                        setSquareSize(ivCardPic,picWidth);
                        
                        // A real user gets a portrait loaded from its URL and a mask chosen by
                        // verified type. The placeholder gets a plain background with the arrow
                        // drawn on top.
                        if (!(userInfo.getId().equals(placeUid))) {
                            String url = UserInfoUtils.getPortraitUrl(userInfo);
                            ImageLoader2.getInstance().displayImage(ivCardPic, url,
                                    new ImageLoadTask(ivCardPic, url, ImageLoadTask.ImageType.Portrait));
                            
                            ImageView ivPortraitMask = holder.portraitMask;
                            ScreenUtils.setPortraitMask(ivPortraitMask,
                                    UserInfoUtils.getVerifiedType(userInfo));
                        }else {
                            ivCardPic.setImageBitmap(null);
                            ivCardPic.setBackgroundDrawable(themeResolver.getDrawable(R.drawable.place_pic_item));
                            // This cast assumes every tile picture is a RoundedImageView.
                            RoundedImageView roundedPic = (RoundedImageView) ivCardPic;
                            roundedPic.setTopCenterDrawable(themeResolver.getDrawable(R.drawable.timeline_rightarrow));
                        }
                        
                        setWidth(holder.nickName,picWidth);
                        // The remark line is hidden by default and shown only when the user's item
                        // has a second description.
                        holder.remarkView.setVisibility(View.GONE);
                       
                        if ((cardMutiUser.getUserDataMap() != null) && (cardMutiUser.getUserDataMap().size() > 0)) {
                            // The lookup uses the entry's id, so the placeholder is looked up too,
                            // under placeUid.
                            MutiUserItem item = cardMutiUser.getUserDataMap().get(userInfo.getId());
                            if ((item != null) && !TextUtils.isEmpty(item.getDesc1())) {
                                holder.nickName.setText(item.getDesc1());
                            }else {
                                holder.nickName.setText(userInfo.getScreenName());
                            }
                            if ((item != null) && !TextUtils.isEmpty(item.getDesc2())) {
                                // The larger bottom padding makes room for the remark line beneath
                                // the name.
                                holder.nickName.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.card_mutiuser_padding_bottom));
                                setWidth(holder.remarkView,picWidth);
                                holder.remarkView.setVisibility(View.VISIBLE);
                                holder.remarkView.setText(item.getDesc2());
                            }else {
                                holder.nickName.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.card_mutiuser_normal_bottom));
                            }
                            // Only items with a scheme get a tap listener, so other tiles stay not
                            // clickable after the reset above.
                            if ((item != null) && !TextUtils.isEmpty(item.getScheme())) {
                                holder.rootView.setOnClickListener(new SchemeClickListener(this, item));
                            }
                        }else {
                            holder.nickName.setText(userInfo.getScreenName());
                        }
                        
                        
                        // Only the last slot sets the card's right margin. A real fourth user with
                        // the arrow on gets a cover and the arrow over its portrait, with the mask
                        // hidden, because no placeholder slot is left for the arrow. A real fourth
                        // user without the arrow keeps its mask. A placeholder in this slot
                        // changes nothing here.
                        if (i == holders.size()-1 ) {
                            if (!(userInfo.getId().equals(placeUid)) && cardMutiUser.isDisplayArrow()) {
                                int margin_right = getResources().getDimensionPixelSize(R.dimen.card_normal_margin_right);
                                setMargins(Integer.MIN_VALUE,margin_right,Integer.MIN_VALUE,Integer.MIN_VALUE);
                                holder.portraitMask.setVisibility(View.GONE);
                                RoundedImageView roundedPic = (RoundedImageView) holder.cardPic;
                                roundedPic.setForeGroundDrawable(themeResolver.getDrawable(R.drawable.card_pic_cover));
                                roundedPic.setTopCenterDrawable(themeResolver.getDrawable(R.drawable.timeline_rightarrow));
                            }else if (!(userInfo.getId().equals(placeUid))) {
                                int margin_right = getResources().getDimensionPixelSize(R.dimen.card_mutiuser_margin_right);
                                setMargins(Integer.MIN_VALUE,margin_right,Integer.MIN_VALUE,Integer.MIN_VALUE);
                                holder.portraitMask.setVisibility(View.VISIBLE);
                            }
                        }
                        
                    }else {
                        holder.rootView.setVisibility(View.GONE);
                    }
                }
            }
            
            hideArrowTip();
            long end = System.currentTimeMillis();
            // Logs the number of entries, including any placeholder, and the bind time in
            // milliseconds.
            Logger.debug("CardMutiUserView","用户有 :"+userInfos.size()+"个，耗时:"+ (end-start)+"毫妙");
        }
    }

    /**
     * Does nothing when the item has no scheme. Otherwise it puts the statistics info into two
     * separate bundles, opens the scheme with SchemeRouter, and then records the item's action
     * log.
     */
    protected void openItemScheme(MutiUserItem item) {
        if (!TextUtils.isEmpty(item.getScheme())) {
            Bundle bundle = new Bundle();
            IntentHelper.putStatisticInfo(getStatisticInfo(), bundle);
            Bundle sinaUrlParams = new Bundle();
            IntentHelper.putStatisticInfo(getStatisticInfo(), sinaUrlParams);
            SchemeRouter.openScheme(getContext(), item.getScheme(), sinaUrlParams, false, bundle, null);

            ActionLog.record(item.getActionlog());
        }
    }

    @Override
    protected RelativeLayout.LayoutParams createCardLayoutParams() {
        // Unlike the single-post card, this card fills its parent in both width and height.
        return new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Holds the views of one tile slot, looked up once in createHolder so binds skip repeated
     * findViewById calls.
     */
    static class ItemHolder {
        View rootView;
        ImageView cardPic;
        ImageView portraitMask;
        TextView nickName;
        TextView remarkView;
    }

    @Override
    public void openCard() {
        super.openCard();
    }

    /**
     * Holds the item that was bound to its tile; the next bind replaces or clears it when the slot
     * is reused.
     */
    static class SchemeClickListener implements OnClickListener {
        private final CardMutiUserView owner;
        private final MutiUserItem item;

        SchemeClickListener(CardMutiUserView owner, MutiUserItem item) {
            this.owner = owner;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            owner.openItemScheme(item);
        }
    }
}
