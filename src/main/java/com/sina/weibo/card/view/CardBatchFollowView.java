/*
 * Renders a card with a title, a description, up to three user entries (avatar, verification mask,
 * nickname) and an optional operation button, all taken from a CardBatchFollow model. setCardInfo
 * keeps the model only when it is a CardBatchFollow. bindContent then fills the views that
 * inflateContentView cached, so the content view must exist before binding runs. Tapping a user
 * entry routes to that user's scheme with the card's statistic info attached. A button action that
 * succeeds reports the card back through the base class's asynCardListener.
 */
package com.sina.weibo.card.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.resources.R;
import com.sina.weibo.card.ImageLoadTask;
import com.sina.weibo.card.model.CardBatchFollow;
import com.sina.weibo.card.model.JsonButton;
import com.sina.weibo.card.model.PageCardInfo;
import com.sina.weibo.models.JsonSimpleUserInfo;
import com.sina.weibo.theme.ThemeManager;
import com.sina.weibo.utils.image.ImageLoader2;
import com.sina.weibo.utils.IntentHelper;
import com.sina.weibo.utils.Logger;
import com.sina.weibo.utils.ScreenUtils;
import com.sina.weibo.utils.SchemeRouter;
import com.sina.weibo.utils.UserInfoUtils;
import com.sina.weibo.log.ActionLog;
import com.sina.weibo.view.CardOperationButtonView;

import java.util.ArrayList;
import java.util.List;

public class CardBatchFollowView extends BaseCardView{
	
	/**
	 * Stays null until setCardInfo receives a CardBatchFollow, and bindContent does nothing while
	 * it is null. A later card of another type leaves the previous model in place.
	 */
	private CardBatchFollow batchFollow;
	private TextView titleView;
	private TextView descView;
	private CardOperationButtonView cardButton;
	/**
	 * Holds exactly three holders, one per fr_people slot in the layout. Users past the third are
	 * never shown.
	 */
	private List<PeopleHolder> peopleHolders;
	/**
	 * Fetched in inflateContentView and read again by hideRightArrow to recolour text.
	 */
	private ThemeManager skinManager;

	@Override
	protected View createContentView() {
		return inflateContentView();
	}

	public CardBatchFollowView(Context context) {
		super(context);
	}
	
	public CardBatchFollowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Inflated without a parent, so the returned layout is detached. bindViews caches its children
	 * here for bindContent and hideRightArrow.
	 */
	protected RelativeLayout inflateContentView() {
		skinManager = ThemeManager.getInstance(getContext());
		LayoutInflater inflater = LayoutInflater.from(getContext());
		RelativeLayout view = (RelativeLayout) inflater
				.inflate(R.layout.card_batch_follow_layout, null);
		bindViews(view);
		return view;
	}

	private void bindViews(RelativeLayout view) {
		titleView = (TextView) view.findViewById(R.id.tv_card_title);
		descView = (TextView) view.findViewById(R.id.tv_card_desc);
		cardButton = (CardOperationButtonView) view.findViewById(R.id.card_button);
		peopleHolders = new ArrayList<PeopleHolder>();
	    // Holder order matches list index: holder i displays userInfos.get(i) in bindContent.
	    peopleHolders.add(createPeopleHolder(view.findViewById(R.id.fr_people1)));
	    peopleHolders.add(createPeopleHolder(view.findViewById(R.id.fr_people2)));
	    peopleHolders.add(createPeopleHolder(view.findViewById(R.id.fr_people3)));
	}

	private PeopleHolder createPeopleHolder(View root) {
		PeopleHolder holder = new PeopleHolder();
		holder.root = root;
		holder.maskView = (ImageView) root.findViewById(R.id.iv_portrait_mask);
		holder.picView = (ImageView) root.findViewById(R.id.iv_card_pic);
		holder.nickView = (TextView) root.findViewById(R.id.tv_nick_name);
		return holder;
	}
	
	@Override
	public void hideRightArrow() {
		super.hideRightArrow();
		// Once the base hides the arrow, the title and every nickname switch to the main content
		// text colour.
		titleView.setTextColor(skinManager.getColor(R.color.main_content_text_color));
		for (int i = 0; i < peopleHolders.size(); i ++){
			peopleHolders.get(i).nickView.setTextColor(skinManager.getColor(R.color.main_content_text_color));
		}
	}

	@Override
	public void setCardInfo(PageCardInfo cardInfo) {
		super.setCardInfo(cardInfo);
		// The base class always receives the card, but only a CardBatchFollow replaces
		// batchFollow.
		if (cardInfo instanceof CardBatchFollow) {
			batchFollow = (CardBatchFollow) cardInfo;
		}
	}
	
