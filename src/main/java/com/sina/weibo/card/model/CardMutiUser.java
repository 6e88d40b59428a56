/*
 * Parses the users from "user_infos" and, separately, a map from user id to slot data from
 * "user_data_map". The two are not linked here. Matching a user to its slot means looking up the
 * user's id in getUserDataMap, which returns null for a user with no entry.
 */
package com.sina.weibo.card.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.sina.weibo.models.JsonUserInfo;

/** Up to four users; "user_data_map" gives per user id the texts and scheme of its slot. */
public class CardMutiUser extends PageCardInfo {

    private List<JsonUserInfo> userInfos;
    /**
     * Created at declaration, so the map is empty, not null, when "user_data_map" is missing.
     */
    private Map<String, MutiUserItem> userDataMap = new HashMap<String, MutiUserItem>();

    public CardMutiUser(JSONObject json) {
        super(json);
        userInfos = parseList(json.optJSONArray("user_infos"), JsonUserInfo::new);
        JSONObject map = json.optJSONObject("user_data_map");
        if (map != null) {
            for (Iterator<String> ids = map.keys(); ids.hasNext();) {
                String id = ids.next();
                // An entry whose value is not a JSON object is skipped instead of failing the
                // whole card.
                if (map.optJSONObject(id) != null) {
                    userDataMap.put(id, new MutiUserItem(map.optJSONObject(id)));
                }
            }
        }
    }

    public List<JsonUserInfo> getUserInfos() {
        return userInfos;
    }

    public Map<String, MutiUserItem> getUserDataMap() {
        return userDataMap;
    }
}
