/*
 * Parses a picture card: the pictures from "pic_items", a close flag, a flag picture, an image
 * type, a time stamp, and booleans for the book and rounded-corner styles. getPicItems returns the
 * field itself, so any change made to that list is seen by every later reader of this card.
 */
package com.sina.weibo.card.model;

import java.util.List;

import org.json.JSONObject;

import com.sina.weibo.models.CardPicItem;

/**
 * Up to four pictures with a title. "imagetype" "local" takes the pictures from the attachments
 * stored under "time_stamp" instead of "pic_items".
 */
public class CardPicture extends PageCardInfo {

    private List<CardPicItem> picItems;
    private int closeEnable;
    private String flagPic;
    private String imagetype;
    private String timeStamp;
    private boolean book;
    private boolean roundedcorner;

    public CardPicture(JSONObject json) {
        super(json);
        picItems = parseList(json.optJSONArray("pic_items"), CardPicItem::new);
        closeEnable = json.optInt("close_enable");
        flagPic = json.optString("flag_pic");
        // Empty when missing. An empty value is not "local", so the card uses "pic_items".
        imagetype = json.optString("imagetype");
        timeStamp = json.optString("time_stamp");
        book = json.optBoolean("book");
        // Read here as a boolean, while CardBigPic reads the same key as an int.
        roundedcorner = json.optBoolean("roundedcorner");
    }

    /** A mutable list: the view adds a placeholder item to it. */
    public List<CardPicItem> getPicItems() {
        return picItems;
    }

    /** 1 shows the close button. */
    public int getClose_enable() {
        return closeEnable;
    }

    public String getFlag_pic() {
        return flagPic;
    }

    public String getImagetype() {
        return imagetype;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public boolean isBook() {
        return book;
    }

    public boolean isRoundedcorner() {
        return roundedcorner;
    }
}