	/**
	 * A new listener is attached on every bind. A model without a button hides the view with GONE,
	 * so it takes no space.
	 */
	private void bindButton() {
		JsonButton button = batchFollow.getButton();
		if (button != null) {
			cardButton.setActionListener(new CardBatchFollowActionListener(this));
			cardButton.setVisibility(View.VISIBLE);
			cardButton.setButton(button);
		} else {
		    cardButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void bindContent() {
		// Start time for the debug log written at the end of a successful bind.
		long start = System.currentTimeMillis();
		if (batchFollow != null) {
			String cardTitle = batchFollow.getCardTitle();
			if (TextUtils.isEmpty(cardTitle)){
				titleView.setVisibility(View.GONE);
			}else{				
				titleView.setText(cardTitle);
				titleView.setVisibility(View.VISIBLE);
			}
			String desc = batchFollow.getDesc();
			if (TextUtils.isEmpty(desc)) {
				descView.setVisibility(View.GONE);
			} else {
				descView.setText(desc);
				descView.setVisibility(View.VISIBLE);
			}
			List<JsonSimpleUserInfo> userInfos = batchFollow.getUserInfos();
			// With a null or empty list every holder is hidden.
			if (userInfos != null && userInfos.size() > 0){
				// With two users, holders 0 and 1 are shown and holder 2 is set to GONE. With five
				// users, only the first three are shown.
				for (int i = 0; i < peopleHolders.size(); i ++){
					PeopleHolder holder = peopleHolders.get(i);
					if (i < userInfos.size()){
						holder.root.setVisibility(View.VISIBLE);
						JsonSimpleUserInfo userInfo = userInfos.get(i);
						final ImageView ivCardPic = holder.picView;
						ImageLoader2.getInstance().displayImage(ivCardPic,
								userInfo.getAvatar_url(),
								new ImageLoadTask(ivCardPic, userInfo.getAvatar_url(), ImageLoadTask.ImageType.Portrait));
						ImageView ivPortraitMask = holder.maskView;
						ScreenUtils.setPortraitMask(ivPortraitMask, UserInfoUtils.getVerifiedType(userInfo));
						holder.nickView.setText(userInfo.getNickname());
						// The listener captures this user, so a rebound holder always opens the
						// user it currently shows.
						holder.root.setOnClickListener(new UserInfoClickListener(this, userInfo));
					} else{
						holder.root.setVisibility(View.GONE);
					}
				}
			} else {
				for (PeopleHolder holder : peopleHolders) {
					holder.root.setVisibility(View.GONE);
				}
			}
			
			bindButton();
			long end = System.currentTimeMillis();
			// Logs the user count, or 0 for a null list, and the elapsed milliseconds.
			Logger.debug("CardBatchFollowView", "用户有 :" + (userInfos != null ? userInfos.size() : 0) + "个，耗时:" + (end - start) + "毫妙");
		}
	}

	static class PeopleHolder{
		View root;
		ImageView picView;
		ImageView maskView;
		TextView nickView;
	}
	
	@Override
	protected RelativeLayout.LayoutParams createCardLayoutParams() {
		return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
	}
	
	@Override
	public void openCard() {
		super.openCard();
	}
	
	/**
	 * Does nothing when the user has no scheme. Otherwise the statistic info goes into both
	 * bundles passed to SchemeRouter, and the user's action log content is recorded after routing.
	 */
	protected void openUserScheme(JsonSimpleUserInfo item) {
        if (!TextUtils.isEmpty(item.getScheme())) {
            Bundle bundle = new Bundle();
            IntentHelper.putStatisticInfo(getStatisticInfo(), bundle);
            Bundle sinaUrlParams = new Bundle();
            IntentHelper.putStatisticInfo(getStatisticInfo(), sinaUrlParams);
            SchemeRouter.openScheme(getContext(), item.getScheme(), sinaUrlParams, false, bundle, null);
            ActionLog.record(item.getActionlog().content);
        }
    }

	/** A button action that succeeded changed the card: the caller hears of it. */
	static class CardBatchFollowActionListener implements CardOperationButtonView.ActionListener {
		/**
		 * A static class holding an explicit owner, so it reaches the view's fields only through
		 * that reference.
		 */
		private final CardBatchFollowView owner;

		CardBatchFollowActionListener(CardBatchFollowView owner) {
			this.owner = owner;
		}

		@Override
		public void onActionFinished(JsonButton button, boolean success) {
			// Only a successful action with a listener present triggers an update, and it passes
			// the base class's current cardInfo.
			if (success && owner.asynCardListener != null) {
				owner.asynCardListener.onCardUpdate(owner.cardInfo);
			}
		}
	}

	static class UserInfoClickListener implements OnClickListener {
		private final CardBatchFollowView owner;
		private final JsonSimpleUserInfo user;

		UserInfoClickListener(CardBatchFollowView owner, JsonSimpleUserInfo user) {
			this.owner = owner;
			this.user = user;
		}

		@Override
		public void onClick(View v) {
			owner.openUserScheme(user);
		}
	}
}
