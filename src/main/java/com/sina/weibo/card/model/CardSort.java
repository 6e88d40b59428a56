/*
 * Parses a ranking entry: its rank number, head picture URL, name and one description line. The
 * rank keeps Integer.MIN_VALUE when "sort_no" is missing, so a real rank of 0 stays distinct from
 * no rank.
 */
package com.sina.weibo.card.model;

import org.json.JSONObject;

/** One entry of a ranking. */
public class CardSort extends PageCardInfo {

    private int sortNo;
    private String headUrl;
    private String name;
    private String desc1;

    public CardSort(JSONObject json) {
        super(json);
        // The view hides the number of a card with no rank, which it marks with Integer.MIN_VALUE.
        sortNo = json.optInt("sort_no", Integer.MIN_VALUE);
        headUrl = json.optString("head_url");
        name = json.optString("name");
        desc1 = json.optString("desc1");
    }

    /**
     * Test against Integer.MIN_VALUE, not 0, to find a missing rank.
     */
    public int getSortNo() {
        return sortNo;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getName() {
        return name;
    }

    public String getDesc1() {
        return desc1;
    }
}
