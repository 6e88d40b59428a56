/*
 * Shows a trend card with a sub-title, a large picture, a description and a row of up to three
 * action buttons, filled from a CardTrendBigPic. createContentView inflates the layout, sizes the
 * picture from the screen width at a fixed aspect, and wires one shared action listener and
 * statistic info into the three buttons. It then applies theme colors through hideRightArrow.
 * bindContent hides empty texts or picture, adjusts the title margin to match, loads the picture
 * and lays out the buttons through bindButtons. When a button action finishes successfully, the
 * card's asynCardListener is told the card was updated.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.resources.R;
import com.sina.weibo.card.ImageLoadTask;
import com.sina.weibo.card.model.CardTrendBigPic;
import com.sina.weibo.card.model.JsonButton;
import com.sina.weibo.card.model.PageCardInfo;
import com.sina.weibo.models.JsonButtonList;
import com.sina.weibo.theme.ThemeManager;
import com.sina.weibo.utils.ScreenUtils;
import com.sina.weibo.utils.image.ImageLoader2;
import com.sina.weibo.view.VerticalTrendOperationButtonView;

import java.util.List;

public class CardTrendBigPicView extends BaseCardView {

	private TextView titleView;
	private TextView descView;
	private CardTrendBigPic bigPicCard;
	private LinearLayout buttonGroup;
	private VerticalTrendOperationButtonView leftButton;
	private VerticalTrendOperationButtonView midButton;
	private VerticalTrendOperationButtonView rightButton;
	private ImageView leftLine;
	private ImageView rightLine;
	private ImageView picView ;
	/**
	 * Theme name last applied by hideRightArrow; it starts null, so the first call applies the
	 * theme resources, and later calls skip that work until the theme name changes.
	 */
	private String themeKey ;

	public CardTrendBigPicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CardTrendBigPicView(Context context) {
		super(context);
	}

	@Override
	protected View createContentView() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView = layoutInflater.inflate(R.layout.vw_trend_big_pic,
				null);

		titleView = (TextView) convertView
				.findViewById(R.id.tvVerticalTrendItemTitle);
		picView = (ImageView) convertView.findViewById(R.id.ivVerticalTrendPic);
		descView = (TextView) convertView
				.findViewById(R.id.tvVerticalTrendContent);
		buttonGroup = (LinearLayout) convertView
				.findViewById(R.id.lyVerticalBtnGroup);
		leftLine = (ImageView) convertView.findViewById(R.id.leftLine);
		rightLine = (ImageView) convertView.findViewById(R.id.rightLine);

		leftButton = (VerticalTrendOperationButtonView) buttonGroup
				.findViewById(R.id.leftButton);
		midButton = (VerticalTrendOperationButtonView) buttonGroup
				.findViewById(R.id.midButton);
		rightButton = (VerticalTrendOperationButtonView) buttonGroup
				.findViewById(R.id.rightButton);
		// fix the image height, actually the width is fixed;
		ViewGroup.LayoutParams params = picView.getLayoutParams();

		if (params != null) {
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;

			// The cast needs the view to have been created with an Activity context.
			int screenWidth = ScreenUtils.getScreenWidth((Activity) getContext());

			int excludeWidth = getResources()
					.getDimensionPixelSize(R.dimen.card_big_pic_width_exclude);
			// Height is (screen width minus the excluded space) times 145 divided by 296,
			// multiplied first so integer math drops only the final fraction: a 1080 px screen
			// with 40 px excluded gives 1040 * 145 / 296 = 509 px.
			params.height = ((screenWidth - excludeWidth) * 145) / 296;

			picView.setLayoutParams(params);
		}

		// set action listener
		VerticalTrendOperationButtonView.ActionListener actionListener = new ButtonActionListener(this);
		// One listener instance serves all three buttons; it forwards only successful results to
		// the owner's asynCardListener.
		leftButton.setActionListener(actionListener );
		midButton.setActionListener(actionListener );
		rightButton.setActionListener(actionListener );
		
		// set statistic info
		leftButton.setStatisticInfo(getStatisticInfo());
		// getStatisticInfo is called once for each button, so each button gets the result of its
		// own call.
		midButton.setStatisticInfo(getStatisticInfo());
		rightButton.setStatisticInfo(getStatisticInfo());
		
		// Applies the initial theme now that every themed view has been found, since
		// hideRightArrow dereferences these fields.
		hideRightArrow();

		return convertView;
	}
	
	@Override
	protected void onCardViewReady() {
	    super.onCardViewReady();
	    setMargins(0, 0, Integer.MIN_VALUE, Integer.MIN_VALUE);
	}
	
	@Override
	protected void bindContent() {
		// Reads the card held by the base class, so there is no setCardInfo override here; any
		// other card type leaves the view untouched.
		PageCardInfo data = getCardInfo();

		if (data != null && data instanceof CardTrendBigPic) {
			bigPicCard = (CardTrendBigPic) data;
			String title = bigPicCard.getSubTitle();
			String content = bigPicCard.getDesc();
			titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
			titleView.setText(title);
			
			descView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
			descView.setText(content);
			
			String pic = bigPicCard.getPic();
			if(TextUtils.isEmpty(pic)){
				picView.setVisibility(View.GONE);
				// Without a picture the title needs its own bottom spacing; with one the margin is
				// reset to zero below, because the same view may be rebound with either kind of
				// card.
				addTitleBottomMargin();
			}else{
			    picView.setVisibility(View.VISIBLE);
			    LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
			    llParams.bottomMargin = 0;
			    titleView.setLayoutParams(llParams);
			    ImageLoader2.getInstance().displayImage(picView,pic,new ImageLoadTask(picView, pic, ImageLoadTask.ImageType.Picture));
			}
			if(!TextUtils.isEmpty(pic) && pic.startsWith("res://")){
				picView.setImageResource(Integer.valueOf(pic.substring("res://".length())));
			}

			bindButtons();
		}
	}

	private void addTitleBottomMargin() {
		LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
		if (llParams != null){
			llParams.setMargins(llParams.leftMargin, llParams.topMargin, llParams.rightMargin, 
					getResources().getDimensionPixelSize(R.dimen.timeline_padding_external));
			titleView.setLayoutParams(llParams);
		}
	}

	@Override
	public void showContent(){
		super.showContent();
		// Runs after the base class shows the content, so the arrow tip is hidden each time the
		// content is shown.
		hideArrowTip();
	}
	
	/**
	 * draw buttons
	 */
	private void bindButtons() {
		if (bigPicCard == null) {
			return;
		}
		JsonButtonList buttonList = bigPicCard.getButtonList();
		// A missing or empty button list hides the whole button bar, dividing lines included.
		if (buttonList == null || buttonList.getJsonButtons() == null || buttonList.getJsonButtons().isEmpty())
			buttonGroup.setVisibility(View.GONE);
		else {
			buttonGroup.setVisibility(View.VISIBLE);
			List<JsonButton> buttonDatas = buttonList.getJsonButtons();
			// Java assertions run only when they are enabled, so in a normal run this check does
			// nothing.
			assert (buttonGroup.getChildCount() == 3);

			leftButton.setVisibility(View.VISIBLE);
			// The list is non-empty here, so the first button is always bound; entries after the
			// third are never shown.
			leftButton.setButton(buttonDatas.get(0));

			if (buttonDatas.size() > 1) {
				leftLine.setVisibility(View.VISIBLE);
				midButton.setVisibility(View.VISIBLE);

				midButton.setButton(buttonDatas.get(1));
			} else {
				leftLine.setVisibility(View.GONE);
				midButton.setVisibility(View.GONE);
			}

			if (buttonDatas.size() > 2) {
				rightLine.setVisibility(View.VISIBLE);
				rightButton.setVisibility(View.VISIBLE);

				rightButton.setButton(buttonDatas.get(2));
			} else {
				rightLine.setVisibility(View.GONE);
				rightButton.setVisibility(View.GONE);
			}

			ThemeManager theme = ThemeManager.getInstance(getContext().getApplicationContext());
			// Backgrounds follow the button count: one button uses feed_button_bg alone, two use
			// the left and right shapes, and three use left, middle and right.
			if (buttonDatas.size() == 1) {
				leftButton.setBackgroundDrawable(theme.getDrawable(R.drawable.feed_button_bg));
			} else {
				leftButton.setBackgroundDrawable(theme.getDrawable(R.drawable.feed_leftbutton_bg));
			}
			// Padding is cleared after each background change, because setting a drawable
			// background can apply the drawable's own padding.
			leftButton.setPadding(0, 0, 0, 0);

			if (buttonDatas.size() == 2) {
				midButton.setBackgroundDrawable(theme.getDrawable(R.drawable.feed_rightbutton_bg));
			} else {
				midButton.setBackgroundDrawable(theme.getDrawable(R.drawable.feed_middlebutton_bg));

			}
			midButton.setPadding(0, 0, 0, 0);
			// The right button gets its background even while hidden, so it already has it if a
			// later bind shows three buttons.
			rightButton.setBackgroundDrawable(theme.getDrawable(R.drawable.feed_rightbutton_bg));
			rightButton.setPadding(0, 0, 0, 0);
		}
	}

	@Override
	public void hideRightArrow() {
		super.hideRightArrow();
		// Uses the view's own context here, while bindButtons asks for the application context.
		ThemeManager theme = ThemeManager.getInstance(getContext());
		//若主题改变，则设置主题资源
		if(!theme.getThemeName().equals(themeKey)){
		    themeKey = theme.getThemeName();
		    titleView.setTextColor(theme.getColor(R.color.main_content_text_color));
		    descView.setTextColor(theme.getColor(R.color.main_content_retweet_text_color));
		    buttonGroup.setBackgroundDrawable(theme.getDrawable(R.drawable.timeline_card_bottom_background));
		    leftLine.setImageDrawable(theme.getDrawable(R.drawable.timeline_card_bottom_line));
		    rightLine.setImageDrawable(theme.getDrawable(R.drawable.timeline_card_bottom_line));
		}
	}

	@Override
    public void openCard(Bundle statisticInfo) {
	    super.openCard(statisticInfo);
	    
	}

	/** A button action that succeeded changed the card: the caller hears of it. */
	static class ButtonActionListener implements VerticalTrendOperationButtonView.ActionListener {
		private final CardTrendBigPicView owner;

		ButtonActionListener(CardTrendBigPicView owner) {
			this.owner = owner;
		}

		@Override
		public void onActionFinished(JsonButton button, boolean success) {
			// The update passes the card the owner currently holds, not data from the button.
			if (success && owner.asynCardListener != null) {
				owner.asynCardListener.onCardUpdate(owner.cardInfo);
			}
		}
	}
}
