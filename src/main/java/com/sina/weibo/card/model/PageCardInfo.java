/*
 * Reads the fields shared by all page cards in its constructor, and offers the static parseObject
 * and parseList helpers with the Parser interface for nested JSON in the card models. Parser is
 * passed as a constructor reference such as JsonButton::new, so each helper hands every JSON
 * object to the model's own constructor. The private values helper keeps only array elements of
 * the expected Java type.
 */
package com.sina.weibo.card.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields common to the page cards, read from the card's JSON object. Each card type extends it
 * with its own fields; a missing key gives "", 0, false or an empty list.
 */
public class PageCardInfo {

    /** Builds a model from its JSON object. */
    public interface Parser<T> {
        T parse(JSONObject json);
    }

    private int cardType;
    private String itemid;
    private String scheme;
    private String actionlog;
    private String titleFlagPic;
    private String cardTitle;
    private String desc;
    private boolean displayArrow;
    private List<String> titleHighlight;
    private List<String> desHighlight;
    private List<Boolean> showNewStates;

    public PageCardInfo(JSONObject json) {
        cardType = json.optInt("card_type");
        itemid = json.optString("itemid");
        scheme = json.optString("scheme");
        actionlog = json.optString("actionlog");
        titleFlagPic = json.optString("title_flag_pic");
        cardTitle = json.optString("card_title");
        desc = json.optString("desc");
        displayArrow = json.optBoolean("display_arrow");
        titleHighlight = values(json.optJSONArray("title_highlight"), String.class);
        desHighlight = values(json.optJSONArray("des_highlight"), String.class);
        // A JSON true survives the type filter, while a quoted "true" is a String and is dropped.
        showNewStates = values(json.optJSONArray("show_new_states"), Boolean.class);
    }

    /** Parses every object of the array into a mutable list; a missing array gives an empty one. */
    public static <T> ArrayList<T> parseList(JSONArray array, Parser<T> parser) {
        ArrayList<T> list = new ArrayList<T>();
        // The null check sits in the loop condition, so a missing array gives an empty list
        // without a separate branch.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Elements that are not JSON objects are skipped, e.g. [{"a":1}, 5, null] yields a
            // list of one.
            if (item != null) {
                list.add(parser.parse(item));
            }
        }
        return list;
    }

    /** Parses the object, or gives null when it is missing. */
    public static <T> T parseObject(JSONObject json, Parser<T> parser) {
        // The parser never sees null, so model constructors can call methods on their JSON
        // argument without checking it.
        return json == null ? null : parser.parse(json);
    }

    private static <T> List<T> values(JSONArray array, Class<T> type) {
        List<T> list = new ArrayList<T>();
        for (int i = 0; array != null && i < array.length(); i++) {
            // Only elements already of the given type are kept: ["a", 3, "b"] with String.class
            // gives ["a", "b"], and the number is not converted.
            if (type.isInstance(array.opt(i))) {
                list.add(type.cast(array.opt(i)));
            }
        }
        return list;
    }

    public int getCardType() {
        return cardType;
    }

    public String getItemid() {
        return itemid;
    }

    public String getScheme() {
        return scheme;
    }

    public String getActionlog() {
        return actionlog;
    }

    public String getTitle_flag_pic() {
        return titleFlagPic;
    }

    public String getCardTitle() {
        return cardTitle;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isDisplayArrow() {
        return displayArrow;
    }

    /** The words of the title to highlight. */
    public List<String> getTitleHighlight() {
        return titleHighlight;
    }

    /** The words of the description to highlight. */
    public List<String> getDesHighlight() {
        return desHighlight;
    }

    /** Per remind slot, whether it shows as new; the first one hides the arrow. */
    public List<Boolean> getShowNewStates() {
        return showNewStates;
    }
}
