package com.sina.weibo.utils;

import android.content.Context;

public class ImageUrlHelper {

    /**
     * Turns a flag-pic value of the card JSON into a URL the image loader takes: surrounding spaces
     * are dropped and a scheme-relative URL ({@code //host/path}) gets https.
     */
    public static String getImageUrl(Context context, String flagPic) {
        String url = flagPic.trim();
        return url.startsWith("//") ? "https:" + url : url;
    }
}
