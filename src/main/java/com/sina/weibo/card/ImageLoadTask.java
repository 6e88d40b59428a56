/*
 * Carries what an image loader needs for one image: its URL, decode size, disk-cache type and
 * default drawable. It receives the loaded bitmap back through ImageLoadingListener. Every
 * view-based constructor ends in the full constructor with the view's Context, the default cache
 * type and a null listener, so for those tasks onLoadingComplete does nothing. The Context-based
 * constructor takes an ImageLoadListener, which gets the bitmap wrapped in a BitmapDrawable.
 */
package com.sina.weibo.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.sina.resources.R;
import com.sina.weibo.image.ImageLoadListener;
import com.sina.weibo.utils.ImageConstants;
import com.sina.weibo.utils.ImageLoadingListener;

/**
 * How one image is loaded by {@link com.sina.weibo.utils.image.ImageLoader2}: its URL, the size it is
 * decoded to, its disk-cache type and the default image of its {@link ImageType}. A task made with a
 * view is given to {@code displayImage} with that view; a task made with a Context and an
 * {@link ImageLoadListener} is given to {@code loadTask}, and the loaded image goes to the listener.
 */
public class ImageLoadTask implements ImageLoadingListener {

    /** The kind of image, which picks the default image shown until it is loaded. */
    public enum ImageType {
        /**
         * Picture and Card_Picture share the loading drawable, and Portrait uses the default
         * avatar.
         */
        Picture(R.drawable.timeline_image_loading),
        Portrait(R.drawable.avatar_default),
        Card_Picture(R.drawable.timeline_image_loading),
        /**
         * Icon and Other carry 0 rather than a drawable id, and 0 is never a valid Android
         * resource id.
         */
        Icon(0),
        Other(0);

        final int defaultImage;

        ImageType(int defaultImage) {
            this.defaultImage = defaultImage;
        }
    }

    private final Context context;
    private final String url;
    private final int cacheType;
    private final ImageLoadListener listener;
    private final int maxSize;
    private final ImageType imageType;

    public ImageLoadTask(ImageView view, String url, ImageType imageType) {
        // maxSize 0 here asks for the full size.
        this(view, url, 0, imageType);
    }

    /** @param maxSize longest side of the decoded image in pixels, 0 or less for the full size */
    public ImageLoadTask(ImageView view, String url, int maxSize, ImageType imageType) {
        // The view is used only for its Context and is not stored. The listener is null, so the
        // loaded bitmap reaches no listener from a task made this way.
        this(view.getContext(), url, null, ImageConstants.DEFAULT_CACHE_TYPE, null, maxSize, imageType);
    }

    /** @param options unused, the callers pass null */
    public ImageLoadTask(ImageView view, String url, Object options, int maxSize, ImageType imageType) {
        // options is dropped, so this overload behaves exactly like the four-argument one.
        this(view, url, maxSize, imageType);
    }

    /**
     * A task without a target view.
     *
     * @param options unused, the callers pass null
     * @param cacheType the {@link ImageConstants} disk-cache type
     * @param listener receives the loaded image
     */
    public ImageLoadTask(Context context, String url, Object options, int cacheType,
            ImageLoadListener listener, int maxSize, ImageType imageType) {
        this.context = context;
        this.url = url;
        this.cacheType = cacheType;
        this.listener = listener;
        this.maxSize = maxSize;
        this.imageType = imageType;
    }

    public Context getContext() {
        return context;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int getMaxSize() {
        return maxSize;
    }

    @Override
    public int getCacheType() {
        return cacheType;
    }

    @Override
    public int getDefaultImage() {
        // Looked up through the enum on each call, so the default image follows the ImageType
        // given at construction.
        return imageType.defaultImage;
    }

    @Override
    public void onLoadingComplete(Bitmap bitmap) {
        // Null for view-based tasks, so only Context-based tasks pass the bitmap on.
        if (listener != null) {
            // Built with the Context's Resources, so the drawable takes that Resources' display
            // density.
            listener.onImageLoadFinished(new BitmapDrawable(context.getResources(), bitmap));
        }
    }
}
