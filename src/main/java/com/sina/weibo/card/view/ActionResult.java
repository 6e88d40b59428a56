/*
 * Lists the two outcomes a button action can end in.
 */
package com.sina.weibo.card.view;

/**
 * How a card's button action ended.
 */
public enum ActionResult {
    SUCCESS, FAILED
}
