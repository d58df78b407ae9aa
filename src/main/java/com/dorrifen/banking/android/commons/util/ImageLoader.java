/*
 * Loads bitmaps from URLs through a disk cache kept in the app's private "images" directory, where
 * each file is named by a hex hash of its URL. getImage first decodes the cached file on the
 * calling thread, and on a miss it starts an ImageLoaderDownloadTask on the shared parallel
 * executor. That task downloads and decodes in the background, then in onPostExecute writes the
 * bitmap back to the cache as PNG and notifies the listener. loadImage wraps this for an
 * ImageView, setting the bitmap on success or an optional placeholder on failure. The cache
 * directory is the only state shared between calls.
 */
package com.dorrifen.banking.android.commons.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.dorrifen.banking.commons.concurrent.Concurrency;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.commons.security.Crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

public enum ImageLoader {

    /**
     * The single constant makes the loader a singleton, and the download task reaches it through
     * INSTANCE to save its results.
     */
    INSTANCE;

    private static final String TAG = ImageLoader.class.getSimpleName();

    private static final String IMAGE_DIR = "images";

    /**
     * On a cache hit onLoadingComplete runs on the caller's thread before getImage returns; after
     * a download, either callback runs from onPostExecute.
     */
    public interface ImageLoadingListener {
        void onLoadingComplete(Bitmap loadedImage);

        void onLoadingFailed();
    }

    /**
     * Quick check of whether an image is available on disk
     *
     * @param context {@link android.content.Context} to use
     * @param url     location of the resource to check
     * @return <tt>true</tt> if it exists
     */
    public boolean doesImageExist(Context context, String url) {
        // getFileForUrl returns null when the hash cannot be computed, and that case is reported
        // as not existing.
        final File file = getFileForUrl(context, url);
        return (file != null && file.exists());
    }

