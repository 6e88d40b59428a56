/*
 * Decodes an image file twice: first only its bounds, to pick the smallest power-of-two sample
 * that fits the limits, then its pixels. A scaling pass runs only when the decoded bitmap still
 * exceeds a bound, which with scaleToFit happens after the sample is halved.
 */
package com.sina.weibo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapUtils {

    /**
     * Decodes the image file at {@code path} so that it fits within maxWidth x maxHeight (a bound
     * of 0 or less leaves that side free), keeping its ratio. It is subsampled by a power of two;
     * with {@code scaleToFit} it is subsampled less and then scaled to fill the bounds exactly.
     * {@code lowQuality} decodes without alpha in half the memory (RGB_565).
     *
     * @return the bitmap, or null when the file is missing or not an image
     */
    public static Bitmap decodeBitmap(String path, int maxWidth, int maxHeight, boolean scaleToFit,
            boolean lowQuality) {
        if (!new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file that is not an image leaves the bounds at -1 or 0, which ends here as null.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // For example, 4000x3000 with bounds 1000x1000 doubles through 2 and 4 and stops at 4,
        // giving 1000x750.
        while (tooBig(options.outWidth / sample, options.outHeight / sample, maxWidth, maxHeight)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        // With scaleToFit the sample steps back one power, so 4 becomes 2 and the decode gives
        // 2000x1500 for the scale below.
        options.inSampleSize = scaleToFit && sample > 1 ? sample / 2 : sample;
        options.inPreferredConfig = lowQuality ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || !tooBig(bitmap.getWidth(), bitmap.getHeight(), maxWidth, maxHeight)) {
            return bitmap;
        }
        // The smaller ratio keeps both sides within bounds: 2000x1500 into 1000x1000 gives
        // min(0.5, 0.667) = 0.5, so 1000x750.
        float scale = Math.min(maxWidth > 0 ? (float) maxWidth / bitmap.getWidth() : 1f,
                maxHeight > 0 ? (float) maxHeight / bitmap.getHeight() : 1f);
        // Math.max(1, ...) stops a very thin image from rounding a side to 0, which
        // createScaledBitmap rejects.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    private static boolean tooBig(int width, int height, int maxWidth, int maxHeight) {
        return (maxWidth > 0 && width > maxWidth) || (maxHeight > 0 && height > maxHeight);
    }
}
