/*
 * Shows a list of drawable resource ids as thumbnails, each loaded by Picasso into the row's
 * img_theme view. The row layout comes from the constructor. The count comes from the int array,
 * not from the ArrayAdapter's own item list. The given Context must be an Activity, since its
 * layout inflater is taken by casting.
 */
package com.valbedor.bubble.callscreen.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.valbedor.bubble.callscreen.R;

public class BackgroundImageAdepter extends ArrayAdapter {
    private int layoutResourceId;
    private Context context;
    private int[] img_array;

    /**
     * The base ArrayAdapter gets no items; getCount below sizes the list by the array instead.
     */
    public BackgroundImageAdepter(Context context, int layoutResourceId, int[] img) {
        super(context, layoutResourceId);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.img_array=img;
    }
    @Override
    public int getCount() {
        // An array of 5 ids gives positions 0 to 4.
        return img_array.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

        View row = convertView;
        ViewHolder holder;

        // A new row is inflated and its ImageView cached in a tag only when no view is offered for
        // reuse.
        if (row == null) {
            // The cast fails with ClassCastException if the context is not an Activity.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.ImageThumb = (ImageView) row.findViewById(R.id.img_theme);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Picasso loads the resource id for this position and replaces whatever a reused row
        // showed.
        Picasso.with(context).load(img_array[position]).into(holder.ImageThumb);
        return row;

    }


    private static class ViewHolder {
        ImageView ImageThumb;
    }
}
