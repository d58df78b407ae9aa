/*
 * Holds one lazily built Picasso instance for the app, through a single-value enum. The first call
 * to getPicasso builds it with an LRU memory cache and an OkHttp downloader. That downloader's
 * disk cache lives under the external files directory and is capped at 3MB. The instance is also
 * installed as Picasso's global singleton. preload warms the caches from the main thread, and
 * clear empties only the memory cache.
 */
package com.dorrifen.banking.android.commons.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.squareup.picasso.Cache;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public enum PicassoLoader {
    INSTANCE;

    private final static String TAG = PicassoLoader.class.getSimpleName();
    private static final String DIR_PICASSO_CACHE = "picasso/cache";
    /**
     * 3 * 1024 * 1024 = 3,145,728 bytes.
     */
    private static final int MAX_DISK_CACHE_SIZE = 3 * 1024 * 1024; //3MB

    @VisibleForTesting
    Picasso picasso;

    @VisibleForTesting
    Cache picassoImageCache;

    public Picasso with(Context context) {
        return getPicasso(context);
    }

    /**
     * picassoImageCache is assigned only when getPicasso first builds the instance, so before that
     * this does nothing.
     */
    public void clear() {
        if (picassoImageCache != null) {
            picassoImageCache.clear();
        }
    }

    public void preload(@NonNull final Context context, final String url, final boolean isUseMemory) {
        if (!TextUtils.isEmpty(url)) {
            // Posting to the main looper means the unsynchronised lazy build in getPicasso runs on
            // the main thread when reached from here.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    RequestCreator requestCreator = PicassoLoader.this
                            .getPicasso(context).load(url);
                    if (!isUseMemory) {
                        // NO_CACHE skips reading the memory cache and NO_STORE skips writing to
                        // it. fetch() then downloads without a target, which leaves only the disk
                        // cache warmed.
                        requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
                    }
                    requestCreator.fetch();
                }
            });
        }
    }
    
    @VisibleForTesting
    Downloader getDownloader(@NonNull final Context context) {
        return new OkHttpDownloader(getPicassoCacheDir(context), MAX_DISK_CACHE_SIZE);
    }

    @VisibleForTesting
    File getPicassoCacheDir(@NonNull final Context context) {
        File file = null;
        // With a null context the result is null.
        if (context != null) {
            File externalFileDir = context.getExternalFilesDir(null);
            file = new File(externalFileDir,  DIR_PICASSO_CACHE);
        }
        return file;
    }

    @VisibleForTesting
    Picasso getPicasso(@NonNull final Context context) {

        // The null check keeps setSingletonInstance to a single call. Picasso rejects a second
        // install of the global singleton.
        if (picasso == null) {
            picasso = new Picasso.Builder(context)
                    .memoryCache((picassoImageCache = new LruCache(context)))
                    .downloader(getDownloader(context))
                    .build();
            Picasso.setSingletonInstance(picasso);
        }

        return picasso;
    }

}
