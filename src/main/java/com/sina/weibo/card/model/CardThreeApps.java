/*
 * Parses the "apps" array into PageApp objects and keeps them as an array. getApps returns that
 * same array each time, and its length is the number of apps given.
 */
package com.sina.weibo.card.model;

import org.json.JSONObject;

import com.sina.weibo.models.PageApp;

/** Three apps with their counts. */
public class CardThreeApps extends PageCardInfo {

    private PageApp[] apps;

    public CardThreeApps(JSONObject json) {
        super(json);
        apps = parseList(json.optJSONArray("apps"), PageApp::new).toArray(new PageApp[0]);
    }

    public PageApp[] getApps() {
        return apps;
    }
}
