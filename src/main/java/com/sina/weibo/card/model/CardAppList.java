/*
 * A card holding a list of apps read from "app_list", one PageApp per array element, after
 * PageCardInfo has read the shared card fields.
 */
package com.sina.weibo.card.model;

import java.util.List;

import org.json.JSONObject;

import com.sina.weibo.models.PageApp;

/** A row of apps. */
public class CardAppList extends PageCardInfo {

    private List<PageApp> appList;

    public CardAppList(JSONObject json) {
        super(json);
        appList = parseList(json.optJSONArray("app_list"), PageApp::new);
    }

    public List<PageApp> getAppList() {
        return appList;
    }
}
