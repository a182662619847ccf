package com.yc.qiyeneiwai.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 大图/视频缩略图内存缓存: keeps the most recently used bitmaps, up to an eighth of the app's
 * heap, keyed by file path.
 */
public final class ImageCache {

    private static ImageCache imageCache;

    private final LruCache<String, Bitmap> cache;

    private ImageCache() {
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static synchronized ImageCache getInstance() {
        if (imageCache == null) {
            imageCache = new ImageCache();
        }
        return imageCache;
    }

    /**
     * null when nothing is cached under key.
     */
    public Bitmap get(String key) {
        return cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }
}
