/*
 * Loads a contact's photo on a new thread and delivers it through a Handler on the main looper.
 * The posted runnable writes the result into the soft-reference cache and then calls the callback,
 * so later calls with the same lookup key return the cached drawable at once. The fallback is
 * returned immediately on a miss. It is also cached when the contact is missing or has no photo,
 * so such keys do not start another load. A photo the garbage collector has cleared counts as a
 * miss and is loaded again.
 */
package com.valbedor.bubble.callscreen.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Loads contact photos by lookup key off the main thread. The cache is only touched on the main
 * thread.
 */
public class AsyncContactImageLoader {
    private final Context mContext;
    private final Drawable mFallback;
    /**
     * Soft values let memory pressure drop photos. A key whose drawable was collected still has an
     * entry but behaves as a miss.
     */
    private final HashMap<String, SoftReference<Drawable>> mImageCache = new HashMap<String, SoftReference<Drawable>>();
    /**
     * This is bound to the main looper whatever thread builds the loader, so cache writes and
     * callbacks always run there.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public AsyncContactImageLoader(Context context, Drawable fallback) {
        // Only the application context is kept, so the loader holds no reference to the caller's
        // activity while threads are running.
        this.mContext = context.getApplicationContext();
        this.mFallback = fallback;
    }

    /**
     * Returns the cached photo, or the fallback while the photo is loaded; the callback then gets
     * the photo (or the fallback when the contact has none) on the main thread.
     */
    public Drawable loadDrawableForContact(final String lookupKey, final ImageCallback callback) {
        SoftReference<Drawable> ref = mImageCache.get(lookupKey);
        if (ref != null && ref.get() != null) {
            return ref.get();
        }
        // Each miss starts its own thread. Two calls for the same key before the first load posts
        // back start two loads, and the later result overwrites the cache entry.
        new Thread() {
            @Override
            public void run() {
                final Drawable drawable = loadPhoto(lookupKey);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mImageCache.put(lookupKey, new SoftReference<Drawable>(drawable));
                        callback.imageLoaded(drawable, lookupKey);
                    }
                });
            }
        }.start();
        return mFallback;
    }

    /**
     * Runs on the worker thread. It reads only the content resolver and resources, never the
     * cache.
     */
    private Drawable loadPhoto(String lookupKey) {
        ContentResolver cr = mContext.getContentResolver();
        // The lookup key is resolved to a contact URI. The result is null when no contact has that
        // key any more.
        Uri contactUri = Contacts.lookupContact(cr, Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, lookupKey));
        if (contactUri == null) {
            return mFallback;
        }
        InputStream is = Contacts.openContactPhotoInputStream(cr, contactUri);
        if (is == null) {
            return mFallback;
        }
        try {
            return new BitmapDrawable(mContext.getResources(), BitmapFactory.decodeStream(is));
        } finally {
            // Closing happens in finally, so the stream is released even when decoding throws.
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public interface ImageCallback {
        void imageLoaded(Drawable imageDrawable, String lookupKey);
    }
}
