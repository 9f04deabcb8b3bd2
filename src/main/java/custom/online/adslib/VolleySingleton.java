/*
 * Keeps one Volley ImageLoader for the application, with one request queue and a 20-entry
 * in-memory bitmap cache that every caller shares. getInstance stores the application context, not
 * the caller's. It builds a new instance, and with it an empty cache, when none exists or the
 * application context is a different object.
 */
package custom.online.adslib;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleySingleton {
    private static VolleySingleton instance;
    private final Context context;
    private final ImageLoader imageLoader;

    private VolleySingleton(Context context) {
        this.context = context;
        // LruCache's default sizeOf counts each entry as 1, so this holds twenty bitmaps whatever
        // their byte size.
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
        imageLoader = new ImageLoader(Volley.newRequestQueue(context), new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new VolleySingleton(context.getApplicationContext());
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
