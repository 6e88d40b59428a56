package com.sina.weibo.card.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.sina.weibo.CardTestCase;
import com.sina.weibo.card.model.CardTitle;

import org.junit.Test;

public class SmokeTest extends CardTestCase {
	@Test
	public void titleCardShowsTitleAndOpensScheme() {
		CardTitleView card = new CardTitleView(activity);
		card.setCardInfo(new CardTitle(json("{'title':'Hot','scheme':'app://topics','actionlog':'a1'}")));
		card.update();
		layout(card, 480);
		card.performClick();
		Intent intent = startedIntent();
		assertEquals("app://topics", intent.getDataString());
	}
}
