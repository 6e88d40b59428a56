/*
 * Reads a timeline card from one JSON object in its constructor and exposes the values through
 * getters only, so the model never changes after construction. Plain keys become strings, ints and
 * booleans through the opt readers. Nested objects and arrays go through PageCardInfo.parseObject
 * and parseList, which build the button, media, picture sizes, SDK data, template ranges and
 * sub-cards. Sub-cards are parsed by this same constructor, so a card nests as deep as the JSON
 * does, and MblogPicInfo reads its three picture sizes the same way.
 */
package com.sina.weibo.card.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.sina.weibo.business.TemplateHelper;
import com.sina.weibo.models.JsonSdk;
import com.sina.weibo.models.PicInfoSize;

/**
 * A timeline card (the page a post links to), read from its JSON object. "type" selects the view;
 * type 5 holds its sub-cards in "cards".
 */
public class MblogCardInfo {

    private int type;
    private String pageId;
    private String pageUrl;
    private String pageTitle;
    private String pagePic;
    private String typeIcon;
    private String desc;
    private String tips;
    private String source;
    private String note;
    private String content1;
    private String content1Icon;
    private String content2;
    private String content3;
    private String content4;
    private String contentTemplate;
    private String pageTemplateTitle;
    private String pageTemplateDesc;
    private String topcolor;
    private String actionlog;
    private String multimediaActionlog;
    private String objectId;
    private String objectType;
    /**
     * Kept as the raw value from opt, whatever JSON type it has, and null when the key is missing.
     */
    private Object shareStatus;
    private boolean canPlay;
    private boolean perload;
    private JsonButton button;
    private MediaDataObject media;
    private MblogPicInfo picInfo;
    private JsonSdk sdkExtData;
    private List<MblogCardInfo> cards;
    private ArrayList<TemplateHelper.TemplateBean> templateBeanlist;

    public MblogCardInfo(JSONObject json) {
        // optInt gives 0 for a missing or unreadable "type".
        type = json.optInt("type");
        pageId = json.optString("page_id");
        pageUrl = json.optString("page_url");
        pageTitle = json.optString("page_title");
        pagePic = json.optString("page_pic");
        typeIcon = json.optString("type_icon");
        desc = json.optString("desc");
        tips = json.optString("tips");
        source = json.optString("source");
        note = json.optString("note");
        content1 = json.optString("content1");
        content1Icon = json.optString("content1_icon");
        content2 = json.optString("content2");
        content3 = json.optString("content3");
        content4 = json.optString("content4");
        contentTemplate = json.optString("content_template");
        pageTemplateTitle = json.optString("page_template_title");
        pageTemplateDesc = json.optString("page_template_desc");
        topcolor = json.optString("topcolor");
        actionlog = json.optString("actionlog");
        multimediaActionlog = json.optString("multimedia_actionlog");
        objectId = json.optString("object_id");
        objectType = json.optString("object_type");
        shareStatus = json.opt("share_status");
        // optBoolean gives false for a missing key; a JSON true and the string "true" both read as
        // true.
        canPlay = json.optBoolean("can_play");
        perload = json.optBoolean("perload");
        // Each nested object is null when its key is missing or not an object, so callers of
        // getJsonButton, getMedia, getPic_info and getSdkExtData have to check for null.
        button = PageCardInfo.parseObject(json.optJSONObject("button"), JsonButton::new);
        media = PageCardInfo.parseObject(json.optJSONObject("media"), MediaDataObject::new);
        picInfo = PageCardInfo.parseObject(json.optJSONObject("pic_info"), MblogPicInfo::new);
        sdkExtData = PageCardInfo.parseObject(json.optJSONObject("sdk_ext_data"), JsonSdk::new);
        // Each object in "cards" becomes a MblogCardInfo through this constructor; non-object
        // entries are skipped and a missing array gives an empty list, so getCards never returns
        // null.
        cards = PageCardInfo.parseList(json.optJSONArray("cards"), MblogCardInfo::new);
        // parseList returns an ArrayList, which lets this field keep the ArrayList type its getter
        // exposes.
        templateBeanlist = PageCardInfo.parseList(json.optJSONArray("template_beanlist"),
                TemplateHelper.TemplateBean::new);
    }

    public int getType() {
        return type;
    }

    public String getPageId() {
        return pageId;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public String getPagePic() {
        return pagePic;
    }

    public String getTypeIcon() {
        return typeIcon;
    }

    public String getDesc() {
        return desc;
    }

    public String getTips() {
        return tips;
    }

    public String getSource() {
        return source;
    }

    public String getNote() {
        return note;
    }

    public String getContent1() {
        return content1;
    }

    public String getContent1_icon() {
        return content1Icon;
    }

    public String getContent2() {
        return content2;
    }

    public String getContent3() {
        return content3;
    }

    public String getContent4() {
        return content4;
    }

    public String getContent_template() {
        return contentTemplate;
    }

    public String getPage_template_title() {
        return pageTemplateTitle;
    }

    public String getPage_template_desc() {
        return pageTemplateDesc;
    }

    public String getTopcolor() {
        return topcolor;
    }

    public String getActionlog() {
        return actionlog;
    }

    public String getMultimediaActionlog() {
        return multimediaActionlog;
    }

    public String getObjectId() {
        return objectId;
    }

    /** "audio" or "video". */
    public String getObjectType() {
        return objectType;
    }

    public Object getShareStatus() {
        return shareStatus;
    }

    public boolean isCanPlay() {
        return canPlay;
    }

    /** Whether the page of "page_id" is fetched and stored ahead of a tap. */
    public boolean isPerload() {
        return perload;
    }

    public JsonButton getJsonButton() {
        return button;
    }

    public MediaDataObject getMedia() {
        return media;
    }

    public MblogPicInfo getPic_info() {
        return picInfo;
    }

    public JsonSdk getSdkExtData() {
        return sdkExtData;
    }

    /**
     * Sub-cards in the order of the JSON array; empty when there are none.
     */
    public List<MblogCardInfo> getCards() {
        return cards;
    }

    /** Coloured ranges of the template description. */
    public ArrayList<TemplateHelper.TemplateBean> getTemplateBeanlist() {
        return templateBeanlist;
    }

    /** The card's picture in three sizes. */
    public static class MblogPicInfo {

        private PicInfoSize picSmall;
        private PicInfoSize picMiddle;
        private PicInfoSize picBig;

        /**
         * Each size is read on its own, so any of the three can be null while the others are set.
         */
        public MblogPicInfo(JSONObject json) {
            picSmall = PageCardInfo.parseObject(json.optJSONObject("pic_small"), PicInfoSize::new);
            picMiddle = PageCardInfo.parseObject(json.optJSONObject("pic_middle"), PicInfoSize::new);
            picBig = PageCardInfo.parseObject(json.optJSONObject("pic_big"), PicInfoSize::new);
        }

        public PicInfoSize getPic_small() {
            return picSmall;
        }

        public PicInfoSize getPic_middle() {
            return picMiddle;
        }

        public PicInfoSize getPic_big() {
            return picBig;
        }

        /** The URL of the big picture, "" without one. */
        public String getPicBigUrl() {
            // Guards the missing big size: a "pic_info" with only "pic_small" gives "" here
            // instead of throwing.
            return picBig == null ? "" : picBig.getUrl();
        }
    }
}
