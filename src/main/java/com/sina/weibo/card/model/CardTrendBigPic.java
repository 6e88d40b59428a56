package com.sina.weibo.card.model;

import org.json.JSONObject;

import com.sina.weibo.models.JsonButtonList;

/** Subtitle, big picture, description and up to three buttons. */
public class CardTrendBigPic extends PageCardInfo {

    private String subTitle;
    private String pic;
    private JsonButtonList buttonList;

    public CardTrendBigPic(JSONObject json) {
        super(json);
        subTitle = json.optString("sub_title");
        pic = json.optString("pic");
        buttonList = parseObject(json.optJSONObject("button_list"), JsonButtonList::new);
    }

    public String getSubTitle() {
        return subTitle;
    }

    /** A URL, or "res://" and a drawable id. */
    public String getPic() {
        return pic;
    }

    public JsonButtonList getButtonList() {
        return buttonList;
    }
}
