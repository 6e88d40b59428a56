/*
 * Parses a transaction card: picture URL, subtitle, three description lines, and an int for
 * desc2's colour. Every string is empty, and the int is 0, when its key is missing.
 */
package com.sina.weibo.card.model;

import org.json.JSONObject;

/** A transaction: picture, subtitle and three descriptions. */
public class CardTransantion extends PageCardInfo {

    private String picUrl;
    private String titleSub;
    private String desc1;
    private String desc2;
    private String desc3;
    private int desc2Color;

    public CardTransantion(JSONObject json) {
        super(json);
        picUrl = json.optString("pic_url");
        titleSub = json.optString("title_sub");
        desc1 = json.optString("desc1");
        desc2 = json.optString("desc2");
        desc3 = json.optString("desc3");
        // Read as an int, so a non-numeric string such as "#FF0000" in the JSON gives 0.
        desc2Color = json.optInt("desc2_color");
    }

    public String getPic_url() {
        return picUrl;
    }

    public String getTitle_sub() {
        return titleSub;
    }

    public String getDesc1() {
        return desc1;
    }

    public String getDesc2() {
        return desc2;
    }

    public String getDesc3() {
        return desc3;
    }

    /** Selects the colour of desc2. */
    public int getDesc2_color() {
        return desc2Color;
    }
}
