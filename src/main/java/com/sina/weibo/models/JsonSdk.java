/*
 * Reads the app package name of a card's page from JSON.
 */
package com.sina.weibo.models;

import org.json.JSONObject;

/** The app (SDK) a timeline card's page belongs to. */
public class JsonSdk {

    /**
     * Named packageName because package is a reserved word in Java; the JSON key and the getter
     * keep "package".
     */
    private String packageName;

    public JsonSdk(JSONObject json) {
        packageName = json.optString("package");
    }

    public String getPackage() {
        return packageName;
    }
}
