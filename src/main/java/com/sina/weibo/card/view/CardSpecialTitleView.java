/*
 * Shows a title card with an optional picture, a description and a right-side icon that also
 * serves as an unread reminder. bindContent shows or hides the picture and moves the description's
 * left margin to match, then either hides the arrow or calls updateIconAndArrow, depending on the
 * first new-state flag. The base class's reminder callbacks compare the node id with the card's
 * unread id and put a new-dot in the icon. hideView puts back the card's own icon or arrow.
 */
package com.sina.weibo.card.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.resources.R;
import com.sina.weibo.card.ImageLoadTask;
import com.sina.weibo.card.model.CardSpecialTitle;
import com.sina.weibo.card.model.PageCardInfo;
import com.sina.weibo.utils.image.ImageLoader2;

import java.util.List;

public class CardSpecialTitleView extends BaseCardView {

	private CardSpecialTitle specialTitle;
	private ImageView titlePicView;
	private ImageView iconView;
	private TextView descView;

	public CardSpecialTitleView(Context context) {
		super(context);
	}

	public CardSpecialTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void initViews(View v) {
		titlePicView = (ImageView) v.findViewById(R.id.iv_title_pic);
		iconView = (ImageView) v.findViewById(R.id.iv_title_icon);
		descView = (TextView) v.findViewById(R.id.tv_content1);
	}

	@Override
	protected View createContentView() {
		View view = View.inflate(getContext(), R.layout.card_special_title_layout,
				null);
		initViews(view);
		return view;
	}

	@Override
	public void setCardInfo(PageCardInfo cardInfo) {
		// Other card types are dropped before super is called, so the base class keeps its
		// previous card info.
		if (cardInfo != null && cardInfo instanceof CardSpecialTitle) {
			super.setCardInfo(cardInfo);
			specialTitle = (CardSpecialTitle) cardInfo;
		}
	}

	@Override
	protected void bindContent() {
		if (specialTitle != null) {
			String pic_url = specialTitle.getPic();
			if (TextUtils.isEmpty(pic_url)) {
				// 标题
				titlePicView.setVisibility(View.GONE);
				// Without a picture the description starts at margin 0; with one it is shifted by
				// card_special_title_desc_left_margin_with_pic.
				setLeftMargin(descView, 0);
			} else {
				titlePicView.setVisibility(View.VISIBLE);
				setLeftMargin(
						descView,
						getResources().getDimensionPixelSize(
								R.dimen.card_special_title_desc_left_margin_with_pic));
				
				ImageLoader2.getInstance().displayImage(titlePicView, pic_url, new ImageLoadTask(
						titlePicView, pic_url, ImageLoadTask.ImageType.Icon));
			}

			// 描述
			descView.setText(specialTitle.getDesc());
			
			// Cleared and refilled on each bind, so it holds only this card's iconView.
			remindViews.clear();
            remindViews.add(iconView);
            
			List<Boolean> showNewStates = specialTitle.getShowNewStates();
            // Only the first flag counts. If it is true, the arrow is hidden and the icon is left
            // alone; if the list is null, empty or false, the icon or arrow is set from the card
            // data.
            if (showNewStates != null && showNewStates.size() > 0 
                    && showNewStates.get(0)) {
                hideArrowTip();
            } else {
                updateIconAndArrow();
            }
		}
	}

	private void setLeftMargin(View view, int leftMargin) {
		// Needs RelativeLayout params. Only the left margin changes, and setLayoutParams applies
		// the change.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		lp.setMargins(leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
		view.setLayoutParams(lp);
	}

	@Override
	public void hideRightArrow() {
		super.hideRightArrow();
		descView.setTextColor(themeManager.getColor(R.color.main_content_text_color));
	}
	
	@Override
	protected void hideView(View notifyIcon) {
	    // The passed view is ignored; the icon and arrow are set back from the card data.
	    updateIconAndArrow();
	}
	
	@Override
	protected boolean shouldShowRemindTips() {
	    return false;
	}
	
	@Override
	public void showDotRemind(String nodeId) {
	    // Dot and new reminders both show the new_dot drawable in place of the icon and hide the
	    // arrow. They act only when the node id equals this card's unread id.
	    if (specialTitle.getCardUnreadId().equals(nodeId)) {
	        iconView.setVisibility(View.VISIBLE);
	        iconView.setImageDrawable(themeManager.getDrawable(R.drawable.new_dot));
	        hideArrowTip();
	    }
	}
	
	@Override
	public void showNewRemind(String nodeId) {
	    if (specialTitle.getCardUnreadId().equals(nodeId)) {
	        iconView.setVisibility(View.VISIBLE);
	        iconView.setImageDrawable(themeManager.getDrawable(R.drawable.new_dot));
	        hideArrowTip();
	    }
	}
	
	@Override
	public void showUnreadBadge(String nodeId, int unreadNum) {
	}
	
	@Override
	public void showArrowRemind(String nodeId) {
	    if (specialTitle.getCardUnreadId().equals(nodeId)) {
	        this.updateIconAndArrow();
	    }
	}
	
	private void updateIconAndArrow() {
        String icon_url = specialTitle.getIcon();
        // With no icon URL the icon is hidden, and the arrow is shown only if isDisplayArrow; with
        // a URL the icon is loaded and the arrow hidden.
        if (TextUtils.isEmpty(icon_url)) {
            iconView.setVisibility(View.GONE);
            
            if (specialTitle.isDisplayArrow()) {
                showArrowTip();
            }
        } else {
            iconView.setVisibility(View.VISIBLE);
            hideArrowTip();
            
            ImageLoader2.getInstance().displayImage(iconView, icon_url,
                    new ImageLoadTask(iconView, icon_url, ImageLoadTask.ImageType.Other));
        }
	}
}
