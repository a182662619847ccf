package com.yc.qiyeneiwai.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 聊天缩略图内存缓存: keeps the most recently used bitmaps, up to an eighth of the app's heap,
 * keyed by thumbnail path.
 */
public final class EaseImageCache {

    private static EaseImageCache imageCache;

    private final LruCache<String, Bitmap> cache;

    private EaseImageCache() {
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static synchronized EaseImageCache getInstance() {
        if (imageCache == null) {
            imageCache = new EaseImageCache();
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
