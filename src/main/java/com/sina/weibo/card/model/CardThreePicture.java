/*
 * Parses the three pictures this card shows from "pics", each as a CardThreePictureElement.
 * PicsWallDataProvider is how the caller hands over the full wall behind them, with an id and a
 * version number tied to the wall's contents.
 */
package com.sina.weibo.card.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Three pictures of a picture wall and a "more" entry. */
public class CardThreePicture extends PageCardInfo {

    /** The caller's picture wall that a picture tap opens in the image viewer. */
    public interface PicsWallDataProvider {

        /**
         * The whole wall, not only the three pictures of this card.
         */
        ArrayList<CardThreePictureElement> getPictureWallDatas();

        /** The id under which the wall's pictures are cached. */
        int getApdaterId();

        /** Changes whenever the wall's pictures change. */
        int getDataVersion();
    }

    private List<CardThreePictureElement> pics;

    public CardThreePicture(JSONObject json) {
        super(json);
        pics = parseList(json.optJSONArray("pics"), CardThreePictureElement::new);
    }

    public List<CardThreePictureElement> getPics() {
        return pics;
    }
}
