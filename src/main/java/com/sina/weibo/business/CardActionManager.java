/*
 * Sends a card tap to one of two actions. A card that carries a JsonButton gets a
 * ButtonActionHelper for that button, given the calling context's statistic info and then run. A
 * card without one has its page URL opened through SchemeRouter. One shared instance, made when
 * the class loads, serves all callers, and performAction is a second entry into the same path.
 */
package com.sina.weibo.business;

import android.content.Context;

import com.sina.weibo.card.model.JsonButton;
import com.sina.weibo.card.model.MblogCardInfo;
import com.sina.weibo.utils.IntentHelper;
import com.sina.weibo.utils.SchemeRouter;
import com.sina.weibo.view.ButtonActionHelper;

/**
 * Runs the action of a timeline card's operation button.
 */
public class CardActionManager {

	private static final CardActionManager instance = new CardActionManager();

	public static CardActionManager getInstance() {
		return instance;
	}

	/**
	 * A card with a button runs the button's action; one without opens the card's page.
	 */
	public void handleCardAction(Context context, MblogCardInfo cardInfo) {
		JsonButton button = cardInfo.getJsonButton();
		if (button != null) {
			ButtonActionHelper helper = new ButtonActionHelper(context, button);
			// The statistic info is set before performAction, so the action already has it when it
			// starts.
			helper.setStatisticInfo(IntentHelper.createStatisticInfo(context));
			helper.performAction();
		} else {
			// With no button, the card's page URL is the only thing that decides where the tap
			// leads.
			SchemeRouter.openScheme(context, cardInfo.getPageUrl());
		}
	}

	/**
	 * The same action, for the red-envelope card's buttons.
	 */
	public void performAction(Context context, MblogCardInfo cardInfo) {
		handleCardAction(context, cardInfo);
	}
}
