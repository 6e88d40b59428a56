package com.sina.weibo.utils;

import android.graphics.Bitmap;

/**
 * What {@link com.sina.weibo.utils.image.ImageLoader2} drives: it tells the loader how to load an
 * image and hears when the image has arrived.
 */
public interface ImageLoadingListener {

    /** Longest side, in pixels, the image is decoded to; 0 or less for its full size. */
    int getMaxSize();

    /** The disk-cache type (an {@link ImageConstants} cache type) a downloaded image is kept under. */
    int getCacheType();

    /** Drawable shown while loading, for an empty URL and after a failed load; 0 for none. */
    int getDefaultImage();

    /** Called on the main thread with the loaded image, after the loader has put it into the view. */
    void onLoadingComplete(Bitmap bitmap);
}
