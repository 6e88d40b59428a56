/*
 * Parses one detail row: its kind, name and content, a user id, and the two ints mbtype and
 * mbrank. The kind comes from matching "type" against the lower-cased enum names. The content can
 * be replaced later through setItem_content.
 */
package com.sina.weibo.card.model;

import java.util.Locale;

import org.json.JSONObject;

/** One row of a user's detail info. */
public class CardItemDetailInfo extends PageCardInfo {

    /** The row kinds; "type" holds the name in lower case, e.g. "set_remark". */
    public enum ItemType {
        NORMAL, SET_REMARK, VERIFY_YELLOW, VERIFY_BLUE, MEMBER
    }

    private ItemType type;
    private String itemName;
    private String itemContent;
    private String uid;
    private int mbtype;
    private int mbrank;

    public CardItemDetailInfo(JSONObject json) {
        super(json);
        // NORMAL is the fallback for a missing, empty or unknown "type".
        type = ItemType.NORMAL;
        for (ItemType t : ItemType.values()) {
            // Locale.US keeps the lower-casing the same whatever the device locale. Under a
            // Turkish locale, for example, VERIFY_BLUE would lower-case to a dotless i and never
            // match. The comparison is exact, so "set_remark" gives SET_REMARK while "SET_REMARK"
            // stays NORMAL.
            if (t.name().toLowerCase(Locale.US).equals(json.optString("type"))) {
                type = t;
            }
        }
        itemName = json.optString("item_name");
        itemContent = json.optString("item_content");
        uid = json.optString("uid");
        mbtype = json.optInt("mbtype");
        mbrank = json.optInt("mbrank");
    }

    public ItemType getType() {
        return type;
    }

    public String getItem_name() {
        return itemName;
    }

    public String getItem_content() {
        return itemContent;
    }

    /** A saved remark replaces the shown content. */
    public void setItem_content(String itemContent) {
        this.itemContent = itemContent;
    }

    public String getUid() {
        return uid;
    }

    public int getMbtype() {
        return mbtype;
    }

    public int getMbrank() {
        return mbrank;
    }
}
