/*
 * Callback that reports a button action's outcome with its value.
 */
package com.sina.weibo.card.view;

/**
 * Told how a card's button action ended; value is what the action returned.
 */
public interface ActionResultListener {
    void onResultChanged(ActionResult result, Object value);
}
