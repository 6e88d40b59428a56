/*
 * Parses a big-picture card: one picture with caption, flag, corner style and size, plus an
 * optional array of pictures to cycle through. The constructor fills picItems only from
 * "pic_items". furtherBuild must be called afterwards so that a card without that array turns its
 * single picture into a one-item cycle. After that, views can read getPicItems alone for both
 * forms.
 */
package com.sina.weibo.card.model;

import org.json.JSONObject;

import android.text.TextUtils;

/** One big picture with a caption, or a cycle of pictures ("pic_items"). */
public class CardBigPic extends PageCardInfo {

    private String pic;
    private String picBig;
    private String content1;
    private String flagPic;
    private int roundedcorner;
    private int picWidth;
    private int picHeight;
    private CardBigPicItem[] picItems;

    public CardBigPic(JSONObject json) {
        super(json);
        pic = json.optString("pic");
        picBig = json.optString("pic_big");
        content1 = json.optString("content1");
        flagPic = json.optString("flag_pic");
        roundedcorner = json.optInt("roundedcorner");
        picWidth = json.optInt("pic_width");
        picHeight = json.optInt("pic_height");
        // The parsed list is copied into an array. That array is what furtherBuild tests for
        // emptiness and may replace.
        picItems = parseList(json.optJSONArray("pic_items"), CardBigPicItem::new)
                .toArray(new CardBigPicItem[0]);
    }

    /** Without "pic_items", the card's own picture, scheme and log become its only item. */
    public void furtherBuild() {
        // Both conditions are needed. A card that has items keeps them, and a card with no items
        // and no picture stays empty, so getPicItemCount returns 0. For example pic "a.jpg" with
        // no "pic_items" gives one item whose pic is "a.jpg". A second call changes nothing,
        // because picItems then has one item.
        if (picItems.length == 0 && !TextUtils.isEmpty(pic)) {
            // An empty JSONObject sets every field of the item to an empty string. Those fields
            // are then overwritten directly, which the outer class may do because the item class
            // is nested in it.
            CardBigPicItem item = new CardBigPicItem(new JSONObject());
            item.pic = pic;
            item.picBig = picBig;
            // The item's scheme and log come from the card's own shared fields, so tapping the
            // single picture acts like tapping the card.
            item.schema = getScheme();
            item.actionLog = getActionlog();
            picItems = new CardBigPicItem[] { item };
        }
    }

    public String getPic() {
        return pic;
    }

    public String getPic_big() {
        return picBig;
    }

    public String getContent1() {
        return content1;
    }

    public String getFlag_pic() {
        return flagPic;
    }

    public int getRoundedcorner() {
        return roundedcorner;
    }

    /**
     * Both sizes are 0 when "pic_width" or "pic_height" is missing.
     */
    public int getmPicWidth() {
        return picWidth;
    }

    public int getmPicHeight() {
        return picHeight;
    }

    public CardBigPicItem[] getPicItems() {
        return picItems;
    }

    /**
     * Before furtherBuild this counts only "pic_items". Afterwards a single-picture card counts 1.
     */
    public int getPicItemCount() {
        return picItems.length;
    }

    /** One picture of the cycle. */
    public static class CardBigPicItem {

        private String pic;
        private String picBig;
        private String schema;
        private String actionLog;

        public CardBigPicItem(JSONObject json) {
            pic = json.optString("pic");
            picBig = json.optString("pic_big");
            schema = json.optString("schema");
            actionLog = json.optString("actionlog");
        }

        public String getPic() {
            return pic;
        }

        public String getPicBig() {
            return picBig;
        }

        public String getSchema() {
            return schema;
        }

        public String getActionLog() {
            return actionLog;
        }
    }
}
