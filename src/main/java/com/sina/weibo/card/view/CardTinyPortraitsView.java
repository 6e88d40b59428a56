/*
 * Shows a card made of an optional description line and up to four small user portraits, each with
 * a mask picked from the user's verified type. createContentView inflates the layout and records
 * the four portrait slot ids in order. setCardInfo keeps the card only when it is a
 * CardTinyPortraits, and bindContent then fills the description and the slots from that card.
 * hideRightArrow recolors the description, so it relies on createContentView having run first.
 */
package com.sina.weibo.card.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.resources.R;
import com.sina.weibo.card.ImageLoadTask;
import com.sina.weibo.card.model.CardTinyPortraits;
import com.sina.weibo.card.model.PageCardInfo;
import com.sina.weibo.models.JsonUserInfo;
import com.sina.weibo.utils.ScreenUtils;
import com.sina.weibo.utils.UserInfoUtils;
import com.sina.weibo.utils.image.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class CardTinyPortraitsView extends BaseCardView{

    private TextView descView;
    private CardTinyPortraits portraitsCard;
    /**
     * Ids of the portrait slots in display order; slot i shows user i, so this list caps the
     * portraits shown at four.
     */
    private List<Integer>  portraitIds = new ArrayList<Integer>();

    public CardTinyPortraitsView(Context context) {
        super(context);
    }

    public CardTinyPortraitsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createContentView() {
        View v = View.inflate(getContext(), R.layout.card_tiny_protraits_layout, null);
        initViews(v);
        return v;
    }

    private void initViews(View v) {

        descView = (TextView)v.findViewById(R.id.tvDesc1);
        portraitIds.add(R.id.fr_people1);
        portraitIds.add(R.id.fr_people2);
        portraitIds.add(R.id.fr_people3);
        portraitIds.add(R.id.fr_people4);
    }

    @Override
    public void setCardInfo(PageCardInfo cardInfo) {
        // Null or any other card type is ignored, and the previously held card stays in place.
        if(cardInfo != null && cardInfo instanceof CardTinyPortraits) {
            super.setCardInfo(cardInfo);
            portraitsCard = (CardTinyPortraits)cardInfo;
        }
    }

    @Override
    public void hideRightArrow() {
        super.hideRightArrow();
        descView.setTextColor(themeManager.getColor(R.color.main_content_text_color));
    }

    @Override
    protected void bindContent() {
        // Nothing is bound until a matching card has been set.
        if(portraitsCard != null){
            String desc = portraitsCard.getDesc1();
            if(TextUtils.isEmpty(desc)){
                descView.setVisibility(View.GONE);
            }else{
                descView.setText(desc);
                descView.setVisibility(View.VISIBLE);
            }

            List<JsonUserInfo> userInfos = portraitsCard.getUserInfos();
            // With a null or empty user list the slots are left as they were after the last bind,
            // not hidden.
            if(userInfos != null && userInfos.size() > 0){
                for(int i = 0; i < portraitIds.size(); i++){
                    View peopleView = findViewById(portraitIds.get(i));
                    // Example: three users fill slots 1 to 3 and slot 4 is hidden; a fifth or
                    // later user is never shown.
                    if(i<userInfos.size()){
                        JsonUserInfo userInfo = userInfos.get(i);
                        String url = userInfo.getProfileImageUrl();
                        // A user without a profile image URL hides its slot instead of showing a
                        // blank portrait.
                        if(TextUtils.isEmpty(url)){
                            peopleView.setVisibility(View.GONE);
                        }else{
                            peopleView.setVisibility(View.VISIBLE);
                            ImageView ivCardPic = (ImageView)peopleView.findViewById(R.id.iv_card_pic);
                            ImageLoader2.getInstance().displayImage(ivCardPic, url, new ImageLoadTask(ivCardPic, url, ImageLoadTask.ImageType.Portrait));

                            ImageView ivPortraitMask = (ImageView) peopleView.findViewById(R.id.iv_portrait_mask);
                            // The mask drawn over the portrait is chosen from the user's verified
                            // type.
                            ScreenUtils.setPortraitMask(ivPortraitMask, UserInfoUtils.getVerifiedType(userInfo));
                        }
                    }else{
                        peopleView.setVisibility(View.GONE);
                    }
                }

            }
        }
    }

}
