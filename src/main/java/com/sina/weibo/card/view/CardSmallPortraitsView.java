/*
 * Shows a title and up to seven avatar slots for a CardMutiUser card. initViews records the slot
 * ids in display order, and bindContent walks them, filling slot i from user i. Each filled slot
 * gets the portrait, or a default avatar when the URL is empty, plus a mask chosen by verified
 * type. Slots past the last user are made INVISIBLE, and users past the seventh are not shown.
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
import com.sina.weibo.card.model.CardMutiUser;
import com.sina.weibo.models.JsonUserInfo;
import com.sina.weibo.utils.ScreenUtils;
import com.sina.weibo.utils.UserInfoUtils;
import com.sina.weibo.utils.image.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class CardSmallPortraitsView extends BaseCardView {
	private TextView titleView;
	/**
	 * List position i is slot i, which shows user i.
	 */
	private List<Integer> avatarViewIds;
	
	public CardSmallPortraitsView(Context context) {
		super(context);
	}

	public CardSmallPortraitsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View createContentView() {
	    return this.inflateContentView();
	}
	
	protected RelativeLayout inflateContentView() {
		RelativeLayout view = (RelativeLayout) View.inflate(getContext(),
			R.layout.card_small_protraits_layout, null);
		initViews(view);
		return view;
	}

	private void initViews(RelativeLayout view) {
		titleView = (TextView) view.findViewById(R.id.tv_card_title);
		
		avatarViewIds = new ArrayList<Integer>();
		avatarViewIds.add(R.id.fr_people1);
		avatarViewIds.add(R.id.fr_people2);
		avatarViewIds.add(R.id.fr_people3);
		avatarViewIds.add(R.id.fr_people4);
		avatarViewIds.add(R.id.fr_people5);
		avatarViewIds.add(R.id.fr_people6);
		avatarViewIds.add(R.id.fr_people7);
	}

	@Override
	public void hideRightArrow() {
		super.hideRightArrow();
		titleView.setTextColor(themeManager.getColor(R.color.main_content_text_color));
	}

	@Override
	protected void bindContent() {
		// A null card or another card type leaves the views as the last bind left them.
		if(cardInfo != null && cardInfo instanceof CardMutiUser) {
			CardMutiUser cardMutiUser = (CardMutiUser) cardInfo;
			String cardTitle = cardMutiUser.getCardTitle();
			
			if(TextUtils.isEmpty(cardTitle)) {
				titleView.setVisibility(View.GONE);
			} else {
				titleView.setText(cardTitle);
				titleView.setVisibility(View.VISIBLE);
			}
			
			List<JsonUserInfo> userInfos = cardMutiUser.getUserInfos();
			// With a null or empty user list the loop is skipped, so the slots keep what they
			// showed before.
			if(userInfos != null && userInfos.size() > 0) {
				for(int i = 0; i < this.avatarViewIds.size(); i++) {
					View fr = findViewById(avatarViewIds.get(i));
					
					// Example with 3 users: slots 0 to 2 are filled and slots 3 to 6 become
					// INVISIBLE, which keeps their space, unlike GONE.
					if (i < userInfos.size()) {
						JsonUserInfo userInfo = userInfos.get(i);
						String url = userInfo.getProfileImageUrl();
						// An empty URL uses the default drawable instead of a load. Both branches
						// apply the verified-type mask.
						if (TextUtils.isEmpty(url)) {
							fr.setVisibility(View.VISIBLE);
							ImageView ivCardPic = (ImageView) fr.findViewById(R.id.iv_card_pic);
							ivCardPic.setImageResource(R.drawable.avatar_default);
							ImageView ivPortraitMask = (ImageView) fr.findViewById(R.id.iv_portrait_mask);
							ScreenUtils.setPortraitMask(ivPortraitMask, UserInfoUtils.getVerifiedType(userInfo));
						} else {
							fr.setVisibility(View.VISIBLE);
							ImageView ivCardPic = (ImageView) fr.findViewById(R.id.iv_card_pic);
							ImageLoader2.getInstance().displayImage(ivCardPic, url, new ImageLoadTask(ivCardPic,
									url, ImageLoadTask.ImageType.Portrait));
							ImageView ivPortraitMask = (ImageView) fr.findViewById(R.id.iv_portrait_mask);
							ScreenUtils.setPortraitMask(ivPortraitMask, UserInfoUtils.getVerifiedType(userInfo));
						}
					} else {
						fr.setVisibility(View.INVISIBLE);
					}
				}
			}
			
		}
		
	}
	
	@Override
	protected RelativeLayout.LayoutParams createCardLayoutParams() {
		// The card fills its parent in both width and height.
		return new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	}
}
