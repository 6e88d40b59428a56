/*
 * Parses a coupon or list-item card: description texts and their position, an icon URL, a picture
 * URL and an optional local drawable. A missing field becomes an empty string or false, except
 * local_pic_id, which becomes -1.
 */
package com.sina.weibo.card.model;

import org.json.JSONObject;

/** A coupon / list item card with icon, description and reminds. */
public class CardCoupon extends PageCardInfo {

    private String desShowPosition;
    private String description;
    private String descriptionExtra;
    private String iconUrl;
    private String picUrl;
    private int localPicId;
    private boolean useLocalPic;
    private boolean searchRecord;

    public CardCoupon(JSONObject json) {
        super(json);
        desShowPosition = json.optString("des_show_position");
        description = json.optString("description");
        descriptionExtra = json.optString("description_extra");
        iconUrl = json.optString("icon_url");
        picUrl = json.optString("pic_url");
        // The -1 default keeps a missing id apart from 0, which optInt would give otherwise.
        localPicId = json.optInt("local_pic_id", -1);
        // False when "use_local_pic" is missing. The flag and the id are separate fields and are
        // read independently.
        useLocalPic = json.optBoolean("use_local_pic");
        searchRecord = json.optBoolean("search_record");
    }

    public String getDesShowPosition() {
        return desShowPosition;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionExtra() {
        return descriptionExtra;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    /** The drawable resource to show instead of the picture, -1 for none. */
    public int getLocalPicId() {
        return localPicId;
    }

    public boolean isUseLocalPic() {
        return useLocalPic;
    }

    public boolean isSearchRecord() {
        return searchRecord;
    }
}
