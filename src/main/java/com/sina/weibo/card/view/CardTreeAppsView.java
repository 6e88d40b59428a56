/*
 * Shows three apps side by side, each as a title with an optional count beneath, separated by two
 * vertical dividers. createContentView inflates the layout and caches the six text views and two
 * dividers. bindContent reads the inherited cardInfo and binds only when it is a CardThreeApps
 * holding exactly three apps. bindApp decides for each app whether the count line shows, taking it
 * either from the count field or from the second line of the title. hideRightArrow applies theme
 * colors and divider drawables to the cached views.
 */
package com.sina.weibo.card.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.resources.R;
import com.sina.weibo.card.model.CardThreeApps;
import com.sina.weibo.models.PageApp;
import com.sina.weibo.utils.ScreenUtils;

public class CardTreeAppsView extends BaseCardView {

	private TextView title1View;
	private TextView num1View;
	private TextView title2View;
	private TextView num2View;
	private TextView title3View;
	private TextView num3View;
	
	private ImageView divider1View;
	private ImageView divider2View;

	public CardTreeAppsView(Context context) {
		super(context);
	}

	public CardTreeAppsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void hideRightArrow() {
		super.hideRightArrow();
		// Titles use the retweet text color and counts the main text color, in the same pattern
		// for all three apps.
		title1View.setTextColor(themeManager.getColor(R.color.main_content_retweet_text_color));
		num1View.setTextColor(themeManager.getColor(R.color.main_content_text_color));
		title2View.setTextColor(themeManager.getColor(R.color.main_content_retweet_text_color));
		num2View.setTextColor(themeManager.getColor(R.color.main_content_text_color));
		title3View.setTextColor(themeManager.getColor(R.color.main_content_retweet_text_color));
		num3View.setTextColor(themeManager.getColor(R.color.main_content_text_color));
		
		divider1View.setImageDrawable(themeManager.getDrawable(R.drawable.common_vertical_separator));
		divider2View.setImageDrawable(themeManager.getDrawable(R.drawable.common_vertical_separator));
		
	
	}
	
	@Override
	protected View createContentView() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout v = (RelativeLayout) layoutInflater.inflate(
				R.layout.card_three_apps_layout, null);
		initViews(v);
		return v;
	}

	private void initViews(RelativeLayout v) {
		title1View  = (TextView) v.findViewById(R.id.tvAppName1);
		num1View  = (TextView) v.findViewById(R.id.tvAppNum1);
		
		title2View  = (TextView) v.findViewById(R.id.tvAppName2);
		num2View  = (TextView) v.findViewById(R.id.tvAppNum2);
		
		title3View  = (TextView) v.findViewById(R.id.tvAppName3);
		num3View  = (TextView) v.findViewById(R.id.tvAppNum3);
		
		divider1View  = (ImageView) v.findViewById(R.id.ivDivider1);
		divider2View = (ImageView) v.findViewById(R.id.ivDivider2);
		
	}
	
	@Override
    protected void onCardViewReady() {
	    super.onCardViewReady();
	    setMargins(0, 0, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }
	
	@Override
	protected void bindContent() {
		if (cardInfo != null && cardInfo instanceof CardThreeApps) {
			PageApp[] apps = ((CardThreeApps) cardInfo).getApps();
			// Any other number of apps binds nothing, leaving text from an earlier bind in place.
			if(apps.length == 3){
				bindApp(title1View,num1View,apps[0]);
				bindApp(title2View,num2View,apps[1]);
				bindApp(title3View,num3View,apps[2]);
			}
		}
	}

	/**
	 * 绑定App到UI
	 * @param tvTitle
	 * @param tvNum
	 * @param app
	 */
	private void bindApp(TextView tvTitle,TextView tvNum, PageApp app){
		// A null entry is skipped, so that slot keeps whatever it showed before.
		if(app != null){
			String count = app.getCount();
			String title = app.getTitle();
			
			// The title alone is shown when there is no count and the title is a single line; the
			// count view is then hidden.
			if(TextUtils.isEmpty(count) && !title.contains("\n")){
				tvTitle.setText(title);
				tvNum.setVisibility(View.GONE);
			}else{
				tvNum.setVisibility(View.VISIBLE);
				// 兼容title换行符处理
				if (TextUtils.isEmpty(count)) {
					// Reached only when the title contains a newline, and the -1 limit keeps
					// trailing empty parts, so titles has at least two entries: Apps, a newline,
					// then 12 shows Apps with 12 beneath; a title ending in a newline gives an
					// empty count; text after a second newline is dropped.
					String[] titles = title.split("\\n", -1);
					tvTitle.setText(titles[0]);
					tvNum.setText(titles[1]);
					return ;
				}
				int countNum = 0;
				try {
					// A count that is not a whole number, such as 1.5k, stays zero and is
					// formatted as zero rather than shown raw.
					countNum = Integer.parseInt(count);
				} catch (NumberFormatException e) {}
				// The raw count string is replaced by formatCount's text for the parsed number, so
				// a count of 1500 is shown in that formatted form.
				count = ScreenUtils.formatCount(getContext(), countNum);
				tvTitle.setText(title);
				tvNum.setText(count);
			}
		}
	}
	
	@Override
	protected int getEmptyHeight() {
		// Empty-state height comes from the card_three_apps_height dimension.
		return getResources().getDimensionPixelSize(R.dimen.card_three_apps_height);
	}
}