    /**
     * Load image over the internet using an in-memory safe mechanism (cached on disk) and asynchronously assign to the imageView
     *
     * @param context   {@link android.content.Context} to use
     * @param url       location of the resource to load
     * @param imageView A {@link ImageView} to apply the downloaded image to
     * @param placeHolderResourceId drawable shown if loading fails; ignored unless positive
     */
    public void loadImage(final Context context, String url, final ImageView imageView,
                          final int placeHolderResourceId) {
        // An empty url, a null view or a null context does nothing at all: no download, no
        // listener call and no placeholder.
        if (!TextUtils.isEmpty(url) && imageView != null && context != null) {
            getImage(context, url, new ImageLoadingListener() {

                @Override
                public void onLoadingComplete(Bitmap loadedImage) {
                    imageView.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingFailed() {
                    // Zero or negative ids, including the -1 passed by the three-argument
                    // overload, leave the view's current image unchanged on failure.
                    if (placeHolderResourceId > 0) {
                        Drawable placeHolderDrawable = context.getResources().getDrawable(
                                placeHolderResourceId);
                        imageView.setImageDrawable(placeHolderDrawable);
                    }
                }
            });
        }
    }

    public void loadImage(final Context context, String url, final ImageView imageView) {
        loadImage(context, url, imageView, -1);
    }

    /**
     * Attempt to load the bitmap from disk if it exists. Otherwise download the image and save it to disk.
     *
     * @param context  {@link android.content.Context} to use
     * @param url      location of the resource to load
     * @param listener {@link com.dorrifen.banking.android.commons.util.ImageLoader.ImageLoadingListener}
     */
    @Deprecated
    public void getImage(Context context, String url, ImageLoadingListener listener) {
        // The disk read and decode run synchronously on whatever thread called getImage.
        Bitmap bitmap = loadBitmapFromInternalStorage(context, url);
        if (bitmap != null) {
            if (listener != null) {
                listener.onLoadingComplete(bitmap);
            }
        } else {
            // Each miss starts a new task, so two misses for the same url before either finishes
            // both download and both write the same cache file.
            new ImageLoaderDownloadTask(context, url, listener).executeOnExecutor(
                    Concurrency.INSTANCE.getParallelExecutorService());
        }
    }

    private File getFileForUrl(Context context, String url) {
        File directory = context.getDir(IMAGE_DIR, Context.MODE_PRIVATE);
        File file = null;
        try {
            // The same url always maps to the same file name; if hashing throws, the error is
            // logged and null is returned to every caller.
            file = new File(directory, Crypto.hexHash(url));
        } catch (UnsupportedEncodingException e) {
            Log.warn(TAG, "Failed to generate path for image cache", e);
        } catch (NoSuchAlgorithmException e) {
            Log.warn(TAG, "Failed to generate path for image cache", e);
        }
        return file;
    }


    private boolean saveToInternalStorage(Context context, Bitmap bitmapImage, String url) {
        FileOutputStream fos = null;
        try {
            File filePath = getFileForUrl(context, url);
            if (filePath == null) {
                return false;
            }

            fos = new FileOutputStream(filePath);
            // Use the compress method on the BitMap object to write
            // image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            return true;
        } catch (IOException ex) {
            Log.error(TAG, ex);
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.warn(TAG, "Failed to close resource");
                }
            }
        }
    }

    private Bitmap loadBitmapFromInternalStorage(Context context, String url) {
        FileInputStream in = null;
        try {
            File filePath = getFileForUrl(context, url);
            // A missing file is a cache miss, reported as null so getImage falls back to
            // downloading.
            if (filePath == null || !filePath.exists()) {
                return null;
            }

            in = new FileInputStream(filePath);

            // decodeStream returns null for an unreadable or corrupt file, which also makes
            // getImage download again.
            return BitmapFactory.decodeStream(in);
        } catch (IOException ex) {
            Log.error(TAG, ex);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.warn(TAG, "Failed to close resource");
                }
            }
        }
        return null;
    }


    private static class ImageLoaderDownloadTask extends AsyncTask<Void, Void, Bitmap> {

        /**
         * A weak reference keeps a pending download from holding the context alive; the display
         * metrics are read in the constructor while the context is still at hand.
         */
        private WeakReference<Context> contextRef;
        private String url;
        private DisplayMetrics displayMetrics;
        private ImageLoadingListener listener;

        public ImageLoaderDownloadTask(Context context, String url, ImageLoadingListener listener) {
            contextRef = new WeakReference<Context>(context);
            this.url = url;
            // context must be non-null here, because the constructor dereferences it right away.
            this.displayMetrics = context.getResources().getDisplayMetrics();
            this.listener = listener;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            InputStream is = null;
            Bitmap bitmap = null;
            Context context = contextRef.get();
            try {
                URL imageUrl = new URL(url);
                is = imageUrl.openConnection().getInputStream();

                // Source images are treated as xhdpi and scaled to the device density
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Sources are decoded as if they were 320 dpi, so a 200 px wide image on a 480 dpi
                // screen becomes 300 px, and on a 240 dpi screen it becomes 150 px.
                if (displayMetrics != null) {
                    options.inDensity = DisplayMetrics.DENSITY_XHIGH;
                    options.inTargetDensity = displayMetrics.densityDpi;
                }
                // A stream that is not a decodable image yields null, which onPostExecute reports
                // as a failure.
                bitmap = BitmapFactory.decodeStream(is, null, options);
            } catch (MalformedURLException e) {
                Log.warn(TAG, "Image loader invalid URL: " + url, e);
            } catch (IOException e) {
                Log.error(TAG, "Failed to download image resource", e);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.warn(TAG, "Failed to close resource");
                    }
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            Context context = contextRef.get();
            // A null result or a cancelled task goes to onLoadingFailed, and nothing is written to
            // disk.
            if (result != null && !isCancelled()) {
                // If the context has been collected, the bitmap is still delivered but is not
                // cached.
                if (context != null) {
                    // Image now in-memory safe, save to disk
                    INSTANCE.saveToInternalStorage(context, result, url);
                }
                if (listener != null) {
                    listener.onLoadingComplete(result);
                }
            } else {
                if (listener != null) {
                    listener.onLoadingFailed();
                }
            }
            // Clearing the reference once results are delivered drops the task's last link to the
            // context.
            contextRef.clear();
        }
    }

}
