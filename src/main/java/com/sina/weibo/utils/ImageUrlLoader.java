/*
 * Adds nothing to CallbackImageLoadTask and passes its three arguments straight through, so both
 * load images the same way.
 */
package com.sina.weibo.utils;

import android.content.Context;

import com.sina.weibo.image.ImageLoadListener;

/**
 * The same as {@link CallbackImageLoadTask}: the loaded image goes to {@code listener}.
 */
public class ImageUrlLoader extends CallbackImageLoadTask {

    public ImageUrlLoader(Context context, String url, ImageLoadListener listener) {
        super(context, url, listener);
    }
}
