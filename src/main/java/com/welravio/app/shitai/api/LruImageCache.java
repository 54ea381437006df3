/*
 * A single shared instance wraps an LruCache keyed by the loaders' cache keys. Volley's
 * ImageLoader reads through getBitmap and fills it through putBitmap, and removeBitmap and
 * cleanChche let the app drop one image or all of them.
 */
package com.welravio.app.shitai.api;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * The one in-memory bitmap cache behind the app's Volley image loaders: an LruCache holding at
 * most an eighth of the heap, measured in kilobytes of bitmap.
 */
public class LruImageCache implements ImageLoader.ImageCache {

    private static LruImageCache instance;

    private final LruCache<String, Bitmap> mMemoryCache;

    private LruImageCache() {
        // The limit and each entry's size are both counted in kilobytes. With a 256 MB heap,
        // maxMemory / 1024 = 262144 KB, and an eighth of that is 32768 KB of bitmaps.
        int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSizeKb = maxMemoryKb / 8;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSizeKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // A 100×100 ARGB_8888 bitmap is 400 × 100 / 1024 = 39 KB. Integer division rounds
                // down, so a bitmap under 1 KB counts as 0.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    /**
     * Synchronized, so two threads calling it first still share one cache.
     */
    public static synchronized LruImageCache instance() {
        if (instance == null) {
            instance = new LruImageCache();
        }
        return instance;
    }

    @Override
    public Bitmap getBitmap(String url) {
        // LruCache does not accept null keys, so a null URL is answered here instead.
        if (url == null) {
            return null;
        }
        return mMemoryCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        // Null keys and values are both rejected by LruCache, so those puts are skipped.
        if (url != null && bitmap != null) {
            mMemoryCache.put(url, bitmap);
        }
    }

    /**
     * Drops one entry, by the key ImageLoader.getCacheKey gives, so the next load fetches it anew.
     */
    public void removeBitmap(String key) {
        if (key != null) {
            mMemoryCache.remove(key);
        }
    }

    /**
     * Empties the cache.
     */
    public void cleanChche() {
        mMemoryCache.evictAll();
    }
}
