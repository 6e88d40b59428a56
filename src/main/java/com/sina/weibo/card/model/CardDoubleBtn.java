/*
 * Parses the two sides from "left_card_item" and "right_card_item", each built as a
 * CardDoubleBtnItem from its own JSON object. When a side is missing or not an object,
 * optJSONObject hands null to parseObject.
 */
package com.sina.weibo.card.model;

import org.json.JSONObject;

import com.sina.weibo.models.CardDoubleBtnItem;

/** Two buttons side by side. */
public class CardDoubleBtn extends PageCardInfo {

    private CardDoubleBtnItem leftCardItem;
    private CardDoubleBtnItem rightCardItem;

    public CardDoubleBtn(JSONObject json) {
        super(json);
        leftCardItem = parseObject(json.optJSONObject("left_card_item"), CardDoubleBtnItem::new);
        rightCardItem = parseObject(json.optJSONObject("right_card_item"), CardDoubleBtnItem::new);
    }

    public CardDoubleBtnItem getLeftCardItem() {
        return leftCardItem;
    }

    public CardDoubleBtnItem getRightCardItem() {
        return rightCardItem;
    }
}
