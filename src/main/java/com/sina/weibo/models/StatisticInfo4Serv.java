/*
 * A serializable holder of one uicode string, created or filled by IntentHelper and put into
 * Intents and Bundles under IntentHelper.KEY_STATISTIC_INFO.
 */
package com.sina.weibo.models;

import java.io.Serializable;

/** Where the user acted (the page's uicode), handed on to the pages and logs the cards open. */
public class StatisticInfo4Serv implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uicode;

    public String getUicode() {
        return uicode;
    }

    public void setUicode(String uicode) {
        this.uicode = uicode;
    }
}
