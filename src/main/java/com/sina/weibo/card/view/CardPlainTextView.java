/*
 * Shows a text card with a highlighted title, a highlighted description and an optional source
 * line. bindContent works only when cardInfo is a CardPlainText: search cards allow two lines each
 * for title and description, and other cards get a single-line title with up to four description
 * lines. hideRightArrow applies the matching theme colors and text sizes for each kind. Opening
 * the card needs a logged-in user or visitor browsing, and a pre-draw listener is added when the
 * view is attached and removed when it is detached.
 */
package com.sina.weibo.card.view;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.resources.R;
import com.sina.weibo.StaticInfo;
import com.sina.weibo.card.model.CardPlainText;
import com.sina.weibo.utils.ScreenUtils;
import com.sina.weibo.utils.UrlUtils;

public class CardPlainTextView extends BaseCardView {

    /**
     * Hidden at creation; bindContent shows it only when the card has a title.
     */
    TextView titleView;
    
    TextView descView;
    
    private TextView sourceView;
    
    public CardPlainTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createContentView() {
        return inflateContentView();
    }
    
    public CardPlainTextView(Context context) {
        super(context);
    }
    
    protected RelativeLayout inflateContentView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.card_text_layout, null);
        bindViews(view);
        return view;
    }
    
    /**
     * Title and description both end with an ellipsis when their line limits cut them short.
     */
    private void bindViews(View view){
        titleView = (TextView)view.findViewById(R.id.tvTitle);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setVisibility(View.GONE);
        descView = (TextView)view.findViewById(R.id.tvContent);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        sourceView  = (TextView)view.findViewById(R.id.tvSource);
    }
    
    @Override
    public void openCard() {
            // When there is neither a login nor visitor browsing, the login prompt is shown, which
            // needs the context to be an Activity.
            if(StaticInfo.isLoggedIn() || UrlUtils.canVisitorBrowse(getContext())){
                super.openCard();
            }else{
                ScreenUtils.promptLogin((Activity)getContext());
            }
    }

    @Override
    protected void bindContent() {
        if(cardInfo!=null&&cardInfo instanceof CardPlainText){
            CardPlainText textCard = (CardPlainText)cardInfo;
            // Line limits are set on every bind, so a view rebound from one kind of card to the
            // other takes the new limits.
            boolean isSearch = textCard.isSearchPlainCard();
            if(isSearch){
                titleView.setMaxLines(2);
                descView.setMaxLines(2);
            }else{
                titleView.setSingleLine(true);
                descView.setMaxLines(4);
            }
            String title = textCard.getCardTitle();
            if(!TextUtils.isEmpty(title)){
                SpannableString spannable = new SpannableString(textCard.getCardTitle());
                highlightText(spannable, cardInfo.getTitleHighlight());
                titleView.setText(spannable);
                titleView.setVisibility(View.VISIBLE);
            }else{
                titleView.setVisibility(View.GONE);
            }
            String des = textCard.getDescription();
            if(!TextUtils.isEmpty(des)){
                SpannableString spannableDes = new SpannableString(des);
                highlightText(spannableDes, cardInfo.getDesHighlight());
                descView.setText(spannableDes);
            }else{
                // An empty description clears the text but leaves the view visible, unlike the
                // title and the source.
                descView.setText("");
            }
            if(TextUtils.isEmpty(textCard.getSource())){
                sourceView.setVisibility(View.GONE);
            }else{
                sourceView.setVisibility(View.VISIBLE);
                sourceView.setText(textCard.getSource());
            }
        }
    }


    
    @Override
    public void hideRightArrow() {
        super.hideRightArrow();
        // Base theming runs first; the card-specific colors and sizes below are skipped until a
        // CardPlainText has been set.
        if(cardInfo==null||!(cardInfo instanceof CardPlainText))
            return;
        sourceView.setTextColor(themeManager.getColor(R.color.main_content_subtitle_text_color));
        // Non-search cards get a 14sp title in the subtitle color above a 15sp description; search
        // cards use their own two colors at 14sp for both.
        if(!((CardPlainText)cardInfo).isSearchPlainCard()){
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            titleView.setTextColor(themeManager.getColor(R.color.main_content_subtitle_text_color));
            descView.setTextColor(themeManager.getColor(R.color.main_content_text_color));
            descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }else{
            titleView.setTextColor(themeManager.getColor(R.color.search_card_plaintext_title_color));
            descView.setTextColor(themeManager.getColor(R.color.search_card_plaintext_content_color));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
    }
    
    @Override
    protected int getEmptyHeight() {
        // Empty-state height comes from the card_empty_view_middle_height dimension.
        return getResources().getDimensionPixelSize(R.dimen.card_empty_view_middle_height);
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Added on each attach and removed again on detach, so the listener is registered at most
        // once at a time.
        ViewTreeObserver vto = getViewTreeObserver(); 
        vto.addOnPreDrawListener(preDrawListener);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ViewTreeObserver vto = getViewTreeObserver(); 
        vto.removeOnPreDrawListener(preDrawListener);
    }
    
    /**
     * Returning true lets every draw pass go ahead; the listener does nothing else.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        
        @Override
        public boolean onPreDraw() {
            return true;
        }
    };
    
}
