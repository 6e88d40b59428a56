/*
 * Callback for images loaded without a view to show them in; it receives the finished drawable.
 */
package com.sina.weibo.image;

import android.graphics.drawable.BitmapDrawable;

/**
 * Receives an image that the loader fetched for a task without a target view.
 */
public interface ImageLoadListener {

    void onImageLoadFinished(BitmapDrawable result);
}
