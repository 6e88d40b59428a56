/*
 * Loads images for views and for tasks through one shared instance. start records each request in
 * pending under its view and its listener and serves a live memory-cache hit at once. Otherwise a
 * pool of three daemon threads checks the disk cache, downloads through a temporary file, decodes
 * to a bounded size and fills the memory cache. The result is posted back to the main thread,
 * where deliver hands it on only if the request is still the latest for both its view and its
 * listener. pending is a plain HashMap, so start, cancelTask and deliver must all run on the main
 * thread.
 */
package com.sina.weibo.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.sina.weibo.card.ImageLoadTask;
import com.sina.weibo.utils.BitmapMemoryCache;
import com.sina.weibo.utils.BitmapUtils;
import com.sina.weibo.utils.ImageConstants;
import com.sina.weibo.utils.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from http(s) URLs, file: URLs or plain paths on background threads, keeps them in
 * {@link BitmapMemoryCache} and downloads in the disk cache ({@link ImageConstants#getCacheFile}),
 * and delivers them on the main thread. Its methods are called on the main thread.
 */
public class ImageLoader2 {

    /**
     * Used as the log tag and also as the name of every pool thread.
     */
    private static final String TAG = "ImageLoader2";
    private static final ImageLoader2 instance = new ImageLoader2();

    /** One load: a call of displayImage or loadTask. */
    private static class Request {
        final Context context;
        final ImageView view;
        final String url;
        final ImageLoadingListener listener;
        /** What the view shows when the load starts; a view given another image since keeps it. */
        final Drawable shown;

        Request(Context context, ImageView view, String url, ImageLoadingListener listener) {
            this.context = context;
            this.view = view;
            this.url = url;
            this.listener = listener;
            // For displayImage this is read after the default image is set, so it holds the
            // default drawable.
            this.shown = view == null ? null : view.getDrawable();
        }
    }

    /**
     * At most three loads run at once; as daemon threads they do not keep the process alive.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });
    /** The pending load of each view and of each listener; a load delivers only while it is both. */
    private final Map<Object, Request> pending = new HashMap<Object, Request>();

    public static ImageLoader2 getInstance() {
        return instance;
    }

    /**
     * Shows the listener's default image in {@code view}, then loads {@code url} into it. A later
     * call for the same view or listener replaces this one; an empty URL or a failed load leaves
     * the default image.
     */
    public void displayImage(ImageView view, String url, ImageLoadingListener listener) {
        // The default image is set before the Request is built so that Request.shown captures it.
        // The listener must not be null.
        displayDefaultImage(view, listener);
        start(new Request(view.getContext(), view, url, listener));
    }

    /** Shows the listener's default image in {@code view} and drops the view's pending load. */
    public void displayDefaultImage(ImageView view, ImageLoadingListener listener) {
        // The listener's entry stays, but deliver also needs the view's entry, so the dropped load
        // can no longer show in this view.
        pending.remove(view);
        view.setImageResource(listener.getDefaultImage());
    }

    /** Loads the task's URL without a view; the task gets the image. */
    public void loadTask(ImageLoadTask task) {
        // The task serves as the listener, so the task itself is its only pending key.
        start(new Request(task.getContext(), null, task.getUrl(), task));
    }

    /** The task's pending load, if any, delivers nothing. */
    public void cancelTask(ImageLoadTask task) {
        // deliver then finds no entry for the task and hands nothing on. The background load still
        // runs and fills the caches.
        pending.remove(task);
    }

    private void start(final Request request) {
        // An empty URL loads nothing and also drops the listener's earlier load, so a stale image
        // cannot arrive later.
        if (TextUtils.isEmpty(request.url)) {
            pending.remove(request.listener);
            return;
        }
        if (request.view != null) {
            // Putting the new request over an older one makes the older one fail the identity
            // check in release when it finishes.
            pending.put(request.view, request);
        }
        pending.put(request.listener, request);
        // A cache hit is delivered within this call. A recycled bitmap counts as a miss and is
        // loaded again.
        Bitmap cached = BitmapMemoryCache.getInstance().get(request.url);
        if (cached != null && !cached.isRecycled()) {
            deliver(request, cached);
            return;
        }
        // Created on the calling thread but bound to the main looper, so the posted deliver runs
        // on the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            Bitmap bitmap = null;
            try {
                bitmap = load(request);
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "cannot load " + request.url, e);
            }
            // A failed load still posts deliver with null, so the request's pending entries are
            // released.
            final Bitmap result = bitmap;
            main.post(() -> deliver(request, result));
        });
    }

    /** Runs on a background thread; null when the image cannot be decoded. */
    private Bitmap load(Request request) throws IOException {
        String url = request.url;
        File file;
        boolean download = url.startsWith("http://") || url.startsWith("https://");
        if (download) {
            String cacheDir = request.context.getCacheDir().getAbsolutePath();
            // The listener's own cache type names the file looked for first and the file a
            // download is written to.
            file = ImageConstants.getCacheFile(cacheDir, url, request.listener.getCacheType());
            // A picture that the disk cache holds under another type is read from there.
            for (int type : new int[] { ImageConstants.DEFAULT_CACHE_TYPE, ImageConstants.PIC_CACHE_TYPE,
                    ImageConstants.CARD_ICON }) {
                // The first existing file wins: the listener's own, then the three types in the
                // listed order. If none exists, file still names the listener's type.
                if (file.exists()) {
                    break;
                }
                File cached = ImageConstants.getCacheFile(cacheDir, url, type);
                if (cached.exists()) {
                    file = cached;
                }
            }
            if (!file.exists()) {
                download(url, file);
            }
        } else {
            // A file: URL is turned into its decoded path; any other string is used as a path
            // unchanged.
            file = new File(url.startsWith("file:") ? Uri.parse(url).getPath() : url);
        }
        int maxSize = request.listener.getMaxSize();
        // The listener's max size bounds both width and height.
        Bitmap bitmap = BitmapUtils.decodeBitmap(file.getPath(), maxSize, maxSize, true, false);
        // A local file that fails to decode is left in place. A deleted download is fetched again
        // on the next load.
        if (bitmap == null && download) {
            // Not an image: the cache keeps no file for it.
            file.delete();
        }
        // Stored under the URL, the same key start looks up.
        BitmapMemoryCache.getInstance().put(url, bitmap);
        return bitmap;
    }

    private static void download(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Allows 15 seconds to connect and 15 to read, so a stalled server ends as an IOException
        // on the pool thread.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            // Any status other than 200 fails the load before a file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            file.getParentFile().mkdirs();
            // Writing to a temporary file in the same directory means the cache file appears only
            // when complete, and the rename stays inside one directory.
            File part = File.createTempFile("download", ".part", file.getParentFile());
            try (InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int count;
                // read returns -1 at the end of the stream, which ends the copy.
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            }
            // A failed rename removes the partial copy and fails the load.
            if (!part.renameTo(file)) {
                part.delete();
                throw new IOException("cannot store " + file);
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * On the main thread: hands the image on if the load is still pending for its view and listener
     * and the view was given no other image since.
     */
    private void deliver(Request request, Bitmap bitmap) {
        // The listener's entry is released first. The view's entry is then released whenever it
        // still holds this request, even if the listener has moved on, so it is not left behind.
        boolean current = release(request.listener, request);
        // Example: displayImage(v, a) and then displayImage(v, b) with the same listener. When a
        // finishes, both keys hold b's request, so a is dropped and b still delivers later.
        if (request.view != null
                && (!release(request.view, request) || request.view.getDrawable() != request.shown)) {
            current = false;
        }
        // A null bitmap only releases the entries: the view keeps its default image and the
        // listener hears nothing.
        if (!current || bitmap == null) {
            return;
        }
        if (request.view != null) {
            request.view.setImageBitmap(bitmap);
        }
        // The listener hears only after the view, if there is one, shows the bitmap.
        request.listener.onLoadingComplete(bitmap);
    }

    /** Drops the pending entry of {@code key} if it is {@code request}; tells whether it was. */
    private boolean release(Object key, Request request) {
        // Compared by identity, so only this exact Request matches.
        if (pending.get(key) != request) {
            return false;
        }
        pending.remove(key);
        return true;
    }
}
