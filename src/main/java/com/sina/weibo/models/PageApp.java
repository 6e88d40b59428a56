/*
 * Holds one entry of an app card, read from JSON with optString and optBoolean, so a missing key
 * gives an empty string or false rather than an exception. The no-argument constructor leaves
 * every text field null. equals and hashCode let an entry be matched against another list's
 * entries by type, title and scheme.
 */
package com.sina.weibo.models;

import org.json.JSONObject;

import android.text.TextUtils;

/** An app of an app card; the "More" slot is an app of type MORE. */
public class PageApp {

    public enum PageAppType {
        APP, MORE
    }

    /**
     * Not read from JSON, so a parsed entry is always APP until setMoreType is called.
     */
    private PageAppType type = PageAppType.APP;
    private String title;
    private String count;
    private String scheme;
    private String openUrl;
    private boolean newFlag;

    public PageApp() {
    }

    public PageApp(JSONObject json) {
        title = json.optString("title");
        count = json.optString("count");
        scheme = json.optString("scheme");
        openUrl = json.optString("open_url");
        newFlag = json.optBoolean("new_flag");
    }

    public PageAppType getType() {
        return type;
    }

    public void setMoreType() {
        type = PageAppType.MORE;
    }

    /** May hold a newline that splits it in two lines. */
    public String getTitle() {
        return title;
    }

    public String getCount() {
        return count;
    }

    public String getScheme() {
        return scheme;
    }

    /** The URL opened when the scheme can't be. */
    public String getOpenUrl() {
        return openUrl;
    }

    public boolean isNewFlag() {
        return newFlag;
    }

    /** The same app (title and scheme) in another list, e.g. of an earlier bind. */
    @Override
    public boolean equals(Object o) {
        return o instanceof PageApp && type == ((PageApp) o).type
                && TextUtils.equals(title, ((PageApp) o).title)
                && TextUtils.equals(scheme, ((PageApp) o).scheme);
    }

    @Override
    public int hashCode() {
        // Joins the same two text fields that equals compares, so equal entries hash alike; null
        // fields become "null" in the joined string.
        return (title + scheme).hashCode();
    }
}
