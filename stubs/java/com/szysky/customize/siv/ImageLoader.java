// Stand-in for com.szysky.customize.siv.ImageLoader (SImageView, not served): loads bitmaps for
// SImageView from http(s)/file URLs or paths on a small thread pool, with a memory cache and
// placeholder/error drawables.
package com.szysky.customize.siv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    public interface Callback {
        void onLoaded(String url, Bitmap bitmap);
    }

    private static ImageLoader instance;
    private final Context context;
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler main = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private int loadingResId;
    private int loadErrResId;

    private ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) instance = new ImageLoader(context);
        return instance;
    }

    public ImageLoader setLoadingResId(int resId) {
        loadingResId = resId;
        return this;
    }

    public ImageLoader setLoadErrResId(int resId) {
        loadErrResId = resId;
        return this;
    }

    /** The error or loading drawable as a bitmap (decoded once through the cache), or null when unset. */
    Bitmap placeholder(boolean error) {
        int id = error ? loadErrResId : loadingResId;
        if (id == 0) return null;
        String key = "res:" + id;
        Bitmap b = cache.get(key);
        if (b == null && (b = BitmapFactory.decodeResource(context.getResources(), id)) != null) cache.put(key, b);
        return b;
    }

    /** Calls back on the main thread with the bitmap, or null when it could not be loaded. */
    void load(String url, Callback callback) {
        Bitmap cached = url == null ? null : cache.get(url);
        if (cached != null || url == null) {
            callback.onLoaded(url, cached);
            return;
        }
        executor.execute(() -> {
            Bitmap bitmap = null;
            try {
                if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:")) {
                    try (InputStream in = new URL(url).openStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                } else {
                    bitmap = BitmapFactory.decodeFile(url);
                }
            } catch (Exception ignored) {
                // reported as a failed load (null)
            }
            if (bitmap != null) cache.put(url, bitmap);
            final Bitmap result = bitmap;
            main.post(() -> callback.onLoaded(url, result));
        });
    }
}
