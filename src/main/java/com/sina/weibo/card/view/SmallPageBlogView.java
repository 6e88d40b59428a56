/*
 * Inflates an article card and, on each bind, resets the picture and flag icon, requests the page
 * picture and type icon from cardInfo, and fills title, description and author with star spans.
 * Whether a page picture and an author exist decides the picture's visibility and right margin and
 * the description's top margin. One pre-draw listener is built in initContent and registered
 * there, re-registered on attach and removed on detach. refreshTheme recolours the texts only when
 * the theme name changes.
 */
package com.sina.weibo.card.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.resources.R;
import com.sina.weibo.card.ImageLoadTask;
import com.sina.weibo.utils.SpanHelper;

/**
 * 文章卡片
 */
public class SmallPageBlogView extends BaseSmallPageView {

	private ImageView picView;
	TextView titleView;
	TextView descView;
	TextView authorView;
	private View picContainer;

	/**
	 * Set back to true at the start of every bindData.
	 */
	boolean contentReady = true;
	
	private ImageView longWeiboFlagView;
	
	private ViewTreeObserver.OnPreDrawListener preDrawListener;

	public SmallPageBlogView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmallPageBlogView(Context context) {
		super(context);
	}

	protected void initContent() {
		LayoutInflater.from(getContext()).inflate(R.layout.small_page_blog_layout, this);
		picView = (ImageView) findViewById(R.id.iv_card_pic);
		titleView = (TextView) findViewById(R.id.tv_card_title);
		descView = (TextView) findViewById(R.id.tv_card_desc);
		authorView = (TextView) findViewById(R.id.tv_card_author);
		picContainer = findViewById(R.id.fl_card_pic);
		longWeiboFlagView = (ImageView) findViewById(R.id.iv_long_weibo_flag);
		
		// The minimum height is the long-weibo content height plus the offset, so the card keeps
		// at least that height however short its text is.
		int contentHeight = getResources().getDimensionPixelSize(R.dimen.timeline_big_card_long_weibo_height);
		int offset = getResources().getDimensionPixelSize(R.dimen.timeline_big_card_height_offset);
		setMinimumHeight(contentHeight + offset);

		// Kept in a field so attach and detach add and remove this same instance; a new instance
		// would never match the one already registered.
		preDrawListener = new PreDrawListener(this);

		ViewTreeObserver observer = getViewTreeObserver();
		observer.addOnPreDrawListener(preDrawListener);
	}

	protected void bindData() {
		// The flag drawable is cleared and the picture reset with null before new loads are
		// requested, so a rebind starts from empty image views.
		contentReady = true;
		setPicture(null, picView);
		longWeiboFlagView.setImageDrawable(null);

		// With no card info only the images are reset; the texts keep what the last bind set.
		if (cardInfo != null) {
			loadPicture(cardInfo.getPagePic(), picView, defaultImageType,
					getResources().getDimensionPixelSize(R.dimen.timeline_big_card_decode_pic_length));
			String title = cardInfo.getContent1();
			String info1 = cardInfo.getContent2();
			String author = cardInfo.getContent3();
			loadPicture(cardInfo.getTypeIcon(), longWeiboFlagView, ImageLoadTask.ImageType.Other,
					getResources().getDimensionPixelSize(R.dimen.timeline_big_card_decode_pic_length));
			// bindTexts reads cardInfo again, which is non-null here because of the guard above.
			bindTexts(title, info1, author);
		}
	}

