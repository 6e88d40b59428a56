/*
 * Hands the "pic_attachments" array and the PicAttachment constructor to PageCardInfo.parseList;
 * PicAttachmentUtils builds instances from the JSON it stores in preferences.
 */
package com.sina.weibo.models;

import java.util.List;

import org.json.JSONObject;

import com.sina.weibo.card.model.PageCardInfo;

/** The pictures attached to a post being composed, in "pic_attachments". */
public class PicAttachmentList {

    private List<PicAttachment> picAttachments;

    public PicAttachmentList(JSONObject json) {
        picAttachments = PageCardInfo.parseList(json.optJSONArray("pic_attachments"), PicAttachment::new);
    }

    public List<PicAttachment> getPicAttachments() {
        return picAttachments;
    }
}
