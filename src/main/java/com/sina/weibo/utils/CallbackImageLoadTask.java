/*
 * Fixes every ImageLoadTask constructor argument except the context, URL and listener: it passes
 * DEFAULT_CACHE_TYPE, ImageType.Other, and the null and 0 values shown.
 */
package com.sina.weibo.utils;

import android.content.Context;

import com.sina.weibo.card.ImageLoadTask;
import com.sina.weibo.image.ImageLoadListener;

/**
 * Loads an image at its full size and hands it to {@code listener}; it has no default image, so the
 * view it is displayed in may be a throwaway one.
 */
public class CallbackImageLoadTask extends ImageLoadTask {

    public CallbackImageLoadTask(Context context, String url, ImageLoadListener listener) {
        super(context, url, null, ImageConstants.DEFAULT_CACHE_TYPE, listener, 0, ImageType.Other);
    }
}
