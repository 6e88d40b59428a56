package com.sina.weibo.card;

/**
 * What changed in a card, as told to its listener with the changed item.
 */
public class CardEvents {

	/** The bottom button has a new state. */
	public static final int CARD_BOTTOM_BUTTON = 1;

	/** The bottom button's request is running. */
	public static final int CARD_BOTTOM_BUTTON_REQUESTING = 2;
}
