/*
 * Immutable holder: the button and the needConfim flag are fixed at construction and only read
 * afterwards.
 */
package com.sina.weibo.models;

import com.sina.weibo.card.model.JsonButton;

/** The bottom operation button of a card, as its view reports it while acting. */
public class BottomButton {

    /** CLICKSTATE: tapped; RESULTSTATE: its request is running. */
    public enum State {
        CLICKSTATE, RESULTSTATE
    }

    private JsonButton button;
    private boolean needConfim;

    public BottomButton(JsonButton button, boolean needConfim) {
        this.button = button;
        this.needConfim = needConfim;
    }

    public JsonButton getButton() {
        return button;
    }

    /** Whether the user confirms before the action runs. */
    public boolean isNeedConfim() {
        return needConfim;
    }
}
