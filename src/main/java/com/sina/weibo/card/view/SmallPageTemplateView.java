/*
 * Inflates a bill-style card and sets corner radii and a colour on its title bar. Each bind sets
 * the title, shows the colour bar, note and source only when their values are non-empty, reapplies
 * theme colours, and fills the detail line either from the template description with coloured
 * spans or from the plain content template. refreshTheme runs once after the views are found and
 * again in every bind.
 */
package com.sina.weibo.card.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sina.resources.R;
import com.sina.weibo.business.TemplateHelper.TemplateBean;
import com.sina.weibo.theme.ThemeManager;
import com.sina.weibo.view.RounderTitleView;

import java.util.ArrayList;

public class SmallPageTemplateView extends BaseSmallPageView {
    private RounderTitleView titleBar;
    private TextView billTitleView;
    private TextView sourceView;
    private TextView detailView;
    private TextView descView;
    
    public SmallPageTemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmallPageTemplateView(Context context) {
        super(context);
    }

	protected void initContent() {
	    // Inflating into this view returns this view as root, so view.findViewById searches the
	    // card itself.
	    View view = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.small_page_bill, this);
	    titleBar = (RounderTitleView) view.findViewById(R.id.colortitle);
		titleBar.setCorners(getResources().getDimensionPixelSize(R.dimen.roundertextview_corner),
				getResources().getDimensionPixelSize(R.dimen.roundertextview_corner), 0, 0,
				getResources().getColor(R.color.card_pic_perss_color));
		billTitleView = (TextView) view.findViewById(R.id.bill_title);
		sourceView = (TextView) view.findViewById(R.id.source);
		detailView = (TextView) view.findViewById(R.id.detail);
		descView = (TextView) view.findViewById(R.id.desc);
		refreshTheme();
	}
	
	protected void bindData() {
		if (cardInfo != null) {
			String title = cardInfo.getPage_template_title();
			billTitleView.setText(title);
			String topcolor = cardInfo.getTopcolor();
			// A non-empty colour must be a form Color.parseColor accepts, such as "#FF8800", or it
			// throws IllegalArgumentException; the same holds for bean colours below.
			if(!TextUtils.isEmpty(topcolor)){
				titleBar.setVisibility(View.VISIBLE);
				titleBar.setColor(Color.parseColor(topcolor));
			}else{
				titleBar.setVisibility(View.GONE);
			}
			String note = cardInfo.getNote();
			if(!TextUtils.isEmpty(note)){
				descView.setText(note);
				descView.setVisibility(View.VISIBLE);
			}else{
				descView.setVisibility(View.GONE);
			}
			
			if(!TextUtils.isEmpty(cardInfo.getSource())){
				sourceView.setText(cardInfo.getSource());
				sourceView.setVisibility(View.VISIBLE);
			}else{
				sourceView.setVisibility(View.GONE);
			}
			
			String content_template = cardInfo.getContent_template();
			refreshTheme();
			
			ArrayList<TemplateBean> beanlist = cardInfo.getTemplateBeanlist();
			// Spans are built only when there is at least one bean and a description; otherwise
			// the plain content template is shown without spans.
			if(beanlist!=null && beanlist.size()>0 && !TextUtils.isEmpty(cardInfo
					.getPage_template_desc())){
				SpannableString spanTip = new SpannableString(cardInfo
						.getPage_template_desc());
				for(int i = 0;i < beanlist.size();i++){
					TemplateBean bean = beanlist.get(i);
	    			// A bean is skipped when either bound is -1 or end is not after start; start 2
	    			// and end 5 colour characters 2 to 4. setSpan throws IndexOutOfBoundsException
	    			// if end passes the description's length.
	    			if(bean.getStart() != -1 && bean.getEnd() != -1 && bean.getEnd()> bean.getStart()){
	    				// A bean without its own colour takes the theme's retweet text colour.
	    				int color = themeManager
								.getColor(R.color.main_content_retweet_text_color);
	    				if(!TextUtils.isEmpty(bean.getColor())){
	    					color = Color.parseColor(bean.getColor())	;
	    				}
	    				spanTip.setSpan(new ForegroundColorSpan(color), bean.getStart(),
	    						bean.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    			}
				}
				detailView.setText(spanTip);
			}else{
				detailView.setText(content_template);
			}
		}
	}

	public void refreshTheme() {
		ThemeManager theme = ThemeManager.getInstance(getContext());
		detailView.setTextColor(theme
				.getColor(R.color.main_content_retweet_text_color));
		billTitleView.setTextColor(theme.getColor(R.color.main_content_text_color));
		sourceView.setTextColor(theme
				.getColor(R.color.main_content_button_text_color));
		descView.setTextColor(theme
				.getColor(R.color.main_content_button_text_color));
	}

	public int getViewType() {
		return 5;
	}
}
