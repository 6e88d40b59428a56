/*
 * Holds one card button read from JSON. The constructor and update() both go through update(), so
 * a server answer can replace the button's fields in place. The running-action flag is set only by
 * its caller and update() leaves it untouched.
 */
package com.sina.weibo.card.model;

import org.json.JSONObject;

/**
 * A button of a card. Type "link" opens its scheme; type "default" runs an action on the server
 * ("params"), whose answer is the button's new state.
 */
public class JsonButton {

    private String type;
    private String name;
    private String scheme;
    private String params;
    private boolean doingDefaultAction;

    public JsonButton(JSONObject json) {
        update(json);
    }

    /** Takes the fields of the given JSON, e.g. the new state the server answers an action with. */
    public void update(JSONObject json) {
        // Each key is read with optString, so a key missing from the answer turns that field into
        // "" rather than keeping its old value.
        type = json.optString("type");
        name = json.optString("name");
        scheme = json.optString("scheme");
        params = json.optString("params");
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getScheme() {
        return scheme;
    }

    public String getParams() {
        return params;
    }

    /** Whether its default action is running; the view then keeps the card's own text. */
    public boolean isDoingDefaultAction() {
        return doingDefaultAction;
    }

    public void setDoingDefaultAction(boolean doingDefaultAction) {
        this.doingDefaultAction = doingDefaultAction;
    }
}