	private void bindTexts(String title, String info1, String author) {
		// A null or empty title or description becomes "", since new SpannableString(null) throws;
		// author needs no default because it is only wrapped when non-empty.
		if(TextUtils.isEmpty(title)){
			title = "";
		}
		if(TextUtils.isEmpty(info1)){
			info1 = "";
		}
		// Line limits and description visibility are set again on every bind so no earlier state
		// carries over.
		titleView.setMaxLines(2);
		descView.setVisibility(View.VISIBLE);
		descView.setSingleLine(true);

		// Without a page picture the container takes the long-weibo flag margin; with one, the
		// normal picture margin replaces it.
		int picMarginRight = getResources().getDimensionPixelSize(R.dimen.timeline_big_card_long_weibo_flag_margin_right);
		if(TextUtils.isEmpty(cardInfo.getPagePic())){
			picView.setVisibility(View.GONE);
		}else{
			picView.setVisibility(View.VISIBLE);
			picMarginRight = getResources().getDimensionPixelSize(R.dimen.timeline_big_card_normal_pic_margin_right);
		}
		setPicMarginRight(picContainer, picMarginRight);

		SpannableString spanTitle = new SpannableString(title);
		// The title's stars use the 15-size star height, the description's and author's the
		// 12-size one.
		int bigStarHeight = getResources().getDimensionPixelSize(R.dimen.card_star_font15_height);
		SpanHelper.applyStarSpan(getContext(), spanTitle, null, null, null, getStatisticInfo(), bigStarHeight);
		
		SpannableString spanInfo1 = new SpannableString(info1);
		int smallStarHeight = getResources().getDimensionPixelSize(R.dimen.card_star_font12_height);
		SpanHelper.applyStarSpan(getContext(), spanInfo1, null, null, null, getStatisticInfo(), smallStarHeight);
		
		// The description's top margin switches to the no-author value when the author line is
		// hidden.
		int content_margin_top = getResources().getDimensionPixelSize(R.dimen.timeline_card_info_content2_margin_top);
		if (TextUtils.isEmpty(author)) {
			authorView.setVisibility(View.GONE);
			content_margin_top = getResources().getDimensionPixelSize(R.dimen.timeline_card_info_content2_noauther_margin_top);
		} else {
			authorView.setVisibility(View.VISIBLE);
			SpannableString spanAuthor = new SpannableString(author);
			int authorHeight = getResources().getDimensionPixelSize(R.dimen.card_star_font12_height);
			SpanHelper.applyStarSpan(getContext(), spanAuthor, null, null, null, getStatisticInfo(), authorHeight);
			authorView.setText(spanAuthor);
		}
		setTopMargin(descView, content_margin_top);
		titleView.setText(spanTitle);
		descView.setText(spanInfo1);
	}

	/**
	 * Only the right margin changes; the cast needs the view's parent to be a RelativeLayout, else
	 * ClassCastException.
	 */
	private void setPicMarginRight(View view, int rightMargin) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		lp.setMargins(lp.leftMargin, lp.topMargin, rightMargin, lp.bottomMargin);
		view.setLayoutParams(lp);
	}
	
	/**
	 * Same as setPicMarginRight but for the top margin, and the view must sit in a LinearLayout.
	 */
	final void setTopMargin(View view, int marginTop){
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
		lp.setMargins(lp.leftMargin, marginTop, lp.rightMargin, lp.bottomMargin);
		view.setLayoutParams(lp);
	}
	
	public void refreshTheme() {
	    // Colours are reapplied only when the theme name differs from skinKey, so repeated calls
	    // under one theme do nothing; a null skinKey does not equal a name, so the first call
	    // applies.
	    if (!themeManager.getThemeName().equals(skinKey)) {
	      skinKey = themeManager.getThemeName();
	      updateBackground();
	      titleView.setTextColor(themeManager.getColor(R.color.main_content_text_color));
	      descView.setTextColor(themeManager.getColor(R.color.main_content_button_text_color));
	      authorView.setTextColor(themeManager.getColor(R.color.main_content_button_text_color));
	    }
	  }

	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Back in a window after a detach: the listener is added again, once.
		ViewTreeObserver vto = getViewTreeObserver();
		vto.removeOnPreDrawListener(preDrawListener);
		vto.addOnPreDrawListener(preDrawListener);
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		ViewTreeObserver vto = getViewTreeObserver();
		vto.removeOnPreDrawListener(preDrawListener);
	}

	public int getViewType() {
		// Type 3 marks this card among the small page views, beside 2 for video, 5 for template
		// and 6 for red envelope.
		return 3;
	}
}
