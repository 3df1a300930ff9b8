/*
 * Lazily builds one process-wide Volley request queue, backed by a disk cache under the app's
 * cache directory and the HttpURLConnection stack. On that queue sits one image loader with an
 * in-memory bitmap cache. Callers get the instance through getInstance, then add requests, cancel
 * them by tag, or load images.
 */
package com.telrirex.news.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;

/**
 * Process-wide request queue and image loader. The disk cache is large enough to hold the
 * sections that FeedCachingService keeps for offline reading.
 */
public class VolleyHelper {

    /**
     * 50 MiB, that is 52,428,800 bytes, for the disk cache.
     */
    private static final int DISK_CACHE_SIZE = 50 * 1024 * 1024;
    /**
     * The LruCache keeps its default size of one per entry, so this limits bitmaps by count, not
     * by memory.
     */
    private static final int IMAGE_CACHE_ENTRIES = 50;

    private static VolleyHelper sInstance;
    public RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private VolleyHelper(Context ctx) {
        File cacheDir = new File(ctx.getCacheDir(), "volley");
        mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir, DISK_CACHE_SIZE), new BasicNetwork(new HurlStack()));
        // The queue dispatches nothing until it is started.
        mRequestQueue.start();
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> mCache = new LruCache<>(IMAGE_CACHE_ENTRIES);

            @Override
            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }
        });
    }

    public static synchronized VolleyHelper getInstance(Context ctx) {
        if (sInstance == null) {
            // Holding the application context keeps the singleton from retaining the Activity that
            // first asked for it.
            sInstance = new VolleyHelper(ctx.getApplicationContext());
        }
        return sInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }

    public void cancelRequest(String tag) {
        // Cancels every queued or running request whose tag equals the given one.
        mRequestQueue.cancelAll(tag);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
