/*
 * Maps an image URL and a cache type to a file path, giving each cache type its own folder and
 * each URL a fixed name. The name is the MD5 of the URL's UTF-8 bytes as 32 hex digits. Nothing is
 * created on disk.
 */
package com.sina.weibo.utils;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Disk-cache types of downloaded images and where each cached image is stored.
 */
public class ImageConstants {

    /** Pictures loaded into views. */
    public static final int DEFAULT_CACHE_TYPE = 0;
    /** Full-size pictures loaded ahead of their view. */
    public static final int PIC_CACHE_TYPE = 1;
    /** Card icons. */
    public static final int CARD_ICON = 2;

    /**
     * The file that holds the downloaded image of {@code url}:
     * {@code cacheDir/images_<cacheType>/<md5 of url>}.
     */
    public static File getCacheFile(String cacheDir, String url, int cacheType) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            // %032x restores the leading zeros that BigInteger drops, so every name is exactly 32
            // characters.
            return new File(new File(cacheDir, "images_" + cacheType),
                    String.format("%032x", new BigInteger(1, md5)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
