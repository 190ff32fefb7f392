/*
 * Shows ad entries from a list of AdsGS as a title and an image in the items_ads layout. An entry
 * with a non-null getRIcon has that resource loaded by Picasso; otherwise its icon name is loaded
 * from AllData.getAdlink() plus "ValbeDorAds/". Rows reuse the view they are offered. Their child
 * views are still looked up on every call.
 */
package com.valbedor.bubble.callscreen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valbedor.bubble.callscreen.R;
import com.valbedor.bubble.callscreen.gs.AdsGS;
import com.valbedor.bubble.callscreen.util.AllData;

import java.util.ArrayList;

public class AdepterForAds extends BaseAdapter {
    private  ArrayList<AdsGS> Ad;
    Context context;

    /**
     * The list is held by reference; the count tracks the caller's list.
     */
    public AdepterForAds(Context context, ArrayList<AdsGS> ads) {
        this.context=context;
        this.Ad=ads;
    }

    @Override
    public int getCount() {
        return Ad.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi=convertView;
        // A new holder is made on each call and never stored in a tag, so the lookups below run on
        // every bind.
        ViewHolderItem viewHolder =new ViewHolderItem();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A view is inflated only when none is offered for reuse, with the parent passed but not
        // attached.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.items_ads, parent, false);

        }

        viewHolder.txtTitle = (TextView) vi.findViewById(R.id.text);
        viewHolder.imageView = (ImageView) vi.findViewById(R.id.image_orignal);
        viewHolder.adImage = (ImageView) vi.findViewById(R.id.adImage);

        // Populate the text
        viewHolder.txtTitle.setText(Ad.get(position).getTitle());

        ((Ad.get(position).getRIcon()!=null) ? Picasso.with(context).load(Ad.get(position).getRIcon().intValue()) : Picasso.with(context).load(AllData.getAdlink()+"ValbeDorAds/"+Ad.get(position).getIcon()))
                .into(viewHolder.imageView);


        return vi;
    }


    private static class ViewHolderItem {
        ImageView adImage;
        ImageView imageView;
        TextView txtTitle;
    }

}
