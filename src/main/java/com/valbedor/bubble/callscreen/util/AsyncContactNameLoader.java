package com.valbedor.bubble.callscreen.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Looks up contact names by phone number off the main thread. The cache is only touched on the
 * main thread.
 */
public class AsyncContactNameLoader {
    private final Context mContext;
    private final String mUnknownName;
    private final HashMap<String, String> mNameCache = new HashMap<String, String>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public AsyncContactNameLoader(Context context, String unknownName) {
        this.mContext = context.getApplicationContext();
        this.mUnknownName = unknownName;
    }

    /**
     * Returns the cached name, or the unknown name while the name is looked up; the callback then
     * gets the contact's name (or the unknown name when none matches) on the main thread. An empty
     * number has no contact and is not looked up.
     */
    public String loadNameForContact(final String number, final ImageCallback callback) {
        if (TextUtils.isEmpty(number)) {
            return mUnknownName;
        }
        String cached = mNameCache.get(number);
        if (cached != null) {
            return cached;
        }
        new Thread() {
            @Override
            public void run() {
                final String name = lookupName(number);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mNameCache.put(number, name);
                        callback.nameLoaded(name, number);
                    }
                });
            }
        }.start();
        return mUnknownName;
    }

    private String lookupName(String number) {
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = mContext.getContentResolver().query(uri, new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);
        String name = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        return TextUtils.isEmpty(name) ? mUnknownName : name;
    }

    public interface ImageCallback {
        void nameLoaded(String name, String number);
    }
}
