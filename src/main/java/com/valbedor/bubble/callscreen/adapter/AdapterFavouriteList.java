/*
 * Lists favourite contacts from a cursor whose columns 0, 1 and 2 hold the contact id, lookup key
 * and display name. Each row shows the name, a contact photo fetched through
 * AsyncContactImageLoader and an info button. Tapping that button starts ContactDetailsActivity
 * with the row's lookup key, name and id as extras, then plays a slide transition.
 */
package com.valbedor.bubble.callscreen.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbedor.bubble.callscreen.ContactDetailsActivity;
import com.valbedor.bubble.callscreen.R;
import com.valbedor.bubble.callscreen.util.AsyncContactImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

public class AdapterFavouriteList extends CursorAdapter {
    public static final int COLUMN_LOOKUP_KEY = 1;
    private static final int COLUMN_CONTACT_ID = 0;
    private static final int COLUMN_DISPLAY_NAME = 2;

    private AsyncContactImageLoader mAsyncContactImageLoader;
    private Activity mActivity;

    /**
     * The Activity serves as both the base adapter's context and the starter of the details
     * screen; flags 0 means no observer or auto-requery.
     */
    public AdapterFavouriteList(Activity mActivity, AsyncContactImageLoader mAsyncContactImageLoader) {
        super(mActivity, null, 0);

        this.mAsyncContactImageLoader = mAsyncContactImageLoader;
        this.mActivity = mActivity;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ViewCache cache = (ViewCache) view.getTag();
        if (cache == null) {
            return;
        }
        final String displayName = cursor.getString(COLUMN_DISPLAY_NAME);

        final String contactId = cursor.getString(COLUMN_CONTACT_ID);
        cache.contactName.setText(displayName);

        final String lookupKey = cursor.getString(COLUMN_LOOKUP_KEY);

        // Tagging the image view with this row's lookup key lets the async callback tell whether a
        // reused view still shows the same contact.
        cache.contactImage.setTag(lookupKey);
        final Drawable cachedImage = mAsyncContactImageLoader.loadDrawableForContact(lookupKey, new AsyncContactImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable, String lookupKey) {
                // If the view has been rebound to another contact since the request, its tag no
                // longer matches and the late image is dropped.
                if (lookupKey.equals(cache.contactImage.getTag())) {
                    cache.contactImage.setImageDrawable(imageDrawable);
                }
            }
        });
        // The drawable the loader returns now is set at once, replacing any image left from the
        // row this view showed before.
        cache.contactImage.setImageDrawable(cachedImage);
        // A fresh listener on every bind captures this row's key, name and id, so a reused view
        // never opens the previous contact.
        cache.ImgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mActivity, ContactDetailsActivity.class);
                // The details screen gets three extras, under the keys "lookupkey", "name" and
                // "contactid".
                i.putExtra("lookupkey", lookupKey);
                i.putExtra("name", displayName);
                i.putExtra("contactid", contactId);
                mActivity.startActivity(i);
                // Must follow startActivity to replace the default animation with the slide in
                // from the right.
                mActivity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });


    }
    @SuppressLint("InflateParams")
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = LayoutInflater.from(context).inflate(R.layout.favourite_list_item, null);
        view.setTag(new ViewCache(view));

        return view;
    }
    /**
     * Keeps the name, photo and info-button views found once per inflated row.
     */
    private class ViewCache {
        private final TextView contactName;
        private final CircleImageView contactImage;
        private final ImageView ImgInfo;

        private ViewCache(View view) {
            contactName = (TextView) view.findViewById(R.id.txt_favourite_contact_name);
            contactImage = (CircleImageView) view.findViewById(R.id.favourite_img_contact);
            ImgInfo = (ImageView) view.findViewById(R.id.img_call_fav_info);
        }
    }
}
