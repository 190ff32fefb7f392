/*
 * Shows call-theme AdsGS entries, each as a title, a description and an icon, in the same
 * gift_list_item row layout the gift list uses. Icons load with Picasso from AllData.getAdlink()
 * followed by "ValbeDorCallTheme/" and the entry's icon name. Each getView inflates a new row.
 * getItem returns null and every id is 0.
 */
package com.valbedor.bubble.callscreen.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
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

public class AdapterForThemeList extends BaseAdapter {
    private final Activity context;
    private ArrayList<AdsGS> Ad=new ArrayList<>();


    /**
     * Keeps the caller's list by reference; the count follows it after notifyDataSetChanged.
     */
    public AdapterForThemeList(Activity context, ArrayList<AdsGS> ad) {

        this.context = context;
        Ad=ad;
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

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        View rowView;

        // The passed-in view is not reused; every call inflates a new row.
        LayoutInflater inflater = context.getLayoutInflater();
        rowView = inflater.inflate(R.layout.gift_list_item, null, true);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.txt);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.img);

        txtTitle.setText(Ad.get(position).getTitle());
        TextView disc=(TextView) rowView.findViewById(R.id.disc);
        disc.setText(Ad.get(position).getDisc());
        // An icon "t.png" loads from getAdlink() + "ValbeDorCallTheme/t.png", asynchronously, into
        // this row's image.
        Picasso.with(context).load(AllData.getAdlink()+"ValbeDorCallTheme/"+Ad.get(position).getIcon())
                .into(imageView);
        return rowView;
    }
}
