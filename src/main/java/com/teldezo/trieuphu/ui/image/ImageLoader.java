/*
 * A single lazily built instance keeps the application's Resources and a 100-entry bitmap cache
 * keyed by URL. displayImage tags the view with its URL and uses a cached bitmap at once.
 * Otherwise it downloads and decodes on the thread pool, then back on the main thread caches the
 * bitmap and hands it to setImage if the tag still matches.
 */
package com.teldezo.trieuphu.ui.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.common.cache.ObjectCache;
import com.common.log.Logger;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads images from URLs into ImageViews off the main thread, keeping the decoded images in
 * memory.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";
    private static ImageLoader instance = null;

    private final Resources resources;
    /**
     * Eviction follows storage order, not use: get does not refresh an entry, so the first bitmap
     * stored is the first dropped.
     */
    private final ObjectCache<String, Bitmap> cache = new ObjectCache<String, Bitmap>(100);

    private ImageLoader(Context context) {
        // Only the application context's Resources are kept, so the singleton holds no reference
        // to the caller's context.
        this.resources = context.getApplicationContext().getResources();
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    public void displayImage(String url, ImageView view) {
        displayImage(url, view, false);
    }

    /**
     * The view keeps its image when the URL is null or empty or the load fails. A loaded image is
     * set only if the view still wants this URL (its tag). round crops a circle (avatars).
     */
    public void displayImage(final String url, final ImageView view, final boolean round) {
        // Setting the tag before the early return means a null or empty URL also stops any earlier
        // pending load from landing in this view.
        view.setTag(url);
        if (url == null || url.length() == 0) {
            return;
        }
        Bitmap cached = cache.get(url);
        if (cached != null) {
            setImage(view, cached, round);
            return;
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... nothing) {
                try {
                    InputStream in = new URL(url).openStream();
                    try {
                        // decodeStream returns null for data it cannot decode, which onPostExecute
                        // treats like a failed download.
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception ex) {
                    Logger.error(TAG, "displayImage " + url, ex);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    cache.put(url, bitmap);
                    // The view may have moved on to another URL; the bitmap is cached either way.
                    if (url.equals(view.getTag())) {
                        setImage(view, bitmap, round);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setImage(ImageView view, Bitmap bitmap, boolean round) {
        if (round) {
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(resources, bitmap);
            drawable.setCircular(true);
            view.setImageDrawable(drawable);
        } else {
            view.setImageBitmap(bitmap);
        }
    }
}
