/*
 * A callback supplied by the host page. load receives the button card and the Uri to load from.
 */
package com.sina.weibo.card;

import android.net.Uri;

import com.sina.weibo.card.model.CardButton;

/**
 * Loads more cards for a "cardlistloadmore" button; the page hosting the cards hands it in.
 */
public interface CardLoadAction {

	void load(CardButton button, Uri uri);
}
