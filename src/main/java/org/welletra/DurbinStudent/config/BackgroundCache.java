/*
 * Sets resource images as view backgrounds and keeps the decoded bitmaps in one process-wide LRU
 * cache keyed by resource id, so repeated calls for the same resource skip decoding. setAppBgImage
 * builds the cache lazily on its first call, fills it on a miss, and then passes the bitmap to one
 * of the two API-specific helpers.
 */
package org.welletra.DurbinStudent.config;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.collection.LruCache;

public class BackgroundCache {

    private static LruCache<String, Bitmap> bitmapCache;

    /**
     * The budget is an eighth of the maximum heap, in kilobytes; for example, a 256 MB heap gives
     * 262144 KB and a 32768 KB cache.
     */
    private static void createBitmapCache() {
        // Maximum heap size of this process, in kilobytes.
        int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Use 1/8th of the available memory for this memory cache.
        int cacheSize = memClass / 8;

        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return (Build.VERSION.SDK_INT > 11 ? bitmap.getByteCount() : bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
            }
        };
    }

    @TargetApi(16)
    private static void applyBackground(Resources resources, View view, Bitmap bitmap) {
        view.setBackground(new BitmapDrawable(resources, bitmap));
    }

    @SuppressWarnings("deprecation")
    private static void applyLegacyBackground(View view, Bitmap bitmap) {
        view.setBackgroundDrawable(new BitmapDrawable(bitmap));
    }


    /**
     * Returns the bitmap that was applied, or null if any step throws; for resId 42 the cache key
     * is "app_bg_42".
     */
    public static Bitmap setAppBgImage(Context context, int resId, View view) {
        try {
            String key = "app_bg_" + resId;
            if (bitmapCache == null) {
                createBitmapCache();
            }
            Resources resources = context.getResources();
            Bitmap bitmap = bitmapCache.get(key);

            // On a miss the freshly decoded bitmap is stored before use, so the next call with the
            // same resId finds it unless the cache has evicted it.
            if (bitmap == null) {
                Log.e("AppResManager", "Bitmap wasn't cached, caching & returning ...");
                bitmap = BitmapFactory.decodeResource(resources, resId);
                bitmapCache.put(key, bitmap);
            } else {
                Log.i("AppResManager", "Grid bg got from lru-cache");
            }

            Log.d("AppResManager", "Bitmap got, now setting OS specific background ...");
            // setBackground exists only from API 16, so devices at 15 or below take the deprecated
            // path.
            if (Build.VERSION.SDK_INT > 15) {
                applyBackground(resources, view, bitmap);
            } else {
                applyLegacyBackground(view, bitmap);
            }
            return bitmap;
        } catch (Exception e) {
        }

        return null;
    }

}
