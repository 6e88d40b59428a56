/*
 * Shows one picture under an optional subtitle: createContentView inflates the layout and keeps
 * its title and image views, and setCardInfo accepts only CardSinglePic data. bindContent shows
 * the subtitle when it is non-empty and loads the picture URL with the Picture image type.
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
import com.sina.weibo.card.model.CardSinglePic;
import com.sina.weibo.card.model.PageCardInfo;
import com.sina.weibo.utils.image.ImageLoader2;

public class CardPicView extends BaseCardView {

    private TextView titleView;
    private ImageView picImage;
    private CardSinglePic cardPic;
    
    public CardPicView(Context context) {
        super(context);
    }
    
    public CardPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createContentView() {
        View cardView = View.inflate(getContext(), R.layout.card_pic_layout, null);
        titleView = (TextView)cardView.findViewById(R.id.tv_card_title);
        picImage = (ImageView)cardView.findViewById(R.id.iv_card_pic);
        return cardView;
    }

    @Override
    protected void bindContent() {
        // Nothing is bound until setCardInfo has supplied a CardSinglePic.
        if (cardPic != null) {
            String subTitle = cardPic.getSubTitle();
            if(TextUtils.isEmpty(subTitle)){
                titleView.setVisibility(View.GONE);
            }else{
                titleView.setText(subTitle);
                titleView.setVisibility(View.VISIBLE);
            }
            displayPicture();
        }
        
    }
    
    @Override
    public void hideRightArrow() {
        // Base theming runs first; the subtitle then takes the main content text color.
        super.hideRightArrow();
        
        titleView.setTextColor(themeManager.getColor(R.color.main_content_text_color));
    }

    @Override
    public void setCardInfo(PageCardInfo cardInfo) {
        // Other card types and null are ignored, so the previous picture and base card info remain
        // in place.
        if(cardInfo!=null&&cardInfo instanceof CardSinglePic){
            super.setCardInfo(cardInfo);
            cardPic = (CardSinglePic)cardInfo;
        }
    }
    
    private void displayPicture() {
        String url = cardPic.getPic();
            ImageLoader2.getInstance().displayImage(picImage,
                    url,
                    new ImageLoadTask(picImage, url, ImageLoadTask.ImageType.Picture));
    }

}
